/*
 * Sends queued events and feedback to the server on one background thread, one type per submitted
 * task, and deletes each item only after its post succeeds. Events go in bundles of up to 100,
 * oldest first, each wrapped with the current user and device fields; feedback goes one record per
 * request. The first failed post ends the task and leaves the rest stored for the next register
 * call. Because tasks run one at a time, two sends never overlap.
 */
package com.drabeza.kiwi.sdk.sync.buffer;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.context.config.ConfigKey;
import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.event.model.EventBundle;
import com.drabeza.kiwi.sdk.event.model.EventBundleMarshaller;
import com.drabeza.kiwi.sdk.event.model.EventData;
import com.drabeza.kiwi.sdk.event.model.EventItem;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackAvroMarshaller;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackRecord;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackTO;
import com.drabeza.kiwi.sdk.feedback.repository.FeedbackRepository;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.user.UserInfoProvider;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.RequestFactory;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends what waits on the device to the server, one type at a time on a background thread: stored
 * events as Avro bundles, stored feedback as Avro records. Whatever is sent is removed; whatever
 * fails stays for the next send.
 */
public class SyncBuffer {

    /**
     * Bundle size: for example, a backlog of 250 events goes out as posts of 100, 100 and 50.
     */
    private static final int EVENTS_PER_BUNDLE = 100;

    private static SyncBuffer instance;

    /**
     * A single thread runs tasks in submission order, so an events task and a feedback task never
     * use the repositories at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final EventRepository eventRepository;
    private final FeedbackRepository feedbackRepository;
    private final EventBundleMarshaller eventMarshaller = new EventBundleMarshaller();
    private final FeedbackAvroMarshaller feedbackMarshaller = new FeedbackAvroMarshaller();

    public static synchronized SyncBuffer getInstance(Context context) {
        if (instance == null) {
            instance = new SyncBuffer(context.getApplicationContext());
        }
        return instance;
    }

    private SyncBuffer(Context context) {
        this.context = context;
        this.eventRepository = new EventRepository(context);
        this.feedbackRepository = new FeedbackRepository(context);
    }

    /**
     * Registers that items of the type wait to be sent; when pending, they are sent now.
     */
    public void register(final SyncBufferType type, boolean pending) {
        // With pending false, nothing is queued and nothing is sent.
        if (!pending) {
            return;
        }
        // Each call queues its own task, so repeated calls send again once the earlier tasks
        // finish; a later task finds only what the earlier ones left.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every type other than EVENTS is sent as feedback.
                    if (type == SyncBufferType.EVENTS) {
                        sendEvents();
                    } else {
                        sendFeedback();
                    }
                } catch (Exception e) {
                    // The exception ends only this task, after logging; items not yet deleted stay
                    // stored.
                    KLog.e(SyncBuffer.this, "KIWI_SDK", "Error sending {0}. message={1}", type, e.getMessage(), e);
                }
            }
        });
    }

    private void sendEvents() {
        // Events kept past their age are dropped, not sent.
        EventManager.getInstance(context).cleanOldEvents();
        Map<Long, EventData> events = eventRepository.findOldest(EVENTS_PER_BUNDLE);
        // Loops until the table is empty. Each pass queries again, so events inserted while
        // sending are picked up too.
        while (!events.isEmpty()) {
            if (!post("sendEvents", ConfigKey.SEND_EVENTS, toBundle(events.values()), eventMarshaller)) {
                // A failed post ends the loop with the current bundle still stored, so that bundle
                // is sent first next time.
                return;
            }
            // The delete before the next query is what moves the loop forward; without it the same
            // bundle would be sent again and again.
            eventRepository.delete(events.keySet());
            KLog.d(this, "KIWI_SDK", "{0} events sent.", events.size());
            events = eventRepository.findOldest(EVENTS_PER_BUNDLE);
        }
    }

    private void sendFeedback() {
        for (Map.Entry<Long, FeedbackTO> feedback : feedbackRepository.findAll().entrySet()) {
            // Stops at the first failure, leaving that feedback and everything after it for the
            // next send.
            if (!post("sendFeedback", ConfigKey.SEND_FEEDBACK, toRecord(feedback.getValue()), feedbackMarshaller)) {
                return;
            }
            feedbackRepository.delete(feedback.getKey());
        }
    }

    @SuppressWarnings("unchecked")
    private boolean post(String description, ConfigKey key, Object body, RequestBodyMarshaller marshaller) {
        // Builds the request for the endpoint URL, attaches the body compressed under
        // GZIP_IF_BETTER, posts it, and returns isSuccessful of the result. The URL is null when
        // the app ships no server URL.
        return RequestFactory.create(context, description, AppConfig.getInstance(context).getUrl(key))
                .withBody(body, marshaller, CompressPolicy.GZIP_IF_BETTER)
                .doPost(new BasicRequestHandler())
                .isSuccessful();
    }

    private EventBundle toBundle(Iterable<EventData> events) {
        // User info is fetched for each bundle, so each bundle carries the values current when it
        // is built.
        UserInfo userInfo = UserInfoProvider.getInstance(context).getUserInfo();
        List<EventItem> items = new ArrayList<EventItem>();
        for (EventData event : events) {
            items.add(new EventItem(event));
        }
        EventBundle bundle = new EventBundle();
        bundle.setEvents(items);
        // The time of sending, separate from each event's own time.
        bundle.setRequesterLocalTime(TimeUtils.getCurrentTime());
        bundle.setUserId(userInfo.getUserId());
        bundle.setAppInstallId(userInfo.getAppInstallId());
        bundle.setDeviceLanguage(userInfo.getDeviceLanguage());
        bundle.setDeviceSystemName(userInfo.getDeviceSystemName());
        bundle.setDeviceSystemVersion(userInfo.getDeviceSystemVersion());
        bundle.setDeviceManufacturer(userInfo.getDeviceManufacturer());
        bundle.setDeviceTimezone(userInfo.getDeviceTimezone());
        bundle.setAppInstalledAt(userInfo.getAppInstalledAt());
        bundle.setAppSdkVersion(userInfo.getAppSdkVersion());
        bundle.setDeviceCountry(userInfo.getDeviceCountry());
        bundle.setDeviceModel(userInfo.getDeviceModel());
        bundle.setAppVersion(userInfo.getAppVersion());
        bundle.setAndroidId(userInfo.getAndroidId());
        bundle.setImei(userInfo.getImei());
        bundle.setAdvertisingId(userInfo.getAdvertisingId());
        bundle.setAppScenarioId(userInfo.getScenarioId());
        return bundle;
    }

    private FeedbackRecord toRecord(FeedbackTO feedback) {
        // The user id, install id and push token come from the current user info, while the device
        // and app fields come from the stored feedback object itself.
        UserInfo userInfo = UserInfoProvider.getInstance(context).getUserInfo();
        return new FeedbackRecord()
                .withUserId(userInfo.getUserId())
                .withAppInstallId(userInfo.getAppInstallId())
                .withPushToken(userInfo.getPushToken())
                .withLike(feedback.getLike())
                .withRecommend(feedback.getRecommend())
                .withEmail(feedback.getEmail())
                .withComment(feedback.getComment())
                .withExtraInfo(feedback.getExtraInfo())
                .withNeedResponse(feedback.getNeedResponse())
                .withScenarioId(feedback.getScenarioId())
                .withSystemVersion(feedback.getSystemVersion())
                .withCurrentAppVersion(feedback.getAppVersion())
                .withCurrentSdkVersion(feedback.getSdkVersion())
                .withDeviceModel(feedback.getDeviceModel())
                .withDeviceManufacturer(feedback.getDeviceManufacturer())
                .withDeviceCountry(feedback.getDeviceCountry())
                .withDeviceLanguage(feedback.getDeviceLanguage())
                .withIsSubscribed(feedback.getIsSubscribed())
                .withDeviceMsisdn(feedback.getDeviceMsisdn())
                .withDeviceCarrier(feedback.getDeviceCarrier())
                .withExternalProductIds(feedback.getExternalProductIds())
                .withFeedbackTime(feedback.getFeedbackTime());
    }
}
