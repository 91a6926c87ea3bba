package com.ixdaria.obcs;

import java.util.Iterator;
import java.util.List;

/**
 * A folder (path prefix) of an OpenStack Swift container. In a gzipped folder each file is
 * stored compressed under a name that carries its attributes.
 */
public class OpenStackFolder
{
  final OpenStackClient client;
  final String path;
  final boolean gzipped;

  public OpenStackFolder(OpenStackClient client, String path, boolean gzipped)
  {
    this.client = client;
    this.path = path;
    this.gzipped = gzipped;
  }

  public String getPath()
  {
    return path;
  }

  public boolean isGzipped()
  {
    return gzipped;
  }

  /**
   * The attributes (FileAttribute) of the listed items of this folder.
   */
  public Iterator iterator(List items)
  {
    return new OpenStackFolderIterator(this, items);
  }
}
