/*
 * Converts an EventBundle into an Avro GenericRecord for the request schema, filling nested
 * records for each event and for the install and session media info. Most strings are replaced by
 * empty strings when null, because every string field in the schemas that EventBundleMarshaller
 * builds is non-nullable. The nested records use the schemas handed to the constructor.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;
import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.avro.AvroRecordMapper;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

import java.util.ArrayList;
import java.util.List;

public class EventBundleAvroMapper implements AvroRecordMapper<EventBundle> {

    private final Schema eventSchema;
    private final Schema sessionMediaSchema;
    private final Schema installMediaSchema;

    /**
     * The parameter order is event, install media, session media, which differs from the field
     * order. Callers must pass the schemas in exactly this order, or install and session media
     * records get each other's record names.
     */
    public EventBundleAvroMapper(Schema eventSchema, Schema installMediaSchema, Schema sessionMediaSchema) {
        this.eventSchema = eventSchema;
        this.sessionMediaSchema = sessionMediaSchema;
        this.installMediaSchema = installMediaSchema;
    }

    @Override
    public GenericRecord toRecord(EventBundle bundle, Schema schema) {
        GenericRecord request = new GenericData.Record(schema);

        request.put("requester_local_time", bundle.getRequesterLocalTime());
        request.put("user_id", bundle.getUserId());
        request.put("imei", StringUtils2.toNonNullString(bundle.getImei()));
        request.put("android_id", StringUtils2.toNonNullString(bundle.getAndroidId()));
        request.put("advertising_id", StringUtils2.toNonNullString(bundle.getAdvertisingId()));
        // These four request fields, and device_id below, are always written as empty strings
        // whatever the bundle holds.
        request.put("ifa", "");
        request.put("ifv", "");
        request.put("odin1", "");
        request.put("open_udid", "");
        request.put("app_install_id", bundle.getAppInstallId());
        request.put("device_system_name", StringUtils2.toNonNullString(bundle.getDeviceSystemName()));
        request.put("device_system_version", StringUtils2.toNonNullString(bundle.getDeviceSystemVersion()));
        request.put("device_country", StringUtils2.toNonNullString(bundle.getDeviceCountry()));
        request.put("device_language", StringUtils2.toNonNullString(bundle.getDeviceLanguage()));
        request.put("device_timezone", StringUtils2.toNonNullString(bundle.getDeviceTimezone()));
        request.put("device_manufacturer", StringUtils2.toNonNullString(bundle.getDeviceManufacturer()));
        request.put("device_model", StringUtils2.toNonNullString(bundle.getDeviceModel()));
        // A null install time becomes 0 so that the non-null long field can be encoded.
        request.put("app_installed_at", bundle.getAppInstalledAt() == null ? 0L : bundle.getAppInstalledAt());
        request.put("app_version", StringUtils2.toNonNullString(bundle.getAppVersion()));
        request.put("app_scenario_id", StringUtils2.toNonNullString(bundle.getAppScenarioId()));
        request.put("app_sdk_version", StringUtils2.toNonNullString(bundle.getAppSdkVersion()));
        request.put("device_id", "");

        request.put("install_media_info", toMediaRecord(bundle.getInstallMediaInfo(), installMediaSchema));

        List<GenericRecord> events = new ArrayList<GenericRecord>();
        // Iterates the list directly and keeps its order. A null event list throws
        // NullPointerException, while an empty one yields an empty array.
        for (EventItem event : bundle.getEvents()) {
            GenericRecord item = new GenericData.Record(eventSchema);

            // Type, time and both sequence ids are copied as they are into int and long fields,
            // with no null replacement.
            item.put("type", event.getType());
            item.put("event_time", event.getEventTime());
            item.put("event_sequential_id", event.getEventSequentialId());
            item.put("session_sequential_id", event.getSessionSequentialId());
            item.put("external_app_type", StringUtils2.toNonNullString(event.getExternalAppType()));
            item.put("payload", StringUtils2.toNonNullString(event.getPayload()));
            item.put("currency", StringUtils2.toNonNullString(event.getCurrency()));
            item.put("price", StringUtils2.toNonNullString(event.getPrice()));
            item.put("session_media_info", toMediaRecord(event.getSessionMediaInfo(), sessionMediaSchema));

            events.add(item);
        }

        request.put("events", events);

        return request;
    }

    /**
     * Always returns a full record and never null, because the schema declares each media field as
     * a non-null record. A null MediaInfo gives three empty strings.
     */
    private Object toMediaRecord(MediaInfo mediaInfo, Schema schema) {
        GenericRecord media = new GenericData.Record(schema);
        if (mediaInfo != null) {
            media.put("campaign_id", StringUtils2.toNonNullString(mediaInfo.getCampaignId()));
            media.put("campaign_network", StringUtils2.toNonNullString(mediaInfo.getCampaignNetwork()));
            media.put("raw", StringUtils2.toNonNullString(mediaInfo.getRaw()));
        } else {
            media.put("campaign_id", "");
            media.put("campaign_network", "");
            media.put("raw", "");
        }
        return media;
    }

}
