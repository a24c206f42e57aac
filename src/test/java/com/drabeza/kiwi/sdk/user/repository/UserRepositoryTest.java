package com.drabeza.kiwi.sdk.user.repository;

import android.app.Application;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.user.service.AppInstallValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

        String userId = repository.requestUserId().get(10, TimeUnit.SECONDS);

        assertNotNull(userId);
        assertEquals(userId, repository.getPreference(UserRepository.PreferenceKey.USER_ID));
        assertEquals(userId, new UserRepository(context).requestUserId().get(10, TimeUnit.SECONDS));
        // The server now knows the install with this user: another user id for it is refused.
        assertEquals("NEED_FIX_USER_ID", AppInstallValidator.getInstance(context).validateAppInstall("someone-else").getStatus());
    }

    @Test
    public void aUserIdTheServerRefusesIsReplacedByTheOneItKnows() throws Exception {
        String installId = DeviceInfo.getInstance(context).getAppInstallId();
        assertEquals("OK", AppInstallValidator.getInstance(context).validateAppInstall("known-user").getStatus());
        UserRepository repository = new UserRepository(context);
        repository.markInstalled();
        repository.setPreference(UserRepository.PreferenceKey.USER_ID, "stray-user");

        assertEquals("known-user", repository.requestUserId().get(10, TimeUnit.SECONDS));
        assertEquals("known-user", repository.getPreference(UserRepository.PreferenceKey.USER_ID));
        assertEquals(installId, DeviceInfo.getInstance(context).getAppInstallId());
    }
}
