package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of the carrier subscription sequential index service; no caller reads it.
 */
public class SubscriptionSequentialIndexResponse {
}
