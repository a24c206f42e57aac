/*
 * Holds one feedback submission in the shape FeedbackAvroMarshaller encodes: user and install ids,
 * the feedback answers, device and app details, subscription state, a push token and two
 * timestamps. Values are set through chainable with* methods or plain setters. FeedbackAvroMapper
 * reads them back through the getters to fill its Avro record. requesterLocalTime is stamped when
 * the object is built, while feedbackTime starts as null and has to be supplied.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

/**
 * Serializable bean whose fields map one to one onto the Avro schema fields; every field is a
 * boxed or reference type, so any of them can be null until set.
 */
@KeepGettersSetters
public class FeedbackRecord implements Serializable {

    /**
     * userId, appInstallId and the pushToken below have no counterpart in FeedbackTO, so they are
     * not carried by the stored feedback and have to be set on this record directly.
     */
    private String userId;
    private String appInstallId;

    /**
     * like and recommend are Integers here, but the schema stores them as strings; the mapper
     * converts them.
     */
    private Integer like;
    private Integer recommend;
    private String email;
    private String comment;
    private String extraInfo;
    private Boolean needResponse;
    private Long scenarioId;

    private String systemVersion;
    /**
     * Named currentAppVersion and currentSdkVersion here, where FeedbackTO uses appVersion and
     * sdkVersion; they fill current_app_version and current_sdk_version.
     */
    private String currentAppVersion;
    private String currentSdkVersion;
    private String deviceModel;
    private String deviceManufacturer;
    private String deviceCountry;
    private String deviceLanguage;
    private Boolean isSubscribed;
    private String deviceMsisdn;
    private String deviceCarrier;

    private String pushToken;

    /**
     * Held as one string, because the schema has no array type for the product ids.
     */
    private String externalProductIds;

    /**
     * Has no default, unlike requesterLocalTime. It stays null until withFeedbackTime or
     * setFeedbackTime is called, and the schema field it fills is a plain long.
     */
    private Long feedbackTime;

    private Long requesterLocalTime;

    public FeedbackRecord() {
        // Stamped with TimeUtils.now() at construction, so it records when this record was built,
        // not when the feedback was given; setRequesterLocalTime can replace it.
        this.requesterLocalTime = TimeUtils.now();
    }

    /**
     * Each with* method sets one field and returns this so that calls chain, e.g. new
     * FeedbackRecord().withUserId(u).withLike(5).
     */
    public FeedbackRecord withExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public FeedbackRecord withComment(String comment) {
        this.comment = comment;
        return this;
    }

    public FeedbackRecord withEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackRecord withRecommend(Integer recommend) {
        this.recommend = recommend;
        return this;
    }

    public FeedbackRecord withLike(Integer like) {
        this.like = like;
        return this;
    }

    public FeedbackRecord withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public FeedbackRecord withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public FeedbackRecord withNeedResponse(Boolean needResponse) {
        this.needResponse = needResponse;
        return this;
    }

    public FeedbackRecord withScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public FeedbackRecord withSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public FeedbackRecord withCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
        return this;
    }

    public FeedbackRecord withCurrentSdkVersion(String currentSdkVersion) {
        this.currentSdkVersion = currentSdkVersion;
        return this;
    }

    public FeedbackRecord withDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public FeedbackRecord withDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
        return this;
    }

    public FeedbackRecord withDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
        return this;
    }

    public FeedbackRecord withDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
        return this;
    }

    public FeedbackRecord withIsSubscribed(Boolean is_subscribed) {
        this.isSubscribed = is_subscribed;
        return this;
    }

    public FeedbackRecord withDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
        return this;
    }

    public FeedbackRecord withDeviceMsisdn(String deviceMsisdn) {
        this.deviceMsisdn = deviceMsisdn;
        return this;
    }

    /**
     * Apart from setFeedbackTime, this is the only way feedbackTime gets a value.
     */
    public FeedbackRecord withFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
        return this;
    }

    public FeedbackRecord withExternalProductIds(String externalProductIds) {
        this.externalProductIds = externalProductIds;
        return this;
    }

    public FeedbackRecord withPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    /**
     * Read by FeedbackAvroMapper.toRecord for requester_local_time, separately from the other
     * properties.
     */
    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

    /**
     * Overwrites the construction-time stamp; passing null leaves the field null.
     */
    public void setRequesterLocalTime(Long requesterLocalTime) {
        this.requesterLocalTime = requesterLocalTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public Integer getRecommend() {
        return recommend;
    }

    public void setRecommend(Integer recommend) {
        this.recommend = recommend;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Boolean getNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(Boolean needResponse) {
        this.needResponse = needResponse;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    public String getCurrentSdkVersion() {
        return currentSdkVersion;
    }

    public void setCurrentSdkVersion(String currentSdkVersion) {
        this.currentSdkVersion = currentSdkVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    /**
     * Named getIsSubscribed rather than isSubscribed; the mapper calls it by this name to fill
     * is_subscribed.
     */
    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(Boolean is_subscribed) {
        this.isSubscribed = is_subscribed;
    }

    public String getDeviceMsisdn() {
        return deviceMsisdn;
    }

    public void setDeviceMsisdn(String deviceMsisdn) {
        this.deviceMsisdn = deviceMsisdn;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getExternalProductIds() {
        return externalProductIds;
    }

    public void setExternalProductIds(String externalProductIds) {
        this.externalProductIds = externalProductIds;
    }


    /**
     * Read by the mapper and put without conversion under feedback_time.
     */
    public Long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }
}
