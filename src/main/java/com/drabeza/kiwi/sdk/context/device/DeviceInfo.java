/*
 * Records the app install once, then writes device and app attributes into the AppInstallStore
 * when the single instance is created. The getters read those values back from the store. Because
 * the writes happen only in the constructor, each process refreshes these fields once, on the
 * first getInstance call. The phone number and carrier are not stored: the telephony service is
 * queried on every call, and any exception gives null.
 */
package com.drabeza.kiwi.sdk.context.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallStore;
import com.drabeza.kiwi.sdk.appinstall.repository.AppInstallStore.AppInstallKey;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The app install and the device it runs on, as kept in the AppInstallStore. The first use records
 * the install; each process start refreshes the device and app fields.
 */
public class DeviceInfo {

    /**
     * Written into the store as APP_SDK_VERSION on every construction; package-private.
     */
    static final String SDK_VERSION = "1.0";

    private static DeviceInfo instance;

    private final Context context;
    private final AppInstallStore store;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        this.context = context;
        this.store = new AppInstallStore(context);
        // recordInstallation runs only while the store reports no install, so later process starts
        // do not record the install again.
        if (!store.isAppInstalled()) {
            store.recordInstallation();
        }
        // Locale and time zone are taken at construction. A change later in the same process is
        // not seen, because the getters read the stored values.
        Locale locale = Locale.getDefault();
        store.putString(AppInstallKey.DEVICE_SYSTEM_NAME, "Android");
        store.putString(AppInstallKey.DEVICE_SYSTEM_VERSION, Build.VERSION.RELEASE);
        store.putString(AppInstallKey.DEVICE_COUNTRY, locale.getCountry());
        store.putString(AppInstallKey.DEVICE_LANGUAGE, locale.getLanguage());
        store.putString(AppInstallKey.DEVICE_TIMEZONE, TimeZone.getDefault().getID());
        store.putString(AppInstallKey.DEVICE_MANUFACTURER, Build.MANUFACTURER);
        store.putString(AppInstallKey.DEVICE_MODEL, Build.MODEL);
        // May store null when the package lookup below fails.
        store.putString(AppInstallKey.APP_VERSION, appVersion());
        store.putString(AppInstallKey.APP_SDK_VERSION, SDK_VERSION);
    }

    private String appVersion() {
        try {
            // versionName itself may be null if the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppInstallId() {
        return store.getString(AppInstallKey.APP_INSTALL_ID);
    }

    public Long getAppInstalledAt() {
        return store.getLong(AppInstallKey.APP_INSTALLED_AT);
    }

    /**
     * Returns whatever APP_SCENARIO_ID holds; this class never writes it.
     */
    public Long getScenarioId() {
        return store.getLong(AppInstallKey.APP_SCENARIO_ID);
    }

    public String getDeviceSystemName() {
        return store.getString(AppInstallKey.DEVICE_SYSTEM_NAME);
    }

    public String getDeviceSystemVersion() {
        return store.getString(AppInstallKey.DEVICE_SYSTEM_VERSION);
    }

    /**
     * Same value as getDeviceSystemVersion.
     */
    public String getSystemVersion() {
        return getDeviceSystemVersion();
    }

    public String getDeviceCountry() {
        return store.getString(AppInstallKey.DEVICE_COUNTRY);
    }

    public String getDeviceLanguage() {
        return store.getString(AppInstallKey.DEVICE_LANGUAGE);
    }

    public String getDeviceTimezone() {
        return store.getString(AppInstallKey.DEVICE_TIMEZONE);
    }

    public String getDeviceManufacturer() {
        return store.getString(AppInstallKey.DEVICE_MANUFACTURER);
    }

    public String getDeviceModel() {
        return store.getString(AppInstallKey.DEVICE_MODEL);
    }

    public String getAppVersion() {
        return store.getString(AppInstallKey.APP_VERSION);
    }

    public String getAppSdkVersion() {
        return store.getString(AppInstallKey.APP_SDK_VERSION);
    }

    /**
     * Same value as getAppSdkVersion, which is the SDK_VERSION written at construction.
     */
    public String getSdkVersion() {
        return getAppSdkVersion();
    }

    /**
     * The SIM's phone number, or null when the device doesn't give it.
     */
    public String getDeviceMsisdn() {
        try {
            // Any exception is caught, such as a SecurityException without phone-state permission
            // or a NullPointerException when the service is absent. getLine1Number may also return
            // null or an empty string by itself.
            return telephony().getLine1Number();
        } catch (Exception e) {
            KLog.d(this, "KIWI_SDK", "Phone number not available. message={0}", e.getMessage());
            return null;
        }
    }

    public String getDeviceCarrier() {
        try {
            // Same fallback as the phone number, but without logging.
            return telephony().getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looked up on each call, not cached.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
