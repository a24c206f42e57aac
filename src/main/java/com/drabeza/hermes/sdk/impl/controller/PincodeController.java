package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.util.Log;

import com.drabeza.hermes.sdk.bean.factories.GenericResponseFactory;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import org.json.JSONObject;

/**
 * Classe responsavel pelas tratativas de acesso aos servicos relacionados
 * a PINCODE. Os servicos envolvidos sao:
 * 
 * <ul>
 * <li>Sent PIN Code </li>
 * <li>Verify PIN Code</li>
 * <li>Subscribe by PIN Code</li>
 * </ul>
 *
 */
public class PincodeController {

	/** Constantes para os parametros do servico de envio de pincode */
	private final static String MSISDN_PARAMETER  = "msisdn";
	/**
	 * The keys below are the JSON field names the sendPincode services read from the request body.
	 */
	private final static String CARRIER_ID_PARAMETER  = "carrier_id";
	private final static String PIN_PARAMETER  = "pin";
	private final static String SKU_PARAMETER  = "sku";
	private final static String RESTORE = "restore";

	/**
	 * Requisita o envio de um pin code para um determinado msisdn.
	 * 
	 * @param pincodeRequest Objeto que contem as informacoes necessarias para enviar um pincode para o msisdn
	 * @return Informacoes de status e codigo de resposta da requisicao
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public static GenericResponse sendPincode(SendPincodeRequest pincodeRequest) {
		GenericResponse response = null;
		Log.d("Hermes", "Send Pin Code Request");
		String serverResponse = null;
		// The URL is built outside the try block, so a failure here is not caught or logged by
		// this method.
		StringBuilder completeUrl = new StringBuilder(UserContext.url);
		// The 1.0 endpoint receives only msisdn and carrier_id, with no sku or restore flag.
		completeUrl.append("/1.0/user/{userId}/subscription/carrier/sendPincode".replace("{userId}", pincodeRequest.getUserId()));
		try {
			// Any failure building the body or posting it is only logged, and serverResponse stays
			// null.
			JSONObject json = new JSONObject();
			json.put(MSISDN_PARAMETER, pincodeRequest.getPhone());
			json.put(CARRIER_ID_PARAMETER, pincodeRequest.getCarrierId());
			
			serverResponse = RequestURL.doHttpPost(completeUrl.toString(), json.toString(), "application/json; charset=utf-8");
		}
		catch (Exception e) {
			Log.e("Hermes", "Exception in sendpin " + e.getMessage());
		}
		// The factory is called even when serverResponse is null, and whatever it builds from that
		// is returned unchanged.
		response = GenericResponseFactory.fromServerResponse(serverResponse);
		Log.d("Hermes", "Returning response " + response);
		return response;
	}

	/**
	 * Requisita o envio de um pin code para um determinado msisdn.
	 * 
	 * @param pincodeRequest Objeto que contem as informacoes necessarias para enviar um pincode para o msisdn
	 * @return Informacoes de status e codigo de resposta da requisicao
	 */
	public static GenericResponse sendNewPincode(SendNewPincodeRequest pincodeRequest) {
		Log.d("Hermes", "Send Pin Code Request");
		GenericResponse response = null;
		String serverResponse = null;
		try {
			JSONObject json = new JSONObject();
			json.put(MSISDN_PARAMETER, pincodeRequest.getPhone());
			json.put(CARRIER_ID_PARAMETER, pincodeRequest.getCarrierId());
			// The 1.1 endpoint also receives sku and restore, which the 1.0 call does not send.
			json.put(SKU_PARAMETER, pincodeRequest.getSku());
			json.put(RESTORE, pincodeRequest.getRestore());
			StringBuilder completeUrl = new StringBuilder(UserContext.url);
			// Unlike sendPincode, the URL is built inside the try, so a failure here is logged and
			// the method still returns.
			completeUrl.append("/1.1/user/{userId}/subscription/carrier/sendPincode".replace("{userId}", pincodeRequest.getUserId()));
			serverResponse = RequestURL.doHttpPost(completeUrl.toString(), json.toString(), "application/json; charset=utf-8");
		}
		catch (Exception e) {
			Log.e("Hermes", "Exception in sendpin " + e.getMessage());
		}
		// As in sendPincode, a null server response is still passed to the factory.
		response = GenericResponseFactory.fromServerResponse(serverResponse);
		// The null checks come before the comparison so that unboxing a missing status code cannot
		// throw. A status of 0 is success, and this only affects logging.
		if ((response != null) && (response.getStatusCode() != null) && (response.getStatusCode() == 0)) {
			Log.d("Hermes", "Send pin code success");
		}
		Log.d("Hermes", "Returning response " + response);
		return response;
	}

	/**
	 * Requisita a verificacao de um numero de pin code recebido por sms. O servidor verifica a validade do mesmo e libera
	 * ou bloqueia o pagamento para que possa ser feita a solicitacao ao servico de pagamento de assinatura via operadora.
	 * 
	 * @param request Objeto que contem as informacoes necessarias para verificar o pin code informado
	 * @return Informacoes de status e codigo de resposta da requisicao
	 */
	public static GenericResponse verifyPincode(VerifyPincodeRequest request) {
		Log.d("Hermes", "Verify Pin Code Request");
		GenericResponse response = null;
		try {
			StringBuilder completeUrl = new StringBuilder(UserContext.url);
			completeUrl.append("/1.0/user/{userId}/subscription/carrier/verifyPincode".replace("{userId}", request.getUserId()));
			// The query string starts with '?' and always carries pin. The pin and sku values are
			// appended exactly as given.
			completeUrl.append('?').append(PIN_PARAMETER).append('=').append(request.getPincode());
			// The sku parameter is added only when it is non-null, so a request without sku sends
			// only pin.
			if (request.getSku() != null) {
				completeUrl.append('&').append(SKU_PARAMETER).append('=').append(request.getSku());
			}
			// Any failure in the request or in parsing leaves response null, and null is returned
			// to the caller.
			String serverResponse = RequestURL.doHttpGet(completeUrl.toString());
			response = GenericResponseFactory.fromServerResponse(serverResponse);
		}
		catch (Exception e) {
			Log.e("Hermes", e.getMessage());
		}
		Log.d("Hermes", "Returning response " + response);
		return response;
	}

	/**
	 * Solicita a assinatura para o um determinado servico a partir do momento em que o pincode informado foi previamente
	 * verificado (a partir do metodo assincrono de verificacao do pincode) pelo servidor. Dessa forma, a chamada para esse
	 * metodo tera sucesso na solicitacao somente na situacao de que foi verificado o pincode para a mesma.
	 * 
	 * @param context Parametro que recebe o contexto da aplicacao.
	 * @param subscribeByPincodeRequest Objetivo que encapsula as informacoes relacionadas a assinatura
	 * 
	 * @return Informacoes de status e codigo de resposta da requisicao
	 */
	public static CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) {
		// A response object is always returned, never null. Failure is reported through its result
		// field.
		CarrierSubscriptionCompleteFlowResponse finalResponse = new CarrierSubscriptionCompleteFlowResponse();
		
		// The pincode request is copied field by field into a carrier subscription request, so the
		// subscription service makes the actual call.
		CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest = new CreateCarrierSubscriptionRequest();
		createCarrierSubscriptionRequest.setPhone(subscribeByPincodeRequest.getPhone());
		createCarrierSubscriptionRequest.setCarrierId(subscribeByPincodeRequest.getCarrierId());
		createCarrierSubscriptionRequest.setSku(subscribeByPincodeRequest.getSku());
		createCarrierSubscriptionRequest.setPinCode(subscribeByPincodeRequest.getPincode());
		createCarrierSubscriptionRequest.setPromotionDays(subscribeByPincodeRequest.getPromotionDays());
		createCarrierSubscriptionRequest.setRestore(subscribeByPincodeRequest.getRestore());
		createCarrierSubscriptionRequest.setUserId(subscribeByPincodeRequest.getUserId());
		
		CreateCarrierSubscriptionResponse carrierSubscriptionResponse = CarrierSubscriptionController.createANewCarrierSubscription(context, createCarrierSubscriptionRequest);
		// A missing response or a missing status code is reported as FAILURE with the message
		// REQUEST_EXCEPTION. Reason, status code and subscription are left unset.
		if ((carrierSubscriptionResponse == null) || (carrierSubscriptionResponse.getStatusCode() == null)) {
			finalResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			finalResponse.setStatusMessage("REQUEST_EXCEPTION");
		}
		else {
			finalResponse.setReason(carrierSubscriptionResponse.getReason());
			finalResponse.setStatusCode(carrierSubscriptionResponse.getStatusCode());
			finalResponse.setStatusMessage(carrierSubscriptionResponse.getMessage());
			finalResponse.setSubscription(carrierSubscriptionResponse.getCarrierSubscriptionInformation());
			
			// Unboxing is safe here because the status code was checked for null above. Only 0
			// counts as SUCCESS.
			if (carrierSubscriptionResponse.getStatusCode() == 0) {
				Log.d("Hermes", "Subscribe by pin code success");
				finalResponse.setResult(CarrierBillingCompleteFlowResultEnum.SUCCESS);
			}
			else {
				finalResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			}
			// The alreadySubscribed flag is copied only in this flow, not in the MO flow.
			finalResponse.setAlreadySubscribed(carrierSubscriptionResponse.isAlreadySubscribed());
		}
		return finalResponse;
	}

	/**
	 * <b>Importante</b>: Esse método deve ser utilizado somente para o fluxo de Mobile Originated (MO) Activation.
	 * <p>
	 * Solicita a assinatura para um determinado serviço a partir do momento em que o pincode informado foi previamente
	 * verificado (a partir do método assíncrono de verificação do pincode) pelo servidor. Dessa forma, a chamada para esse
	 * método terá sucesso na solicitação somente na situação de que foi verificado o pincode para a mesma.
	 * 
	 * @param context Parâmetro que recebe o contexto da aplicação.
	 * @param subscribeByPincodeRequest Objetivo que encapsula as informações relacionadas a assinatura
	 * 
	 * @return Informações de status e código de resposta da requisição
	 */
	public static CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) {
		CarrierSubscriptionCompleteFlowResponse finalResponse = new CarrierSubscriptionCompleteFlowResponse();

		CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest = new CreateCarrierSubscriptionRequest();
		// The MO flow sends no phone or carrier id, only sku, pin, promotion days, restore flag
		// and user id.
		createCarrierSubscriptionRequest.setSku(subscribeByPincodeRequest.getSku());
		createCarrierSubscriptionRequest.setPinCode(subscribeByPincodeRequest.getPincode());
		createCarrierSubscriptionRequest.setPromotionDays(subscribeByPincodeRequest.getPromotionDays());
		createCarrierSubscriptionRequest.setRestore(subscribeByPincodeRequest.getRestore());
		createCarrierSubscriptionRequest.setUserId(subscribeByPincodeRequest.getUserId());

		CreateCarrierSubscriptionResponse carrierSubscriptionResponse = CarrierSubscriptionController.createANewCarrierSubscriptionByMOFlow(context, createCarrierSubscriptionRequest);
		// The null handling is the same as in subscribeByPincode, with FAILURE and
		// REQUEST_EXCEPTION.
		if ((carrierSubscriptionResponse == null) || (carrierSubscriptionResponse.getStatusCode() == null)) {
			finalResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			finalResponse.setStatusMessage("REQUEST_EXCEPTION");
		}
		else {
			finalResponse.setReason(carrierSubscriptionResponse.getReason());
			finalResponse.setStatusCode(carrierSubscriptionResponse.getStatusCode());
			finalResponse.setStatusMessage(carrierSubscriptionResponse.getMessage());
			finalResponse.setSubscription(carrierSubscriptionResponse.getCarrierSubscriptionInformation());

			if (carrierSubscriptionResponse.getStatusCode() == 0) {
				Log.d("Hermes", "Subscribe by pin code success");
				finalResponse.setResult(CarrierBillingCompleteFlowResultEnum.SUCCESS);
			}
			else {
				finalResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			}
		}
		return finalResponse;
	}

}
