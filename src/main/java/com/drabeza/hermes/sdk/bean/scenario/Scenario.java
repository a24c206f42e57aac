package com.drabeza.hermes.sdk.bean.scenario;

/**
 * The first scenario format, read only by the deprecated ScenarioController.getScenario.
 */
@Deprecated
public class Scenario {
}
