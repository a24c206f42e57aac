/*
 * Holds one piece of feedback as FeedbackManager builds it and passes it to
 * FeedbackRepository.save. It carries the user's answers, device and app details read from
 * DeviceInfo, the subscription state and the subscribed SKUs. feedbackTime is stamped when the
 * object is constructed, and the other fields are filled through chainable with* methods or
 * setters. Unlike FeedbackRecord, it has no user id, install id, push token or requester time, and
 * it names the versions appVersion and sdkVersion.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

/**
 * Serializable bean; every field is a boxed or reference type, so any value that is never set
 * stays null.
 */
@KeepGettersSetters
public class FeedbackTO implements Serializable {

    private Integer like;
    private Integer recommend;
    private String email;
    private String comment;
    private String extraInfo;
    private Boolean needResponse;
    /**
     * FeedbackManager fills scenarioId from DeviceInfo, not from the caller's Feedback as it does
     * for the six answer fields above.
     */
    private Long scenarioId;

    private String systemVersion;
    /**
     * appVersion and sdkVersion correspond to FeedbackRecord's currentAppVersion and
     * currentSdkVersion.
     */
    private String appVersion;
    private String sdkVersion;

    private String deviceModel;
    private String deviceManufacturer;
    private String deviceCountry;
    private String deviceLanguage;
    private Boolean isSubscribed;
    private String deviceMsisdn;
    private String deviceCarrier;
    /**
     * FeedbackManager sets this to the bracketed SKU list, e.g. "[a, b]", or to null when the user
     * has no subscriptions.
     */
    private String externalProductIds;

    private Long feedbackTime;

    public FeedbackTO() {
        // Stamped with TimeUtils.now() at construction. Because FeedbackManager builds the object
        // inside its background task, this records when the task ran rather than when
        // storeFeedback was called. setFeedbackTime can replace it.
        this.feedbackTime = TimeUtils.now();
    }

    /**
     * Each with* method sets one field and returns this, which lets FeedbackManager build the
     * whole object in one chained expression.
     */
    public FeedbackTO withLike(Integer like) {
        this.like = like;
        return this;
    }

    public FeedbackTO withRecommend(Integer recommend) {
        this.recommend = recommend;
        return this;
    }

    public FeedbackTO withEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackTO withComment(String comment) {
        this.comment = comment;
        return this;
    }

    public FeedbackTO withExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * A Boolean rather than a boolean, so it has a third, null state besides true and false.
     */
    public FeedbackTO withNeedResponse(Boolean needResponse) {
        this.needResponse = needResponse;
        return this;
    }

    public FeedbackTO withScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
        return this;
    }

    public FeedbackTO withSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public FeedbackTO withAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackTO withSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public FeedbackTO withDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public FeedbackTO withDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
        return this;
    }

    public FeedbackTO withDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
        return this;
    }

    public FeedbackTO withDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
        return this;
    }

    public FeedbackTO withDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
        return this;
    }

    public FeedbackTO withDeviceMsisdn(String deviceMsisdn) {
        this.deviceMsisdn = deviceMsisdn;
        return this;
    }

    /**
     * FeedbackManager fills this from BillingManager.isSubscribed().
     */
    public FeedbackTO withIsSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        return this;
    }

    public FeedbackTO withExternalProductIds(String externalProductIds) {
        this.externalProductIds = externalProductIds;
        return this;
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

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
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

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    /**
     * The parameter is named is_subscribed, but the field written is isSubscribed.
     */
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

    public String getExternalProductIds() {
        return externalProductIds;
    }

    public void setExternalProductIds(String externalProductIds) {
        this.externalProductIds = externalProductIds;
    }

    /**
     * The only field that is not null after construction.
     */
    public Long getFeedbackTime() {
        return feedbackTime;
    }

    /**
     * Replaces the construction-time stamp.
     */
    public void setFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    @Override
    public String toString(){
        // String fields are printed in quotes and the others are not. A null string prints as
        // 'null' in quotes, so a null email shows as email='null' and looks the same as the
        // literal text null. The email, msisdn and comment values appear in full.
        return "FeedbackTO{" +
                "like=" + like +
                ", recommend=" + recommend +
                ", email='" + email + '\'' +
                ", comment='" + comment + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", needResponse=" + needResponse +
                ", scenarioId=" + scenarioId +
                ", systemVersion='" + systemVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceManufacturer='" + deviceManufacturer + '\'' +
                ", deviceCountry='" + deviceCountry + '\'' +
                ", deviceLanguage='" + deviceLanguage + '\'' +
                ", isSubscribed=" + isSubscribed +
                ", deviceMsisdn='" + deviceMsisdn + '\'' +
                ", deviceCarrier='" + deviceCarrier + '\'' +
                ", externalProductIds='" + externalProductIds + '\'' +
                ", feedbackTime=" + feedbackTime +
                '}';
    }
}
