package com.drabeza.hermes.sdk.bean.scenario;

/**
 * An action of a scenario event (see ScenarioEvents).
 */
public class ActionBean {
}
