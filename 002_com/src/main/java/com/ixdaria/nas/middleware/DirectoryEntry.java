/*
 * Models one directory in the listing tree and renders it as a compact JSON object. Children come
 * from NasFileSystem lazily, on the first call that needs them, and the list, the counts and the
 * children JSON are then cached for the object's lifetime. Subdirectories become stub entries that
 * load their own children only when asked. As a result, JSON nesting stops one level down, while
 * toString walks the whole subtree.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.ani.fsutil.NasEntry;
import com.ixdaria.ani.fsutil.NasFileSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoryEntry extends FsEntry 
{
  protected final String name;
  protected final String path;
  protected int fileCount;
  protected int dirCount;
  protected final int depthLimit;
  protected final int sizeLimit;
  protected final boolean recursive;
  protected final boolean includeChildren;
  private List<Object> children;
  protected JSONArray childrenJson;

  public DirectoryEntry(String aName, String aPath, boolean aRecursive)
  {
    this(aName, aPath, false, aRecursive, 0, 0);
  }

  public DirectoryEntry(String aName, String aPath, boolean aIncludeChildren, boolean aRecursive, int aDepthLimit, int aSizeLimit)
  {
    name = aName;
    path = aPath;
    depthLimit = aDepthLimit;
    sizeLimit = aSizeLimit;
    recursive = aRecursive;
    includeChildren = aIncludeChildren;
  }
  
  /**
   * Runs the listing at most once. fileCount and dirCount are valid only after it has run, which
   * is why the count getters call it first.
   */
  protected void loadChildren()
  {   
    if (this.children != null)
    {
      // Nothing to do...
      return;
    }

    this.children = new ArrayList<>();
    
    for (NasEntry lEntry : NasFileSystem.listDirectory(path, recursive, depthLimit, sizeLimit))
    {
      String lName = lEntry.getName();
      String lPath = lEntry.getPath();
      // Directory is tested before link, so an entry that reports both counts as a directory.
      // Entries that are none of the three are neither counted nor kept.
      if (lEntry.isDirectory()) 
      {
        this.dirCount++;
        // The stub inherits recursive but gets includeChildren false and zero limits.
        Object lStubChild = new DirectoryEntry(lName, lPath, this.recursive);
        this.children.add(lStubChild);
      }
      else if (lEntry.isLink()) 
      {
        // Links and files are always counted but are kept as children only when recursive is set.
        // Without it, the list holds directories only.
        this.fileCount++;
        if (this.recursive)
        {
          this.children.add(new LinkEntry(lName, lPath));
        }
      }
      else if (lEntry.isFile()) 
      {
        this.fileCount++;
        if (this.recursive)
        {
          this.children.add(new FileEntry(lName, lPath, lEntry.getSize()));
        }
      }
    }
  }

  public JSONArray getChildrenJson()
  {
    if (this.childrenJson == null)
    {
      this.childrenJson = new JSONArray();
      loadChildren(); 
      Iterator<Object> lIterator = children.iterator();
      while(lIterator.hasNext()) 
      {
        Object lChild = lIterator.next();
        JSONObject lChildJson = new JSONObject();
        // LinkEntry is tested before FileEntry because it is a subclass and would otherwise be
        // rendered with type F.
        if (lChild instanceof LinkEntry)
        {
          lChildJson = LinkEntry.linkToJson((LinkEntry)lChild);
        }
        else if (lChild instanceof DirectoryEntry) 
        {
          // With includeChildren true, a subdirectory's own children are embedded. Its stub was
          // built with includeChildren false, so its subdirectories show an empty c array.
          lChildJson = dirToJson((DirectoryEntry)lChild, this.includeChildren);
        } 
        else if (lChild instanceof FileEntry) 
        {
          lChildJson = FileEntry.fileToJson((FileEntry)lChild);
        }
  
        this.childrenJson.put(lChildJson);
      }
    }

    return this.childrenJson;
  }

  @Override
  public JSONObject toJson()
  {
    // Always renders c as empty, yet reading the counts still triggers the directory listing.
    return dirToJson(this, false);
  }

  public static JSONObject dirToJson(DirectoryEntry dir, boolean includeChildren) 
  {
    JSONObject json = new JSONObject();
    json.put("n", dir.getName());
    json.put("t", "D");
    json.put("p", dir.getPath());
    json.put("i", dir.getFileCount());
    json.put("d", dir.getDirCount());
    json.put("c", (includeChildren) ? dir.getChildrenJson() : new JSONArray());
    return json;
  }

  public String getName() 
  {
    return this.name;
  }
  
  public String getPath() 
  {
    return this.path;
  }
  
  public int getFileCount() 
  {
    loadChildren();
    return this.fileCount;
  }
  
  public int getDirCount() 
  {
    loadChildren();
    return this.dirCount;
  }
  
  @Override
  public String toString() 
  {
    StringBuilder lResult = new StringBuilder();
    
    lResult.append("Dir [Name:").append(this.name).append("] [Path:").append(this.path).append("]\n");
    lResult.append("{\n");
    
    loadChildren();
    
    for (Object lChild: this.children) 
    {
      lResult.append(lChild.toString());
    }
    
    lResult.append("}\n");
    
    return lResult.toString();
  }
}
