/*
 * A fixed-layout binary record of one restore drill result for a byte range: start and end
 * positions, a status, a reason and a checksum. read and write use the same order, 8 + 8 + 4 + 4 +
 * 8 = 32 bytes from the given offset, with the enums stored as ints. newInstance gives record
 * containers a blank entry to read into.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.adt.BinaryRecord;
import com.ixdaria.afc.bfs.restoreDrill.IRestoreDrillConstants;
import com.ixdaria.afc.util.ByteUtil;

import org.apache.commons.lang3.ArrayUtils;

public class RestoreDrillStatusEntry implements BinaryRecord, IRestoreDrillConstants
{
	private static boolean debug = false;

	private long startPos;

	private long endPos;

	private Status status;

	private StatusReason statusReason;

	private long checksum;

	public RestoreDrillStatusEntry()
	{
		// Blank entry, filled later by read: both positions -1, both enums UNKNOWN, checksum 0.
		this(-1, -1, Status.UNKNOWN, StatusReason.UNKNOWN, 0);
	}

	public RestoreDrillStatusEntry(long startPos, long endPos, Status status, StatusReason statusReason, long checksum)
	{
		this.startPos = startPos;
		this.endPos = endPos;
		this.status = status;
		this.statusReason = statusReason;
		this.checksum = checksum;
	}

	@Override
	public void read(byte[] bData, int dataStartPos)
	{
		startPos = ByteUtil.readLong(bData, dataStartPos);
		dataStartPos += 8;

		endPos = ByteUtil.readLong(bData, dataStartPos);
		dataStartPos += 8;

		// An int outside the values array yields UNKNOWN instead of an exception, because
		// ArrayUtils.get returns the default for an invalid index.
		status = ArrayUtils.get(STATUS_VALUES, ByteUtil.readInt(bData, dataStartPos), Status.UNKNOWN);
		dataStartPos += 4;

		statusReason = ArrayUtils.get(STATUS_REASON_VALUES, ByteUtil.readInt(bData, dataStartPos), StatusReason.UNKNOWN);
		dataStartPos += 4;

		// The checksum takes the last 8 bytes, at the start offset plus 24.
		checksum = ByteUtil.readLong(bData, dataStartPos);

		if (debug) System.out.println("lCrypto: " + startPos);
	}

	@Override
	public void write(byte[] bData, int dataStartPos)
	{
		long lShiftCrypto = startPos;
		if (debug) System.out.println("lShiftCrypto: " + lShiftCrypto);
		ByteUtil.writeLong(startPos, bData, dataStartPos);
		dataStartPos += 8;

		ByteUtil.writeLong(endPos, bData, dataStartPos);
		dataStartPos += 8;

		// Stores the ordinal, and read maps it back through STATUS_VALUES, so that array's order
		// must match these ordinals or stored statuses change meaning.
		ByteUtil.writeInt(status.ordinal(), bData, dataStartPos);
		dataStartPos += 4;

		// The same ordinal rule holds for the reason and STATUS_REASON_VALUES.
		ByteUtil.writeInt(statusReason.ordinal(), bData, dataStartPos);
		dataStartPos += 4;

		ByteUtil.writeLong(checksum, bData, dataStartPos);
	}

	@Override
	public int getFieldCount()
	{
		return 5;
	}

	public RestoreDrillStatusEntry create()
	{
		return new RestoreDrillStatusEntry();
	}

	@Override
	public BinaryRecord newInstance()
	{
		return create();
	}

	public long getStartPos()
	{
		return startPos;
	}

	public long getEndPos()
	{
		return endPos;
	}

	public Status getStatus()
	{
		return status;
	}

	public StatusReason getStatusReason()
	{
		return statusReason;
	}

	public long getChecksum()
	{
		return checksum;
	}
}
