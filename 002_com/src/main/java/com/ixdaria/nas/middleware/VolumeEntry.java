/*
 * Represents a volume whose children are its shares, listed once through NasFileSystem.listShares
 * and cached along with the finished JSON. Rendering a volume renders every share, and each share
 * lists its directory to get its counts, so one toJson call touches the file system once per
 * share.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.ani.fsutil.NasEntry;
import com.ixdaria.ani.fsutil.NasFileSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeEntry extends FsEntry {
  private final String name;
  private final String path;
  private List<ShareEntry> children;
  private JSONObject json;

  VolumeEntry(String aName, String aPath) 
  {
    this.name = aName;
    this.path = aPath;
  }

  private void loadVolumes()
  {
    if (this.children != null)
    {
      // Nothing to do
      return;
    }

    this.children = new ArrayList<>();
    
    for (NasEntry lEntry : NasFileSystem.listShares(this.path))
    {
      String lName = lEntry.getName();
      // The share name serves as both the display name and the directory name.
      this.children.add(new ShareEntry(lName, lName, lEntry.getPath()));
    }
  }

  @Override
  public JSONObject toJson() 
  {
    if (this.json == null)
    {
      JSONArray lChildren = new JSONArray();
  
      loadVolumes();
      
      Iterator<ShareEntry> lIter = this.children.iterator();
      while (lIter.hasNext())
      {
        ShareEntry lVol = lIter.next();
        lChildren.put(lVol.toShareJson());
      }
  
      this.json = new JSONObject();
      this.json.put("n", this.name);
      this.json.put("t", "V");
      // The path is reported with a trailing slash, and i and d both hold the share count.
      this.json.put("p", this.path + "/");
      this.json.put("c", lChildren);
      this.json.put("i", lChildren.length());
      this.json.put("d", lChildren.length());
    }
    
    return this.json;
  }

  @Override
  public String toString() 
  {
    StringBuilder lResult = new StringBuilder();
    
    lResult.append("Vol [Name:").append(this.name).append("] [Path:").append(this.path).append("]\n");
    lResult.append("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^\n");

    loadVolumes();
    
    // Each share's toString walks its directory subtree, so printing a volume lists everything
    // under it.
    for (ShareEntry lShare: this.children) 
    {
      lResult.append(lShare.toString());
    }
    
    lResult.append("vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv\n");

    return lResult.toString();
  }
}
