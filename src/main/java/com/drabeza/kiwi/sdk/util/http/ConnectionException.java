/*
 * Checked exception for connection failures that carries only a message.
 */
package com.drabeza.kiwi.sdk.util.http;

public class ConnectionException extends Exception {

    public ConnectionException(String message){
        super(message);
    }

}
