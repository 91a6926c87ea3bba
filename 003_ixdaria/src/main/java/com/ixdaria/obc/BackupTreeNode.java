/*
 * Builds and walks a tree of backup nodes, each wrapping one BackupEntry. Children come lazily
 * from the entry's child collection through loadChildren, or explicitly through ensurePath,
 * addChild and attach, which set the parent link used by getBackupRoot, detach and the uuid
 * search. findChild and findNode match on entry names, and getChildren sorts the live child list
 * with BackupEntryComparator on every call. Per-node flags record selection, exclusion,
 * preparation, completion, failure and a split into remote-only and local-only nodes, with
 * getLocalNode supplying the local copy.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.ObcRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class BackupTreeNode
{
	private BackupEntry entry;

	private ArrayList children;

	private boolean loaded;

	private boolean visited;

	private BackupTreeNode parent;

	private boolean selectable;

	private boolean excludedFlag;

	private boolean prepared;

	private boolean completed;

	// a VM node whose backup cannot go on (inaccessible, uuid conflict...)
	private boolean failed;

	// after a split into a remote and a local node: which side this node backs up alone
	private boolean remoteOnly;

	private boolean localOnly;

	private BackupTreeNode localNode;

	private final FileSourceScanner factory;

	BackupTreeNode(FileSourceScanner factory, VMHostVCenter backupSet)
	{
		this.factory = factory;
		this.children = new ArrayList();
		this.loaded = false;
		this.visited = false;
		this.parent = null;
		this.selectable = true;
		this.excludedFlag = false;
		this.prepared = false;
		this.completed = false;
		this.entry = new BackupEntry(factory, backupSet);
	}

	private BackupTreeNode(FileSourceScanner factory, InventoryObject source)
	{
		this.factory = factory;
		this.children = new ArrayList();
		this.loaded = false;
		this.visited = false;
		this.parent = null;
		this.selectable = true;
		this.excludedFlag = false;
		this.prepared = false;
		this.completed = false;
		this.entry = new BackupEntry(factory, source);
	}

	/**
	 * Extend nodes start loaded, so loadChildren never asks their entry for a child collection.
	 */
	private BackupTreeNode(FileSourceScanner factory, String extendName)
	{
		this.factory = factory;
		this.children = new ArrayList();
		this.loaded = false;
		this.visited = false;
		this.parent = null;
		this.selectable = true;
		this.excludedFlag = false;
		this.prepared = false;
		this.completed = false;
		this.entry = new BackupEntry(factory, extendName);
		this.loaded = true;
	}

	BackupTreeNode(FileSourceScanner factory, BackupEntry entry)
	{
		this.factory = factory;
		this.children = new ArrayList();
		this.loaded = false;
		this.visited = false;
		this.parent = null;
		this.selectable = true;
		this.excludedFlag = false;
		this.prepared = false;
		this.completed = false;
		this.entry = entry;
		if ("extend".equals(entry.getKind()))
		{
			this.loaded = true;
		}

	}

	private BackupTreeNode(FileSourceScanner factory)
	{
		this.factory = factory;
		this.children = new ArrayList();
		this.loaded = false;
		this.visited = false;
		this.parent = null;
		this.selectable = true;
		this.excludedFlag = false;
		this.prepared = false;
		this.completed = false;
	}

	public BackupEntry getEntry()
	{
		return this.entry;
	}

	public BackupTreeNode[] getChildren()
	{
		// Sorts the live list in place before copying it out, so later iteration over children
		// also sees the sorted order.
		if (this.children.size() > 0)
		{
			this.sortChildren(this.children);
		}

		BackupTreeNode[] result = new BackupTreeNode[this.children.size()];
		result = (BackupTreeNode[]) this.children.toArray(result);
		return result;
	}

	protected void sortChildren(ArrayList nodes)
	{
		Collections.sort(nodes, new BackupEntryComparator(this));
	}

	/**
	 * A node whose name is in excludedNames stays unloaded together with its subtree. A loaded
	 * node only passes the call on to its existing children. An unloaded one builds a child per
	 * source, loads that child first when recursive, and is marked loaded even when there are no
	 * sources, so the collection is read only once.
	 */
	void loadChildren(boolean recursive, ArrayList excludedNames)
	{
		if (this.entry == null)
		{
			return;
		}

		for (int index = 0; excludedNames != null && index < excludedNames.size(); ++index)
		{
			if (this.entry.getName().equals(excludedNames.get(index)))
			{
				return;
			}
		}

		if (this.loaded)
		{
			if (this.children != null)
			{
				Iterator iterator = this.children.iterator();

				while (iterator.hasNext())
				{
					BackupTreeNode child = (BackupTreeNode) iterator.next();
					child.loadChildren(recursive, excludedNames);
				}
			}
		} else
		{
			Collection sources = this.entry.getChildCollection();
			if (sources != null)
			{
				Iterator iterator = sources.iterator();

				while (iterator.hasNext())
				{
					InventoryObject source = (InventoryObject) iterator.next();
					BackupTreeNode child = new BackupTreeNode(this.factory, source);
					if (recursive)
					{
						child.loadChildren(recursive, excludedNames);
					}

					child.parent = this;
					this.children.add(child);
				}
			}

			this.loaded = true;
		}

	}

	/**
	 * Depth-first search that prunes any node whose name is not a substring of the target, which
	 * fits the cumulative names from ensurePath, since a/b contains a. A root, named by an empty
	 * string, passes every target. Unloaded nodes load one level on the way, and the first match
	 * wins.
	 */
	public BackupTreeNode findNode(String name)
	{
		if (this.entry != null)
		{
			if (!name.contains(this.entry.getName()))
			{
				return null;
			}

			if (name.equals(this.entry.getName()))
			{
				return this;
			}
		}

		if (!this.loaded)
		{
			this.loadChildren(false, null);
		}

		Iterator iterator = this.children.iterator();

		BackupTreeNode found;
		do
		{
			if (!iterator.hasNext())
			{
				return null;
			}

			BackupTreeNode child = (BackupTreeNode) iterator.next();
			found = child.findNode(name);
		} while (found == null);

		return found;
	}

	/**
	 * Marks the node and its subtree, loaded as deep as it goes, as enabled or not. A node whose
	 * name is in excludedNames is left out with its subtree.
	 */
	static void applyEntries(BackupTreeNode node, boolean enabled, ArrayList excludedNames)
	{
		node.loadChildren(true, excludedNames);
		node.setEnabled(enabled, excludedNames);
	}

	private void setEnabled(boolean enabled, ArrayList excludedNames)
	{
		if (this.entry != null)
		{
			// Returning here stops the descent, so the children of an excluded node keep their
			// flag.
			if (excludedNames != null && excludedNames.contains(this.entry.getName()))
				return;
			this.entry.setEnabled(enabled);
		}
		for (Iterator iterator = this.children.iterator(); iterator.hasNext();)
		{
			((BackupTreeNode) iterator.next()).setEnabled(enabled, excludedNames);
		}
	}

	protected void addChild(BackupTreeNode child)
	{
		child.parent = this;
		this.children.add(child);
	}

	public BackupFile3 getLatestEntry(boolean latest)
	{
		return this.entry != null ? this.entry.buildEntry(latest) : null;
	}

	/**
	 * Walks a slash path, finding or creating one extend node per segment, named by the cumulative
	 * prefix: a/b/c gives a child a, then a/b, then the leaf a/b/c. Only the leaf gets the source
	 * and the enabled flag; nodes found on the way keep theirs.
	 */
	public BackupTreeNode ensurePath(String path, InventoryObject source, boolean enabled)
	{
		BackupTreeNode current = this;
		String prefix = "";
		String rest = path;

		int separator;
		while ((separator = rest.indexOf("/")) >= 0)
		{
			if (prefix.length() > 0)
			{
				prefix = prefix + "/";
			}

			prefix = prefix + rest.substring(0, separator);
			BackupTreeNode next = current.findChild(prefix);
			if (next == null)
			{
				next = new BackupTreeNode(this.factory, prefix);
				current.addChild(next);
			}

			current = next;
			rest = rest.substring(separator + 1);
		}

		if (prefix.length() > 0)
		{
			prefix = prefix + "/";
		}

		prefix = prefix + rest;
		BackupTreeNode leaf = current.findChild(prefix);
		if (leaf == null)
		{
			leaf = new BackupTreeNode(this.factory, prefix);
			current.addChild(leaf);
		}

		BackupEntry leafEntry = leaf.entry;
		leafEntry.setSource(source);
		leafEntry.setEnabled(enabled);
		return leaf;
	}

	public BackupTreeNode getParent()
	{
		return this.parent;
	}

	public void setParent(BackupTreeNode parent)
	{
		this.parent = parent;
	}

	public boolean isVisited()
	{
		return this.visited;
	}

	public void markVisited()
	{
		this.visited = true;
	}

	public boolean isFileNode()
	{
		return this.entry != null && this.entry.getSource() instanceof VmConfig;
	}

	public boolean isSelectable(BackupSet backupSet)
	{
		return this.selectable && this.entry != null && this.entry.matchesFilter(backupSet);
	}

	public void markUnselectable()
	{
		this.selectable = false;
	}

	public boolean isExcluded()
	{
		return this.excludedFlag || this.entry != null && this.entry.isVddkDeltaReady();
	}

	public void markExcluded()
	{
		this.excludedFlag = true;
	}

	public BackupTreeNode getParentWithBackupSet()
	{
		// Looks only among the direct children, for the one named by the hidden VM path.
		return this.findChild(VMHostVCenter.getVmHiddenPath());
	}

	public BackupTreeNode[] takeChildren()
	{
		// Hands back the hidden node's children, sorted, and empties its list; the returned nodes
		// still point to it as their parent.
		BackupTreeNode hiddenNode = this.getParentWithBackupSet();
		if (hiddenNode != null)
		{
			BackupTreeNode[] taken = hiddenNode.getChildren();
			hiddenNode.children.clear();
			return taken;
		} else
		{
			return null;
		}
	}

	public String getDestinationName()
	{
		if (this.isFileNode())
		{
			VmConfig vmConfig = (VmConfig) this.entry.getSource();
			return vmConfig.getConfigUrl();
		} else
		{
			return null;
		}
	}

	public VmConfig findDeltaSource()
	{
		// Depth-first: an unselectable node hides its whole subtree, and the first VM node found
		// wins.
		if (this.selectable)
		{
			if (this.isFileNode())
			{
				return (VmConfig) this.getEntry().getSource();
			} else
			{
				Iterator iterator = this.children.iterator();

				while (iterator.hasNext())
				{
					BackupTreeNode child = (BackupTreeNode) iterator.next();
					VmConfig found = child.findDeltaSource();
					if (found != null)
					{
						return found;
					}
				}

				return null;
			}
		} else
		{
			return null;
		}
	}

	public boolean isPrepared()
	{
		return this.prepared;
	}

	public boolean isCompleted()
	{
		return this.completed;
	}

	public void markPrepared()
	{
		this.prepared = true;
	}

	public void markCompleted()
	{
		this.completed = true;
	}

	public BackupTreeNode copy()
	{
		// The child list is new but holds the same child nodes, while the parent is a fresh copy
		// made by calling copy up the chain, so every ancestor is copied and the copied parent
		// does not list this copy as a child. The failed flag, the split flags and localNode are
		// not copied.
		BackupTreeNode copy = new BackupTreeNode(this.factory);
		if (this.entry != null)
		{
			copy.entry = this.entry.copy();
		}

		Iterator iterator = this.children.iterator();

		while (iterator.hasNext())
		{
			BackupTreeNode child = (BackupTreeNode) iterator.next();
			copy.children.add(child);
		}

		copy.loaded = this.loaded;
		copy.visited = this.visited;
		if (this.parent != null)
		{
			copy.parent = this.parent.copy();
		}

		copy.selectable = this.selectable;
		copy.excludedFlag = this.excludedFlag;
		copy.prepared = this.prepared;
		copy.completed = this.completed;
		return copy;
	}

	public void addChildNode(BackupTreeNode child)
	{
		// Unlike attach and addChild, this leaves the child's parent link as it is.
		this.children.add(child);
	}

	/** The source of a VM node. */
	public VmConfig getVm()
	{
		return (this.entry != null && this.entry.getSource() instanceof VmConfig) ? (VmConfig) this.entry.getSource() : null;
	}

	/** The children that are VMs, in their order; null when there is none. */
	public BackupTreeNode[] getVmNodes()
	{
		ArrayList vms = new ArrayList();
		// Goes through getChildren, so the result follows the comparator's order.
		BackupTreeNode[] nodes = getChildren();
		for (int i = 0; nodes != null && i < nodes.length; i++)
		{
			if (nodes[i].entry != null && nodes[i].entry.isVmSource()) vms.add(nodes[i]);
		}
		return vms.isEmpty() ? null : (BackupTreeNode[]) vms.toArray(new BackupTreeNode[vms.size()]);
	}

	/** Whether the entry already has a backup on the local copy (true) or on the server. */
	public boolean hasBackup(boolean local)
	{
		return this.entry != null && this.entry.hasEntry(local);
	}

	public boolean isFailed()
	{
		return this.failed;
	}

	public void markFailed()
	{
		this.failed = true;
	}

	public void exclude()
	{
		markExcluded();
	}

	/** Takes the node out of its parent's children. */
	public void detach()
	{
		if (this.parent != null)
		{
			// Removal matches by identity, since nodes keep Object's equals.
			this.parent.children.remove(this);
			this.parent = null;
		}
	}

	/** Makes the node a child of this one. */
	public void attach(BackupTreeNode child)
	{
		child.parent = this;
		this.children.add(child);
	}

	/** The top of the tree the node is in. */
	public BackupTreeNode getBackupRoot()
	{
		BackupTreeNode root = this;
		while (root.parent != null) root = root.parent;
		return root;
	}

	/**
	 * The node that backs the entry up to the local copy when the two sides must go apart: a copy
	 * of this node, made once.
	 */
	public BackupTreeNode getLocalNode()
	{
		// Made on the first call and returned as is on later calls.
		if (this.localNode == null) this.localNode = copy();
		return this.localNode;
	}

	public void setRemoteOnly()
	{
		this.remoteOnly = true;
	}

	public void setLocalOnly()
	{
		this.localOnly = true;
	}

	/**
	 * A local-only node is the one left out of the remote backup, and a remote-only node the one
	 * left out of the local copy.
	 */
	public boolean isRemoteExcluded()
	{
		return this.localOnly;
	}

	public boolean isLocalExcluded()
	{
		return this.remoteOnly;
	}

	/**
	 * The key of another VM of the same tree with this VM's uuid, "" when there is none.
	 */
	public String getUuidConflict()
	{
		// Searches from the tree root so the whole tree counts, not just this subtree; a VM
		// without a uuid never conflicts.
		VmConfig vm = getVm();
		if (vm == null) return "";
		String uuid = vm.getUuid();
		if (uuid == null || uuid.length() == 0) return "";
		return findUuid(getBackupRoot(), uuid, vm);
	}

	private static String findUuid(BackupTreeNode node, String uuid, VmConfig self)
	{
		// Skips the VM itself by identity and returns the first other VM key found depth-first;
		// only children already loaded are searched.
		VmConfig vm = node.getVm();
		if (vm != null && vm != self && uuid.equals(vm.getUuid())) return vm.getEntityKey();
		for (Iterator iterator = node.children.iterator(); iterator.hasNext();)
		{
			String key = findUuid((BackupTreeNode) iterator.next(), uuid, self);
			if (key.length() > 0) return key;
		}
		return "";
	}

	/**
	 * Compares against entry names, which for extend nodes are the full cumulative path.
	 */
	protected BackupTreeNode findChild(String name)
	{
		Iterator iterator = this.children.iterator();

		while (iterator.hasNext())
		{
			BackupTreeNode child = (BackupTreeNode) iterator.next();
			BackupEntry childEntry = child.entry;
			if (childEntry != null && childEntry.getName().equals(name))
			{
				return child;
			}
		}

		return null;
	}

	public BackupFile3 buildEntry(VMHostVCenter host, String destination, boolean latest, boolean useVddk, String requestedType, long minFullSize, int maxDeltaCount, int maxDeltaRatio, BackupSetEvent event, ObcRes res)
	{
		// Delegates to the entry; null when the node has no entry.
		return this.entry != null ? this.entry.buildVddkEntry(host, destination, latest, useVddk, requestedType, minFullSize, maxDeltaCount, maxDeltaRatio, event, res) : null;
	}

	public boolean hasLatestEntry(boolean latest)
	{
		return this.entry != null && this.entry.getEntry(latest) != null;
	}
}
