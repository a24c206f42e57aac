/*
 * Builds a UserInfo by copying device fields and user context fields into one instance created up
 * front, then, at build time, overlaying values from an optional UserInfoTO. The with methods
 * write straight into that shared UserInfo, so calling one of them again overwrites what it set
 * before. The TO is only stored until build, so its non-empty values win over device and context
 * values whatever order the with methods are called in.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserContext;

/**
 * Composes a {@link UserInfo} object from user input, context and device information.
 *
 */
public class UserInfoBuilder {

    /**
     * Held until build rather than applied at once, so its values override the device and context
     * fields regardless of call order.
     */
    private UserInfoTO userInfoTO;
    private UserInfo userInfo;

    private UserInfoBuilder(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static UserInfoBuilder create() {
        return new UserInfoBuilder(new UserInfo());
    }

    public UserInfoBuilder withUserInfoTO(UserInfoTO userInfoTO) {
        this.userInfoTO = userInfoTO;
        return this;
    }

    /**
     * Copies twelve device and app fields, including appInstallId and scenarioId, which a
     * UserInfoTO given to this builder can override later.
     */
    public UserInfoBuilder withDeviceContext(DeviceInfo deviceInfo) {
        userInfo.setAppInstallId(deviceInfo.getAppInstallId());
        userInfo.setDeviceSystemName(deviceInfo.getDeviceSystemName());
        userInfo.setDeviceSystemVersion(deviceInfo.getDeviceSystemVersion());
        userInfo.setDeviceCountry(deviceInfo.getDeviceCountry());
        userInfo.setDeviceLanguage(deviceInfo.getDeviceLanguage());
        userInfo.setDeviceTimezone(deviceInfo.getDeviceTimezone());
        userInfo.setDeviceManufacturer(deviceInfo.getDeviceManufacturer());
        userInfo.setDeviceModel(deviceInfo.getDeviceModel());
        userInfo.setAppInstalledAt(deviceInfo.getAppInstalledAt());
        userInfo.setAppVersion(deviceInfo.getAppVersion());
        userInfo.setAppSdkVersion(deviceInfo.getAppSdkVersion());
        userInfo.setScenarioId(deviceInfo.getScenarioId());
        return this;
    }

    public UserInfoBuilder withUserContext(UserContext userContext) {
        userInfo.setUserId(userContext.getUserId());
        userInfo.setAndroidId(userContext.getAndroidId());
        userInfo.setImei(userContext.getImei());
        userInfo.setAdvertisingId(userContext.getAdvertisingId());
        userInfo.setPushToken(userContext.getPushToken());
        userInfo.setPlatformAccountEmail(userContext.getPlatformAccountEmail());
        return this;
    }

    /**
     * Overrides only the fields the caller filled in. The ids must be non-null and not blank after
     * trimming, so an appInstallId of "  " keeps the device value. scenarioId and tags only need
     * to be non-null, so an empty tag set still replaces existing tags.
     */
    private void applyUserInfoTO() {
        if (userInfoTO.getAppInstallId() != null && !userInfoTO.getAppInstallId().trim().isEmpty()) {
            userInfo.setAppInstallId(userInfoTO.getAppInstallId());
        }

        if (userInfoTO.getUserId() != null && !userInfoTO.getUserId().trim().isEmpty()) {
            userInfo.setUserId(userInfoTO.getUserId());
        }

        if (userInfoTO.getScenarioId() != null) {
            userInfo.setScenarioId(userInfoTO.getScenarioId());
        }

        if (userInfoTO.getTags() != null) {
            userInfo.setTags(userInfoTO.getTags());
        }
    }

    /**
     * Returns the same UserInfo instance on every call, not a copy, and calling build twice
     * applies the TO onto it again.
     */
    public UserInfo build() {
        if (userInfoTO != null) {
            applyUserInfoTO();
        }
        return userInfo;
    }
}
