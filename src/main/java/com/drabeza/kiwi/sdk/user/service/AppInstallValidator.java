/*
 * Asks a remote service, through a blocking GET, whether a user id belongs to this device's app
 * install, and returns the parsed verdict or null. One shared instance holds the device info,
 * config store, connectivity checker and JSON unmarshaller. validateAppInstall reads the install
 * id, checks connectivity, fetches, then drops failed or inconsistent replies. Every failure path,
 * thrown exceptions included, ends in null, so callers cannot tell a network error from a
 * malformed reply.
 */
package com.drabeza.kiwi.sdk.user.service;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.context.config.ConfigKey;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.system.SystemInformation;
import com.drabeza.kiwi.sdk.user.service.model.AppInstallValidationResponse;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.RequestFactory;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * This class will validate if the user_id is associated correctly with this app-install_id.
 *
 * Every call to this class performs a sync http-call, so make sure you always run this
 * inside an async task or thread.
 *
 */
public class AppInstallValidator {

    /**
     * Created lazily by getInstance without synchronization and built from whichever Context is
     * passed first; contexts passed later are ignored.
     */
    private static AppInstallValidator instance;
    private final String tag = "KIWI_SDK";

    private final Context context;
    private final DeviceInfo deviceInfo;
    private ResponseBodyUnmarshaller<AppInstallValidationResponse> responseUnmarshaller;
    private final SystemInformation systemInformation;
    private final AppConfig configStore;


    private AppInstallValidator(Context context){
        this.context = context;
        this.deviceInfo = DeviceInfo.getInstance(context);
        this.responseUnmarshaller = new JsonBodyUnmarshaller<AppInstallValidationResponse>(AppInstallValidationResponse.class);
        this.systemInformation = new SystemInformation(context);
        this.configStore = AppConfig.getInstance(context);
    }


    public static AppInstallValidator getInstance(Context context){
        if (instance == null){
            instance = new AppInstallValidator(context);
        }
        return instance;
    }


    /**
     * Returns null on any failure. A non-null result has a status and, when that status is
     * NEED_FIX_USER_ID, also a fixed user id.
     */
    public AppInstallValidationResponse validateAppInstall(String userId){

        try {
            String appInstallId = deviceInfo.getAppInstallId();
            KLog.d(this, tag, "About to validate appInstall");
            // Runs before the request is sent; any exception it throws is caught below and becomes
            // a null result.
            this.systemInformation.assertConnectivity();

            Response serviceResponse = fetchValidation(userId, appInstallId);
            // A null here means BasicRequestHandler's default value came back instead of a
            // Response.
            if (serviceResponse == null || ! serviceResponse.isSuccessful()){
                KLog.w(this, tag, "Error validating appInstall");
                return null;
            }

            AppInstallValidationResponse appInstallValidationResponse =
                    serviceResponse.body().asCustom(responseUnmarshaller);
            if (! isConsistent(appInstallValidationResponse)){
                KLog.w(this, tag, "Inconsistent appInstallValidationResponse. Will assume validation did not happened");
                return null;
            }

            return appInstallValidationResponse;

        } catch (Exception e){
            KLog.e(this, tag, "Error validating appInstall", e);
            return null;
        }
    }

    /**
     * A reply is consistent when it is non-null, has a status, and either that status is not
     * NEED_FIX_USER_ID's value or a fixed user id is present. For example, status NEED_FIX_USER_ID
     * with fixedUserId null is rejected.
     */
    private boolean isConsistent(AppInstallValidationResponse appInstallValidationResponse) {
        return appInstallValidationResponse != null && appInstallValidationResponse.getStatus() != null &&
                ( ( !appInstallValidationResponse.getStatus().equals(AppInstallValidationResponse.ValidationStatus.NEED_FIX_USER_ID.getValue())) ||
                  (  appInstallValidationResponse.getFixedUserId() != null) );
    }

    /**
     * Adds user_id and app_install_id as query parameters to the configured validation URL and
     * sends an authenticated GET through RequestFactory.
     */
    private Response fetchValidation(String userId, String appInstallId) {
        return RequestFactory.create(context, "validate-app-install", new BasicUrlBuilder(this.configStore.getUrl(ConfigKey.VALIDATE_APP_INSTALL))
                .addQueryParameter("user_id", userId)
                .addQueryParameter("app_install_id", appInstallId).build()
        ).doGet(new BasicRequestHandler());
    }

}
