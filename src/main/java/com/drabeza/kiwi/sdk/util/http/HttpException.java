package com.drabeza.kiwi.sdk.util.http;

/**
 * Checked exception carrying only a message.
 */
public class HttpException extends Exception {

    public HttpException(String message){
        super(message);
    }

}
