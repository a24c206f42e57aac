/*
 * Builds a GenericRecord from an entity, shaped by the given Avro schema.
 */
package com.drabeza.kiwi.sdk.util.avro;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

public interface AvroRecordMapper<T> {
	
	GenericRecord toRecord(T entity, Schema schema);
	
}
