package com.drabeza.playkids;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.impl.controller.PincodeController;
import com.drabeza.playkids.asynctasks.CarrierSubscriptionAsyncTask;
import com.drabeza.playkids.receivers.SMSSentReceiver;
import com.drabeza.playkids.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Carrier billing for Unity's CarrierIABManager: a PIN sent by Hermes to the phone, or an SMS sent
 * by the phone (MO flow); either way the PIN that comes back by SMS subscribes the user.
 */
public class CarrierIABPlugin {

	// -------------------------------------------------------------------------
	// Singleton code
	// -------------------------------------------------------------------------

	private static CarrierIABPlugin instance;

	private CarrierIABPlugin() {
	}

	/**
	 * The instance starts without an activity; set activity before calling anything that reads it,
	 * or those calls throw NullPointerException.
	 */
	public static CarrierIABPlugin instance() {

		if (instance == null) {
			instance = new CarrierIABPlugin();
		}

		return instance;
	}

	// -------------------------------------------------------------------------
	// Public fields and methods
	// -------------------------------------------------------------------------

	public UnityPlayerActivity activity;

	/**
	 * Unity gets the line's number when the SIM gives one.
	 */
	public void notifyMsisdnIfNecessary() {

		String msisdn = getPhone();
		// getPhone gives null without permission; isNotBlank also skips empty and whitespace-only
		// numbers, and Unity is then told nothing.
		if (StringUtils.isNotBlank(msisdn)) {
			UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SetMsisdn", msisdn);
		}
	}

	/**
	 * The telephone code of the country the app is set up for.
	 */
	public String getCode() {

		// An integer resource of 7 gives "7", with no "+" added.
		return String.valueOf(activity.getResources().getInteger(R.integer.COUNTRY_CODE));
	}

	/**
	 * Hermes sends a PIN by SMS to the given number; the PIN is then waited for and submitted.
	 */
	public void sendPinCode(final String msisdn) {

		// Kept before the request so that subscribeSubmitPinCode later uses this number instead of
		// the SIM's.
		this.msisdn = msisdn;
		// The Hermes request runs off the caller's thread; Unity is messaged from this new thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				SendNewPincodeRequest request = new SendNewPincodeRequest();
				request.setPhone(msisdn);
				request.setCarrierId(getCarrierId());
				request.setSku(activity.getString(R.string.CARRIER_SKU));
				// A new subscription, not a restore of an earlier one.
				request.setRestore(false);
				request.setUserId(getUserId());

				GenericResponse response = PincodeController.sendNewPincode(request);
				// Only status code 0 counts as success. The null checks come first because
				// comparing with 0 unboxes the Integer.
				if (response != null && response.getStatusCode() != null && response.getStatusCode() == 0) {
					UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "PinCodeSucceededEvent", "");
					// Started only after Hermes accepted the request, with the same SKU it was
					// sent.
					new CarrierSubscriptionAsyncTask(activity, request.getSku(), false).execute();
				} else {
					// With no response at all, Unity gets a null message.
					UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "PinCodeFailedEvent", response == null ? null : response.getStatusMessage());
				}
			}
		}).start();
	}

	/**
	 * Subscribes with a PIN the user got by SMS. Runs the request on the caller's thread.
	 */
	public void subscribeSubmitPinCode(String pinCode, boolean restore) {

		SubscribeByPincodeRequest request = newSubscribeRequest(pinCode, activity.getString(R.string.CARRIER_SKU), restore);
		// The number given to sendPinCode wins; otherwise the SIM's, which can be null.
		request.setPhone(StringUtils.isNotBlank(msisdn) ? msisdn : getPhone());
		request.setCarrierId(getCarrierId());

		notifySubscription(PincodeController.subscribeByPincode(activity, request));
	}

	/**
	 * Sends the subscription keyword by SMS; SMSSentReceiver goes on with the flow once the SMS is
	 * out.
	 */
	public void subscribeByMOFlow() {

		Intent sentIntent = new Intent(activity, SMSSentReceiver.class);
		sentIntent.putExtra("sku", activity.getString(R.string.CARRIER_SKU));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, each
		// replacing the SKU extra.
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(activity, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Needs the SEND_SMS permission. The sent intent fires when the SMS leaves or fails; with
		// no delivery intent there is no delivery report.
		SmsManager.getDefault().sendTextMessage(
				activity.getString(R.string.SUBS_LA),
				null,
				activity.getString(R.string.CARRIER_MO_KEYWORD),
				sentPendingIntent,
				null);
	}

	/**
	 * Subscribes with the PIN the carrier sent in answer to the MO flow's SMS. Runs the request on
	 * the caller's thread.
	 */
	public void subscribeSubmitPinCodeByMOFlow(String pinCode, String sku) {

		// Unlike subscribeSubmitPinCode, this sets no phone or carrier id, and restore is always
		// false.
		notifySubscription(PincodeController.subscribeByPincodeByMOFlow(activity, newSubscribeRequest(pinCode, sku, false)));
	}

	// -------------------------------------------------------------------------
	// Private
	// -------------------------------------------------------------------------

	private String msisdn;

	/**
	 * Holds only the fields both subscribe paths share; phone and carrier id are set by the
	 * caller.
	 */
	private SubscribeByPincodeRequest newSubscribeRequest(String pinCode, String sku, boolean restore) {

		SubscribeByPincodeRequest request = new SubscribeByPincodeRequest();
		request.setPincode(pinCode);
		request.setSku(sku);
		request.setRestore(restore);
		request.setUserId(getUserId());
		return request;
	}

	private void notifySubscription(CarrierSubscriptionCompleteFlowResponse response) {

		// Any result other than SUCCESS goes to Unity as a failure with the response's message.
		if (response.getResult() == CarrierBillingCompleteFlowResultEnum.SUCCESS) {
			UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SetSubscribed", "true");
		} else {
			UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SubscriptionFailedEvent", response.getStatusMessage());
		}
	}

	private Long getCarrierId() {

		// The integer resource is widened to Long, as the request takes it.
		return Long.valueOf(activity.getResources().getInteger(R.integer.CARRIER_ID));
	}

	private String getUserId() {

		// Null when no user id was ever stored, and the request then carries null.
		return activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userId", null);
	}

	private String getPhone() {

		try {
			// Without permission to read the number the SecurityException is logged and null is
			// returned, so callers get no number and nothing is thrown.
			return activity.getMsisdn();
		} catch (SecurityException e) {
			LogUtils.e(activity, "[CarrierIABPlugin] No permission to read the phone number", e);
			return null;
		}
	}
}
