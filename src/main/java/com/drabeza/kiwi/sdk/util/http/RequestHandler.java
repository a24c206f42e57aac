package com.drabeza.kiwi.sdk.util.http;

/**
 * Turns a response into the request's result; getDefaultReturnValue is the result when the request
 * failed or onSuccess threw.
 */
public interface RequestHandler<T> {

    T onSuccess(Response response) throws Exception;

    void onError(Response response);

    T getDefaultReturnValue();
}
