/*
 * Checks that feedback handed to FeedbackManager reaches the Kiwi server as an Avro record. The
 * record carries the feedback's own fields plus the user, install and subscription state the SDK
 * adds. The test brings the SDK up, stores one feedback, and polls the server's received list
 * until the upload arrives. It then compares each field as a string.
 */
package com.drabeza.kiwi.sdk.feedback;

import android.app.Application;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserContext;

import org.apache.avro.generic.GenericRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.KiwiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    @Test
    public void storedFeedbackArrivesAtTheServerAsAvro() throws Exception {
        KiwiTestSupport.freshProcess();
        Application context = RuntimeEnvironment.getApplication();
        // The SDK is brought up before storing; its returned instance is not kept, only its
        // creation matters here.
        KiwiSDK.getInstance(context);
        Feedback feedback = new Feedback();
        feedback.setLike(1);
        feedback.setComment("The songs stop");
        feedback.setEmail("parent@example.com");
        feedback.setNeedResponse(true);

        FeedbackManager.getInstance(context).storeFeedback(feedback);
        // The upload does not finish on the test thread, so the test polls until the server has
        // recorded a record instead of reading it at once.
        KiwiTestSupport.await(() -> !KiwiServer.feedback().isEmpty());

        GenericRecord record = KiwiServer.feedback().get(0);
        // Avro may hand string fields back as Utf8 rather than String, so every value is compared
        // through toString(); the int and boolean fields compare as the texts "1" and "true".
        assertEquals("The songs stop", record.get("comment").toString());
        assertEquals("1", record.get("like").toString());
        assertEquals("true", record.get("need_response").toString());
        // No subscription is paid, so the user is not subscribed.
        assertEquals("false", record.get("is_subscribed").toString());
        // Both ids are read from the same singletons the SDK used, so they match whatever ids this
        // run generated.
        assertEquals(UserContext.getInstance(context).getUserId(), record.get("user_id").toString());
        assertEquals(DeviceInfo.getInstance(context).getAppInstallId(), record.get("app_install_id").toString());
    }
}
