package com.ixdaria.obc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedList;

/**
 * A record of a BlockFile (file header, tree node, value node, free block). It is stored in a
 * chain of blocks of 1 to 16 units; each block starts with a header of HEADER_SIZE bytes: type,
 * unit length, data length, offset of the next block of the chain (of the next free block for a
 * free block), chain start and chain end. Subclasses give their data through getSize()/write()
 * and read it in parse() (or getBodySize()/getBody()/parseBody()).
 */
abstract class Block
{
	public static final int HEADER_SIZE = 30;

	private final BlockFile blockFile;
	private long blockStart;
	private long nextOffset;
	private long chainStart;
	private long chainEnd;
	private int dataLength = -1;
	private byte unitLength = 0;
	private boolean removed = false;
	private boolean updated = false;
	private final LinkedList chainOffsets = new LinkedList();
	private final LinkedList chainUnitLengths = new LinkedList();
	private byte[] data = new byte[0];

	protected Block(BlockFile blockFile, long blockStart, long nextOffset, long chainStart, long chainEnd)
	{
		this.blockFile = blockFile;
		this.blockStart = blockStart;
		this.nextOffset = nextOffset;
		this.chainStart = chainStart;
		this.chainEnd = chainEnd;
	}

	public abstract byte getType();

	/** Size of the data: by default the body's. */
	public int getSize()
	{
		return getBodySize();
	}

	/** Writes the data into bytes from offset; returns the offset after it. */
	public int write(byte[] bytes, int offset, int bytesLen)
	{
		return getBody(bytes, offset, bytesLen);
	}

	/** Reads the data (getData()) back into the fields. */
	protected void parse()
	{
		parseBody();
	}

	public int getBodySize()
	{
		return 0;
	}

	public int getBody(byte[] buf, int pos, int remaining)
	{
		return pos;
	}

	protected void parseBody()
	{
	}

	public BlockFile getBlockFile()
	{
		return blockFile;
	}

	public byte[] getData()
	{
		return data;
	}

	protected byte[] readBytes()
	{
		return data;
	}

	public int getDataSize()
	{
		return getSize();
	}

	public void serialize(byte[] buf, int offset, int len)
	{
		write(buf, offset, len);
	}

	/**
	 * The units that the data takes, with a block header in each block of the chain: the blocks
	 * kept from the present chain come first, the rest are new blocks of up to 16 units.
	 */
	public WriteCursor getWriteCursor()
	{
		int unit = blockFile.getHeader().getBlockSize();
		int n = getDataSize();
		int existing = chainOffsets.size();
		int units = (int) ((n + HEADER_SIZE + unit - 1L) / unit);
		for (int i = 0; i < 3; i++)
		{
			long blocks = existing + (units + 15) / 16;
			units = (int) ((n + blocks * HEADER_SIZE + unit - 1L) / unit);
		}
		return new WriteCursor(units + 1, n);
	}

	/** Writes the block header of the current block of the chain. */
	public void writeHeader(DataOutput out)
	{
		try
		{
			out.writeByte(getType());
			out.writeByte(unitLength);
			out.writeInt(dataLength);
			out.writeLong(nextOffset);
			out.writeLong(chainStart);
			out.writeLong(chainEnd);
		}
		catch (IOException e)
		{
			throw new DbIoException("[Block.writeHeader] " + e.getMessage(), e);
		}
	}

	/** Reads the record at offset: the data of all blocks of its chain, then parse(). */
	public void load(BufferedRandomAccessFile file, long offset)
	{
		try
		{
			chainOffsets.clear();
			chainUnitLengths.clear();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			long pos = offset;
			boolean first = true;
			while (pos != -1L)
			{
				if (chainOffsets.size() > 1000000)
				{
					throw new DbFormatException("[Block.load] Chain at 0x" + Long.toHexString(offset) + " does not end");
				}
				file.seek(pos);
				byte type = file.readByte();
				byte units = file.readByte();
				int len = file.readInt();
				long next = file.readLong();
				long start = file.readLong();
				long end = file.readLong();
				// a length beyond the rest of the file (or a chain longer than the file) is not a block's
				if (len < 0 || len > file.length() - file.getFilePointer() || bos.size() + (long) len > file.length())
				{
					throw new DbFormatException("[Block.load] Invalid data length at 0x" + Long.toHexString(pos));
				}
				byte[] d = new byte[len];
				file.readFully(d);
				bos.write(d, 0, len);
				chainOffsets.add(Long.valueOf(pos));
				chainUnitLengths.add(Byte.valueOf(units));
				if (first)
				{
					first = false;
					blockStart = pos;
					nextOffset = next;
					chainStart = start;
					chainEnd = end;
					unitLength = units;
				}
				if (type == 0)
				{
					// a free block: its next offset links the free list, not a chain
					break;
				}
				pos = next;
			}
			data = bos.toByteArray();
			dataLength = data.length;
			parse();
		}
		catch (IOException e)
		{
			throw new DbIoException("[Block.load] " + e.getMessage(), e);
		}
	}

	/** Writes a 6-byte offset (-1 as all ones). */
	protected static void writeOffset(byte[] bytes, int offset, long value)
	{
		for (int i = 0; i < 6; i++)
		{
			bytes[offset + i] = (byte) (value >>> (8 * (5 - i)));
		}
	}

	protected static long readOffset(byte[] bytes, int offset)
	{
		long v = 0L;
		boolean allOnes = true;
		for (int i = 0; i < 6; i++)
		{
			v = (v << 8) | (bytes[offset + i] & 0xffL);
			allOnes &= bytes[offset + i] == (byte) 0xff;
		}
		return allOnes ? -1L : v;
	}

	public long getBlockStart()
	{
		return blockStart;
	}

	public void setBlockStart(long blockStart)
	{
		this.blockStart = blockStart;
	}

	public long getNextOffset()
	{
		return nextOffset;
	}

	public void setNextOffset(long nextOffset)
	{
		this.nextOffset = nextOffset;
	}

	public long getNextBlockOffset()
	{
		return nextOffset;
	}

	public long getFirstBlockOffset()
	{
		return chainStart;
	}

	public long getLastBlockOffset()
	{
		return chainEnd;
	}

	public void setChainStart(long chainStart)
	{
		this.chainStart = chainStart;
	}

	public void setChainEnd(long chainEnd)
	{
		this.chainEnd = chainEnd;
	}

	public void setDataLength(int dataLength)
	{
		this.dataLength = dataLength;
	}

	public void setUnitLength(byte unitLength)
	{
		this.unitLength = unitLength;
	}

	public LinkedList getChainOffsets()
	{
		return chainOffsets;
	}

	public LinkedList getChainUnitLengths()
	{
		return chainUnitLengths;
	}

	public boolean isRemoved()
	{
		return removed;
	}

	public void setRemoved(boolean removed)
	{
		this.removed = removed;
	}

	public boolean isUpdated()
	{
		return updated;
	}

	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}
}
