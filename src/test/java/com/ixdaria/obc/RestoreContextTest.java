/*
 * Checks how RestoreContext turns each kind of report into listener callbacks, through a Recorder
 * that writes every call down as a string, and checks that RestoreSet takes the set id and the job
 * name from different fields of a BackupSetEntry.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixdaria.afc.event.ObjectEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RestoreContextTest
{
	/**
	 * Each callback records kind:detail, casting the payload to the event type that callback
	 * receives, so the expected list checks both the order and the content of the calls.
	 */
	static class Recorder extends EventListener2
	{
		final List<String> calls = new ArrayList<>();

		public void onLog(ObjectEvent e) { calls.add("log:" + ((LogEvent) e.getPayload()).getType() + ":" + e); }
		public void onWarning(ObjectEvent e) { calls.add("warning:" + e); }
		public void onError(ObjectEvent e) { calls.add("error:" + e); }
		public void onItemInfo(ObjectEvent e) { calls.add("item:" + ((ItemInfoEvent) e.getPayload()).getPath()); }
		public void onCount(ObjectEvent e) { calls.add("count:" + ((CountEvent) e.getPayload()).getCount() + "/" + ((CountEvent) e.getPayload()).getTotal()); }
		public void onBytes(ObjectEvent e) { calls.add("bytes:" + e); }
		public void onPercent(ObjectEvent e) { calls.add("percent:" + e); }
		public void onSendError(ObjectEvent e) { calls.add("sendError:" + e); }
	}

	/** Each report reaches a listener under the callbacks of its kind, with its payload. */
	@Test
	void dispatchesEachKindToItsCallbacks()
	{
		RestoreContext ctx = new RestoreContext();
		Recorder r = new Recorder();
		ctx.addListener(r);
		ctx.logWarn("disk almost full");
		ctx.error("cannot write");
		ctx.progress("Restoring", "/a/b", 50);
		ctx.setTotalSize(Long.valueOf(1000));
		ctx.updateProgress(Long.valueOf(2), Long.valueOf(5), Long.valueOf(250));
		// A log event with an empty second argument and -1 comes out as an error log, an error and
		// also a send error.
		ctx.fireLogEvent("connection reset", "", -1);
		// After removal the listener hears nothing, so the info line must not appear in the list.
		ctx.removeListener(r);
		ctx.logInfo("not heard");
		// One call can fan out: a warning gives a log and a warning, updateProgress gives count
		// 2/5, bytes 250 and, against the total of 1000, percent 25.
		assertEquals(List.of("log:warn:disk almost full", "warning:disk almost full",
			"log:erro:cannot write", "error:cannot write",
			"item:/a/b",
			"count:2/5", "bytes:250", "percent:25",
			"log:erro:connection reset", "error:connection reset", "sendError:connection reset"), r.calls);
	}

	/** A restore set sends the set id, which a set entry keeps apart from the set name. */
	@Test
	void restoreSetSendsTheSetId()
	{
		// The entry's first argument is the name and the second the id; getBackupSetId must return
		// the id, not the name.
		RestoreSet set = new RestoreSet(null, new BackupSetEntry("Docs", "1001", "FILE", "", null));
		assertEquals(List.of("1001", "Docs"), List.of(set.getBackupSetId(), set.getJobName()));
	}
}
