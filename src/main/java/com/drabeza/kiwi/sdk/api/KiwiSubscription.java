/*
 * Sends subscription registrations and restores to Kiwi's server and keeps the resulting
 * subscriptions in the user's preferences. register and restore both hand their command to send,
 * which runs on one background thread, so requests go out one at a time in call order. send builds
 * a SubscriptionRequest from the command and the current install and user ids, posts it as JSON,
 * and passes the parsed answer, or null, to answer. answer picks exactly one listener callback.
 * For a registered or restored subscription, it first merges the subscription into the stored set
 * that getLocalSubscriptions reads back.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.context.config.ConfigKey;
import com.drabeza.kiwi.sdk.context.user.UserContext;
import com.drabeza.kiwi.sdk.subscription.model.to.SubscriptionRequest;
import com.drabeza.kiwi.sdk.subscription.model.to.SubscriptionResponse;
import com.drabeza.kiwi.sdk.user.UserInfoProvider;
import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.RequestFactory;
import com.drabeza.kiwi.sdk.util.http.Response;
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

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final UserRepository userRepository;

    KiwiSubscription(Context context) {
        this.context = context;
        this.userRepository = UserContext.getInstance(context).getUserRepository();
    }

    public void register(RegisterSubscriptionCommand command, RegisterSubscriptionListener listener) {
        send("registerSubscription", ConfigKey.REGISTER_SUBSCRIPTION, command, listener);
    }

    public void restore(RestoreSubscriptionCommand command, RestoreSubscriptionListener listener) {
        // This compiles only because RestoreSubscriptionListener is a
        // RegisterSubscriptionListener; restore reuses the same callbacks, and RESTORED answers go
        // to onRestoredSubscription.
        send("restoreSubscription", ConfigKey.RESTORE_SUBSCRIPTION, command, listener);
    }

    public Set<Subscription> getLocalSubscriptions() {
        Set<Subscription> subscriptions = JsonUtils.readValue(userRepository.getPreference(UserRepository.PreferenceKey.SUBSCRIPTIONS),
                new TypeReference<Set<Subscription>>() {
                });
        // When nothing is read, a new empty set is returned so saveLocalSubscription can add to
        // the result.
        return subscriptions != null ? subscriptions : new HashSet<Subscription>();
    }

    private void send(final String description, final ConfigKey key, final SubscriptionCommand<?> command,
                      final RegisterSubscriptionListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on any exception or unsuccessful response, which answer reports as
                // onError.
                SubscriptionResponse answer = null;
                try {
                    // The ids are read on the worker thread when the request runs, not when
                    // register or restore was called.
                    UserInfo userInfo = UserInfoProvider.getInstance(context).getUserInfo();
                    SubscriptionRequest request = new SubscriptionRequest()
                            .withTransactionId(command.getTransactionId())
                            .withSku(command.getSku())
                            .withReceiptData(command.getReceiptData())
                            .withSubscriptionPlatform(command.getSubscriptionPlatform())
                            .withSubscriptionType(command.getSubscriptionType())
                            .withAppInstallId(userInfo.getAppInstallId())
                            .withUserId(userInfo.getUserId());
                    Response response = RequestFactory.create(context, description, AppConfig.getInstance(context).getUrl(key))
                            .withBody(request, new JsonBodyMarshaller<SubscriptionRequest>(), CompressPolicy.GZIP_IF_BETTER)
                            .doPost(new BasicRequestHandler());
                    if (response.isSuccessful()) {
                        answer = response.body().asCustom(new JsonBodyUnmarshaller<SubscriptionResponse>(SubscriptionResponse.class));
                    }
                } catch (Exception e) {
                    // The handler does not return, so the listener is still told below; each send
                    // calls it exactly once.
                    KLog.e(KiwiSubscription.this, "KIWI_SDK", "Error sending subscription {0}. message={1}", command, e.getMessage(), e);
                }
                answer(answer, listener);
            }
        });
    }

    private void answer(SubscriptionResponse answer, RegisterSubscriptionListener listener) {
        // A missing answer and an answer without a status both lead to onError.
        SubscriptionResponse.Status status = answer != null ? answer.getStatus() : null;
        if (status == null) {
            listener.onError();
        } else if (status == SubscriptionResponse.Status.PROCESSING) {
            listener.onProcessingSubscription();
        } else if (status == SubscriptionResponse.Status.INVALID) {
            listener.onInvalidSubscription(answer.getSubscription());
        } else {
            // Saved before the listener runs, so a callback that calls getLocalSubscriptions
            // already sees it; PROCESSING and INVALID answers are never saved.
            saveLocalSubscription(answer.getSubscription());
            if (status == SubscriptionResponse.Status.RESTORED) {
                listener.onRestoredSubscription(answer.getSubscription());
            } else {
                // Any status other than RESTORED, PROCESSING and INVALID ends here.
                listener.onRegisteredSubscription(answer.getSubscription());
            }
        }
    }

    /**
     * Synchronized so two saves on this object cannot interleave their read and write of the
     * stored set.
     */
    private synchronized void saveLocalSubscription(Subscription subscription) {
        Set<Subscription> subscriptions = getLocalSubscriptions();
        // Removing first matters because add leaves an existing equal element in place; without
        // it, a newer copy of a subscription equal by Subscription.equals would not replace the
        // stored one.
        subscriptions.remove(subscription);
        subscriptions.add(subscription);
        userRepository.setPreference(UserRepository.PreferenceKey.SUBSCRIPTIONS, JsonUtils.writeValueAsString(subscriptions));
    }
}
