/*
 * Turns an entity into Avro binary bytes. The supplied mapper builds a GenericRecord from the
 * stored schema, and a GenericDatumWriter writes that record through a binary encoder into memory.
 * Any failure is logged and yields null instead of bytes.
 */
package com.drabeza.kiwi.sdk.util.avro;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.ByteArrayOutputStream;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;

public class AvroBinaryEncoder<T> {

	private final Schema schema;
	private final AvroRecordMapper<T> recordMapper;
	
	public AvroBinaryEncoder(Schema schema, AvroRecordMapper<T> recordMapper) {
		this.schema = schema;
		this.recordMapper = recordMapper;
	}
	
	public byte[] encode(T entity) {
		byte[] binaryData = null;
		try
		{
			GenericRecord record = this.recordMapper.toRecord(entity, this.schema);
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The writer takes the schema carried by the record rather than the field, so the
			// mapper decides the layout that gets written.
			GenericDatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(record.getSchema());
			EncoderFactory encoderFactory = new EncoderFactory();
			BinaryEncoder encoder = encoderFactory.binaryEncoder(outputStream, null);
			writer.write(record, encoder);
			// The binary encoder buffers its output, so without this flush the byte array could
			// come out short or empty.
			encoder.flush();
			outputStream.flush();
			binaryData = outputStream.toByteArray();
			outputStream.close();
		}
		catch (Exception e)
		{
			KLog.e(this, "KIWI_SDK", "Error encoding entity binaryData. message={0}", e.getMessage(), e);
		}
		return binaryData;
	}
	
}
