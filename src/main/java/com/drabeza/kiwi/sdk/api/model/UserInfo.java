/*
 * Serializable bean describing the user, their device and the app install, with a getter and
 * setter per field and no other logic. KiwiUser reads appInstallId and userId from it to address
 * private-settings requests. Every field is boxed or an object, so anything never set stays null.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;
import java.util.Set;

/**
 * Who the user is and the device and install they use.
 */
@Keep
@KeepGettersSetters
public class UserInfo implements Serializable {

    /**
     * Java deserialization rejects streams written with a different value, so keep it fixed while
     * stored instances must still be read.
     */
    private static final long serialVersionUID = 8215340962093541288L;

    /**
     * Sent together with userId in private-settings requests.
     */
    private String appInstallId;
    private String userId;
    private String deviceSystemName;
    private String deviceSystemVersion;
    private String deviceCountry;
    private String deviceLanguage;
    private String deviceTimezone;
    private String deviceManufacturer;
    private String deviceModel;
    private String appVersion;
    private String appSdkVersion;
    /**
     * Boxed Long, so null is distinct from zero.
     */
    private Long appInstalledAt;
    private Long scenarioId;
    private String androidId;
    private String imei;
    private String advertisingId;
    private String pushToken;
    private String platformAccountEmail;
    /**
     * Declared as the Set interface, so serializing this object fails if the set assigned is not
     * itself serializable.
     */
    private Set<String> tags;

    public String getAppInstallId() {
        return appInstallId;
    }

    /**
     * No format or null check is made on this identifier, here or in the other setters.
     */
    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public void setDeviceTimezone(String deviceTimezone) {
        this.deviceTimezone = deviceTimezone;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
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

    public String getAppSdkVersion() {
        return appSdkVersion;
    }

    public void setAppSdkVersion(String appSdkVersion) {
        this.appSdkVersion = appSdkVersion;
    }

    public Long getAppInstalledAt() {
        return appInstalledAt;
    }

    public void setAppInstalledAt(Long appInstalledAt) {
        this.appInstalledAt = appInstalledAt;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPlatformAccountEmail() {
        return platformAccountEmail;
    }

    public void setPlatformAccountEmail(String platformAccountEmail) {
        this.platformAccountEmail = platformAccountEmail;
    }

    /**
     * Returns the stored set itself, so changes made through it alter this object.
     */
    public Set<String> getTags() {
        return tags;
    }

    /**
     * Keeps the caller's set by reference rather than copying it.
     */
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }
}
