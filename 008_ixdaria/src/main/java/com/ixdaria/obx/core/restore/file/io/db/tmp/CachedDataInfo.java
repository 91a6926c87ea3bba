package com.ixdaria.obx.core.restore.file.io.db.tmp;

import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.cloudbacko.TableColumn;

/**
 * A slot of the restore cache: the chunk it holds, its cache group and offset in the group, and
 * how many more reads the chunk is kept for (-1: always; 0: the slot is free). A slot is its
 * group and offset.
 */
@SortKey(columns = {"cacheGroup", "offset"}, orders = {SortOrder.ASCEND, SortOrder.ASCEND})
public class CachedDataInfo implements TableRow
{
	@TableColumn private String chunkId;
	@TableColumn private int cacheGroup;
	@TableColumn private long offset;
	@TableColumn private int refCount;

	public CachedDataInfo()
	{
	}

	public CachedDataInfo(String chunkId, int cacheGroup, long offset, int refCount)
	{
		this.chunkId = chunkId;
		this.cacheGroup = cacheGroup;
		this.offset = offset;
		this.refCount = refCount;
	}

	/**
	 * The same slot and chunk with another reference count.
	 */
	public CachedDataInfo(CachedDataInfo info, int refCount)
	{
		this(info.chunkId, info.cacheGroup, info.offset, refCount);
	}

	public String getChunkId()
	{
		return chunkId;
	}

	public int getCacheGroup()
	{
		return cacheGroup;
	}

	public long getOffset()
	{
		return offset;
	}

	public int getRefCount()
	{
		return refCount;
	}

	@Override
	public int compareTo(Object o)
	{
		CachedDataInfo other = (CachedDataInfo) o;
		return cacheGroup != other.cacheGroup ? Integer.compare(cacheGroup, other.cacheGroup) : Long.compare(offset, other.offset);
	}
}
