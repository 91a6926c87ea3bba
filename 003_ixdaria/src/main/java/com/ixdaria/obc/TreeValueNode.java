package com.ixdaria.obc;

/**
 * The value of a key in a BlockFile: a row, stored as the row's bytes. The offset of the node is
 * the row's RowId.
 */
class TreeValueNode extends Block
{
	private Key2 key;
	private Row row;

	public TreeValueNode(BlockFile blockFile, long blockStart, long nextOffset, Key2 key)
	{
		super(blockFile, blockStart, nextOffset, blockStart, blockStart);
		this.key = key;
	}

	public byte getType()
	{
		return 3;
	}

	public Key2 getKey()
	{
		return key;
	}

	public void setKey(Key2 key)
	{
		this.key = key;
	}

	/** A copy of the row, with its key and its RowId (the node's offset). */
	public Row getRow()
	{
		if (row == null)
		{
			return null;
		}
		Row r = (Row) row.clone();
		r.setKey(key);
		r.setRowID(new RowId(getBlockStart()));
		return r;
	}

	public void setRow(Row row)
	{
		this.row = row;
	}

	public int getSize()
	{
		return row == null ? 0 : row.getBytesSize();
	}

	public int write(byte[] bytes, int offset, int bytesLen)
	{
		return row == null ? offset : row.write(bytes, offset, bytesLen);
	}

	protected void parse()
	{
		byte[] d = getData();
		row = (Row) getBlockFile().getValueInstance().clone();
		row.parseBytes(d, 0, d.length);
	}

	public String toString()
	{
		return "[TreeValueNode] lBlockStart=0x" + Long.toHexString(getBlockStart()) + " key=" + key + " row=" + row;
	}
}
