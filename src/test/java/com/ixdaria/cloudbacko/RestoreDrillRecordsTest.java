/*
 * Checks RestoreDrillStatusEntry as a packed record in a RecordList. Entries keep insertion order
 * until sorted, and search uses the comparator it is given. The 32-byte form reads back a status
 * ordinal it does not know as UNKNOWN.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.adt.RecordList;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants.Status;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants.StatusReason;
import com.ixdaria.afc.util.ByteUtil;
import org.junit.jupiter.api.Test;

import java.util.Comparator;

import static org.junit.jupiter.api.Assertions.*;

public class RestoreDrillRecordsTest
{
	@Test
	void packedDrillRecordsKeepTheirLayoutOrderAndUnknownStatus()
	{
		RecordList<RestoreDrillStatusEntry> list = new RecordList<>(new RestoreDrillStatusEntry());
		// i runs from 40 down to 1, so the first entry covers 4000–4099. Even i gets SUCCESS and
		// odd i gets INVALID_DETECTED, and the checksum is i.
		for (int i = 40; i > 0; i--)
			list.add(new RestoreDrillStatusEntry(i * 100L, i * 100L + 99, i % 2 == 0 ? Status.SUCCESS : Status.INVALID_DETECTED, StatusReason.UNKNOWN, i));
		assertEquals(40, list.size());
		RestoreDrillStatusEntry first = (RestoreDrillStatusEntry) list.getRecord(0);
		assertEquals(4000, first.getStartPos());
		assertEquals(4099, first.getEndPos());
		assertEquals(Status.SUCCESS, first.getStatus());

		Comparator<RestoreDrillStatusEntry> byStart = Comparator.comparingLong(RestoreDrillStatusEntry::getStartPos);
		list.sort(byStart);
		assertEquals(100, ((RestoreDrillStatusEntry) list.getRecord(0)).getStartPos());
		// After sorting by start, start 1000 (i = 10) sits at index 9.
		assertEquals(9, list.search(new RestoreDrillStatusEntry(1000, 0, Status.UNKNOWN, StatusReason.UNKNOWN, 0), byStart));
		// No entry starts at 50, so search returns -1.
		assertEquals(-1, list.search(new RestoreDrillStatusEntry(50, 0, Status.UNKNOWN, StatusReason.UNKNOWN, 0), byStart));

		// the 32-byte layout: a status ordinal unknown to this version reads as UNKNOWN
		byte[] b = new byte[32];
		new RestoreDrillStatusEntry(1, 2, Status.INVALID_DETECTED, StatusReason.UNKNOWN, 7).write(b, 0);
		// The status ordinal is the int at byte 16 of the record.
		assertEquals(Status.INVALID_DETECTED.ordinal(), ByteUtil.readInt(b, 16));
		ByteUtil.writeInt(99, b, 16);
		RestoreDrillStatusEntry read = new RestoreDrillStatusEntry();
		read.read(b, 0);
		assertEquals(Status.UNKNOWN, read.getStatus());
		// The other fields still read correctly after the status is overwritten.
		assertEquals(7, read.getChecksum());
	}
}
