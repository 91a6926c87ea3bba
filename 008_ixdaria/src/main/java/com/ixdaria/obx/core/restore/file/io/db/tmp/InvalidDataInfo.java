/*
 * Rows hold a chunk id and an optional cause. The one-argument constructor leaves the cause null,
 * and the empty one leaves both fields null.
 */
package com.ixdaria.obx.core.restore.file.io.db.tmp;

import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.cloudbacko.TableColumn;

/**
 * A chunk that can no longer be read from the restore cache, with the reason.
 */
@SortKey(columns = "chunkId", orders = SortOrder.ASCEND)
public class InvalidDataInfo implements TableRow
{
	@TableColumn private String chunkId;
	@TableColumn private Throwable cause;

	public InvalidDataInfo()
	{
	}

	public InvalidDataInfo(String chunkId)
	{
		this(chunkId, null);
	}

	public InvalidDataInfo(String chunkId, Throwable cause)
	{
		this.chunkId = chunkId;
		this.cause = cause;
	}

	public String getChunkId()
	{
		return chunkId;
	}

	public Throwable getCause()
	{
		return cause;
	}

	@Override
	public int compareTo(Object o)
	{
		// Orders and matches rows by chunk id alone, so two rows for one chunk with different
		// causes compare as equal.
		return chunkId.compareTo(((InvalidDataInfo) o).chunkId);
	}
}
