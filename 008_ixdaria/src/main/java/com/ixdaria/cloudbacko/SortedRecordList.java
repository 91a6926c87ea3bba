/*
 * A list of BlockRecords that can be sorted and then searched with the same comparator.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.adt.RecordList;

public class SortedRecordList extends RecordList<BlockRecord>
{
	public SortedRecordList(BlockRecord obj)
	{
		super(obj);
	}


	public void sortRecords()
	{
		sort(BlockRecord.COMPARATOR);
	}

	public BlockRecord findRecord(long blockSeq, int chunkNo, int blockOffset, byte encryptMethod, long jobId)
	{
		BlockRecord x = new BlockRecord(blockSeq, chunkNo, blockOffset, encryptMethod, jobId);

		// The search relies on sortRecords having run first. A negative index means no match, and
		// the method returns null.
		int i = search(x, BlockRecord.COMPARATOR);
		if (i < 0)
		{
			return null;
		}

		return (BlockRecord)loadRecord(i, x);
	}
}
