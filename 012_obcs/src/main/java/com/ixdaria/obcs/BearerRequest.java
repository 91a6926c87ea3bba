package com.ixdaria.obcs;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * A request of an OAuth storage service: the access token goes in the Authorization header
 * (and, for GET and DELETE, as the access_token query parameter); the body is sent as it is.
 */
public class BearerRequest extends RestRequestBuilder
{
  public BearerRequest(RestStorageService service, HttpMethod method, String path, String accessToken, Map queryParams,
    Map headers, InputStream bodyStream, MediaType contentType, File bodyFile)
  {
    super(service, method, path, accessToken, queryParams, headers, bodyStream, contentType, bodyFile);
  }

  protected void prepare()
  {
  }

  protected String getHeaderName()
  {
    return "Authorization";
  }

  protected String getHeaderValue()
  {
    return "Bearer " + getAccessToken();
  }

  protected Object getEntity()
  {
    return getBodyStream();
  }
}
