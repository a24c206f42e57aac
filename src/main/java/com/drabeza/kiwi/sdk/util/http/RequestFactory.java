/*
 * Creates requests that carry the SDK's credentials and keep the stored auth token current. Each
 * request gets the application key header, plus the auth token when one is stored. After the call,
 * a token returned in the X-Auth-New-Token header replaces the stored one before the handler runs.
 */
package com.drabeza.kiwi.sdk.util.http;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.auth.AuthStore;
import com.drabeza.kiwi.sdk.context.config.AppConfig;

public class RequestFactory {

    public static Request create(Context context, String description, String url){
        return new AuthenticatedRequest(context, description, url);
    }

    static class AuthenticatedRequest extends Request {

        private final Context context;

        private AuthenticatedRequest(Context context, String description, String url){
            super(description, url);
            this.context = context;
            Headers headers = Headers.create()
                    .withApplicationKey(AppConfig.getInstance(context).getApplicationKey());
            String authToken = AuthStore.getInstance(context).getToken();
            if (authToken != null){
                headers.withAuthenticationToken(authToken);
            }
            super.addHeaders(headers);
        }

        @Override
        protected <T> T handleResponse(Response response, RequestHandler<T> listener) {
            // Not null when reached through doGet or doPost, because KiwiHttpClient.call always
            // returns a Response; the empty form simply yields no header.
            String newToken = response.retrieveHeader("X-Auth-New-Token");
            if (newToken != null){
                // Stored before the handler runs, so a handler that sends another request already
                // uses the new token.
                AuthStore.getInstance(context).setToken(newToken);
            }
            return super.handleResponse(response, listener);
        }

    }


}
