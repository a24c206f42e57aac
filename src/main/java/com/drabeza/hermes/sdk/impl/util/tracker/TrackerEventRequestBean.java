/*
 * Carries the JSON body for both live and sync posts: device and app details plus parallel
 * per-event arrays set by TrackerAgent. populateOtherFields fills the details from the system.
 */
package com.drabeza.hermes.sdk.impl.util.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class TrackerEventRequestBean {

    public String androidModel;
    public String appVersion;
    public Integer apk;
    public Integer androidVersion;
    public String country;
    public String imei;
    public String mobileId;
    public String userId;
    public Integer[] secsAgoEvent;
    public Integer[] seqs;
    public String[] eventId;

    public TrackerEventRequestBean() {
        // These defaults remain when the package lookup fails.
        apk = 0;
        appVersion = "?";
    }

    public void populateOtherFields(Context context) {
        String locale = Locale.getDefault().toString();
        androidVersion = android.os.Build.VERSION.SDK_INT;
        androidModel = Build.MODEL;
        mobileId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        userId = TrackerAgent.getUserId(context);
        // Takes the text after the first underscore, e.g. "en_US" gives "US"; with no underscore
        // indexOf is -1, so the whole locale, e.g. "en", is kept.
        country = locale.substring(locale.indexOf('_') + 1);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // imei stays null when there is no telephony service or it reports no device id.
        if ((tm != null) && (tm.getDeviceId() != null)) {
            imei = tm.getDeviceId();
        }

        try {
            if (context.getPackageManager() != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                apk = packageInfo.versionCode;
                appVersion = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TrackerAgent.LOG_TAG, "No version available", e);
        }
    }

}
