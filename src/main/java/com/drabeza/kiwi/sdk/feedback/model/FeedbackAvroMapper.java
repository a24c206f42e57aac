/*
 * Fills an Avro GenericRecord of a caller-supplied schema from a FeedbackRecord, with one schema
 * field per record property under its snake_case name. Every property except the two ids and the
 * two timestamps goes through StringUtils2.asString, which turns the Integer, Boolean and Long
 * values into the strings the schema expects. The ids and timestamps are put unchanged.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.avro.AvroRecordMapper;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

public class FeedbackAvroMapper implements AvroRecordMapper<FeedbackRecord> {

    @Override
    public GenericRecord toRecord(FeedbackRecord feedback, Schema schema) {
        // GenericData.Record.put by name throws if the schema has no field of that name, so every
        // key written below must exist in the schema passed in.
        GenericRecord record = new GenericData.Record(schema);

        record.put("requester_local_time", feedback.getRequesterLocalTime());
        // setRequiredFields writes into the same record and returns it, so the reassignment does
        // not change which record is returned.
        record = setRequiredFields(feedback, record);

        return record;
    }

    private GenericRecord setRequiredFields(FeedbackRecord feedback, GenericRecord record) {

        // The ids are already strings and are put as they are, without the asString conversion.
        record.put("app_install_id", feedback.getAppInstallId());
        record.put("user_id", feedback.getUserId());

        record.put("like", StringUtils2.asString(feedback.getLike()));
        record.put("comment", StringUtils2.asString(feedback.getComment()));
        record.put("email", StringUtils2.asString(feedback.getEmail()));
        record.put("recommend", StringUtils2.asString(feedback.getRecommend()));
        record.put("extra_info", StringUtils2.asString(feedback.getExtraInfo()));
        record.put("need_response", StringUtils2.asString(feedback.getNeedResponse()));
        record.put("scenario_id", StringUtils2.asString(feedback.getScenarioId()));
        record.put("system_version", StringUtils2.asString(feedback.getSystemVersion()));
        record.put("current_app_version", StringUtils2.asString(feedback.getCurrentAppVersion()));
        record.put("current_sdk_version", StringUtils2.asString(feedback.getCurrentSdkVersion()));
        record.put("device_model", StringUtils2.asString(feedback.getDeviceModel()));
        record.put("device_manufacturer", StringUtils2.asString(feedback.getDeviceManufacturer()));
        record.put("device_country", StringUtils2.asString(feedback.getDeviceCountry()));
        record.put("device_language", StringUtils2.asString(feedback.getDeviceLanguage()));
        record.put("is_subscribed", StringUtils2.asString(feedback.getIsSubscribed()));
        record.put("push_token", StringUtils2.asString(feedback.getPushToken()));
        record.put("external_product_ids", StringUtils2.asString(feedback.getExternalProductIds()));
        record.put("device_msisdn", StringUtils2.asString(feedback.getDeviceMsisdn()));
        record.put("device_carrier", StringUtils2.asString(feedback.getDeviceCarrier()));
        // feedback_time is put as the Long itself, matching a long schema field in the same way as
        // requester_local_time.
        record.put("feedback_time", feedback.getFeedbackTime());

        return record;
    }

}
