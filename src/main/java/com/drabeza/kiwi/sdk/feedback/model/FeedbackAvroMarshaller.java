/*
 * Encodes a FeedbackRecord into an Avro binary request body. The constructor parses a fixed record
 * schema once and pairs it with FeedbackAvroMapper in an AvroBinaryEncoder that every later call
 * reuses. marshal casts its argument and hands it to serialize, which tags the headers with schema
 * version 1 before encoding.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import com.drabeza.kiwi.sdk.util.avro.AvroBinaryEncoder;
import com.drabeza.kiwi.sdk.util.avro.AvroSchemaParser;
import com.drabeza.kiwi.sdk.util.http.ContentType;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;

import org.apache.avro.Schema;

public class FeedbackAvroMarshaller implements RequestBodyMarshaller {

    private AvroBinaryEncoder<FeedbackRecord> avroWriter;

    @Override
    public byte[] marshal(Object feedbackRecord, Headers headers) throws Exception {
        // Any argument that is not a FeedbackRecord fails here with a ClassCastException.
        return serialize((FeedbackRecord) feedbackRecord, headers);
    }

    public FeedbackAvroMarshaller() {

        AvroSchemaParser parser = new AvroSchemaParser();
        // The schema has 23 fields. All are strings except requester_local_time and feedback_time,
        // which are longs, and none is a union with null. The field names must match the keys
        // FeedbackAvroMapper puts.
        Schema sdkSchema = parser.parse("{\"type\":\"record\",\"name\":\"Feedback\",\"namespace\":\"com.movile.kiwi.protocol.avro.v1\",\"fields\":[{\"name\":\"user_id\",\"type\":\"string\"},{\"name\":\"app_install_id\",\"type\":\"string\"},{\"name\":\"like\",\"type\":\"string\"},{\"name\":\"recommend\",\"type\":\"string\"},{\"name\":\"email\",\"type\":\"string\"},{\"name\":\"comment\",\"type\":\"string\"},{\"name\":\"need_response\",\"type\":\"string\"},{\"name\":\"extra_info\",\"type\":\"string\"},{\"name\":\"scenario_id\",\"type\":\"string\"},{\"name\":\"system_version\",\"type\":\"string\"},{\"name\":\"current_app_version\",\"type\":\"string\"},{\"name\":\"current_sdk_version\",\"type\":\"string\"},{\"name\":\"device_model\",\"type\":\"string\"},{\"name\":\"device_manufacturer\",\"type\":\"string\"},{\"name\":\"device_country\",\"type\":\"string\"},{\"name\":\"device_language\",\"type\":\"string\"},{\"name\":\"is_subscribed\",\"type\":\"string\"},{\"name\":\"requester_local_time\",\"type\":\"long\"},{\"name\":\"push_token\",\"type\":\"string\"},{\"name\":\"external_product_ids\",\"type\":\"string\"},{\"name\":\"device_msisdn\",\"type\":\"string\"},{\"name\":\"device_carrier\",\"type\":\"string\"},{\"name\":\"feedback_time\",\"type\":\"long\"}]}");
        avroWriter = new AvroBinaryEncoder<FeedbackRecord>(sdkSchema, new FeedbackAvroMapper());

    }

    public byte[] serialize(FeedbackRecord record, Headers headers) throws Exception {
        // The schema version header is set before encoding, so it stays on the headers even if
        // encode throws.
        headers.withAvroSchemaVersion(1);
        return avroWriter.encode(record);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.AVRO_BINARY;
    }
}
