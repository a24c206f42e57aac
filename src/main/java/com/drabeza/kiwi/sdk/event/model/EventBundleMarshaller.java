/*
 * Turns an EventBundle into an Avro binary request body for the HTTP layer. The constructor
 * assembles the request schema from JSON text by nesting the event and media schemas, parses each
 * piece, and wires an EventBundleAvroMapper into an AvroBinaryEncoder. marshal casts the body and
 * delegates to serializeBundle, which records the schema version in the headers and returns the
 * encoded bytes.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.util.avro.AvroBinaryEncoder;
import com.drabeza.kiwi.sdk.util.avro.AvroSchemaParser;
import com.drabeza.kiwi.sdk.util.http.ContentType;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;

import org.apache.avro.Schema;

import java.io.IOException;

/**
 * Marshaller responsible for prepare events bundle to avro-serialized format.
 */
public class EventBundleMarshaller implements RequestBodyMarshaller {

    /**
     * Built once in the constructor and reused for every bundle.
     */
    private AvroBinaryEncoder<EventBundle> serializer;

    public EventBundleMarshaller() {
        AvroSchemaParser parser = new AvroSchemaParser();

        // One template yields both media schemas, which differ only in record name. The request
        // schema contains both of them, and Avro does not allow one schema to define the same full
        // record name twice.
        String installMediaInformationSchema = "{\"type\":\"record\",\"name\":\"#MEDIA_INFORMATION_NAME#\",\"namespace\":\"com.movile.kiwi.protocol.avro\",\"fields\":[{\"name\":\"campaign_id\",\"type\":\"string\"},{\"name\":\"campaign_network\",\"type\":\"string\"},{\"name\":\"raw\",\"type\":\"string\"}]}"
                .replace("#MEDIA_INFORMATION_NAME#", "InstallMediaInformation");
        Schema installMediaInformationAvroSchema = parser.parse(installMediaInformationSchema);
        String sessionMediaInformationSchema = "{\"type\":\"record\",\"name\":\"#MEDIA_INFORMATION_NAME#\",\"namespace\":\"com.movile.kiwi.protocol.avro\",\"fields\":[{\"name\":\"campaign_id\",\"type\":\"string\"},{\"name\":\"campaign_network\",\"type\":\"string\"},{\"name\":\"raw\",\"type\":\"string\"}]}"
                .replace("#MEDIA_INFORMATION_NAME#", "SessionMediaInformation");
        Schema sessionMediaInformationAvroSchema = parser.parse(sessionMediaInformationSchema);

        // The session media JSON is inlined as the type of session_media_info. Its parsed schema
        // also goes to the mapper, which uses it to build that nested record.
        String eventSchema = "{\"type\":\"record\",\"name\":\"Event\",\"namespace\":\"com.movile.kiwi.protocol.avro\",\"fields\":[{\"name\":\"type\",\"type\":\"int\"},{\"name\":\"event_time\",\"type\":\"long\"},{\"name\":\"payload\",\"type\":\"string\"},{\"name\":\"currency\",\"type\":\"string\"},{\"name\":\"price\",\"type\":\"string\"},{\"name\":\"external_app_type\",\"type\":\"string\"},{\"name\":\"event_sequential_id\",\"type\":\"int\"},{\"name\":\"session_sequential_id\",\"type\":\"int\"},{\"name\":\"session_media_info\",\"type\":#MEDIA_INFORMATION#}]}"
                .replace("#MEDIA_INFORMATION#", sessionMediaInformationSchema);
        Schema eventAvroSchema = parser.parse(eventSchema);

        // The field order in this JSON fixes the binary layout of the request, because Avro binary
        // writes fields in schema order with no names. The mapper sets fields by name, so
        // reordering here changes the bytes on the wire without any change to the mapper.
        Schema eventsRequestAvroSchema = parser.parse("{\"type\":\"record\",\"name\":\"EventsRequest\",\"namespace\":\"com.drabeza.kiwi.protocol.avro\",\"fields\":[{\"name\":\"events\",\"type\":{\"type\":\"array\",\"items\": #EVENT#}},{\"name\":\"requester_local_time\",\"type\":\"long\"},{\"name\":\"user_id\",\"type\":\"string\"},{\"name\":\"device_id\",\"type\":\"string\"},{\"name\":\"app_install_id\",\"type\":\"string\"},{\"name\":\"device_language\",\"type\":\"string\"},{\"name\":\"device_system_name\",\"type\":\"string\"},{\"name\":\"device_system_version\",\"type\":\"string\"},{\"name\":\"device_manufacturer\",\"type\":\"string\"},{\"name\":\"device_timezone\",\"type\":\"string\"},{\"name\":\"app_installed_at\",\"type\":\"long\"},{\"name\":\"app_sdk_version\",\"type\":\"string\"},{\"name\":\"device_country\",\"type\":\"string\"},{\"name\":\"device_model\",\"type\":\"string\"},{\"name\":\"app_version\",\"type\":\"string\"},{\"name\":\"android_id\",\"type\":\"string\"},{\"name\":\"open_udid\",\"type\":\"string\"},{\"name\":\"ifa\",\"type\":\"string\"},{\"name\":\"imei\",\"type\":\"string\"},{\"name\":\"odin1\",\"type\":\"string\"},{\"name\":\"ifv\",\"type\":\"string\"},{\"name\":\"advertising_id\",\"type\":\"string\"},{\"name\":\"app_scenario_id\",\"type\":\"string\"},{\"name\":\"install_media_info\",\"type\":#MEDIA_INFORMATION#}]}"
                .replace("#MEDIA_INFORMATION#", installMediaInformationSchema).replace("#EVENT#", eventSchema));

        this.serializer = new AvroBinaryEncoder<EventBundle>(eventsRequestAvroSchema,
                new EventBundleAvroMapper(eventAvroSchema, installMediaInformationAvroSchema, sessionMediaInformationAvroSchema)
        );
    }

    public byte[] serializeBundle(EventBundle bundle, Headers headers) throws IOException {
        // Set on the caller's headers before encoding, so it is present even if encode then
        // throws.
        headers.withAvroSchemaVersion(6);
        return serializer.encode(bundle);
    }

    @Override
    public byte[] marshal(Object body, Headers headers) throws Exception {
        // Any body that is not an EventBundle fails with ClassCastException.
        return serializeBundle((EventBundle) body, headers);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.AVRO_BINARY;
    }
}
