package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

/**
 * Classe responsavel pelas tratativas de acesso aos servicos relacionados
 * a PROMOCODE. Os servicos envolvidos sao:
 * 
 * <ul>
 * <li>Validate Promocode</li>
 * </ul>
 *
 */
public class PromocodeController {

	/**
	 * Valida um promocode caso o mesmo esteja ativo e possa ser utilizado.
	 * 
	 * @param promocode Codigo da promocao
	 * @param userId Id do usuario
	 * @return Retorna o status de validacao do promocode
	 */
	public static String validatePromocode(String promocode, String userId) {
		String serverResponse = null;
		try {
			// A null userId or promocode makes replace throw. That exception is caught below, and
			// the method returns null.
			String url = "/1.1/user/{userId}/promocode/validate/{promocode}".replace("{userId}", userId).replace("{promocode}", promocode);
			// The user context variables are refreshed before UserContext.url is read.
			UserContext.setUserContextVariables();
			serverResponse = RequestURL.doHttpGet(UserContext.url + url);
		}
		catch (Exception e) {
			Log.e("Hermes", e.getMessage());
		}
		Log.d("Hermes", "Returning response " + serverResponse);
		// The raw server text is returned unparsed. It is null on any failure.
		return serverResponse;
	}
}
