/*
 * Checks that UserInfoProvider fills UserInfo from the stored user id, the app install and the
 * device, once the SDK has started in a fresh process.
 */
package com.drabeza.kiwi.sdk.user;

import android.app.Application;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.user.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoProviderTest {

    @Test
    public void userInfoJoinsTheUserTheInstallAndTheDevice() throws Exception {
        KiwiTestSupport.freshProcess();
        Application context = RuntimeEnvironment.getApplication();
        KiwiSDK.getInstance(context);

        UserInfo info = UserInfoProvider.getInstance(context).getUserInfo();

        // A new UserRepository reads the same stored preference, so the id is compared with the
        // persisted one.
        assertEquals(new UserRepository(context).getPreference(UserRepository.PreferenceKey.USER_ID), info.getUserId());
        assertNotNull(info.getAppInstallId());
        // Any positive install time passes; the exact moment is not fixed.
        assertTrue(info.getAppInstalledAt() > 0);
        assertEquals("Android", info.getDeviceSystemName());
        assertEquals("1.0", info.getAppVersion());
    }
}
