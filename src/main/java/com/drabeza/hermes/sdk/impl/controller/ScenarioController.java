package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.UpdateScenarioRequest;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

/**
 * Classe responsavel pela tratativa dos scenarios do Hermes
 *
 */
public class ScenarioController {

	/**
	 * Recupera informações a respeito do scenario de um usuario armazenado localmente.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @return Informação referente ao cenario do usuário.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public static Scenario getScenario(Context context) {
		Scenario scenario = null;
		try {
			// This deprecated reader uses the "scenario" key. The V2 readers use "scenarioV2".
			ComplexPreferences sharedPref = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);
			scenario = sharedPref.getObject("scenario", Scenario.class);			
		}
		catch (Exception e) {
			Log.e("Hermes", "Exception occurred while getting scenario: " + e.getMessage());
		}
		return scenario;
	}

	/**
	 * Recupera informações a respeito do scenario de um usuario armazenado localmente.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @return Informação referente ao cenario do usuário.
	 */
	public static ScenarioV2 getScenarioV2(Context context) {
		ScenarioV2 scenario = null;
		try {
			ComplexPreferences sharedPref = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);
			scenario = sharedPref.getObject("scenarioV2", ScenarioV2.class);			
		}
		catch (Exception e) {
			Log.e("Hermes", "Exception occurred while getting scenario: " + e.getMessage());
		}
		return scenario;
	}

	/**
	 * Recupera o JSON do scenario de um usuario armazenado localmente.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @return JSON referente ao cenario do usuário.
	 */
	public static String getScenarioV2Json(Context context) {
		String scenario = null;
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// This returns the raw JSON stored under "scenarioV2" by updateLocalScenario, or null
			// if nothing is stored there.
			scenario = sharedPref.getString("scenarioV2", null);			
		}
		catch (Exception e) {
			Log.e("Hermes", "Exception occurred while getting scenario json: " + e.getMessage());
		}
		return scenario;
	}

	/**
	 * Atualiza o cenário do usuário para o cenário informado em <i>scenarioId</i>.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @param scenarioId Parâmetro que recebe o id do novo cenário.
	 * 
	 * @return Informacoes de status e codigo de resposta da requisicao
	 */
	public static UpdatePostResponse updateScenario(Context context, Integer scenarioId) {
		UpdatePostResponse updatePostResponse = null;
		// Without an application context, null is returned and no request is made.
		if (context.getApplicationContext() == null) {
			return updatePostResponse;
		}
		SharedPreferences appPrefs = context.getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		
		UserContext.setUserContextVariables();
		StringBuilder completeUrl = new StringBuilder(UserContext.url).append("/1.0/user/");
		UpdateScenarioRequest request = new UpdateScenarioRequest();
		
		String userId = appPrefs.getString("userId", null);
		// With no stored userId, the method returns null without calling the server.
		if(userId != null) {
			completeUrl.append(userId);
			try {
				
				request.setScenarioId(scenarioId);
				
				// Field names are sent in lower case with underscores, for example scenarioId
				// becomes scenario_id. Fields marked as newer than version 1.0 are excluded.
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
				String json = gson.toJson(request);
				String serverResponse =  RequestURL.doHttpPost(completeUrl.toString(), json, "application/json; charset=utf-8");
				updatePostResponse = gson.fromJson(serverResponse, UpdatePostResponse.class);
				if (updatePostResponse != null) {
					// Unboxing a missing status code throws here. The catch below turns that into
					// a null result.
					if (updatePostResponse.getStatusCode() == 0) {
						// The local copy is refreshed only on status 0, and doing so makes a
						// second request through UserController.
						ScenarioController.updateLocalScenario(context);
					}
					Log.d("Hermes", "Update Scenario Event");
					Log.d("Hermes", "Status code: " + updatePostResponse.getStatusCode());
				}
			}
			catch (Exception exception) {
				// Any failure, including one after the response was parsed, makes the method
				// return null.
				updatePostResponse = null;
				Log.e("Hermes", "Exception occurred during update scenario event: " + exception.getMessage());
			}
		}
		return updatePostResponse;
	}

	/**
	 * Realiza uma chamada ao serviço de informações do usuário e registra localmente as informações atualizadas
	 * de cenário do usuário.
	 * 
	 * @param context Parâmetro que recebe o contexto da aplicação.
	 */
	public static void updateLocalScenario(Context context) {
		UserObject user = UserController.getUser();
		// The stored scenario is overwritten only when a user and a scenario are present.
		// Otherwise the previous value is kept.
		if ((user != null) && (user.getScenario() != null)) {
			ComplexPreferences sharedPref = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);
			sharedPref.putObject("scenarioV2", user.getScenario());
			sharedPref.commit();
		}
	}

	/**
	 * Envia o broadcast de cenário sincronizado, específico para o application id corrente.
	 * 
	 * @param activity Activity usada para enviar o broadcast.
	 */
	public static void sendSynchronizedScenarioBroadcast(Activity activity) {
		UserContext.setUserContextVariables();
		if (UserContext.applicationId != null) {
			// Dashes in the application id become underscores. For example, id "ab-cd" gives the
			// action "com.drabeza.hermes.sdk.intent.SCENARIO_SYNCHRONIZED.ab_cd".
			String intentScenarioUpdated = ("com.drabeza.hermes.sdk.intent.SCENARIO_SYNCHRONIZED." + UserContext.applicationId.replace('-', '_'));
			Intent intent = new Intent(intentScenarioUpdated);
			activity.sendBroadcast(intent);
		}
	}

}
