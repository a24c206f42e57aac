/*
 * Saves user feedback on a background task, enriched with the device, billing and subscription
 * state that is read at save time. storeFeedback copies the caller's Feedback answers into a
 * FeedbackTO and adds values from DeviceInfo, BillingManager and UserInfoProvider. It writes the
 * result through FeedbackRepository and then registers the FEEDBACK type on the SyncBuffer. One
 * shared instance is built lazily from the application context, and its collaborators are fetched
 * once in the constructor.
 */
package com.drabeza.kiwi.sdk.feedback;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.billing.BillingManager;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackTO;
import com.drabeza.kiwi.sdk.feedback.repository.FeedbackRepository;
import com.drabeza.kiwi.sdk.sync.buffer.SyncBuffer;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.user.UserInfoProvider;
import com.drabeza.kiwi.sdk.util.async.AsyncTasks;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FeedbackManager {

    private final Context context;
    private final FeedbackRepository feedbackRepository;
    private final DeviceInfo deviceInfo;
    private final BillingManager billingManager;
    private final UserInfoProvider userManager;

    /**
     * Shared instance, set on the first getInstance call and returned unchanged after that; the
     * constructor is public, so separately built instances can also exist.
     */
    private static FeedbackManager instance;

    public static FeedbackManager getInstance(Context context){
        if(instance == null){
            // Only the application context is kept, so the long-lived shared instance does not
            // hold on to whatever Activity or Service context was passed in.
            instance = new FeedbackManager(context.getApplicationContext());
        }

        return instance;
    }

    public FeedbackManager(Context context) {
        this.context = context;
        this.feedbackRepository = new FeedbackRepository(context);
        this.deviceInfo = DeviceInfo.getInstance(context);
        this.billingManager = BillingManager.getInstance(context);
        this.userManager = UserInfoProvider.getInstance(context);
    }

    /**
     * Stores the given feedback asynchronously and registers it on the sync buffer.
     */
    public void storeFeedback(final Feedback feedback){

        // storeFeedback returns before anything is saved. The device values, the subscription
        // state and the FeedbackTO timestamp are all taken when the task runs, not when the method
        // is called.
        AsyncTasks.execute(new Runnable() {

            @Override
            public void run() {

                KLog.d(this,"KIWI_SDK", "Storing feedback {0}...", feedback);

                feedbackRepository.save(new FeedbackTO()
                        .withLike(feedback.getLike())
                        .withRecommend(feedback.getRecommend())
                        .withEmail(feedback.getEmail())
                        .withComment(feedback.getComment())
                        .withExtraInfo(feedback.getExtraInfo())
                        .withNeedResponse(feedback.getNeedResponse())
                        .withScenarioId(deviceInfo.getScenarioId())
                        .withSystemVersion(deviceInfo.getSystemVersion())
                        .withAppVersion(deviceInfo.getAppVersion())
                        .withSdkVersion(deviceInfo.getSdkVersion())
                        .withDeviceModel(deviceInfo.getDeviceModel())
                        .withDeviceManufacturer(deviceInfo.getDeviceManufacturer())
                        .withDeviceCountry(deviceInfo.getDeviceCountry())
                        .withDeviceLanguage(deviceInfo.getDeviceLanguage())
                        .withDeviceMsisdn(deviceInfo.getDeviceMsisdn())
                        .withDeviceCarrier(deviceInfo.getDeviceCarrier())
                        .withIsSubscribed(billingManager.isSubscribed())
                        .withExternalProductIds(subscriptionSkus(userManager.getSubscriptions())));

                // Registration comes after the save, so if save throws, the FEEDBACK type is not
                // registered for this call.
                SyncBuffer.getInstance(context).register(SyncBufferType.FEEDBACK, true);

                KLog.d(this,"KIWI_SDK", "Feedback registered on syncbuffer. {0}", feedback);
            }
        });
    }

    // returns the SKUs of the given subscriptions as a String, or null if there are none
    private String subscriptionSkus(Set<Subscription> subscriptions){

        // Null and empty sets both give null. Otherwise the SKUs are collected in the set's
        // iteration order and joined by List.toString, so SKUs a and b give "[a, b]", and a null
        // SKU appears as "null".
        if(subscriptions != null && !subscriptions.isEmpty()) {
            List<String> parsedSubs = new ArrayList<String>();
            for(Subscription item : subscriptions){
                parsedSubs.add(item.getSku());
            }
            return parsedSubs.toString();
        }else {
            return null;
        }
    }
}
