package com.drabeza.kiwi.sdk.util.avro;

import org.apache.avro.Schema;
import org.apache.avro.generic.f;

/**
 * Converts a domain entity into a generic record that conforms to the given schema.
 */
public interface AvroRecordMapper<T> {
	
	f toRecord(T entity, Schema schema);
	
}
