package com.drabeza.playkids;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;

import com.drabeza.hermes.HermesTestSupport;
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

/** Job A11: carrier billing by a PIN Hermes sends and by the MO flow, answered unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CarrierIABPluginTest {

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

		start.call("CarrierIABPlugin.sendPinCode(\"5215512345678\")");
		assertTrue(HermesServer.received("/carrier/sendPincode").get(0).body.contains("\"carrier_id\":9"));
		assertTrue(AppStart.messages().contains("CarrierIABManager.PinCodeFailedEvent(NOT_SUBSCRIBED)"));

		start.call("CarrierIABPlugin.subscribeSubmitPinCode(\"4821\", false)");
		assertTrue(HermesServer.received("/carrier/billing").get(0).body.contains("\"msisdn\":\"5215512345678\""));
		assertTrue(AppStart.messages().contains(FAILED));

		start.call("CarrierIABPlugin.subscribeByMOFlow()");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("2345 PLAYKIDS", sms.getDestinationAddress() + " " + sms.getText());
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppStart.messages().contains("CarrierIABManager.SmsSucceededEvent()"));
		HermesTestSupport.await(() -> app.getSharedPreferences("playkids", Context.MODE_PRIVATE)
				.getBoolean("SP_CB_SHOW_POPUP_ON_NEXT_OPEN", false));
		app.sendBroadcast(SMSReceiverTest.sms("2345", "Tu PIN de PlayKids es 7315"));
		shadowOf(Looper.getMainLooper()).idle();
		HermesTestSupport.await(() -> HermesServer.received("/user/mo/subscription/carrier/billing").size() == 1);
		assertTrue(HermesServer.received("/user/mo/").get(0).body.contains("7315"));
		HermesTestSupport.await(() -> AppStart.messages().lastIndexOf(FAILED) > AppStart.messages().indexOf(FAILED));
	}
}
