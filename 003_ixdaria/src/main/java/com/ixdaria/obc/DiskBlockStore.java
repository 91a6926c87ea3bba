package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The B+-tree of a BlockDB table, on the node and block I/O of a BlockFile.
 * A node holds its keys in order with a block offset each; in a leaf the offset is the key's
 * TreeValueNode and the right sibling is the next leaf; in an inner node the offset of key k is
 * the child with the keys below k (and from the key before it), and the right sibling is the
 * child with the keys from the last key on. A node that gets more than the header's node size of
 * keys is split in two and the first key of the right half goes up to the parent.
 * Of the BptreeStore controls, lock() commits, unlock() rolls back, setAutoCommit(false) closes
 * the file (BlockDB calls it last), flush() commits and closes, load()/clear() hold the file
 * steady for a copy, setRootOffset(time) keeps the table's lock file alive.
 */
public class DiskBlockStore implements BptreeStore
{
	static final boolean traceErrors = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.db.bdb.Bptree.trace"));
	static final boolean logTimings = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.db.bdb.Bptree.timings"));
	static final boolean logReturns = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.db.bdb.Bptree.returns"));

	final BlockFile blockFile;
	private boolean autoCommit;
	private boolean closed = false;

	/**
	 * Opens (or creates) the table file.
	 *
	 * @param storage      storage of the file, null for the local file system
	 * @param attribFlags  Windows file attributes of the file
	 * @param cacheBitSize bit size of the file buffer
	 * @param unitBitSize  bit size of a block unit
	 * @param nodeSize     most keys in a node
	 * @param keyCacheMultiplier   key nodes kept in memory, per node size
	 * @param valueCacheMultiplier value nodes kept in memory, per node size
	 */
	public DiskBlockStore(BackupFileLister storage, File file, String mode, int attribFlags, int cacheBitSize, byte unitBitSize, short nodeSize,
			Class keyClass, Class valueClass, int keyCacheMultiplier, int valueCacheMultiplier)
	{
		this(storage, file, mode, attribFlags, cacheBitSize, unitBitSize, nodeSize, keyClass, valueClass, false, keyCacheMultiplier,
				valueCacheMultiplier);
	}

	public DiskBlockStore(BackupFileLister storage, File file, String mode, int attribFlags, int cacheBitSize, byte unitBitSize, short nodeSize,
			Class keyClass, Class valueClass, boolean autoCommit, int keyCacheMultiplier, int valueCacheMultiplier)
	{
		this.blockFile = new BlockFile(storage, file, mode, attribFlags, cacheBitSize, unitBitSize, nodeSize, keyClass, valueClass, true,
				keyCacheMultiplier, valueCacheMultiplier);
		this.autoCommit = autoCommit;
	}

	private TreeKeyNode root()
	{
		return blockFile.getTreeKeyNode(blockFile.getHeader().getTreeRootOffset());
	}

	private int maxKeys()
	{
		return Math.max(2, blockFile.getHeader().getMaxKeys());
	}

	/**
	 * Goes down from start (the root when null) to the leaf where key belongs, pushing the nodes
	 * passed on path (the leaf too when pushLeaf). Returns the key's index in the leaf, or
	 * -(insertion point) - 1 when the leaf does not hold it.
	 */
	static int findKeyPosition(DiskBlockStore tree, KeyPath path, TreeKeyNode start, Key2 key, boolean pushLeaf)
	{
		TreeKeyNode node = start != null ? start : tree.root();
		BlockKeyMap probe = new BlockKeyMap(key, 0L);
		while (true)
		{
			BackupFileList keys = node.getKeys();
			int idx = keys.binarySearch(probe);
			if (node.isLeaf())
			{
				if (pushLeaf)
				{
					path.push(node);
				}
				return idx;
			}
			path.push(node);
			long child;
			if (idx < 0)
			{
				int ins = -idx - 1;
				child = ins == keys.size() ? node.getRightSibling() : ((TreeKeyMap) keys.get(ins)).getLeftRefBlockNo();
			}
			else
			{
				child = idx == keys.size() - 1 ? node.getRightSibling() : ((TreeKeyMap) keys.get(idx + 1)).getLeftRefBlockNo();
			}
			node = tree.blockFile.getTreeKeyNode(child);
		}
	}

	public Iterator rangeIterator(Key2 minKey, Key2 maxKey, boolean excludeSameMaxKey)
	{
		return new KeyRangeIterator(this, minKey, maxKey, excludeSameMaxKey);
	}

	TreeValueNode getValueNode(long offset, Key2 key)
	{
		return blockFile.getTreeValueNode(offset, key);
	}

	/** The value node of key; DbFormatException when the tree does not hold the key. */
	public TreeValueNode findLeaf(Key2 key)
	{
		KeyPath path = new ArrayKeyPath(200);
		int pos = findKeyPosition(this, path, null, key, true);
		if (pos < 0)
		{
			throw new DbFormatException("[DiskBlockStore.findLeaf] Key not found: " + key);
		}
		TreeKeyNode leaf = (TreeKeyNode) path.pop();
		return getValueNode(((TreeKeyMap) leaf.getKeys().get(pos)).getLeftRefBlockNo(), key);
	}

	public TreeValueNode readValue(long offset, Key2 key)
	{
		return getValueNode(offset, key);
	}

	/** Adds the row under key (a key held already gets the new row). The row gets its RowId. */
	public void insert(Key2 key, Row row)
	{
		KeyPath path = new ArrayKeyPath(200);
		int pos = findKeyPosition(this, path, null, key, true);
		TreeKeyNode leaf = (TreeKeyNode) path.pop();
		row.setKey(key);
		if (pos >= 0)
		{
			long offset = ((TreeKeyMap) leaf.getKeys().get(pos)).getLeftRefBlockNo();
			row.setRowID(new RowId(offset));
			writeValue(offset, key, row);
			commitIfAuto();
			return;
		}
		TreeValueNode tvn = new TreeValueNode(blockFile, -1L, -1L, key);
		tvn.setRow(row);
		blockFile.save(tvn);
		row.setRowID(new RowId(tvn.getBlockStart()));
		leaf.getKeys().add(new BlockKeyMap(key, tvn.getBlockStart()));
		blockFile.getHeader().incrementCount();
		if (leaf.getKeys().size() > maxKeys())
		{
			split(leaf, path);
		}
		else
		{
			blockFile.save(leaf);
		}
		blockFile.save(blockFile.getHeader());
		commitIfAuto();
	}

	private void writeValue(long offset, Key2 key, Row row)
	{
		TreeValueNode tvn = getValueNode(offset, key);
		tvn.setRow((Row) row.clone());
		blockFile.save(tvn);
	}

	/** Splits an overfull node; the parent is the deepest node left on path. */
	private void split(TreeKeyNode node, KeyPath path)
	{
		TreeKeyNode parent = (TreeKeyNode) path.pop();
		BackupFileList keys = node.getKeys();
		int mid = keys.size() / 2;
		TreeKeyNode right = new TreeKeyNode(blockFile, -1L, -1L, node.isLeaf(), -1L);
		Key2 separator;
		if (node.isLeaf())
		{
			for (int i = mid; i < keys.size(); i++)
			{
				right.getKeys().add(keys.get(i));
			}
			separator = ((TreeKeyMap) right.getKeys().first()).getKey();
			right.setRightSibling(node.getRightSibling());
		}
		else
		{
			BlockKeyMap middle = (BlockKeyMap) keys.get(mid);
			for (int i = mid + 1; i < keys.size(); i++)
			{
				right.getKeys().add(keys.get(i));
			}
			right.setRightSibling(node.getRightSibling());
			node.setRightSibling(middle.getOffset());
			separator = middle.getKey();
		}
		while (keys.size() > mid)
		{
			keys.remove(keys.size() - 1);
		}
		blockFile.save(right);
		if (node.isLeaf())
		{
			node.setRightSibling(right.getBlockStart());
		}
		blockFile.save(node);

		if (parent == null)
		{
			TreeKeyNode root = new TreeKeyNode(blockFile, -1L, -1L, false, right.getBlockStart());
			root.getKeys().add(new BlockKeyMap(separator, node.getBlockStart()));
			blockFile.save(root);
			blockFile.getHeader().setTreeRootOffset(root.getBlockStart());
			return;
		}
		BackupFileList parentKeys = parent.getKeys();
		boolean found = false;
		for (int i = 0; i < parentKeys.size(); i++)
		{
			BlockKeyMap m = (BlockKeyMap) parentKeys.get(i);
			if (m.getOffset() == node.getBlockStart())
			{
				m.setOffset(right.getBlockStart());
				found = true;
				break;
			}
		}
		if (!found)
		{
			parent.setRightSibling(right.getBlockStart());
		}
		parentKeys.add(new BlockKeyMap(separator, node.getBlockStart()));
		if (parentKeys.size() > maxKeys())
		{
			split(parent, path);
		}
		else
		{
			blockFile.save(parent);
		}
	}

	/** Removes the row's key and value; DbFormatException when the tree does not hold the key. */
	public void delete(Row row)
	{
		Key2 key = row.getKey();
		KeyPath path = new ArrayKeyPath(200);
		int pos = findKeyPosition(this, path, null, key, true);
		if (pos < 0)
		{
			throw new DbFormatException("[DiskBlockStore.delete] Key not found: " + key);
		}
		TreeKeyNode leaf = (TreeKeyNode) path.pop();
		long offset = ((TreeKeyMap) leaf.getKeys().get(pos)).getLeftRefBlockNo();
		TreeValueNode tvn = getValueNode(offset, key);
		leaf.getKeys().remove(pos);
		blockFile.save(leaf);
		blockFile.remove(tvn);
		blockFile.getHeader().decrementCount();
		blockFile.save(blockFile.getHeader());
		commitIfAuto();
	}

	/** Writes the row over the value it replaces (found by its RowId, else by its key). */
	public void update(Row row)
	{
		Key2 key = row.getKey();
		long offset;
		if (row.getRowID() != null && row.getRowID().getValue() >= 0)
		{
			offset = row.getRowID().getValue();
		}
		else
		{
			offset = findLeaf(key).getBlockStart();
			row.setRowID(new RowId(offset));
		}
		writeValue(offset, key, row);
		commitIfAuto();
	}

	private void commitIfAuto()
	{
		if (autoCommit)
		{
			blockFile.commit();
		}
	}

	public void lock() throws IOException
	{
		blockFile.commit();
	}

	public void unlock()
	{
		blockFile.rollback();
	}

	public void setAutoCommit(boolean autoCommit)
	{
		this.autoCommit = autoCommit;
		if (!autoCommit && !closed)
		{
			closed = true;
			blockFile.close(false);
		}
	}

	public void flush()
	{
		if (!closed)
		{
			blockFile.commit();
			closed = true;
			blockFile.close(true);
		}
	}

	public void load() throws IOException
	{
		blockFile.freeze();
	}

	public void clear()
	{
		blockFile.unfreeze();
	}

	public InputStream openInputStream(boolean readOnly)
	{
		return blockFile.getFileInputStream(readOnly);
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	public int size()
	{
		return blockFile.getHeader().getCount();
	}

	public void setRootOffset(long time)
	{
		blockFile.setLastModified(time);
	}
}
