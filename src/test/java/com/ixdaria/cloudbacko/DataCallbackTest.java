/*
 * Checks the chunk queue between download and restore. A reusable buffer chunk and an error chunk
 * each pass through offer and then poll. Once the session reports it is no longer running, poll
 * throws InterruptedException instead of waiting.
 */
package com.ixdaria.cloudbacko;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.*;

public class DataCallbackTest
{
	@Test
	void downloadedChunksAreHandedOverOneAtATimeUntilTheSessionStops() throws Exception
	{
		AtomicBoolean running = new AtomicBoolean(true);
		RestoreLogger session = new RestoreLogger()
		{
			public void logDebug(String message) {}
			public void logInfo(String message, String feature) {}
			public void logMessage(String message, Object prefix) {}
			public void logError(String message, Throwable error, Object prefix) {}
			public long logElapsed(String message, long start, Object prefix) { return -1; }
			public boolean isRunning() { return running.get(); }
		};
		DataCallback queue = new DataCallback(session);

		BufferChunk buffer = queue.getBuffer();
		buffer.reset("idx:1", 1000, 600);
		// The capacity is 65536 though the chunk uses only 1000 bytes; index 999 is its last byte.
		assertEquals(65536, buffer.getCapacity());
		buffer.getBuffer()[999] = 7;
		// offer with only a label queues the queue's own buffer, and poll hands back that same
		// object.
		assertTrue(queue.offer("download"));
		AbstractChunk got = queue.poll();
		assertSame(buffer, got);
		assertEquals("idx:1", got.getChunkId());
		assertEquals(1000, got.getSize());

		assertTrue(queue.offer(new ErrorChunk("idx:2", 10, new DataUnavailableException("Cached data is removed")), "cache"));
		assertTrue(queue.poll() instanceof ErrorChunk);

		running.set(false);
		// With the queue empty and the session stopped, poll gives up with InterruptedException.
		assertThrows(InterruptedException.class, queue::poll);
		queue.clearBuffer();
	}
}
