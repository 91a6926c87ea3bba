/*
 * Lists the entries under a path through NasFileSystem, converts each into the matching FsEntry
 * subclass and collects their JSON into one array. The array is built on the first getEntries call
 * and cached, so later calls return the same array even if the file system has changed.
 * FolderEntry shares the static toEntry mapping to build the children of a root node.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.ani.fsutil.NasDirectoryEntry;
import com.ixdaria.ani.fsutil.NasEntry;
import com.ixdaria.ani.fsutil.NasFileEntry;
import com.ixdaria.ani.fsutil.NasFileSystem;
import com.ixdaria.ani.fsutil.NasLinkEntry;
import com.ixdaria.ani.fsutil.NasRootEntry;
import com.ixdaria.ani.fsutil.NasShareEntry;
import com.ixdaria.ani.fsutil.NasVolumeEntry;

import org.json.JSONArray;

public class FileListing 
{

  private final String path;
  private final boolean recursive;
  private final int offset;
  private final int limit;
  private JSONArray entries;
  
  public FileListing(String aPath, boolean aRecursive)
  {
    this(aPath, aRecursive, 0, 0);
  }
  
  public FileListing(String aPath, boolean aRecursive, int aOffset, int aLimit)
  {
    this.path = aPath;
    this.recursive = aRecursive;
    this.offset = aOffset;
    this.limit = aLimit;
  }

  public static FsEntry toEntry(NasEntry lStubEntry)
  {
    return toEntry(lStubEntry, false);
  }

  public static FsEntry toEntry(NasEntry lStubEntry, boolean aIncludeChildren)
  {
    String lName = lStubEntry.getName();
    String lPath = lStubEntry.getPath();
    String lTitle = lStubEntry.getDisplayName();
    // The first matching type wins. The root always gets NasFileSystem.ROOT_PATH instead of the
    // entry's own path, and every result uses the display name as its visible name.
    if (lStubEntry instanceof NasRootEntry)
    {
      return new FolderEntry(lTitle, NasFileSystem.ROOT_PATH);
    }
    else if (lStubEntry instanceof NasVolumeEntry)
    {
      return new VolumeEntry(lTitle, lPath);
    }
    else if (lStubEntry instanceof NasShareEntry)
    {
      return new ShareEntry(lTitle, lName, lPath);
    }
    else if (lStubEntry instanceof NasDirectoryEntry)
    {
      // The include-children flag goes into the constructor's recursive parameter, so it decides
      // whether the directory keeps its file and link children.
      return new DirectoryEntry(lTitle, lPath, aIncludeChildren);
    }
    else if (lStubEntry instanceof NasLinkEntry)
    {
      return new LinkEntry(lTitle, lPath);
    }
    else if (lStubEntry instanceof NasFileEntry)
    {
      return new FileEntry(lTitle, lPath, lStubEntry.getSize());
    }
    // Types not matched above give null, which getEntries skips.
    return null;
  }

  public JSONArray getEntries()
  {
    if (this.entries == null)
    {
      this.entries = new JSONArray();
      
      for (NasEntry lStubEntry : NasFileSystem.listEntries(this.path, this.recursive, this.offset, this.limit))
      {
        FsEntry lEntry = toEntry(lStubEntry, this.recursive);
        if (lEntry != null)
        {
          this.entries.put(lEntry.toJson());
        }
      }
    }

    return entries;
  }
  
  @Override
  public String toString() 
  {
    StringBuilder lResult = new StringBuilder();
    
    lResult.append("FileStation [Path:").append(this.path).append("]\n");    
    lResult.append("\n");

    // Entries appear only after getEntries has run; before that, only the header is printed.
    if (this.entries != null)
    {
      for (int i = 0; i < this.entries.length(); i++) 
      {
        lResult.append(this.entries.get(i).toString());
      }      
    }

    return lResult.toString();
  }
}
