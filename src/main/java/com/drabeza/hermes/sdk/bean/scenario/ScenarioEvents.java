package com.drabeza.hermes.sdk.bean.scenario;

import java.util.List;
import java.util.Map;

/**
 * The type Scenario events.
 */
public class ScenarioEvents {

	/**
	 * The Events.
	 */
	private Map<String, List<ActionBean>> events;

	/**
	 * Gets events.
	 *
	 * @return the events
	 */
	public Map<String, List<ActionBean>> getEvents() {
		return events;
	}

	/**
	 * Sets events.
	 *
	 * @param events the events
	 */
	public void setEvents(Map<String, List<ActionBean>> events) {
		this.events = events;
	}
	
}
