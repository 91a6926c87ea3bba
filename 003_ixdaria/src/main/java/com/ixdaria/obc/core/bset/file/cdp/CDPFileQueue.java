package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.obc.BackupOptions;
import com.ixdaria.obc.SemaphoreLimiter;
import com.ixdaria.obc.dS;

import java.util.Iterator;

/**
 * While the list is not opened, the static BackupOptions queue holds the rows instead of the
 * store.
 */
public class CDPFileQueue extends CDPFileList
{
	private static BackupOptions queue = new SemaphoreLimiter(0);

	/**
	 * This method adds the pass-in node to the end of the queue.
	 */
	public synchronized void enqueue(a node)
	{
		addRow(node);
	}

	/**
	 * The method remove the head node of the linked list
	 * and return it.
	 */
	public synchronized a dequeue()
	{
		if (isOpen(this))
		{
			a headNode = null;
			if (isDebug())
			{
				System.out.println("dequeue");
			}

			// Follows the same 4096-operation begin() cadence as addRow.
			if ((nextOpCount(this) & 0x00000FFF) == 0)
			{
				getStore(this).begin();
			}

			if (isDebug())
			{
				System.out.println("dequeue get Root key");
			}
			// obtain the first node, skip the root key
			Iterator headIterator = getStore(this).iteratorForKey(new dS("ROOT_KEY"));
			if (headIterator.hasNext())
			{
				a rootNode = (a) headIterator.next();
				String headKey = rootNode.getNextKey();
				// A sentinel that points to itself means the queue is empty.
				if ("ROOT_KEY".equals(headKey))
				{
					return null;
				}

				if (isDebug())
				{
					System.out.println("dequeue get Next key: " + headKey);
				}

				headIterator = getStore(this).iteratorForKey(new dS(headKey));
				if (headIterator.hasNext())
				{
					headNode = (a) headIterator.next();
					if (isDebug())
					{
						System.out.println("This Key: " + headNode.getKey2());
						System.out.println("Root SetNextKey: " + headNode.getKey2());
					}

					// Unlinks the head, so the sentinel now points to the head's successor.
					rootNode.setNextKey(headNode.getNextKey());

					// If the head was also the tail, the queue becomes empty and both sentinel
					// links point back to it.
					if (rootNode.getPrevKey().equals(headKey))
					{
						if (isDebug())
						{
							System.out.println("This is the last Key");
						}
						rootNode.setPrevKey("ROOT_KEY");
					}
					getStore(this).replaceRow(rootNode, rootNode);
					getStore(this).removeRow(headNode);
					return headNode;
				}
			}
		}
		else
		{
			return (a) queue.dequeue();
		}
		return null;

	}

	/**
	 * This method checks if the queue contains the given row object.
	 * @param rowObj the row object to be checked.
	 * @return true if the queue contains this object, false if otherwise.
	 */
	public synchronized boolean containsRow(a rowObj)
	{
		// Membership is by getKey2, so rows with the same path and alias count as the same row.
		String val = rowObj.getKey2();
		if (isOpen(this))
		{
			dS key = new dS(val);
			if (getStore(this).containsKey(key))
			{
				return true;
			}
		}
		else
		{
			Iterator iter = queue.iterator();
			while (iter.hasNext())
			{
				a rowObj2 = (a) iter.next();
				String val2 = rowObj2.getKey2();
				if (val.equals(val2))
				{
					return true;
				}
			}
		}
		return false;
	}

	// ******************** Doc Methods ********************

	protected void queueRow(a rowObj)
	{
		try
		{
			queue.enqueue(rowObj);
		}
		catch (InterruptedException e)
		{
			// interruption is ignored
		}
	}

	protected void commitQueue()
	{
		queue.commit();
	}
}
