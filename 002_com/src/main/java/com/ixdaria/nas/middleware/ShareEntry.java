/*
 * Represents a share as a directory whose JSON carries type S, the share's display name and its
 * file and directory counts. The JSON is built once and cached.
 */
package com.ixdaria.nas.middleware;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareEntry extends DirectoryEntry {

  private final String shareName;
  private JSONObject json;

  ShareEntry(String aName, String aShareName, String aPath) {
    this(aName, aShareName, aPath, false);
  }

  private ShareEntry(String aName, String aShareName, String aPath, boolean aRecursive) {
    // The second argument becomes the inherited directory name, and the first is kept as
    // shareName, which is what n shows.
    super(aShareName, aPath, aRecursive);

    this.shareName = aName;
  }

  @Override
  public JSONObject toJson()
  {
    return toShareJson();
  }

  public JSONObject toShareJson() 
  {
    if (this.json == null)
    {
      // Loads children first so fileCount and dirCount are filled. Both constructors leave
      // includeChildren false, so c is an empty array.
      loadChildren();
      
      this.json = new JSONObject();
      this.json.put("n", this.shareName);
      this.json.put("t", "S");
      this.json.put("p", this.path);
      this.json.put("c", this.includeChildren ? (Object) super.toJson() : (Object) new JSONArray());
      this.json.put("i", this.fileCount);
      this.json.put("d", this.dirCount);
    }
    return this.json;
  }

  @Override
  public String toString() 
  {
    StringBuilder lResult = new StringBuilder();
    lResult.append("Shr [Name:").append(this.shareName).append("]\n");
    lResult.append(super.toString());
    return lResult.toString();
  }
}
