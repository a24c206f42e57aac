/*
 * Asks other installed apps for a user id. It finds services matching the
 * com.drabeza.kiwi.sdk.GETUUID intent, binds to them one at a time and counts the ids they return.
 * A ServiceQueue holds the remaining services, the counts, the callback and a ten-second timer for
 * the request. When no service is left to bind, the id returned most often wins, or the request
 * passes on if none answered. If the timer fires first, the queue is flagged as timed out and the
 * request passes on.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves UserId from other installed services that might know this UserId
 *
 */
public class IntentUserIdProvider extends UserIdProvider {
    /**
     * Covers the whole request across all services, not each bind separately.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Source of the challenge code that each service must echo back.
     */
    private Random random = new Random();
    private final Context context;

    public IntentUserIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public void provide(@NonNull Callback callback) {
        KLog.d(this, "KIWI_SDK", "UserId requested to IntentUserIdProvider");
        // Copies the matches into a queue so services can be removed as they are tried.
        final Queue<ResolveInfo> intentServices = new LinkedList<>(context.getPackageManager()
                                                                          .queryIntentServices(
                                                                                  new Intent(
                                                                                          "com.drabeza.kiwi.sdk.GETUUID"),
                                                                                  0));
        KLog.d(this, "KIWI_SDK", intentServices.size() + " services matches kiwiUserId");

        // With no matching service, moves straight to the next provider without starting a timer.
        if (intentServices.size() == 0) {
            failOrNext(callback);
        } else {
            final ServiceQueue serviceQueue = new ServiceQueue(intentServices, callback);

            // The tick interval equals the total time, so onTick is empty and only onFinish
            // matters.
            serviceQueue.setTimer(new CountDownTimer(TIMEOUT_MILLIS, TIMEOUT_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    KLog.d(this, "KIWI_SDK",
                           "IntentUserIdProvider timed out");

                    // Locking on the queue pairs with the timeout check in onServiceConnected, so
                    // once the flag is set that path binds no further service.
                    synchronized (serviceQueue) {
                        serviceQueue.setTimedOut(true);
                        failOrNext(callback);
                    }
                }
            }.start());
            // Runs after the timer is set because this call may cancel it at once when every bind
            // fails.
            bindNextService(serviceQueue);
        }
    }

    /**
     * Tries queued services in order until one bind succeeds; a bind that returns false or throws
     * SecurityException moves on to the next. When the loop ends without a bind, the queue is
     * empty and the request is answered here.
     */
    private void bindNextService(final ServiceQueue serviceQueue) {
        boolean boundToService = false;

        while (!boundToService && !serviceQueue.services.isEmpty()) {
            ResolveInfo intentService = serviceQueue.pollService();
            ServiceInfo service = intentService.serviceInfo;

            Intent bindIntent = new Intent();
            bindIntent.setComponent(
                    new ComponentName(service.applicationInfo.packageName, service.name));

            try {
                final ServiceBindingConnection conn = new ServiceBindingConnection(serviceQueue);
                // BIND_AUTO_CREATE starts the target service if needed; the result arrives later
                // in onServiceConnected on the main thread.
                boundToService = context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
            } catch (SecurityException ex) {
                KLog.e(this, "KIWI_SDK",
                       "Unable to bind to service {} of package." +
                       " Error: {}",

                       service.name,
                       service.applicationInfo.packageName,
                       ex.getMessage(),
                       ex);

                boundToService = false;
            }
        }

        if (!boundToService) {
            // The request ends here either way, so its timer must not answer it again.
            serviceQueue.getTimer().cancel();
            // Picks the id seen most often; for example, counts {a=3, b=1} give a.
            if (!serviceQueue.userIdCounts.isEmpty()) {
                // The comparator orders keys by falling count, so firstKey is the most frequent
                // id. Ids with equal counts compare as equal, so a tie is settled by HashMap
                // iteration order.
                final TreeMap<String, Integer> countMap =
                        new TreeMap<>(new UserIdCountComparator(serviceQueue.userIdCounts));
                countMap.putAll(serviceQueue.userIdCounts);
                String userId = countMap.firstKey();
                KLog.d(this, "KIWI_SDK", "UserId {0} found {1} times", userId,
                       countMap.get(userId));

                serviceQueue.callback.onSuccess(userId);
            } else {
                // No service returned an id, so the chain moves on.
                failOrNext(serviceQueue.callback);
            }
        }
    }

    /**
     * Per-request state shared by the timer and every connection of one provide call.
     */
    static class ServiceQueue {
        private CountDownTimer timer;
        private boolean timedOut;
        /**
         * Maps each returned id to how many services returned it.
         */
        public final Map<String, Integer> userIdCounts = new HashMap<>();
        public final Queue<ResolveInfo> services;
        public final Callback callback;

        private ServiceQueue(Queue<ResolveInfo> services, Callback callback) {
            this.services = services;
            this.callback = callback;
        }

        public ResolveInfo pollService() {
            // remove throws NoSuchElementException on an empty queue, so callers check isEmpty
            // first.
            return services.remove();
        }

        /**
         * Counts one more sighting; a second service returning the same id raises its count from 1
         * to 2.
         */
        public void recordUserId(String userId) {
            if (userIdCounts.containsKey(userId)) {
                userIdCounts.put(userId, userIdCounts.get(userId) + 1);
            } else {
                userIdCounts.put(userId, 1);
            }
        }

        public CountDownTimer getTimer() {
            return timer;
        }

        public void setTimer(CountDownTimer timer) {
            this.timer = timer;
        }

        public boolean isTimedOut() {
            return timedOut;
        }

        public void setTimedOut(boolean timedOut) {
            this.timedOut = timedOut;
        }
    }

    /**
     * Inner class so it can use the provider's random, context and bindNextService; one instance
     * is made per bind attempt.
     */
    class ServiceBindingConnection implements ServiceConnection {
        private final ServiceQueue serviceQueue;

        private ServiceBindingConnection(ServiceQueue serviceQueue) {
            this.serviceQueue = serviceQueue;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KLog.d(this, "KIWI_SDK",
                   "Connected to service " + name.flattenToString());

            /*
             * No AIDL declared methods are used here; only raw Binder transactions are sent.
             */
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // A random code per connection lets the reply be checked: the reply is read
                // further only if it starts with the same int.
                int randomCode = random.nextInt();
                data.writeInt(randomCode);

                // FIRST_CALL_TRANSACTION with flags 0 is a blocking call that fills reply before
                // it returns.
                service.transact(IBinder.FIRST_CALL_TRANSACTION,
                                 data,
                                 reply,
                                 0);

                // The service echoes the random code first, then gives its user id.
                if (randomCode == reply.readInt()) {
                    String receivedUserId = reply.readString();
                    // A null string means the service has no id, so nothing is counted.
                    if (receivedUserId != null) {
                        KLog.d(this, "KIWI_SDK", "Received " + receivedUserId);
                        serviceQueue.recordUserId(receivedUserId);
                    }
                }

            } catch (Exception e) {
                // Any failure in the transaction is logged and this service is skipped, so one
                // broken app doesn't end the request.
                KLog.e(this, "KIWI_SDK",
                       "Error trying recover userId from other services. message={0}",
                       e.getMessage(),
                       e);
            } finally {
                // Recycled in finally so the parcels go back to the pool even on error.
                data.recycle();
                reply.recycle();
                // Unbinds right after the single transaction since nothing else is asked of the
                // service.
                try {
                    context.unbindService(this);
                } catch (Exception e) {
                    KLog.e(this, "KIWI_SDK",
                           "Error trying unbind service. message={0}",
                           e.getMessage(),
                           e);
                }
            }

            // Moves on only if the timer has not fired; after a timeout, onFinish has already
            // continued the chain.
            synchronized (serviceQueue) {
                if (!serviceQueue.isTimedOut()) {
                    bindNextService(serviceQueue);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KLog.d(this, "KIWI_SDK",
                   "Disconnected from service " + name.flattenToString());
            try {
                context.unbindService(this);
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK",
                       "Error trying unbind service. message={0}",
                       e.getMessage(),
                       e);
            }
            // Also advances to the next service, so a service that drops its connection does not
            // stall the queue.
            bindNextService(serviceQueue);
        }
    }

    /**
     * Orders ids by count, highest first, using counts looked up in the shared map.
     */
    class UserIdCountComparator implements Comparator {
        private final Map<String, Integer> userIdCounts;

        @Override
        public int compare(Object o1, Object o2) {
            return compareCounts((String) o1, (String) o2);
        }

        private UserIdCountComparator(Map<String, Integer> userIdCounts) {
            this.userIdCounts = userIdCounts;
        }

        public int compareCounts(String k1, String k2) {
            // Returns 1 when k1's count is lower, 0 when equal, -1 when higher; counts 2 and 5
            // give 1, so the id with 5 sorts first.
            return userIdCounts.get(k1).compareTo(userIdCounts.get(k2)) < 0 ? 1 :
                    userIdCounts.get(k1).equals(userIdCounts.get(k2)) ? 0 : -1;
        }
    }

}
