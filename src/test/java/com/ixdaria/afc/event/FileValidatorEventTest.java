/*
 * Checks that FileValidatorEvent routes each fired event only to the listener registered for the
 * same job and set, with each of the three kinds reaching its own callback along with its payload.
 */
package com.ixdaria.afc.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileValidatorEventTest
{
	@Test
	void firedEventsReachTheListenerOfTheirJobAndSet()
	{
		List<String> got = new ArrayList<>();
		FileValidatorEvent event = new FileValidatorEvent();
		event.addListener(new FileValidatorListener()
		{
			public void onInfo(ObjectEvent e) { got.add("info " + e.getPayload()); }
			public void onError(ObjectEvent e) { got.add("error " + e.getPayload()); }
			public void onSystemInfo(ObjectEvent e) { got.add("system " + e.getPayload()); }
		}, "job1", "set1");
		event.fireInfoEvent2("a", "job1", "set1");
		event.fireErrorEvent2("b", "job1", "set1");
		event.fireSystemInfoEvent2("c", "job1", "set1");
		// Same set but another job, so the job1 listener never receives it and the expected list
		// has no entry for d.
		event.fireErrorEvent2("d", "job2", "set1");
		assertEquals(List.of("info a", "error b", "system c"), got);
	}
}
