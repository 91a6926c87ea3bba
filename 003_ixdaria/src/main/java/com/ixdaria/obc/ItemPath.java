/*
 * Describes one item picked for a VMware restore. It pairs a RestoreFile2 with the InventoryItem
 * that a VMHostVCenter configuration holds for it, and works out the item's remote key and its
 * local target path. All of this happens in the constructor. When the configuration or the
 * canonical path is null, item stays null, remotePath stays empty and localPath is only the
 * owner's restore root. The getters that read item therefore need both values to have been
 * non-null at construction.
 */
package com.ixdaria.obc;

import java.io.File;

class ItemPath
{
	private RestoreFile2 source;
	private InventoryItem item;
	private String displayName;
	private String remotePath;
	private String localPath;
	private final VMwareRestoreTask owner;
	private String altCatalog;
	
	public ItemPath(VMwareRestoreTask owner, RestoreFile2 source, String canonicalPath, VMHostVCenter configInstance)
	{
		this.owner = owner;
		item = null;
		displayName = "";
		remotePath = "";
		localPath = "";
		this.source = source;

		localPath = VMwareRestoreTask.getOwner(owner).restoreContext.restoreRoot;
		if((configInstance != null) && (canonicalPath != null)) {
			// The lookup uses both the given canonical path and the source's own canonical path;
			// the result must be an InventoryItem or the cast fails.
			item = (InventoryItem)configInstance.getConfigInstance(canonicalPath, source.getCanonicalPath());
			remotePath = this.getItemKey();
			localPath = localPath + File.separator + this.getItemPath();

			String itemAlias = this.getItemAlias();
			if((itemAlias != null) && (!"".equals(itemAlias))) {
				// Example: root "/r", item path "vm1" and alias "disk.vmdk", with "/" as
				// separator, give "/r/vm1/disk.vmdk"; a null or empty alias leaves "/r/vm1".
				localPath = localPath + File.separator + itemAlias;
			}
		}
	}

	public RestoreFile2 getSource() 
	{
		return source;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public InventoryItem getItem() {
		return item;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public boolean isDirectory() {
		// Only items of type FileVmVddkDeltaConfig count as directories; a null item gives false.
		return (item instanceof FileVmVddkDeltaConfig);
	}

	public String getItemName() {
		return item.getName2();
	}

	public String getItemKey() {
		return item.getDisplayName();
	}

	public String getItemPath() {
		return item.getFilePath();
	}

  public String getItemAlias()
  {
    return item.getFileName();
  }

	/**
	 * The folder that keeps this file apart from a same-named file of another folder: unless set,
	 * the name of its own folder ("[ds2] a/b/" gives "b").
	 */
	public String getAltCatalog()
	{
		if (altCatalog != null)
		{
			return altCatalog;
		}
		String folder = getItemPath().replace('\\', '/');
		while (folder.endsWith("/"))
		{
			folder = folder.substring(0, folder.length() - 1);
		}
		// Whichever of the last '/' or ']' comes later marks the cut, so "[ds2] vm" gives "vm"
		// after trimming; with neither present, the whole path is returned.
		int cut = Math.max(folder.lastIndexOf('/'), folder.lastIndexOf(']'));
		return folder.substring(cut + 1).trim();
	}

	public void setAltCatalog(String altCatalog)
	{
		this.altCatalog = altCatalog;
	}
}
