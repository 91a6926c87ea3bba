package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The transfer listener given to the extracting stream hears of its run. */
class ProgressInputStreamTest
{
	@TempDir
	File dir;

	@Test
	void theGivenListenerHearsTheStartAndStop()
	{
		List<String> heard = new ArrayList<>();
		TransferListener listener = new TransferListener()
		{
			public void onStart() { heard.add("start"); }
			public void onStop() { heard.add("stop"); }
			public void onEvent(Event event) { }
			public void onUpdate(Event event) { }
			public void onComplete(Event event) { }
		};
		// an empty tar: its two end-of-archive blocks
		new ProgressInputStream(new ByteArrayInputStream(new byte[1024]), dir, listener, null).run();
		assertEquals(List.of("start", "stop"), heard);
	}
}
