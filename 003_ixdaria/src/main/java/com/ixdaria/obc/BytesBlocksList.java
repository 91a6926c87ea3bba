/*
 * Stores fixed-size records back to back in large byte arrays instead of as separate objects, and
 * sorts them in place. Each record is 1 << itemBits bytes, where itemBits comes from the sample
 * item's available() at construction. Each block holds 1 << blockBits records, so an index maps to
 * a block and a byte offset with one shift and one mask. Records are copied in and out through
 * ByteChunkStream instances that are created from itemClass by reflection. Three preallocated
 * scratch instances let the heap sort compare and move records without allocating, and
 * binarySearch requires a prior sortItems.
 */
package com.ixdaria.obc;

/**
 * List that stores fixed-size items packed into byte blocks and supports an in-place heap sort.
 */
public class BytesBlocksList extends java.util.AbstractList implements java.util.RandomAccess
{
	/**
	 * Each element is one byte[] block, and blocks are only appended; block n holds indexes n <<
	 * blockBits up to ((n + 1) << blockBits) - 1.
	 */
	private java.util.ArrayList blocks = new java.util.ArrayList(1024);
	
	private int totalItems = 0;
	/**
	 * blockMask is (1 << blockBits) - 1, and itemBits is the base-2 logarithm of the record size
	 * in bytes.
	 */
	private int blockBits, blockMask, itemBits;
	/**
	 * Holds one record while heapSort swaps the heap root with the last unsorted slot.
	 */
	private byte[] swapBuffer;

	private Class itemClass;
	
	/**
	 * Reused by siftDown: scratch1 holds the record being sifted, and scratch2 and scratch3 hold
	 * the children being compared.
	 */
	private ByteChunkStream scratch1, scratch2, scratch3;
	
	/**
	 * Set only at the end of sortItems and cleared by every add or replacement; binarySearch
	 * refuses to run while it is false.
	 */
	private boolean sorted = false;
	
	public BytesBlocksList(ByteChunkStream item)
	{
		// The default shift of 10 gives 1024 records per block.
		this(item, 10);
	}

	public BytesBlocksList(ByteChunkStream item, int blockShift)
	{
		this.blockBits = blockShift;		
		this.blockMask = (1 << blockShift) - 1;
		// available() is used as a bit count, not a byte count. For example, 4 means 16-byte
		// records, and with blockShift 10 each block is 1 << 14 = 16384 bytes.
		this.itemBits = item.available();
		this.swapBuffer = new byte[1 << itemBits];

		itemClass = item.getClass();
		try
        {
    		// The item class needs an accessible no-argument constructor; a failure here is
    		// rethrown as a RuntimeException.
    		scratch1 = (ByteChunkStream) itemClass.newInstance();
    		scratch2 = (ByteChunkStream) itemClass.newInstance();
    		scratch3 = (ByteChunkStream) itemClass.newInstance();
        }
        catch (InstantiationException e)
        {
            String msg = "[BytesBlocksList.init][InstantiationException] Unable to instantiate " + itemClass.getName() + "."
                    + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
        catch (IllegalAccessException e)
        {
            String msg = "[BytesBlocksList.init][IllegalAccessException] Unable to instantiate " + itemClass.getName() + "."
                    + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
    }

	/**
	 * Changes only the class used for new instances and scratch items, while the record size fixed
	 * at construction stays. The new class therefore has to use the same record size.
	 */
	public void setItemClass(Class itemClass)
	{
		this.itemClass = itemClass;
        try
        {
            scratch1 = (ByteChunkStream) this.itemClass.newInstance();
            scratch2 = (ByteChunkStream) this.itemClass.newInstance();
            scratch3 = (ByteChunkStream) this.itemClass.newInstance();
        }
        catch (InstantiationException e)
        {
            String msg = "[BytesBlocksList.setItemClass][InstantiationException] Unable to instantiate "
                    + this.itemClass.getName() + "." + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
        catch (IllegalAccessException e)
        {
            String msg = "[BytesBlocksList.setItemClass][IllegalAccessException] Unable to instantiate "
                    + this.itemClass.getName() + "." + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
	}

	public Class getItemClass()
	{
		return itemClass;
	}

	public boolean addItem(ByteChunkStream item)
	{
		// Appends at slot totalItems. For example, with blockBits 10 and itemBits 4, totalItems
		// 1500 gives block 1 and byte offset (1500 & 1023) << 4 = 7616.
		int blockNo = blockIndex(totalItems), idx = blockOffset(totalItems);
		
		byte[] block;
		// Offset 0 means no block exists yet for this slot, so a new block is allocated. Because
		// records are only appended, the new block lands at position blockNo in blocks.
		if (idx == 0)
		{
			block = new byte[1 << (blockBits + itemBits)];
			blocks.add(block);
		}
		else
			block = (byte[]) blocks.get(blockNo);

		// Passes the block and byte offset to item.read to store the record; the list keeps no
		// reference to item itself.
		item.read(block, idx);
		sorted = false;
		totalItems++;
		return true;
	}

	public ByteChunkStream get(int idx)
	{
	    try
	    {
	        // Allocates a new item on every call; getInto with a reused instance avoids that
	        // allocation in loops.
	        return getInto(idx, (ByteChunkStream) itemClass.newInstance());
	    }
	    catch (InstantiationException e)
	    {
	        String msg = "[BytesBlocksList.get][InstantiationException] Unable to instantiate " + itemClass.getName() + "."
	                + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
	    }
        catch (IllegalAccessException e)
        {
            String msg = "[BytesBlocksList.get][IllegalAccessException] Unable to instantiate " + itemClass.getName() + "."
                    + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
  }

	public ByteChunkStream getInto(int idx, ByteChunkStream item)
	{
		if (idx >= totalItems)
			throw new IndexOutOfBoundsException("[BytesBlocksList.get] idx(" + idx + ") >= iTotalItems(" + totalItems + ")");

		int blockNo = blockIndex(idx), i = blockOffset(idx);
			
		byte[] block = (byte[]) blocks.get(blockNo);
		// Fills the caller's item from the record's bytes and returns that same object, so
		// repeated calls overwrite it.
		item.write(block, i);
		return item;
	}

	public ByteChunkStream setItem(int idx, ByteChunkStream item)
	{
		return replaceItem(idx, item, false);
	}

	/**
	 * With ignoreOld true, the previous record is overwritten without being copied out, and null
	 * is returned; siftDown uses this to move records without allocating. setItem passes false and
	 * gets the old record back as a new instance.
	 */
	private ByteChunkStream replaceItem(int idx, ByteChunkStream item, boolean ignoreOld)
	{
		if (idx >= totalItems)
			throw new IndexOutOfBoundsException("[BytesBlocksList.set] idx(" + idx + ") >= iTotalItems(" + totalItems + ")");

		int blockNo = blockIndex(idx), i = blockOffset(idx);
			
		byte[] block = (byte[]) blocks.get(blockNo);
        try
        {
            ByteChunkStream old = (ignoreOld ? null : (ByteChunkStream) itemClass.newInstance());
            if (!ignoreOld)
                old.write(block, i);

            item.read(block, i);
            sorted = false;
            return old;
        }
        catch (InstantiationException e)
        {
            String msg = "[BytesBlocksList.set][InstantiationException] Unable to instantiate " + itemClass.getName() + "."
                    + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
        catch (IllegalAccessException e)
        {
            String msg = "[BytesBlocksList.set][IllegalAccessException] Unable to instantiate " + itemClass.getName() + "."
                    + " Default constructor is probably missing.";
            throw new RuntimeException(msg, e);
        }
	}
	
	public void clear()
	{
		blocks.clear();
		totalItems = 0;
	}

	public int size()
	{
		return totalItems;
	}
	
	/**
	 * Sorts in ascending comparator order. sorted must be set after heapSort returns, because
	 * every move in siftDown goes through replaceItem, which clears the flag.
	 */
	public void sortItems(java.util.Comparator comparator)
	{
		heapSort(comparator);
		sorted = true;
	}
	
	// unsupported operations - they should not be used
	
	public void insertItem(int index, ByteChunkStream item)
	{
        throw new java.lang.UnsupportedOperationException("[BytesBlocksList.retainAll] add(int index, IBytesBlocksItem element) is not supported by BytesBlocksList. Please use other java.util.List instead");
	}

	public ByteChunkStream remove(int index)
    {
        throw new java.lang.UnsupportedOperationException("[BytesBlocksList.retainAll] remove(int index) is not supported by BytesBlocksList. Please use other java.util.List instead");
    }

    public boolean remove(Object o)
    {
        throw new java.lang.UnsupportedOperationException("[BytesBlocksList.remove] remove() is not supported by BytesBlocksList. Please use other java.util.List instead");
    }

    public boolean addAll(int index, java.util.Collection c)
    {
        throw new java.lang.UnsupportedOperationException("[BytesBlocksList.addAll] addAll(int index, Collection<? extends IBytesBlocksItem> c) is not supported by BytesBlocksList. Please use other java.util.List instead");
    }

    public boolean removeAll(java.util.Collection c)
    {
        throw new java.lang.UnsupportedOperationException("[BytesBlocksList.removeAll] removeAll(Collection<?> c) is not supported by BytesBlocksList. Please use other java.util.List instead");
    }

    public boolean retainAll(java.util.Collection c)
    {
        throw new java.lang.UnsupportedOperationException("[BytesBlocksList.retainAll] retainAll(Collection<?> c) is not supported by BytesBlocksList. Please use other java.util.List instead");
    }

    /**
     * Refuses to run unless the list is currently sorted; otherwise from, to and the comparator
     * are passed unchanged to BackupFileList.binarySearch together with this list.
     */
    public int binarySearch(ByteChunkStream item, int from, int to, java.util.Comparator c)
	{
		if (!sorted)
			throw new java.lang.UnsupportedOperationException("[BytesBlocksList.binarySearch] This is not sorted. binarySearch should not be called.");

		return BackupFileList.binarySearch(item, this, from, to, c);
	}
	
	// private functions
	
	private int blockIndex(int idx)
	{
		// The upper bits of the index select the block.
		return idx >> blockBits;
	}

	private int blockOffset(int idx)
	{
		// The lower blockBits bits select the slot, and shifting them by itemBits turns the slot
		// into a byte offset.
		return (idx & blockMask) << itemBits;
	}

	/**
	 * Builds a max-heap, then repeatedly moves the root to the end, which leaves the records in
	 * ascending order. Beyond swapBuffer and the scratch items it needs no extra memory.
	 */
	private synchronized void heapSort(java.util.Comparator comparator)
	{
		// Sifts from totalItems / 2 down to 0; with 7 records the starts are 3, 2, 1 and 0. The
		// totalItems > 0 guard keeps siftDown from reading index 0 of an empty list.
		for (int start = totalItems / 2; totalItems > 0 && start >= 0; start--)
			siftDown(start, totalItems, comparator);

		for (int end = totalItems - 1; end > 0; end--)
		{
			// Swaps record 0 with record end as raw bytes through swapBuffer, with no item
			// instances involved; the heap then shrinks to [0, end).
			int bi0 = blockIndex(0),    i0 = blockOffset(0), 
			    bi = blockIndex(end),   i  = blockOffset(end);
			
			byte[] bf0 = (byte[]) blocks.get(bi0),    bf = (byte[]) blocks.get(bi);
			
			System.arraycopy(bf0, i0, swapBuffer, 0, swapBuffer.length);
			System.arraycopy(bf,  i,  bf0,        i0,              swapBuffer.length);
			System.arraycopy(swapBuffer, 0,             bf,  i, swapBuffer.length);
			
			siftDown(0, end, comparator);
		}
	}
	
	private void siftDown(int start, int end, java.util.Comparator comparator)
	{
		// Uses a hole-based sift. The starting record is held in scratch1 while larger children
		// move up one level, and it is written once into the final hole.
		int child, root = start;
		getInto(root, scratch1);
		while (2 * root + 1 < end)
		{
			child = 2 * root + 1;
			// Picks the larger child; the end - 1 check skips the right child when it lies outside
			// the heap.
			if ((child != end - 1) && (comparator.compare(getInto(child, scratch2), getInto(child + 1, scratch3)) < 0))
				child = child + 1;

			// Reloads the chosen child into scratch2, because when the right child won, scratch2
			// still holds the left child.
			if (comparator.compare(scratch1, getInto(child, scratch2)) >= 0)
				break;

			replaceItem(root, scratch2, true);
			root = child;
		}
		
		replaceItem(root, scratch1, true);
	}

	/**
	 * Positional insertion goes to insertItem, which always throws UnsupportedOperationException.
	 */
	public void add(int index, Object element)
    {
		insertItem(index, (ByteChunkStream) element);
	}

	public Object set(int index, Object element)
    {
		return setItem(index, (ByteChunkStream) element);
	}

	/**
	 * The cast means an element that is not a ByteChunkStream fails with ClassCastException before
	 * anything is stored.
	 */
	public boolean add(Object element)
    {
		return addItem((ByteChunkStream) element);
	}	

}
