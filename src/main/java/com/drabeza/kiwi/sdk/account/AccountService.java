package com.drabeza.kiwi.sdk.account;

import android.content.Context;

import com.drabeza.kiwi.sdk.account.model.to.AccountOperationStatus;
import com.drabeza.kiwi.sdk.account.model.to.AccountProfileRequest;
import com.drabeza.kiwi.sdk.account.model.to.AccountProfileResponse;
import com.drabeza.kiwi.sdk.account.model.to.LinkSubscriptionRequest;
import com.drabeza.kiwi.sdk.account.model.to.LinkSubscriptionResponse;
import com.drabeza.kiwi.sdk.account.model.to.UpdateAccountContextReply;
import com.drabeza.kiwi.sdk.account.model.to.UpdateAccountContextRequest;
import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfileType;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountContextListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountOperationListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountProfileListener;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountResponse;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountStatus;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountSubscriptionsListener;
import com.drabeza.kiwi.sdk.api.model.account.LinkSubscriptionWithAccountResponse;
import com.drabeza.kiwi.sdk.api.model.account.LinkSubscriptionWithAccountResultStatus;
import com.drabeza.kiwi.sdk.api.model.account.UpdateAccountContextResponse;
import com.drabeza.kiwi.sdk.api.model.account.UpdateAccountContextResultStatus;
import com.drabeza.kiwi.sdk.context.account.AccountStorage;
import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.context.config.ConfigKey;
import com.drabeza.kiwi.sdk.user.UserInfoProvider;
import com.drabeza.kiwi.sdk.util.http.BasicRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.ConnectionException;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.RequestFactory;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.Set;

/**
 * Service responsible for managing user account profile and keeping internal and
 * server data in sync
 */
public class AccountService {
	
	/**
	 * Singleton instance
	 */
	private static AccountService instance;
	
	/**
	 * Execution context
	 */
	private final Context context;
	
	/**
	 * Account storage
	 */
	private final AccountStorage accountStorage;
	
	/**
	 * Provider of user identification data
	 */
	private final UserInfoProvider userInfoProvider;
	
	/**
	 * Resolver of server urls
	 */
	private final AppConfig urlResolver;
	
	/**
	 * Marshaller used on account profile request
	 */
	private RequestBodyMarshaller<AccountProfileRequest> profileRequestMarshaller = new JsonBodyMarshaller<>();
	
	/**
	 * Unmarshaller used on account profile response
	 */
	private ResponseBodyUnmarshaller<AccountProfileResponse> profileResponseUnmarshaller = 
			new JsonBodyUnmarshaller<>(AccountProfileResponse.class);
	
	/**
	 * Marshaller used on account context request
	 */
	private RequestBodyMarshaller<UpdateAccountContextRequest> contextRequestMarshaller = new JsonBodyMarshaller<>();
	
	/**
	 * Unmarshaller used on account context response
	 */
	private ResponseBodyUnmarshaller<UpdateAccountContextReply> contextResponseUnmarshaller = 
			new JsonBodyUnmarshaller<>(UpdateAccountContextReply.class);
	
	/**
	 * Marshaller used on link subscription request
	 */
	private RequestBodyMarshaller<LinkSubscriptionRequest> linkRequestMarshaller = new JsonBodyMarshaller<>();
	
	/**
	 * Unmarshaller used on link subscription response
	 */
	private ResponseBodyUnmarshaller<LinkSubscriptionResponse> linkResponseUnmarshaller = 
			new JsonBodyUnmarshaller<>(LinkSubscriptionResponse.class);

	/**
	 * Creates a new service
	 * @param context execution context
	 */
	private AccountService(Context context) {
		this.context = context;
		this.accountStorage = AccountStorage.getInstance(context);
		this.userInfoProvider = UserInfoProvider.getInstance(context);
		this.urlResolver = AppConfig.getInstance(context);
	}

	/**
	 * Gets singleton instance for this service
	 * @param context current context
	 * @return service service
	 */
	public static synchronized AccountService getInstance(Context context) {
		// The first caller's context is kept for the life of the process; later calls ignore their
		// argument.
		if(instance == null) {
			instance = new AccountService(context);
		}
		return instance;
	}

	/**
	 * Requests server for user account profile and notifies result through listener
	 * @param listener listener that will be notified of account operation result
	 */
	public void fetchAccountProfile(FetchAccountProfileListener listener) {
		KLog.i(this, "KIWI_SDK", "Received request to fetch account profile");
		// A null profile means the listener was already notified of the error, so only the success
		// path remains here.
		AccountProfile profile = requestAccountProfile(listener, AccountProfileType.ALL);
		if(profile != null) {
			// Stored before notifying, so a listener reading local data in onSuccess sees the
			// fresh profile.
			accountStorage.saveAccountProfile(profile);
			listener.onSuccess(profile);
		} 
	}
	
	/**
	 * Gets locally stored account profile. It does not connect server to update information.
	 * @return the locally stored account profile. Returns NULL if no account profile is stored locally.
	 */
	public AccountProfile getLocalAccountProfile() {
		KLog.i(this, "KIWI_SDK", "Received request to retrieve local account profile");
		return accountStorage.getAccountProfile();
	}
	
	/**
	 * Requests server for user account context and notifies result through listener
	 * @param listener listener that will be notified of account operation result
	 */
	public void fetchAccountContext(FetchAccountContextListener listener) {
		KLog.i(this, "KIWI_SDK", "Received request to fetch account context");
		AccountProfile profile = requestAccountProfile(listener, AccountProfileType.CONTEXT);
		if(profile != null) {
			// Only the context part is persisted; other stored profile data is left unchanged.
			accountStorage.saveAccountContext(profile.getContext());
			listener.onSuccess(profile.getContext());
		}
	}
	
	/**
	 * Gets locally stored account context. It does not connect server to update information.
	 * @return the locally stored account context. Returns NULL if no account context is stored locally.
	 */
	public Map<String, Map<String, String>> getLocalAccountContext() {
		KLog.i(this, "KIWI_SDK", "Received request to retrieve local account context");
		AccountProfile profile = accountStorage.getAccountProfile();
		// Read from the stored profile, so this returns null when no profile was ever saved, even
		// if a context was saved separately.
		return(profile != null) ? profile.getContext() : null;
	}
	
	/**
	 * Requests server for user account subscriptions and notifies result through listener
	 * @param listener listener that will be notified of account operation result
	 */
	public void fetchAccountSubscriptions(FetchAccountSubscriptionsListener listener) {
		KLog.i(this, "KIWI_SDK", "Received request to fetch account subscriptions");
		AccountProfile profile = requestAccountProfile(listener, AccountProfileType.SUBSCRIPTIONS);
		if(profile != null) {
			// Only the subscriptions part is persisted.
			accountStorage.saveSubscriptions(profile.getSubscriptions());
			listener.onSuccess(profile.getSubscriptions());
		}
	}
	
	/**
	 * Gets locally stored account subscriptions. It does not connect server to update information.
	 * @return the locally stored account subscription. Returns NULL if no account subscription is stored locally.
	 */
	public Set<Subscription> getLocalAccountSubscriptions() {
		KLog.i(this, "KIWI_SDK", "Received request to retrieve local account subscriptions");
		AccountProfile profile = accountStorage.getAccountProfile();
		return(profile != null) ? profile.getSubscriptions() : null;
	}
	
	/**
	 * Requests the account profile from server for the given type of account data
	 * @param listener listener to notify about result of account profile fetch
	 * @param accountProfileType type of account data requested 
	 * @return account profile if the request could be successfully processed. Otherwise, returns null
	 */
	private AccountProfile requestAccountProfile(FetchAccountOperationListener listener, AccountProfileType accountProfileType) {
		// Shared by all fetch operations. It either returns a profile or calls listener.onError
		// exactly once, never both.
		AccountProfile accountProfile = null;
		try {
			AccountProfileResponse profileResponse = sendAccountProfileRequest(accountProfileType);
			//Verifies if server returned a response and if it could be successfully parsed
			if(profileResponse != null) {
				//Checks if operation was successful
				if(profileResponse.getOperationStatus() == AccountOperationStatus.SUCCESS &&
						profileResponse.getAccountProfile() != null) {
					//Returns account profile for further processing.
					accountProfile = profileResponse.getAccountProfile();
				} else if(profileResponse.getOperationStatus() == AccountOperationStatus.ERROR_INVALID_TOKEN) {
					KLog.e(this, "KIWI_SDK", "Invalid authentication token. Cannot fetch account operation");
					listener.onError(new FetchAccountResponse(FetchAccountStatus.SERVER_ERROR_INVALID_TOKEN, 
							profileResponse.getAuthenticationIntegrationStatus()));
				} else {
					KLog.e(this, "KIWI_SDK", "Unexpected response sent after account operation request");
					listener.onError(new FetchAccountResponse(FetchAccountStatus.SERVER_ERROR_UNEXPECTED_RESPONSE, 
							profileResponse.getAuthenticationIntegrationStatus()));
				}
			} else {
				KLog.e(this, "KIWI_SDK", "Error while trying to parse response of an account operation request");
				// A null parsed body carries no authentication status, so NONE is reported.
				listener.onError(new FetchAccountResponse(FetchAccountStatus.SERVER_ERROR_PARSING_RESPONSE, AuthenticationIntegrationStatus.NONE));
			}
		} catch(ConnectionException e) {
			KLog.e(this, "KIWI_SDK", "Error while trying to connect with Kiwi server to fetch account operation");
			listener.onError(new FetchAccountResponse(FetchAccountStatus.SERVER_ERROR_CONNECTION_FAILURE, AuthenticationIntegrationStatus.NONE));
		} catch(Exception e) {
			KLog.e(this, "KIWI_SDK", "Unknown error happened while trying to fetch account operation", e);
			listener.onError(new FetchAccountResponse(FetchAccountStatus.UNKNOWN_ERROR, AuthenticationIntegrationStatus.NONE));
		}
		return accountProfile;
	}
	
	/**
	 * Sends and account profile request to kiwi server and parses server response
	 * @param accountRequestType type of account request
	 * @return parsed server response
	 * @throws ConnectionException if there is a problem to send a request to kiwi server
	 */
	private AccountProfileResponse sendAccountProfileRequest(AccountProfileType accountRequestType) throws ConnectionException {
		UserInfo userInfo = userInfoProvider.getUserInfo();
		AccountProfileRequest request = new AccountProfileRequest()
				.withAppInstallId(userInfo.getAppInstallId())
				.withUserId(userInfo.getUserId());
		// The requested data part is sent as the q query parameter using the enum name, e.g.
		// q=CONTEXT.
		Response response = RequestFactory.create(context, "fetchAccountProfile", 
				new BasicUrlBuilder(urlResolver.getUrl(ConfigKey.FETCH_ACCOUNT_PROFILE))
				.addQueryParameter("q", accountRequestType.name())
				.build())
				.withBody(request, profileRequestMarshaller, CompressPolicy.GZIP_IF_BETTER)
				.doPost(new BasicRequestHandler());
		if(response.isSuccessful()) {
			KLog.d(this, "KIWI_SDK", "Completed request for fetching account profile. Response: " + response);
			return response.body().asCustom(profileResponseUnmarshaller);
		} else {
			KLog.e(this, "KIWI_SDK", "Error while trying to connect with kiwi server. Error code: " + response.code());
			// Non-successful HTTP codes are turned into ConnectionException so the caller reports
			// a connection failure.
			throw new ConnectionException("Error while trying to connect with kiwi server for fetching account profile");
		}
	}

	/**
	 * Updates account context. Send and updated context to server and stores locally if operation was successful.
	 * @param accountContext the updated account context
	 * @return response with status result of the update account context request
	 */
	public UpdateAccountContextResponse updateAccountContext(Map<String, Map<String, String>> accountContext) {
		// Never returns null: every branch assigns a response.
		UpdateAccountContextResponse response = null;
		KLog.i(this, "KIWI_SDK", "Received request to update account context");
		if (accountContext != null) {
			UserInfo userInfo = userInfoProvider.getUserInfo();
			try {
				UpdateAccountContextRequest updateRequest = new UpdateAccountContextRequest()
						.withAppInstallId(userInfo.getAppInstallId())
						.withUserId(userInfo.getUserId())
						.withContext(accountContext);
				Response serverResponse = RequestFactory.create(context, "updateAccountContext", 
						new BasicUrlBuilder(urlResolver.getUrl(ConfigKey.UPDATE_ACCOUNT_CONTEXT))
						.build())
						.withBody(updateRequest, contextRequestMarshaller, CompressPolicy.GZIP_IF_BETTER)
						.doPost(new BasicRequestHandler());
				
				if(serverResponse.isSuccessful()) {
					KLog.d(this, "KIWI_SDK", "Completed request to update account context successfully. Response: " + serverResponse);
					UpdateAccountContextReply reply = serverResponse.body().asCustom(contextResponseUnmarshaller);
					if(reply != null) {
						KLog.i(this, "KIWI_SDK", "Finished updating account context. Result: " + reply.getUpdateAccountContextOperationStatus());
						UpdateAccountContextResultStatus resultStatus = toUpdateResultStatus(reply);
						if(resultStatus == UpdateAccountContextResultStatus.SUCCESS) {
							KLog.i(this, "KIWI_SDK", "Updating local account context");
							// The local copy changes only after the server confirms SUCCESS,
							// keeping local and server context the same.
							accountStorage.saveAccountContext(accountContext);
						}
						response = new UpdateAccountContextResponse(resultStatus, reply.getAuthenticationIntegrationStatus());
					} else {
						KLog.e(this, "KIWI_SDK", "Could not parse response sent from update account context. Response: " + reply);
						response = new UpdateAccountContextResponse(UpdateAccountContextResultStatus.SERVER_ERROR_PARSING_RESPONSE, AuthenticationIntegrationStatus.NONE);
					}
				} else {
					KLog.e(this, "KIWI_SDK", "Error when trying to connect with kiwi server for performing update account context request. ErrorCode: " + serverResponse.code());
					response =  new UpdateAccountContextResponse(UpdateAccountContextResultStatus.SERVER_ERROR_CONNECTION_FAILURE, AuthenticationIntegrationStatus.NONE);
				}
			} catch (Exception e) {
				KLog.e(this, "KIWI_SDK", "Unknown error when performing request to update account context.", e);
				response = new UpdateAccountContextResponse(UpdateAccountContextResultStatus.UNKNOWN_ERROR, AuthenticationIntegrationStatus.NONE);
			}
		} else {
			KLog.e(this, "KIWI_SDK", "Missing context. Cant update account context");
			response = new UpdateAccountContextResponse(UpdateAccountContextResultStatus.ERROR_INVALID_PARAMETERS, AuthenticationIntegrationStatus.NONE);
		}
		return response;
	}
	
	/**
	 * Converts a server response for account context update to an external status of result.
	 * @param reply server response for account context update request
	 * @return status of result for account context update request
	 */
	private UpdateAccountContextResultStatus toUpdateResultStatus(UpdateAccountContextReply reply) {
		UpdateAccountContextResultStatus resultStatus;
		// A missing status from the server maps to an unexpected response instead of throwing in
		// the switch.
		if(reply.getUpdateAccountContextOperationStatus() != null) {
			switch(reply.getUpdateAccountContextOperationStatus()) {
			case SUCCESS:
				resultStatus = UpdateAccountContextResultStatus.SUCCESS;
				break;
			case ERROR_INVALID_TOKEN:
				resultStatus = UpdateAccountContextResultStatus.SERVER_ERROR_INVALID_TOKEN;
				break;
			default:
				resultStatus = UpdateAccountContextResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
			}
		} else {
			resultStatus = UpdateAccountContextResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
		}
		return resultStatus;
	}

	/**
	 * Links a subscription with current user account profile.
	 * @param subscriptionId id of user subscription to be linked
	 * @return response with status of result for the link subscription to user account profile
	 */
	public LinkSubscriptionWithAccountResponse linkSubscriptionWithAccount(Long subscriptionId) {
		// Never returns null; a null subscriptionId gives ERROR_INVALID_PARAMETERS without any
		// request.
		LinkSubscriptionWithAccountResponse linkResponse = null;
		KLog.i(this, "KIWI_SDK", "Will link subscription " + subscriptionId + " with current account");
		if (subscriptionId != null) {
			UserInfo userInfo = userInfoProvider.getUserInfo();
			try {
				LinkSubscriptionRequest request = new LinkSubscriptionRequest()
						.withSubscriptionId(subscriptionId)
						.withAppInstallId(userInfo.getAppInstallId())
						.withUserId(userInfo.getUserId());
				Response response = RequestFactory.create(context, "linkSubscriptionWithAccount", 
						new BasicUrlBuilder(urlResolver.getUrl(ConfigKey.LINK_SUBSCRIPTION_WITH_ACCOUNT))
						.build())
						.withBody(request, linkRequestMarshaller, CompressPolicy.GZIP_IF_BETTER)
						.doPost(new BasicRequestHandler());
				
				if(response.isSuccessful()) {
					KLog.d(this, "KIWI_SDK", "Completed request to update link subscription with account successfully. Response: " + response);
					LinkSubscriptionResponse reply = response.body().asCustom(linkResponseUnmarshaller);
					if(reply != null) {
						KLog.i(this, "KIWI_SDK", "Finished linking subscription with account. Result: " + reply.getLinkSubscriptionWithAccountOperationStatus());
						linkResponse = new LinkSubscriptionWithAccountResponse(
								toLinkResultStatus(reply), reply.getAuthenticationIntegrationStatus());
					} else {
						KLog.e(this, "KIWI_SDK", "Could not parse response sent from link subscription with account. Response: " + reply);
						linkResponse = new LinkSubscriptionWithAccountResponse(LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_PARSING_RESPONSE, AuthenticationIntegrationStatus.NONE);
					}
				} else {
					KLog.e(this, "KIWI_SDK", "Error when trying to connect with kiwi server for performing link subscription with account request. ErrorCode: " + response.code());
					linkResponse = new LinkSubscriptionWithAccountResponse(
							LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_CONNECTION_FAILURE, AuthenticationIntegrationStatus.NONE);
				}
			} catch (Exception e) {
				KLog.e(this, "KIWI_SDK", "Unknown error when performing request to link subscription with account.", e);
				linkResponse = new LinkSubscriptionWithAccountResponse(LinkSubscriptionWithAccountResultStatus.UNKNOWN_ERROR, AuthenticationIntegrationStatus.NONE);
			}
		} else {
			KLog.e(this, "KIWI_SDK", "Missing subscriptionId, cant link subscription");
			linkResponse = new LinkSubscriptionWithAccountResponse(LinkSubscriptionWithAccountResultStatus.ERROR_INVALID_PARAMETERS, AuthenticationIntegrationStatus.NONE);
		}
		return linkResponse;
	}
	
	/**
	 * Converts response from server for link subscription operation to external result status
	 * @param reply server response to link subscription to user account request
	 * @return status of result for link subscription link to user account request
	 */
	private LinkSubscriptionWithAccountResultStatus toLinkResultStatus(LinkSubscriptionResponse reply) {
		LinkSubscriptionWithAccountResultStatus linkResultStatus;
		if(reply != null) {
			// A null status here would throw NullPointerException; the caller's catch reports it
			// as UNKNOWN_ERROR.
			switch(reply.getLinkSubscriptionWithAccountOperationStatus()) {
			case SUCCESS:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SUCCESS;
				break;
			// An already linked subscription is still reported as a distinct success status.
			case SUCCESS_SUBSCRIPTION_ALREADY_LINKED:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SUCCESS_SUBSCRIPTION_ALREADY_LINKED;
				break;
			case ERROR_INVALID_TOKEN:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_INVALID_TOKEN;
				break;
			case ERROR_SUBSCRIPTION_NOT_FOUND:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_SUBSCRIPTION_NOT_FOUND;
				break;
			case ERROR_USER_NOT_AUTHORIZED_TO_SUBSCRIPTION:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_USER_NOT_AUTHORIZED_TO_SUBSCRIPTION;
				break;
			case ERROR_SUBSCRIPTION_LINKED_TO_OTHER_ACCOUNT:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_SUBSCRIPTION_LINKED_TO_OTHER_ACCOUNT;
				break;
			default:
				linkResultStatus = LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
			}
		} else {
			linkResultStatus = LinkSubscriptionWithAccountResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
		}
		return linkResultStatus;
	}
	
}
