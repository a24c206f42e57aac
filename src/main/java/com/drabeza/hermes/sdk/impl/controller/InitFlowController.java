package com.drabeza.hermes.sdk.impl.controller;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.ErrorEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.exceptions.InstallException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.drabeza.hermes.sdk.listener.ListenerControl;

import java.io.IOException;

/**
 * HermesSDK's initialization flow.
 *
 *
 */
public class InitFlowController {

	/**
	 * This single instance is shared by the background flow and installRequest to obtain the push
	 * token.
	 */
	PushController pushController = new PushController();
	private UserContext userContext;		

	/**
	 * 
	 * This method controls the initialization flow of HermesSDK. The flow consists in
	 * the installation request, inbox synchronization. Also, it creates the mid and caches it.
	 * 
	 * @param initObject
	 * @param userContext
	 */
	public void init(final InitObject initObject, UserContext userContext){
		// Logs a fixed SDK version string.
		Log.i("Hermes", "HermesSDK initializing. Version: 3.0.35");
		this.userContext = userContext;

		ComplexPreferences cPrefs = ComplexPreferences.getComplexPreferences(initObject.getContext(), "mypref", Context.MODE_PRIVATE);
		if(cPrefs!=null) {
			MID midObject = cPrefs.getObject("mid", MID.class);
			// The MID is built and saved only once. Later inits reuse the cached copy.
			if (midObject == null) {
				DeviceInformation dInformation = new DeviceInformation();
				MID mid = dInformation.getData(initObject.getContext(), initObject.isSandbox(), initObject.getUserDetails());
				MIDDao.saveMID(initObject.getContext(), mid);
			}
		}

		// The network-bound flow runs on a new thread, so init returns immediately and may be
		// called from the main thread.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				initFlow(initObject.getContext(), initObject.getUserFacebookId(), initObject.getFallbackScenario(), initObject.getInstallListener(), initObject.isUseGooglePlayCampaign(), initObject.getPlayLicenseKey());
			}
		};
		Thread thread = new Thread(runnable); 
		thread.start();
	}

	private void initFlow(Context context, String userFacebookId, ScenarioV2 fallbackScenario, InstallEventListener installListener, boolean getGooglePlayCampaign, String playLicenseKey){
		  //Gets the push token
			pushController.getPushToken(context);
			
			//Sends the update request if the app is already installed
			updateRequest(context, userFacebookId);

			String campaignId = null;
			SharedPreferences globalPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// Install runs when either the install flag or the user id is missing. This lets a
			// half-finished install be retried on the next init.
			if (!globalPreferences.contains("install") || !globalPreferences.contains("userId")) {
				try {	
					if (getGooglePlayCampaign) {
						//Waits before looking up the campaign
						Thread.sleep(10000); 								
						//Looking up for a saved parameter 
						campaignId = globalPreferences.getString("utm_campaign", null);
						if (campaignId == null) {
							Log.d("Hermes", "No campaign sent from Google Play");							
						} else {
							Log.d("Hermes", "Campaign = " + campaignId);
						}
					}
					
					//Calls the install method
					installRequest(context, userContext, campaignId, userFacebookId, fallbackScenario, installListener);
				} catch (InterruptedException e) {
					// This only catches an interrupted sleep. installRequest handles its own
					// failures.
					Log.e("Hermes", "Exception occurred during init flow (install): " + e.getMessage());
				}
			} 
			
			// Creates the sync buffer
			SyncBufferController.initSyncBuffer(context);
			// Updates the user inbox from the gateway
			InboxController.getInboxMessages(context);
			// Synchronizes non-tracked local changes in the inbox
			InboxController.synchronizeInbox(context);

            // Migrates the subscriptions and user details
		    KiwiBridgeController.migrateSubscriptions(context, playLicenseKey);
		    KiwiBridgeController.migrateUserDetails(context);

	}

	/**
	 * synchronized stops two install requests on the same controller from writing the user id and
	 * install flag at the same time.
	 */
	public synchronized void installRequest(Context context, UserContext userContext, String campaignId, String userFacebookId, ScenarioV2 fallbackScenario, InstallEventListener installListener) {
		ListenerControl listenerControl = new ListenerControl();
		try {
			SharedPreferences globalPreferences;
			String pushToken = pushController.getPushToken(context); 				
			//Call install method and load on the preferences the received userId
			InstallPostResponse installPostResponse = UserController.installPost(userContext, pushToken, campaignId, userFacebookId);
			// Success requires a user id. A missing response or id falls through to
			// InstallException, which is reported as code 1.
			if (installPostResponse != null && installPostResponse.getUserId() != null) {
				if(installPostResponse.getScenario()!=null){
					globalPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					
					//Cache the user id
					globalPreferences.edit().putString("userId", installPostResponse.getUserId()).commit();
					//Cache install information
					globalPreferences.edit().putInt("install", 1).commit();
					// Notify or backups this alteration.
					BackupManager backupManager = new BackupManager(context);
					backupManager.dataChanged();
					//Cache scenario
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);
					complexPreferences.putObject("scenarioV2", installPostResponse.getScenario());
					complexPreferences.commit();
				}else{
					globalPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					
					//Cache the user id
					globalPreferences.edit().putString("userId", installPostResponse.getUserId()).commit();
					//Cache install information
					globalPreferences.edit().putInt("install", 1).commit();					
					// Notify or backups this alteration.
					BackupManager backupManager = new BackupManager(context);
					backupManager.dataChanged();
					// The fallback scenario is cached only when the server sent none. Otherwise
					// the listener receives a response with a null scenario.
					if (fallbackScenario!=null) {
						//Use fallback scenario
						installPostResponse.setScenario(fallbackScenario);
						//Cache scenario
						ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);
						complexPreferences.putObject("scenarioV2", fallbackScenario);
						complexPreferences.commit();
					}
				}
				
				if (installListener!=null) { ListenerControl.handleSuccess(installListener, installPostResponse); }
				broadcastSuccessInstall(context, installPostResponse);
				// Deletes this event from queue
				EventsDao eventsDao = EventsDao.getEventsDao(context);
				// The queued INSTALL event is removed only after success, so failed installs stay
				// queued.
				eventsDao.deleteFirstEvent(EventsEnum.INSTALL);
			} else {
				throw new InstallException();
			}						
		}
		catch(Exception e) {
			Log.e("Hermes", "Exception occurred during init flow (install request): " + e.getMessage());
			String errorName;
			int errorCode;
			// Exact class matching is used, so subclasses of these exceptions are reported as code
			// 0.
			if(e.getClass().equals(InstallException.class)){
				errorName = ErrorEnum.INSTALL_EXCEPTION.toString();
				errorCode = 1;
			} else if (e.getClass().equals(IOException.class)) {
				errorName = ErrorEnum.IO_EXCEPTION.toString();
				errorCode = 2;
			} else if (e.getClass().equals(NullPointerException.class)) {
				errorName = ErrorEnum.NULL_POINTER_EXCEPTION.toString();
				errorCode = 3;
			} else if (e.getClass().equals(InterruptedException.class)) {
				errorName = ErrorEnum.INTERRUPTED_EXCEPTION.toString();
				errorCode = 4;
			} else if (e.getClass().equals(HermesServerException.class)) {
				errorName = ErrorEnum.HERMES_SERVER_EXCEPTION.toString();
				errorCode = 5;
			} else {
				errorName = ErrorEnum.EXCEPTION.toString();
				errorCode = 0;
			}
			// Hands the failure to ListenerControl with all arguments needed to repeat the
			// request.
			listenerControl.handleTry(context, userContext, campaignId, userFacebookId, fallbackScenario, installListener, errorCode, errorName);
		}
	}

	private void broadcastSuccessInstall(Context context, InstallPostResponse installPostResponse){
		Intent intent = new Intent();
		// The broadcast is limited to the host package, so only this app receives the user id.
		intent.setAction(context.getPackageName() + ".HERMES_INSTALL_SUCCESS");
		intent.setPackage(context.getPackageName());
		intent.putExtra("userId", installPostResponse.getUserId());
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e("Hermes", "Unexpected error broadcasting intent! message="
					+ e.getMessage(), e);
		}
	}

	/**
	 * If the app is already installed, this method calls the update method
	 * on {@link UserController}.
	 * 
	 * @param context
	 * @param userFacebookId
	 */
	public void updateRequest(Context context, String userFacebookId) {
		//Validates if the app is already installed
		SharedPreferences globalPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Runs only after a successful install, which set this flag to 1.
		if(globalPreferences.getInt("install", 0) == 1){
			//Get the push token
			String pushToken = pushController.getPushToken(context);
			Log.d("Hermes", "Token: " + pushToken);

			//Get MID
			MID mid = MIDDao.getMID(context, true);
			
			// get referrer
			String referrer = globalPreferences.getString("referrer", null);
			if (referrer != null) {
				// mid is used without a null check, so this depends on MIDDao.getMID returning a
				// MID.
				mid.setReferrer(referrer);
			}
			
			//Calls the update method
			UpdatePostResponse updatePostResponse = UserController.updatePost(userContext, pushToken, mid, null, userFacebookId, false); 
			
			// remove referrer if post was successful
			if (updatePostResponse != null) {
				if (updatePostResponse.getStatusCode()== 0) {
					if (referrer != null) {
						// The referrer is removed only after the server accepts it with status 0,
						// so it is resent after a failure.
						globalPreferences.edit().remove("referrer").commit();
					}
				}
			}
			
			Log.v("Hermes", "Already registered");
		}
	}
}
