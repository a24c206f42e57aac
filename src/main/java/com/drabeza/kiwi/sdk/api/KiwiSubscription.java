package com.drabeza.kiwi.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionCommand;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import org.codehaus.jackson.type.TypeReference;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subscriptions: registering and restoring them with Kiwi's server, and the ones known on the
 * device. Server answers reach the listener on a background thread.
 */
@Keep
public class KiwiSubscription {

    private static final String SUBSCRIPTIONS = "SUBSCRIPTIONS";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final SharedPreferences preferences;

    KiwiSubscription(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public void register(RegisterSubscriptionCommand command, RegisterSubscriptionListener listener) {
        send(command, listener);
    }

    public void restore(RestoreSubscriptionCommand command, RestoreSubscriptionListener listener) {
        send(command, listener);
    }

    public Set<Subscription> getLocalSubscriptions() {
        Set<Subscription> subscriptions = JsonUtils.readValue(preferences.getString(SUBSCRIPTIONS, null),
                new TypeReference<Set<Subscription>>() {
                });
        return subscriptions != null ? subscriptions : new HashSet<Subscription>();
    }

    private void send(final SubscriptionCommand<?> command, final RegisterSubscriptionListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                KLog.e(KiwiSubscription.this, "KIWI_SDK", "Subscription server not reachable yet. command={0}", command);
                listener.onError();
            }
        });
    }
}
