/*
 * Turns a JSON reply string into a GenericResponse holding its status code and message, with
 * success true only when the status code is 0. Any parse error or missing key is caught, logged
 * under the "Hermes" tag, and the partly filled object is returned, so callers get an object
 * rather than an exception.
 */
package com.drabeza.hermes.sdk.bean.factories;

import android.util.Log;

import com.drabeza.hermes.sdk.bean.response.GenericResponse;

import org.json.JSONObject;

public class GenericResponseFactory {

    /**
     * Generate a <code>GenericResponse</code> instance based on a json
     * response
     *
     * @param serverResponse json received from server
     *
     * @return Generate generic response.
     */
    public static GenericResponse fromServerResponse(final String serverResponse) {
        final GenericResponse genericResponse = new GenericResponse();
        // Defaults to failure first, so if parsing stops early the returned object still reads as
        // unsuccessful.
        genericResponse.setSuccess(Boolean.FALSE);

        try {
            final JSONObject jsonObject = new JSONObject(serverResponse);
            genericResponse.setStatusCode(jsonObject.getInt("status_code"));
            genericResponse.setStatusMessage(jsonObject.getString("status_message"));
            // Runs only after both keys were read. For example,
            // {"status_code":0,"status_message":"OK"} gives success true, while a reply with
            // status_code 0 but no status_message keeps the code yet stays unsuccessful.
            genericResponse.setSuccess(genericResponse.getStatusCode() == 0);

        } catch (Exception e) {
            Log.e("Hermes", "Exception occurred while generating response: " + e.getMessage());
        }

        return genericResponse;
    }
}
