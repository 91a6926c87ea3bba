package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.EntryType;
import com.ixdaria.afc.cloud.FileAttribute;

/**
 * Client of an OpenStack Swift store, as its folders use it: gzipped object names and the
 * error events of a listing.
 */
public class OpenStackClient
{
  public static final String GZIP_SUFFIX = ".gz";

  private final EventSupport eventSupport = new EventSupport();

  public EventSupport getEventSupport()
  {
    return eventSupport;
  }

  /**
   * The name a file is stored under in a gzipped folder: NAME.SIZE.MTIME.gz.
   */
  public static String toZipName(String name, long size, long lastModified)
  {
    return name + "." + size + "." + lastModified + GZIP_SUFFIX;
  }

  /**
   * Reads back the name, original size and modification time of a gzipped object.
   */
  public FileAttribute parseZipName(String zipName) throws CloudException
  {
    if (zipName == null || !zipName.endsWith(GZIP_SUFFIX))
      throw new CloudException("[OpenStackClient.parseZipName] Not a gzipped name: " + zipName);
    String s = zipName.substring(0, zipName.length() - GZIP_SUFFIX.length());
    int p2 = s.lastIndexOf('.');
    int p1 = p2 <= 0 ? -1 : s.lastIndexOf('.', p2 - 1);
    if (p1 <= 0)
      throw new CloudException("[OpenStackClient.parseZipName] Invalid gzipped name: " + zipName);
    try
    {
      long size = Long.parseLong(s.substring(p1 + 1, p2));
      long mtime = Long.parseLong(s.substring(p2 + 1));
      return new FileAttribute(s.substring(0, p1), EntryType.FILE, mtime, size, 0);
    }
    catch (NumberFormatException e)
    {
      throw new CloudException("[OpenStackClient.parseZipName] Invalid gzipped name: " + zipName, e);
    }
  }
}
