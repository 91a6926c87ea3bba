/*
 * Talks to OneDrive over REST, with paths placed under the account's top folder. itemUrl turns a
 * relative path into a drive item address, and upload and list send their requests through the
 * base service's performRequest. Each request is a BearerRequest that carries the session access
 * token. Replies are bound to Item and Children and converted to CloudItem.
 */
package com.ixdaria.afc.cloud.onedrive;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdaria.afc.cloud.CloudAccount;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.OneDriveAccount;
import com.ixdaria.obcs.BearerRequest;
import com.ixdaria.obcs.CloudItem;
import com.ixdaria.obcs.HttpMethod;
import com.ixdaria.obcs.RestRequestBuilder;
import com.ixdaria.obcs.RestStorageService;
import com.ixdaria.obcs.RestUtils;
import com.ixdaria.obcs.ServiceException;

/**
 * The OneDrive storage of an account: files go under the account's top folder, addressed by
 * path (/drive/root:/TOP/PATH:/content to upload, .../children to list).
 */
public class OneDriveService extends RestStorageService
{
  public OneDriveService(OneDriveAccount account)
  {
    super(null, account);
  }

  protected RestRequestBuilder createRequestBuilder(HttpMethod method, String path, String accessToken, Map queryParams,
    Map headers, InputStream bodyStream, MediaType contentType, File bodyFile)
  {
    // Builds every request as a BearerRequest, so the access token travels in a Bearer
    // Authorization header.
    return new BearerRequest(this, method, path, accessToken, queryParams, headers, bodyStream, contentType, bodyFile);
  }

  public MediaType getDefaultMediaType()
  {
    // JSON is the default type. upload passes octet-stream for its raw file body.
    return MediaType.APPLICATION_JSON_TYPE;
  }

  /**
   * Example: itemUrl("a/b.txt") gives URL/drive/root:/TOP/a/b.txt:
   */
  protected String itemUrl(String path) throws CloudException
  {
    // Joins the top folder and the path, collapses repeated slashes, then strips one leading and
    // one trailing slash. Example: top /Backup/ and path a//b.txt give /Backup///a//b.txt, then
    // /Backup/a/b.txt, then Backup/a/b.txt.
    String full = (getAccount().getTopDir() + "/" + path).replaceAll("/+", "/").replaceAll("^/|/$", "");
    StringBuilder sb = new StringBuilder(getAccount().getUrl()).append("/drive/root");
    // An empty top folder with an empty path leaves full empty, and the address is the drive root
    // with no colon part.
    if (!"".equals(full))
    {
      sb.append(":");
      // Each segment is encoded on its own, so the slashes between segments are not encoded with
      // them.
      for (String seg : full.split("/"))
        sb.append("/").append(RestUtils.encodePath(seg));
      sb.append(":");
    }
    return sb.toString();
  }

  /**
   * Uploads the stream as the file at the path; returns the stored item.
   */
  public CloudItem upload(String path, InputStream data) throws ServiceException, CloudException
  {
    Item item = (Item) performRequest(HttpMethod.PUT, Item.class, null, itemUrl(path), new String[] { "content" },
      null, null, data, MediaType.APPLICATION_OCTET_STREAM_TYPE);
    return item.toCloudItem();
  }

  /**
   * The files and folders in the folder at the path.
   */
  public List list(String path) throws ServiceException, CloudException
  {
    // The reply is read as a Children listing of items.
    Children children = (Children) performRequest(HttpMethod.GET, Children.class, itemUrl(path), new String[] { "children" });
    List result = new ArrayList();
    // A null reply or a missing value array yields an empty list, not an error.
    if (children != null && children.value != null)
      for (Item i : children.value)
        result.add(i.toCloudItem());
    return result;
  }

  /** A drive item of a reply. */
  public static class Item
  {
    @JsonProperty("id")
    public String id;
    @JsonProperty("name")
    public String name;
    /**
     * size is a primitive, so a reply without it reads as 0.
     */
    @JsonProperty("size")
    public long size;
    /**
     * Only the presence of folder matters. Any folder object, even an empty one, marks the item as
     * a directory.
     */
    @JsonProperty("folder")
    public Map folder;
    @JsonProperty("lastModifiedDateTime")
    public Date lastModified;
    @JsonProperty("createdDateTime")
    public Date created;

    CloudItem toCloudItem()
    {
      // A reply without a folder object becomes a file CloudItem. The third argument is always
      // passed as null.
      return new CloudItem(name, id, null, folder != null, size, created, lastModified);
    }
  }

  /** The reply of a folder listing. */
  public static class Children
  {
    /**
     * This stays null when the reply has no value key, and list handles that case.
     */
    @JsonProperty("value")
    public List<Item> value;
  }
}
