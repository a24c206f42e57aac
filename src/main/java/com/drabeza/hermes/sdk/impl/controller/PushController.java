package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.PushOpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushReceivedResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Classe responsavel pela tratativa dos eventos de push e do registro em GCM
 *
 */
public class PushController {
	
	/** A instancia utilizada para o registro em GCM */
	GoogleCloudMessaging gcm;
	
	/** A string referente ao id registrado em GCM */
	String regId;
	
	/**
	 * Envia o evento de push recebido
	 * 
	 * @param userContext - Instancia corrente do UserContext
	 * @param eventType - Tipo do evento
	 * @return PushReceivedResponse - Objeto com a resposta do servidor
	 */
	public static PushReceivedResponse pushReceived(UserContext userContext, String eventType) {
		PushReceivedResponse response = null;
		// The context variables must be set before UserContext.url and applicationId are read
		// below.
		UserContext.setUserContextVariables();
		StringBuilder completeUrl = new StringBuilder(UserContext.url).append("/event?");
		try {
			// The timestamp is sent as milliseconds since the epoch.
			Date currentDateTime = new Date();
			// Each value is URL-encoded so that the JSON mid and the other fields survive inside
			// the query string.
			String encapsulatedMid = URLEncoder.encode(userContext.getMidJson(), "UTF-8");
			String encapsulatedApplicationId = URLEncoder.encode(UserContext.applicationId, "UTF-8");
			String encapsulatedMidSdkVersion = URLEncoder.encode(String.valueOf(userContext.getMid().getSdkVersion()), "UTF-8");
			String encapsulatedEventType = URLEncoder.encode(eventType, "UTF-8");
			String encapsulatedTimestamp = URLEncoder.encode(String.valueOf(currentDateTime.getTime()), "UTF-8");
			
			completeUrl.append("mid=").append(encapsulatedMid).append("&application_id=").append(encapsulatedApplicationId).
						append("&event_type=").append(encapsulatedEventType).append("&v=").
						append(encapsulatedMidSdkVersion).append("&time=").append(encapsulatedTimestamp);
			
			String serverResponse =  RequestURL.doHttpGet(completeUrl.toString());
			
			// A null response is turned into a plain Exception, so it falls into the generic catch
			// and the event is not stored.
			if(serverResponse == null) {
				throw new Exception();
			}
				
			Gson gson = new Gson();
			// Gson maps the response JSON onto the class fields.
			response = gson.fromJson(serverResponse, PushReceivedResponse.class);
		}
		catch (HermesServerException hermesServerException) {
			Log.e("Hermes", "Exception occurred during push received event: " + hermesServerException.getMessage());

			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.PUSH_RECEIVED);
			eventInformation.setUrl(completeUrl.toString());
			
			EventsDao eventsDao = EventsDao.getEventsDao(UserContext.getContext());
			eventsDao.insert(eventInformation);

		}
		catch (Exception e) {
			Log.e("Hermes", "Exception occurred during push received event: " + e.getMessage());
		}
		Log.d("Hermes", "Push Received Event");
		return response;
	}
	
	/**
	 * Envia o evento de push aberto
	 * 
	 * @param userContext - Instancia corrente do UserContext
	 * @param pushId - Id da notificacao de origem do push aberto
	 * @return PushOpenResponse - Objeto com a resposta do servidor
	 */
	public static PushOpenResponse pushOpen(UserContext userContext, String pushId) {
		PushOpenResponse response = null;
		UserContext.setUserContextVariables();
		StringBuilder completeUrl = new StringBuilder(UserContext.url).append("/push/open?");
		Date currentDateTime = new Date();
		try {
			// The parameters are encoded the same way as in pushReceived, with push_id taking the
			// place of event_type.
			String encapsulatedMid = URLEncoder.encode(userContext.getMidJson(), "UTF-8");
			String encapsulatedApplicationId = URLEncoder.encode(UserContext.applicationId, "UTF-8");
			String encapsulatedMidSdkVersion = URLEncoder.encode(String.valueOf(userContext.getMid().getSdkVersion()), "UTF-8");
			String encapsulatedPushId = URLEncoder.encode(pushId, "UTF-8");
			String encapsulatedTimestamp = URLEncoder.encode(String.valueOf(currentDateTime.getTime()), "UTF-8");
			
			completeUrl.append("mid=").append(encapsulatedMid).append("&application_id=").append(encapsulatedApplicationId);
			completeUrl.append("&push_id=").append(encapsulatedPushId).append("&v=").append(encapsulatedMidSdkVersion).
						append("&time=").append(encapsulatedTimestamp);
			
			// As in pushReceived, a null response goes to the generic catch and is not stored.
			String serverResponse =  RequestURL.doHttpGet(completeUrl.toString());
			
			if(serverResponse == null) {
				throw new Exception();
			}
			Gson gson = new Gson();
			response = gson.fromJson(serverResponse, PushOpenResponse.class);
		}
		catch (HermesServerException hermesServerException) {
			Log.e("Hermes", "Exception occurred during push open event: " + hermesServerException.getMessage());

			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.PUSH_OPEN);
			eventInformation.setUrl(completeUrl.toString());
			
			EventsDao eventsDao = EventsDao.getEventsDao(UserContext.getContext());
			eventsDao.insert(eventInformation);

		}
		catch (Exception exception) {
			Log.e("Hermes", "Exception occurred during push open event: " + exception.getMessage());
		}
		Log.d("Hermes", "Push Open Event");
		return response;
	}
	
	/**
	 * Verifica caso o registro de GCM ainda nao tenha sido realizado e inicializa o GCM caso ainda nao tenha sido inicializado.
	 * Retorna o token de push identificado para o tipo de push utilizado.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @return String que identifica o usuario registrado para o tipo de push em utilizacao, ou null 
	 *         caso ocorra algum problema.
	 */
	public String getPushToken(Context context) {
		try {
			// The GCM instance is kept in the field so that registerGCM can reuse it.
			gcm = GoogleCloudMessaging.getInstance(context);
			regId = getGCMRegistrationId(context);
			
			// An empty id means no stored registration, or one saved under another app version, so
			// a new registration is made.
			if(regId.length() == 0) {
				registerGCM(context);
			}
		}
		catch (Exception e) {
			Log.e("Hermes", "Exception occurred during GCM register: " + e.getMessage());
		}
		// Blank ids are turned into null, so callers only ever see null or a non-blank token.
		if((regId != null) && (regId.trim().length() == 0)){
			regId = null;
		}
		return regId;
	}

	/**
	 * Verifica se o dispositivo possui algum registration id de GCM armazenado. Caso nao possua ou caso o app
	 * tenha sido atualizado, invalida o registration id existente e retorna uma String vazia.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @return String que identifica o usuario registrado em GCM ou vazio caso nao exista ou a versao do aplicativo 
	 *         tenha sido atualizada.
	 */
	private static String getGCMRegistrationId(Context context) {
	    // The same "mypref" file is used by storeRegistrationId and by the other controllers.
	    SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    String registrationId = prefs.getString("gcmRegistrationId", "");
	    if ((registrationId != null) && (registrationId.length() == 0)) {
	        Log.i("Hermes", "GCM - Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt("appVersionCode", Integer.MIN_VALUE);
	    int currentVersion = DeviceInformation.getAppVersionCode(context);
	    if (registeredVersion != currentVersion) {
	        Log.i("Hermes", "GCM - App version changed.");
	        return "";
	    }
	    return registrationId;
	}

	
	/**
	 * Registra o id em GCM.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 */
	private void registerGCM(Context context) {
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}

			SharedPreferences appPrefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// A null senderId is passed to register as it is, when none was stored. Any resulting
			// exception is only logged.
			String senderId = appPrefs.getString("senderId", null);
			regId = gcm.register(senderId);
			Log.i("Hermes", "GCM - Device registered, registration ID=" + regId);
			
			// Only a non-null id is persisted, so a failed registration leaves the stored values
			// unchanged.
			if (regId != null) {
				storeRegistrationId(context, regId);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during GCM register: " + e.getMessage());
		}

	}

	/**
	 * Armazena o id registrado em GCM no dispositivo junto com a versao atual do aplicativo.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @param regId Id registrado em GCM para o dispositivo
	 */
	private static void storeRegistrationId(Context context, String regId) {
	    SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    int appVersion = DeviceInformation.getAppVersionCode(context);
	    Log.i("Hermes", "GCM - Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("gcmRegistrationId", regId);
	    // The app version is saved together with the id, which is what lets getGCMRegistrationId
	    // discard the id after an app update.
	    editor.putInt("appVersionCode", appVersion);
	    // commit writes synchronously on the calling thread.
	    editor.commit();
	}

}
