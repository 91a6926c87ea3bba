/*
 * Represents a link entry: it resolves its target once at construction and renders name, path and
 * target as type-L JSON with no size.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.ani.util.LinkAwareFile;

import org.json.JSONObject;

public class LinkEntry extends FileEntry {
  
  private final String targetPath;

  public LinkEntry(String aName, String aPath)
  {
    // Size is always 0, and linkToJson does not emit it.
    super(aName, aPath, 0L);
    // Building each link touches the file system to resolve its target.
    LinkAwareFile lFile = FileUtil.getFile(aPath, false);
    // If the file does not report being a link, the target is the entry's own absolute path.
    this.targetPath = lFile.isLink() ? lFile.getTargetAbsolutePath() : lFile.getAbsolutePath();
  }

  public String getTargetPath() 
  {
    return this.targetPath;
  }

  @Override
  public JSONObject toJson()
  {
    return linkToJson(this);
  }

  public static JSONObject linkToJson(LinkEntry link) 
  {
    JSONObject json = new JSONObject();
    json.put("n", link.getName());
    json.put("t", "L");
    json.put("p", link.getPath());
    json.put("l", link.getTargetPath());
    return json;
  }

  @Override
  public String toString() 
  {
    StringBuilder lResult = new StringBuilder();
    
    lResult.append("Link [Name:").append(this.name).append(
      "] [Path:").append(this.path).append(
      "] [Target:").append(this.targetPath).append("]\n");
    
    return lResult.toString();
  }
}
