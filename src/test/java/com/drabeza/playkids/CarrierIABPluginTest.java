/*
 * Drives carrier billing through CarrierIABPlugin as the scripts would, against the Hermes server.
 * It checks that both the PIN flow and the MO flow reach the server and end with a NOT_SUBSCRIBED
 * failure event. Each step waits on messages sent to the scripts or on requests the server
 * recorded. The carrier's SMS is broadcast only after the waiting task has set its popup flag in
 * shared preferences, so the SMS never arrives before that task has begun.
 */
package com.drabeza.playkids;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.playkids.asynctasks.CarrierSubscriptionAsyncTask;
import com.drabeza.playkids.receivers.SMSReceiverTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.HermesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Carrier billing by a PIN Hermes sends and by the MO flow, answered unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CarrierIABPluginTest {

	/**
	 * The failure event both flows end with; the final wait needs it to appear twice.
	 */
	private static final String FAILED = "CarrierIABManager.SubscriptionFailedEvent(NOT_SUBSCRIBED)";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		AppStart.freshProcess();
	}

	@Test
	public void pinAndMoFlowsReachHermesAndEndUnpaid() throws Exception {
		AppStart start = AppStart.launch();
		assertEquals("52", start.call("CarrierIABPlugin.getCode()"));

		// A blank number is refused with an INVALID_MSISDN event.
		start.call("CarrierIABPlugin.sendPinCode(\" \")");
		assertTrue(AppStart.messages().contains("CarrierIABManager.PinCodeFailedEvent(INVALID_MSISDN)"));

		// the PIN's SMS is waited for, so the call is not followed by waiting for the app's work
		CarrierIABPlugin.instance().sendPinCode("5215512345678");
		HermesTestSupport.await(() -> AppStart.messages().contains("CarrierIABManager.PinCodeSucceededEvent()"));
		assertTrue(HermesServer.received("/carrier/sendPincode").get(1).body.contains("\"carrier_id\":9"));
		smsWithPin("4821");
		HermesTestSupport.await(() -> AppStart.messages().contains(FAILED));
		String subscription = HermesServer.received("/carrier/billing").get(0).body;
		assertTrue(subscription.contains("\"msisdn\":\"5215512345678\"") && subscription.contains("4821"));

		// Clearing the flag makes smsWithPin wait for the MO flow's own task to set it again, not
		// react to the PIN flow's leftover value.
		popupOnNextOpen().edit().remove(CarrierSubscriptionAsyncTask.SP_CB_SHOW_POPUP_ON_NEXT_OPEN).commit();
		start.call("CarrierIABPlugin.subscribeByMOFlow()");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("2345 PLAYKIDS", sms.getDestinationAddress() + " " + sms.getText());
		// Fires the SMS's sent intent with RESULT_OK, and the main looper is run so the result
		// reaches the plugin before the check.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppStart.messages().contains("CarrierIABManager.SmsSucceededEvent()"));
		smsWithPin("7315");
		HermesTestSupport.await(() -> HermesServer.received("/user/mo/subscription/carrier/billing").size() == 1);
		assertTrue(HermesServer.received("/user/mo/").get(0).body.contains("7315"));
		// Done once a later FAILED message follows the first, showing the MO flow also ended
		// unpaid.
		HermesTestSupport.await(() -> AppStart.messages().lastIndexOf(FAILED) > AppStart.messages().indexOf(FAILED));
	}

	/** The carrier's SMS with the PIN, once the task that waits for it has begun. */
	private void smsWithPin(String pin) {
		// Polls until the task waiting for the SMS has set the flag to true.
		HermesTestSupport.await(() -> popupOnNextOpen().getBoolean(CarrierSubscriptionAsyncTask.SP_CB_SHOW_POPUP_ON_NEXT_OPEN, false));
		app.sendBroadcast(SMSReceiverTest.sms("2345", "Tu PIN de PlayKids es " + pin));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences popupOnNextOpen() {
		return app.getSharedPreferences("playkids", Context.MODE_PRIVATE);
	}
}
