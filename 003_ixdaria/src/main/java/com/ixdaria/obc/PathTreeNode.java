/*
 * Turns a flat, ordered list of RestoreNodeState entries into a tree by their slash-separated
 * names. build is called on a root node that has no entry. buildTree adds each entry under the
 * current node, then either descends into the new node when the next name lies inside it, or
 * climbs to the ancestor whose folder also holds the next name. Each entry must come after the
 * folder that contains it. The list is handled by one recursive call per entry.
 */
package com.ixdaria.obc;

import java.util.ArrayList;

class PathTreeNode
{
	private RestoreNodeState entry;
	private ArrayList children;
	private PathTreeNode parent;
	private final VMwareRestoreTask owner;
	
	public PathTreeNode(VMwareRestoreTask owner)
	{
		this.owner = owner;
		entry = null;
		children = new ArrayList();
		parent = null;
	}

	/**
	 * Child nodes get their entry and parent here; only the root is built without either.
	 */
	private PathTreeNode(VMwareRestoreTask owner, RestoreNodeState entry, PathTreeNode parent) 
	{
		this.owner = owner;
		this.entry = null;
		children = new ArrayList();
		this.parent = null;

		this.entry = entry;
		this.parent = parent;
	}

	private void addChild(PathTreeNode child) {
		children.add(child);
	}

	private PathTreeNode getParent() {
		return parent;
	}

	public boolean isValid() {
		// The root has no entry, so it is never valid.
		return ((entry != null) && (entry.isDone()));
	}

	public InventoryObject createItem(VMHostVCenter scope) {
		return (entry != null) ? entry.resolveRestoreInfo(scope) : null;
	}

	public ArrayList getEntryList() {
		return (entry != null) ? entry.getEntries() : null;
	}

	public PathTreeNode[] getChildren() {
		// With no children this returns null, not an empty array.
		return (children.size() > 0) ? (PathTreeNode[])children.toArray(new PathTreeNode[children.size()]) : null;
	}

	public void build(ArrayList filters)
	{
		if(filters != null) {
			RestoreNodeState[] pathList = (RestoreNodeState[])filters.toArray(new RestoreNodeState[filters.size()]);
			buildTree(pathList, 0, this);
		}
	}

	private void buildTree(RestoreNodeState[] filters, int idx, PathTreeNode current)
	{
		if((filters != null) && (idx < filters.length)) {
			RestoreNodeState entry = filters[idx];
			PathTreeNode node = addNode(current, entry);
			// The entry just added was the last one, so the tree is complete.
			if(++idx >= filters.length)
				return;

			RestoreNodeState nextEntry = filters[idx];

			String folder = entry.getName();
			String nextFolder = nextEntry.getName();
			// Example with "a", "a/b", "c": "a/b" starts with "a/", so it goes under "a". For "c",
			// the climb trims "a/b" to "a", fails to match and moves from "a" up to the root.
			// Trimming "a" then throws, so "c" is added under the root.
			if(nextFolder.startsWith(folder + "/")) {
				buildTree(filters, idx, node);
			} else {
				PathTreeNode parentNode = current;

				// walk up until reaching the folder that also contains the next entry
				String parentFolder = folder;
				while(true) {
					try {
						// When no '/' remains, substring(0, -1) throws, which ends the climb at
						// whatever node was reached.
						parentFolder = parentFolder.substring(0, parentFolder.lastIndexOf("/"));
					} catch(Exception ex) {
						break;
					}
					if(nextFolder.startsWith(parentFolder + "/")) {
						break;
					}
					if(parentNode != null) {
						parentNode = parentNode.getParent();
					}
				}
				if(parentNode != null) {
					buildTree(filters, idx, parentNode);
				}
			}
		}
	}

	private PathTreeNode addNode(PathTreeNode parent, RestoreNodeState entry)
	{
		PathTreeNode node = new PathTreeNode(owner, entry, parent);
		parent.addChild(node);
		return node;
	}
}
