package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.obc.BlockDB;
import com.ixdaria.obc.dS;
import lombok.SneakyThrows;

import java.io.File;
import java.util.Iterator;

/**
 * Persistent FIFO queue kept in a BlockDB. The row under "ROOT_KEY" is a sentinel: its nextKey
 * names the head and its prevKey the tail, and both are "ROOT_KEY" when the queue is empty. Until
 * open succeeds, rows go to the subclass through queueRow and commitQueue.
 */
public abstract class CDPFileList
{

	private static final boolean debug =
		"true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.file.cdp.CDPFileList.debug"));

	private BlockDB store;
	private boolean opened = false;
	private int opCount = 0;

	/**
	 * This method opens the file containing the queue.
	 * @param dir the directory where the queue file is.
	 * @param file the name of the queue file.
	 */
	public synchronized void open(File dir, String file)
	{
		// The key and row classes are loaded by name once and cached in the static fields.
		store = new BlockDB(null, dir, file,
							keyClass == null ? (keyClass = classForName("com.ixdaria.obc.dS")) : keyClass,
							rowClass == null
								? (rowClass = classForName("com.ixdaria.obc.core.bset.file.cdp.a")) : rowClass,
							false,
							true,
							"rw",
							128, 128, (short) 64, 18,
							(byte) 7, 8, 2,
							5000, 500);

		// root Row
		dS ROOT_KEY = new dS("ROOT_KEY");
		// The sentinel is created only on the first open, so a reopened store keeps its existing
		// chain.
		if (!store.containsKey(ROOT_KEY))
		{
			store.putRow(new dS("ROOT_KEY"), new a());
		}
		opened = true;
	}

	/**
	 * This method adds the given row to the queue.
	 */
	public synchronized void addRow(a rowObj)
	{
		if (opened)
		{
			opCount += 1;
			// begin() runs once every 4096 operations, when the low 12 bits are zero (counts 4096,
			// 8192, ...). dequeue shares this counter through nextOpCount.
			if ((opCount & 0x00000FFF) == 0)
			{
				store.begin();
			}

			String key = rowObj.getKey2();
			dS sKey = new dS(key);

			if (debug)
			{
				System.out.println("Add Key " + key);
			}

			// An existing key is updated in place. The row takes its links from the stored row, so
			// its queue position does not change.
			if (store.containsKey(sKey))
			{
				// The keys may be containing different path, we must add them to the list.
				Iterator iter = store.iteratorForKey(sKey);
				while (iter.hasNext())
				{
					a storedRow = (a) iter.next();

					rowObj.setPrevKey(storedRow.getPrevKey());
					rowObj.setNextKey(storedRow.getNextKey());

					storedRow.copyFrom(rowObj);
					store.replaceRow(storedRow, storedRow);
				}
			}
			else
			{
				// A new key is appended at the tail: the old tail's nextKey and the sentinel's
				// prevKey both point to it.
				a rootNode = (a) (store.iteratorForKey(new dS("ROOT_KEY")).next());
				String theLast = rootNode.getPrevKey();

				if (debug)
				{
					System.out.println("The last Key: " + theLast);
				}

				if ("ROOT_KEY".equals(theLast))
				{
					if (debug)
					{
						System.out.println("queue is empty just add to root");
					}
					// In an empty queue the new row is also the head.
					rootNode.setNextKey(key);
				}
				else
				{
					if (debug)
					{
						System.out.println("get the last key valus");
					}
					a value1 = (a)
														 (store.iteratorForKey(new dS(theLast)).next());
					if (debug)
					{
						System.out.println("the last key value is :" + value1.getKey2());
					}

					rowObj.setPrevKey(theLast);
					value1.setNextKey(key);
					store.replaceRow(value1, value1);
				}
				if (debug)
				{
					System.out.println("set to root as the last key");
				}
				rootNode.setPrevKey(key);

				store.replaceRow(rootNode, rootNode);
				store.putRow(sKey, rowObj);
			}

		}
		else
		{
			queueRow(rowObj);
		}
	}

	/**
	 * This method compacts the queue file in the disk.
	 */
	public synchronized void close()
	{
		if (opened && store != null)
		{
			store.begin();
			store.compact();
		}
	}

	/**
	 * Closes the queue file after an error; until it is opened again, rows go to the memory
	 * queue.
	 */
	public synchronized void reset()
	{
		BlockDB old = store;
		opened = false;
		store = null;
		if (old != null)
		{
			try
			{
				old.close();
			}
			catch (RuntimeException e)
			{
				// the file is reopened (or recreated) by the caller
			}
		}
	}

	/**
	 * This method commits the queue to disk.
	 */
	public synchronized void commit()
	{
		if (opened)
		{
			if (store != null)
			{
				store.commit();
			}
		}
		else
		{
			commitQueue();
		}
	}

	abstract protected void queueRow(a rowObj);

	abstract protected void commitQueue();

	static boolean isOpen(CDPFileList list)
	{
		return list.opened;
	}

	static boolean isDebug()
	{
		return debug;
	}

	static int nextOpCount(CDPFileList list)
	{
		return ++list.opCount;
	}

	static BlockDB getStore(CDPFileList list)
	{
		return list.store;
	}

	// ******************** Reflection Methods ********************
	static Class keyClass;

	static Class rowClass;

	@SneakyThrows
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError().initCause(e);
		}
	}
}
