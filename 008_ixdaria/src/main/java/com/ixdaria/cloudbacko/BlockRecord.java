package com.ixdaria.cloudbacko;

import com.ixdaria.afc.adt.BinaryRecord;
import com.ixdaria.afc.util.ByteUtil;

import java.util.Comparator;

/**
 * A chunk's place in the backed-up blocks, packed in 25 bytes: block sequence (8), chunk number
 * (4), offset in the block (4), encryption method (1) and backup job (8).
 */
public class BlockRecord implements BinaryRecord
{
	/**
	 * Orders by block sequence, chunk number, offset, encryption method and job, in that order.
	 */
	public static final Comparator<BlockRecord> COMPARATOR = Comparator.comparingLong((BlockRecord r) -> r.blockSeq)
			.thenComparingInt(r -> r.chunkNo).thenComparingInt(r -> r.blockOffset).thenComparingInt(r -> r.encryptMethod).thenComparingLong(r -> r.jobId);

	private long blockSeq;
	private int chunkNo;
	private int blockOffset;
	private byte encryptMethod;
	private long jobId;

	public BlockRecord()
	{
		this(-1, -1, -1, (byte) 0, -1);
	}

	public BlockRecord(long blockSeq, int chunkNo, int blockOffset, byte encryptMethod, long jobId)
	{
		this.blockSeq = blockSeq;
		this.chunkNo = chunkNo;
		this.blockOffset = blockOffset;
		this.encryptMethod = encryptMethod;
		this.jobId = jobId;
	}

	@Override
	public void read(byte[] bData, int pos)
	{
		blockSeq = ByteUtil.readLong(bData, pos);
		chunkNo = ByteUtil.readInt(bData, pos + 8);
		blockOffset = ByteUtil.readInt(bData, pos + 12);
		encryptMethod = bData[pos + 16];
		jobId = ByteUtil.readLong(bData, pos + 17);
	}

	@Override
	public void write(byte[] bData, int pos)
	{
		ByteUtil.writeLong(blockSeq, bData, pos);
		ByteUtil.writeInt(chunkNo, bData, pos + 8);
		ByteUtil.writeInt(blockOffset, bData, pos + 12);
		bData[pos + 16] = encryptMethod;
		ByteUtil.writeLong(jobId, bData, pos + 17);
	}

	@Override
	public int getFieldCount()
	{
		return 5;
	}

	@Override
	public BinaryRecord newInstance()
	{
		return new BlockRecord();
	}
}
