/*
 * Holds a plain file's name, path and size, and renders them as JSON with type F and the size
 * under s.
 */
package com.ixdaria.nas.middleware;

import org.json.JSONObject;

public class FileEntry extends FsEntry {
  
  protected final String name;
  protected final String path;
  protected final long size;
  
  public FileEntry(String aName, String aPath, long aSize)
  {
    this.name = aName;
    this.path = aPath;
    this.size = aSize;
  }

  public String getName() 
  {
    return this.name;
  }
  
  public String getPath() 
  {
    return this.path;
  }
  
  public long getSize() 
  {
    return this.size;
  }
  
  @Override
  public JSONObject toJson()
  {
    return fileToJson(this);
  }

  /**
   * This method is static, so it is not overridden: a LinkEntry passed in still comes out as type
   * F.
   */
  public static JSONObject fileToJson(FileEntry file) 
  {
    JSONObject json = new JSONObject();
    json.put("n", file.getName());
    json.put("t", "F");
    json.put("p", file.getPath());
    json.put("s", file.getSize());
    return json;
  }

  @Override
  public String toString() 
  {
    // Each entry ends in a newline, so a parent's toString lists one entry per line.
    StringBuilder lResult = new StringBuilder();
    
    lResult.append("File [Name:").append(this.name).append(
      "] [Path:").append(this.path).append(
      "] [Size:").append(this.size).append("]\n");
    
    return lResult.toString();
  }
}
