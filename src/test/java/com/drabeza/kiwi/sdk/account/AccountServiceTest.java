/*
 * Runs the account service on a fresh Kiwi process and checks each call against KiwiServer's
 * answer. The context written by updateAccountContext is kept locally and comes back on the
 * fetched profile, which has no subscriptions and no account info. The profile is read right after
 * fetchAccountProfile returns, with no waiting, so the callback must have run by then; linking an
 * unknown subscription id gives the not-found status.
 */
package com.drabeza.kiwi.sdk.account;

import android.app.Application;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountProfileListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountResponse;
import com.drabeza.kiwi.sdk.api.model.account.LinkSubscriptionWithAccountResultStatus;
import com.drabeza.kiwi.sdk.api.model.account.UpdateAccountContextResultStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void contextUpdateFetchAndLinkGiveTheServersAnswer() throws Exception {
        // With no @Before, the fresh process is set up at the start of this single test.
        KiwiTestSupport.freshProcess();
        Application context = RuntimeEnvironment.getApplication();
        // The SDK singleton is created before AccountService.getInstance, the same order as the
        // other Kiwi tests' setUp.
        KiwiSDK.getInstance(context);
        AccountService accounts = AccountService.getInstance(context);
        // One group, "kids", holding age 4; the same map must come back both locally and on the
        // profile.
        Map<String, Map<String, String>> accountContext =
                Collections.singletonMap("kids", Collections.singletonMap("age", "4"));

        assertEquals(UpdateAccountContextResultStatus.SUCCESS,
                accounts.updateAccountContext(accountContext).getUpdateAccountContextResultStatus());
        assertEquals(accountContext, accounts.getLocalAccountContext());

        final AtomicReference<AccountProfile> fetched = new AtomicReference<AccountProfile>();
        accounts.fetchAccountProfile(new FetchAccountProfileListener() {
            @Override
            public void onSuccess(AccountProfile accountProfile) {
                fetched.set(accountProfile);
            }

            @Override
            public void onError(FetchAccountResponse response) {
                // Any error fails the test with the response's text.
                throw new AssertionError(response.toString());
            }
        });
        // fetched is read with no wait, so a callback that ran later would leave it null here.
        assertEquals(accountContext, fetched.get().getContext());
        assertTrue(fetched.get().getSubscriptions().isEmpty());
        // A plain user: the server has no account for them.
        assertNull(fetched.get().getAccountInfo());

        // 42 is not a subscription the server knows.
        assertEquals(LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_SUBSCRIPTION_NOT_FOUND,
                accounts.linkSubscriptionWithAccount(42L).getLinkSubscriptionWithAccountResultStatus());
    }
}
