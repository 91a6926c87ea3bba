/*
 * Holds the metadata of one cloud or backup-tree entry: name, ID, parent ID, folder flag, size,
 * dates, child count and checksum, plus a stored path and source name for backup items. The
 * constructors chain toward the full one, each filling defaults for what it omits. Only getters
 * are exposed, so an item does not change after it is built.
 */
package com.ixdaria.obcs;

import java.util.Date;

public class CloudItem {
  private String name;
  private String id;
  private String parentId;
  private boolean folder;
  private long size;
  private Date createdDate;
  private Date modifiedDate;
  private int childCount;
  private String checksum;
  private String path;
  private String originalName;


  public CloudItem()
  {
  }


  /**
   * Leaves childCount at 0 and checksum null; path and originalName stay null in every constructor
   * except the path-based one.
   */
  public CloudItem(String name, String id, String parentId, boolean folder, long size, Date createdDate, Date modifiedDate)
  {
    this(name, id, parentId, folder, size, createdDate, modifiedDate, 0);
  }


  public CloudItem(String name, String id, String parentId, boolean folder, long size, Date createdDate, Date modifiedDate, int childCount)
  {
    this(name, id, parentId, folder, size, createdDate, modifiedDate, childCount, null);
  }


  public CloudItem(String name, String id, String parentId, boolean folder, long size, Date createdDate, Date modifiedDate, int childCount, String checksum)
  {
    this.name = name;
    this.id = id;
    this.parentId = parentId;
    this.folder = folder;
    this.size = size;
    this.createdDate = createdDate;
    this.modifiedDate = modifiedDate;
    this.childCount = childCount;
    this.checksum = checksum;
  }


  /**
   * An item of a backup source tree: its stored path, the name shown and the name it had at the
   * source (e.g. a user's e-mail).
   */
  public CloudItem(String path, String name, String originalName, boolean folder)
  {
    // The path doubles as the ID, so getId() and getPath() return the same value; parent ID is
    // null, size 0 and both dates null.
    this(name, path, null, folder, 0, null, null);
    this.path = path;
    this.originalName = originalName;
  }


  public String getPath()
  {
    return path;
  }


  public String getOriginalName()
  {
    return originalName;
  }


  public String getName()
  {
    return name;
  }


  public String getId()
  {
    return id;
  }


  public String getParentId()
  {
    return parentId;
  }


  public long getSize()
  {
    return size;
  }


  public boolean isFolder()
  {
    return folder;
  }


  public Date getCreatedDate()
  {
    return createdDate;
  }


  public Date getModifiedDate()
  {
    return modifiedDate;
  }


  public int getChildCount()
  {
    return childCount;
  }


  @Override
  public String toString()
  {
    // Fields are comma-separated in a fixed order. Folder names gain a trailing slash and only
    // folders show a child count, e.g. folder Docs with ID d1, parent r, 3 children and null dates
    // gives "Docs/, d1, r, folder, 0, null, null, 3".
    StringBuilder buf = new StringBuilder();
    buf.append(getName());
    if (isFolder())
      buf.append("/");
    buf.append(", ").append(getId());
    buf.append(", ").append(getParentId());
    buf.append(", ").append(isFolder() ? "folder" : "file");
    buf.append(", ").append(getSize());
    buf.append(", ").append(getCreatedDate());
    buf.append(", ").append(getModifiedDate());
    if (isFolder())
    {
      buf.append(", ").append(getChildCount());
    }

    return buf.toString();
  }
}
