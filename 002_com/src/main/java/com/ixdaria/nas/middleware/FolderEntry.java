/*
 * Represents the root node. It lists the root entries of its path, converts each through
 * FileListing.toEntry and renders them as the c array of a type-R JSON object. The children and
 * the finished JSON are built on first use and cached, so the listing happens once per object.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.ani.fsutil.NasEntry;
import com.ixdaria.ani.fsutil.NasFileSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderEntry extends FsEntry {

  private final String name;
  private final String path;
  private List<FsEntry> children;
  private JSONObject json;

  /**
   * Package-private; FileListing.toEntry creates it for root entries.
   */
  FolderEntry(String aName, String aPath) {
    this.name = aName;
    this.path = aPath;
  }

  private void loadChildren()
  {
    if (this.children != null)
    {
      // Nothing to do
      return;
    }

    this.children = new ArrayList<>();
    
    for (NasEntry lEntry : NasFileSystem.listRootEntries(this.path))
    {
      this.children.add(FileListing.toEntry(lEntry));
    }
  }

  @Override
  public JSONObject toJson() 
  {
    if (this.json == null)
    {
      JSONArray lChildren = new JSONArray();
      
      loadChildren();
      
      Iterator<FsEntry> lIter = this.children.iterator();
      while (lIter.hasNext())
      {
        FsEntry lEntry = lIter.next();
        lChildren.put(lEntry.toJson());
      }
  
      this.json = new JSONObject();
      this.json.put("n", this.name);
      this.json.put("t", "R");
      this.json.put("p", this.path);
      this.json.put("c", lChildren);
      // Both i and d hold the total number of children, with no split between files and
      // directories.
      this.json.put("i", lChildren.length());
      this.json.put("d", lChildren.length());
    }
    return this.json;
  }

  @Override
  public String toString() 
  {
    return toJson().toString();
  }
}
