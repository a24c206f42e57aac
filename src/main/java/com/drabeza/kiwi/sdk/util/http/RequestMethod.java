/*
 * HTTP methods a Kiwi request can use: GET or POST.
 */
package com.drabeza.kiwi.sdk.util.http;

public enum RequestMethod {
    GET,
    POST
}
