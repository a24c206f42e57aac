/*
 * Parses Avro schema JSON and keeps each parsed schema under its full name, so later schemas can
 * refer to earlier ones. Before parsing, every quoted known name in the text is replaced by that
 * schema's full JSON, so parse order matters. A failed parse returns null and registers nothing.
 */
package com.drabeza.kiwi.sdk.util.avro;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;

public class AvroSchemaParser {
	
	private Map<String, Schema> schemas = new HashMap<String, Schema>();
	
    private String resolveReferences(String schema) {
        String finalSchema = schema;
        for (Map.Entry<String, Schema> entry : this.schemas.entrySet()) {
            // For example, once a schema named a.B is parsed, the text "a.B" in a later schema
            // becomes a.B's inline JSON definition.
            finalSchema = finalSchema.replace("\"" + entry.getKey() + "\"", entry.getValue().toString());
        }

        return finalSchema;
    }
	
	public Schema parse(String schema) {
		Schema avroSchema = null;
		try {
			String finalSchema = this.resolveReferences(schema);
			avroSchema = new Schema.Parser().parse(finalSchema);
			String schemaName = avroSchema.getFullName();
			this.schemas.put(schemaName, avroSchema);
			KLog.d(AvroSchemaParser.class, "KIWI_SDK", "Schema \"{0}\" parsed successfully", schemaName);
		} catch (Exception e) {
			KLog.e(AvroSchemaParser.class, "KIWI_SDK", "Error parsing schema. message={0}", e.getMessage(), e);
		}
		return avroSchema;
	}

}
