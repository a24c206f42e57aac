/*
 * Calls the subscription, billing-event and carrier-billing controllers for a freshly initialized
 * user and checks both their failing results and the requests HermesServer recorded. The server
 * holds no subscription for the user, so look-ups come back null or empty and every billing flow
 * fails. Request counts are taken after the reset in setUp, so only the test's own calls count.
 * Each carrier request is built field by field with the phone, carrier, sku, restore flag and user
 * id the server then receives.
 */
package com.drabeza.hermes.sdk.impl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.bean.request.CarrierCancelRequest;
import com.drabeza.hermes.sdk.bean.request.CarrierSyncSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.enums.CarrierEnum;
import com.drabeza.hermes.sdk.impl.UserContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HermesServer;

/**
 * Subscriptions and the legacy billing event, and carrier billing: all reach the server and
 * end unpaid / not found.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndCarrierBillingTest {

	private static final String SKU = "playkids.carrier.monthly";
	private static final String PHONE = "5511987654321";

	private final Application app = RuntimeEnvironment.getApplication();
	private String userId;

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
		userId = HermesTestSupport.init(app, null);
		// Clears the requests made during init, so the totals asserted below count only this
		// test's calls.
		HermesServer.reset();
	}

	@Test
	public void subscriptionsAreNotFound() {
		assertNull(SubscriptionController.getSubscription(app, SKU));
		assertTrue(SubscriptionController.getAllSubscriptions(app).isEmpty());
		assertTrue(SubscriptionController.getAllActiveSubscriptions(app).isEmpty());
		// Even an empty active list is stored in preferences, as "[]".
		assertEquals("[]", app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("googlePlayActiveSubscriptions", null));
		// A non-null result comes back even though the user has no subscription.
		assertNotNull(SubscriptionController.getSubscriptionSequentialIndex(app, PHONE, CarrierEnum.VIVO, 3L, SKU));
		assertFalse(BillingController.createBillingEvent(new UserContext(app), "4.99").isSuccess());

		// The total matches the five controller calls above; the preference read makes no request.
		assertEquals(5, HermesServer.received().size());
		// The billing value goes out as the same text passed in.
		assertEquals("4.99", HermesServer.received("/api/billing").get(0).param("value"));
	}

	@Test
	public void carrierBillingEndsUnpaid() {
		SendNewPincodeRequest send = new SendNewPincodeRequest();
		send.setPhone(PHONE);
		send.setCarrierId(CarrierEnum.VIVO);
		send.setSku(SKU);
		send.setRestore(false);
		send.setUserId(userId);
		// Sending a new pincode succeeds even though every flow after it fails.
		assertTrue(PincodeController.sendNewPincode(send).getSuccess());

		VerifyPincodeRequest verify = new VerifyPincodeRequest();
		verify.setUserId(userId);
		verify.setPincode("1234");
		// The pincode 1234 is not accepted, so verification fails.
		assertFalse(PincodeController.verifyPincode(verify).getSuccess());

		SubscribeByPincodeRequest subscribe = new SubscribeByPincodeRequest();
		subscribe.setPhone(PHONE);
		subscribe.setCarrierId(CarrierEnum.VIVO);
		subscribe.setSku(SKU);
		subscribe.setPincode("1234");
		subscribe.setRestore(false);
		subscribe.setUserId(userId);
		// Both subscribe-by-pincode flows, the plain one and the MO one, end in FAILURE.
		assertEquals(CarrierBillingCompleteFlowResultEnum.FAILURE, PincodeController.subscribeByPincode(app, subscribe).getResult());
		assertEquals(CarrierBillingCompleteFlowResultEnum.FAILURE, PincodeController.subscribeByPincodeByMOFlow(app, subscribe).getResult());

		CreateCarrierSubscriptionRequest oneClick = new CreateCarrierSubscriptionRequest();
		oneClick.setCarrierId(CarrierEnum.TELCEL);
		oneClick.setPhone("5215512345678");
		oneClick.setSku(SKU);
		oneClick.setRestore(false);
		oneClick.setUserId(userId);
		// One-click goes to /billingInOneClick, which is counted apart from the carrier path
		// below.
		assertFalse(CarrierSubscriptionController.subscribeInOneClick(app, oneClick).isSuccess());

		CarrierCancelRequest cancel = new CarrierCancelRequest();
		cancel.setCarrierId(CarrierEnum.VIVO);
		cancel.setPhone(PHONE);
		cancel.setSku(SKU);
		assertFalse(CarrierSubscriptionController.cancelCarrierSubscription(app, cancel).getSuccess());

		CarrierSyncSubscriptionRequest sync = new CarrierSyncSubscriptionRequest();
		sync.setCarrierId(CarrierEnum.VIVO);
		sync.setPhone(PHONE);
		sync.setSku(SKU);
		// The two sync calls fail differently: carrierSyncSubscription gives null,
		// syncSubscription a response with success false.
		assertNull(CarrierSubscriptionController.carrierSyncSubscription(app, sync));
		assertFalse(CarrierSubscriptionController.syncSubscription(app, sync).getSuccess());

		// Counts only requests on the carrier path; the one-click request is counted on its own
		// path.
		assertEquals(8, HermesServer.received("/subscription/carrier").size());
		assertEquals(1, HermesServer.received("/billingInOneClick").size());
	}
}
