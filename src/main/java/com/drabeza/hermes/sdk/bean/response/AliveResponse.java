package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of the alive event; no caller reads it.
 */
public class AliveResponse {
}
