/*
 * Covers how UserRepository gets a user id. It resolves and keeps a new id, replaces a stored id
 * the server refuses with the one the server holds for the install, and takes another app's id
 * only when that app's service answers correctly. Each test starts from a fresh process. The
 * repository tests call markInstalled before requestUserId and wait up to ten seconds on the
 * future. The last test wires a Binder to a service registered for the GETUUID action and collects
 * what IntentUserIdProvider reports.
 */
package com.drabeza.kiwi.sdk.user.repository;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.user.repository.userid.IntentUserIdProvider;
import com.drabeza.kiwi.sdk.user.repository.userid.UserIdProvider;
import com.drabeza.kiwi.sdk.user.service.AppInstallValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        KiwiTestSupport.freshProcess();
    }

    @Test
    public void aUserIdIsResolvedValidatedAndKeptForTheNextStart() throws Exception {
        UserRepository repository = new UserRepository(context);
        repository.markInstalled();

        // requestUserId returns a future; get blocks up to ten seconds and throws TimeoutException
        // if no id comes.
        String userId = repository.requestUserId().get(10, TimeUnit.SECONDS);

        assertNotNull(userId);
        assertEquals(userId, repository.getPreference(UserRepository.PreferenceKey.USER_ID));
        // A second repository over the same storage returns the saved id, as the next start would.
        assertEquals(userId, new UserRepository(context).requestUserId().get(10, TimeUnit.SECONDS));
        // The server now knows the install with this user: another user id for it is refused.
        assertEquals("NEED_FIX_USER_ID", AppInstallValidator.getInstance(context).validateAppInstall("someone-else").getStatus());
    }

    @Test
    public void aUserIdTheServerRefusesIsReplacedByTheOneItKnows() throws Exception {
        String installId = DeviceInfo.getInstance(context).getAppInstallId();
        // Ties this install to known-user on the server first, so the request below finds the
        // server already holding another user.
        assertEquals("OK", AppInstallValidator.getInstance(context).validateAppInstall("known-user").getStatus());
        UserRepository repository = new UserRepository(context);
        repository.markInstalled();
        // Stores an id that differs from the server's, so requestUserId meets the mismatch.
        repository.setPreference(UserRepository.PreferenceKey.USER_ID, "stray-user");

        assertEquals("known-user", repository.requestUserId().get(10, TimeUnit.SECONDS));
        assertEquals("known-user", repository.getPreference(UserRepository.PreferenceKey.USER_ID));
        // The install id is unchanged; only the user id was replaced.
        assertEquals(installId, DeviceInfo.getInstance(context).getAppInstallId());
    }

    @Test
    public void anotherAppsUserIdIsTakenOnlyWhenItsServiceEchoesTheCode() throws Exception {
        // This binder replies a fixed 0 instead of the int the request carried, so the provider
        // reports failure rather than taking stray-user.
        assertEquals(Collections.singletonList("failed"), userIdsFromService(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeInt(0);
                reply.writeString("stray-user");
                return true;
            }
        }));
        assertEquals(Collections.singletonList("shared-user"), userIdsFromService(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Echoes the int the provider sent, then the id; with the code matched,
                // shared-user is accepted.
                reply.writeInt(data.readInt());
                reply.writeString("shared-user");
                return true;
            }
        }));
    }

    /** What the provider answers, each answer once, until its timeout has passed. */
    private List<String> userIdsFromService(Binder binder) throws Exception {
        // A service in this app's own package, registered with an intent filter for the GETUUID
        // action so a lookup for that action finds it.
        ComponentName service = new ComponentName(context.getPackageName(), "com.example.UserIdService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.drabeza.kiwi.sdk.GETUUID"));
        // Binding to that component hands the given binder to the provider's connection.
        shadowOf(context).setComponentNameAndServiceForBindService(service, binder);
        // as on Android, where unbinding does not report a disconnection
        shadowOf(context).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every callback is recorded, so comparing with a one-element list also shows that only
        // one answer came.
        final List<String> answers = new ArrayList<>();
        new IntentUserIdProvider(context).provide(new UserIdProvider.Callback() {
            @Override
            public void onSuccess(String userId) {
                answers.add(userId);
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        });
        // Advances the main looper's clock past the provider's timeout, so a later failure
        // callback would also land in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return answers;
    }
}
