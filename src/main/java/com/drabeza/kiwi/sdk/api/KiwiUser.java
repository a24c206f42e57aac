/*
 * Gives the user's private settings, which are stored on the device as one JSON map from namespace
 * to key/value map and posted to the server. Both public methods run their work as tasks on this
 * object's single-thread executor. Because of that, a read queued after a save sees that save's
 * local write, and two saves cannot interleave their read-modify-write.
 * retrieveLocalPrivateSettings hands back a PrivateSettings bound to this object, and that
 * object's saveInBackground calls back into this class.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.context.config.ConfigKey;
import com.drabeza.kiwi.sdk.context.user.UserContext;
import com.drabeza.kiwi.sdk.user.UserInfoProvider;
import com.drabeza.kiwi.sdk.user.model.PrivateSettingsRequest;
import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.RequestFactory;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import org.codehaus.jackson.type.TypeReference;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The user's data kept by Kiwi. Private settings are stored on the device by namespace and saved
 * on the server; reads and saves run in order on one background thread.
 */
@Keep
public class KiwiUser {

    /**
     * One thread runs tasks in the order they are submitted, which serialises the preference
     * read-modify-write for this instance.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final UserRepository userRepository;

    KiwiUser(Context context) {
        this.context = context;
        this.userRepository = UserContext.getInstance(context).getUserRepository();
    }

    public Future<PrivateSettings> retrieveLocalPrivateSettings(final String namespace) {
        return executor.submit(new Callable<PrivateSettings>() {
            @Override
            public PrivateSettings call() {
                // A namespace that has never been saved maps to null, and PrivateSettings turns
                // that into an empty map.
                return new PrivateSettings(KiwiUser.this, namespace, loadPrivateSettings().get(namespace));
            }
        });
    }

    public void saveInBackground(final PrivateSettings privateSettings) {
        // The copy is taken on the caller's thread at call time, so puts made after this call are
        // neither stored nor sent by this save.
        final Map<String, String> settings = new HashMap<String, String>(privateSettings.getSettings());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reloads every namespace and replaces just this one, so settings of other
                // namespaces are written back unchanged.
                Map<String, Map<String, String>> all = loadPrivateSettings();
                all.put(privateSettings.getNamespace(), settings);
                userRepository.setPreference(UserRepository.PreferenceKey.PRIVATE_SETTINGS, JsonUtils.writeValueAsString(all));

                // The local write above comes before the post, so the device copy is updated
                // whatever the server answers.
                UserInfo userInfo = UserInfoProvider.getInstance(context).getUserInfo();
                boolean saved = RequestFactory.create(context, "savePrivateSettings", AppConfig.getInstance(context).getUrl(ConfigKey.SAVE_PRIVATE_SETTINGS))
                        .withBody(new PrivateSettingsRequest().withAppInstallId(userInfo.getAppInstallId()).withUserId(userInfo.getUserId())
                                        .withNamespace(privateSettings.getNamespace()).withSettings(settings),
                                new JsonBodyMarshaller<PrivateSettingsRequest>(), CompressPolicy.GZIP_IF_BETTER)
                        .doPost(new BasicRequestHandler())
                        .isSuccessful();
                // The post's success flag ends up here in the debug log and nowhere else.
                KLog.d(KiwiUser.this, "KIWI_SDK", "Private settings {0} saved on server: {1}", privateSettings.getNamespace(), saved);
            }
        });
    }

    /**
     * When readValue gives null, an empty mutable map is returned so callers can put into it.
     */
    private Map<String, Map<String, String>> loadPrivateSettings() {
        Map<String, Map<String, String>> all = JsonUtils.readValue(userRepository.getPreference(UserRepository.PreferenceKey.PRIVATE_SETTINGS),
                new TypeReference<Map<String, Map<String, String>>>() {
                });
        return all != null ? all : new HashMap<String, Map<String, String>>();
    }
}
