package com.drabeza.hermes.sdk.impl.util;

import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.enums.EventsEnum;

import java.util.Comparator;

/**
 * Replay order of stored events: the install first, since the other requests need its user id,
 * then the rest in the order they were stored.
 */
public class EventInformationComparator implements Comparator<EventInformation> {

	@Override
	public int compare(EventInformation first, EventInformation second) {
		boolean firstIsInstall = first.getEventType() == EventsEnum.INSTALL;
		// When exactly one side is an install, that side goes first. Two installs, or two other
		// events, fall through to id order.
		if (firstIsInstall != (second.getEventType() == EventsEnum.INSTALL)) {
			return firstIsInstall ? -1 : 1;
		}
		// Lower id first. Integer.compare avoids the overflow that subtracting ids could cause.
		return Integer.compare(first.getId(), second.getId());
	}
}
