/*
 * Serializable holder for one upload: a list of events plus the device, app and user attributes
 * they all share. EventBundleAvroMapper reads its getters to build the Avro request record, and
 * each field here has a matching request field in that schema. A field added here is not sent
 * until the mapper writes it.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * POJO which wraps all common information on events list.
 */
@Keep
public class EventBundle implements Serializable {

    /**
     * Each item becomes one entry in the request's events array. The mapper iterates the list
     * directly, so it must be non-null; an empty list sends an empty array.
     */
    private List<EventItem> events;

    /**
     * Passed unchanged into a field declared as Avro long, with no null replacement.
     */
    private Long requesterLocalTime;
    /**
     * userId and appInstallId are also passed without null replacement into non-null Avro string
     * fields. The mapper does not treat them like most other string attributes, which it turns
     * into empty strings when null.
     */
    private String userId;
    private String appInstallId;
    private String deviceLanguage;
    private String deviceSystemName;
    private String deviceSystemVersion;
    private String deviceManufacturer;
    private String deviceTimezone;
    /**
     * The mapper sends a null value as 0.
     */
    private Long appInstalledAt;
    private String appSdkVersion;
    private String deviceCountry;
    private String deviceModel;
    private String appVersion;
    private String androidId;
    /**
     * The mapper does not read openUdid, ifa, odin1 or ifv; it always writes empty strings for
     * those four request fields.
     */
    private String openUdid;
    private String ifa;
    private String imei;
    private String odin1;
    private String ifv;
    private String advertisingId;
    /**
     * Held as a number but sent in a string field, converted through StringUtils2.toNonNullString.
     */
    private Long appScenarioId;
    /**
     * When this is null, the mapper still sends a media record, with all three of its fields
     * empty.
     */
    private MediaInfo installMediaInfo;

    public List<EventItem> getEvents() {
        return events;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in the bundle.
     */
    public void setEvents(List<EventItem> events) {
        this.events = events;
    }

    public Long getRequesterLocalTime() {
        return requesterLocalTime;
    }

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

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getDeviceSystemName() {
        return deviceSystemName;
    }

    public void setDeviceSystemName(String deviceSystemName) {
        this.deviceSystemName = deviceSystemName;
    }

    public String getDeviceSystemVersion() {
        return deviceSystemVersion;
    }

    public void setDeviceSystemVersion(String deviceSystemVersion) {
        this.deviceSystemVersion = deviceSystemVersion;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public void setDeviceTimezone(String deviceTimezone) {
        this.deviceTimezone = deviceTimezone;
    }

    public Long getAppInstalledAt() {
        return appInstalledAt;
    }

    public void setAppInstalledAt(Long appInstalledAt) {
        this.appInstalledAt = appInstalledAt;
    }

    public String getAppSdkVersion() {
        return appSdkVersion;
    }

    public void setAppSdkVersion(String appSdkVersion) {
        this.appSdkVersion = appSdkVersion;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getOpenUdid() {
        return openUdid;
    }

    public void setOpenUdid(String openUdid) {
        this.openUdid = openUdid;
    }

    public String getIfa() {
        return ifa;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOdin1() {
        return odin1;
    }

    public void setOdin1(String odin1) {
        this.odin1 = odin1;
    }

    public String getIfv() {
        return ifv;
    }

    public void setIfv(String ifv) {
        this.ifv = ifv;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Long getAppScenarioId() {
        return appScenarioId;
    }

    public void setAppScenarioId(Long appScenarioId) {
        this.appScenarioId = appScenarioId;
    }

    public MediaInfo getInstallMediaInfo() {
        return installMediaInfo;
    }

    public void setInstallMediaInfo(MediaInfo installMediaInfo) {
        this.installMediaInfo = installMediaInfo;
    }

}
