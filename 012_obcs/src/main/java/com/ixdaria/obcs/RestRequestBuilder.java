/*
 * Builds and sends one HTTP request through a Jersey client taken from the owning service's
 * session. The constructor fixes the target, token, parameters, headers and body. Subclasses
 * supply prepare(), the header sent in place of the access-token parameter, and the entity sent as
 * the body. execute() adds query parameters, the token or subclass header, caller headers and a
 * Basic-auth header when the account has credentials. It then dispatches by method name, so custom
 * verbs such as MOVE work; RestStorageService calls prepare() before execute().
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudDebug;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.Credentials;
import com.ixdaria.afc.net.HttpAuthUtils;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.multipart.file.StreamDataBodyPart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.http.Header;

/**
 * <CODE>RestRequestBuilder</CODE> is a helper class used to build REST request components: HttpHeaders, query parameters, and entity body.
 */
public abstract class RestRequestBuilder {
  private RestStorageService service;
  private WebResource resource;
  private String path;
  private String accessToken;
  protected HttpMethod method;
  private String contentName;
  protected String bodyText;
  protected Map queryParams;
  protected Map headers;
  private InputStream bodyStream;
  private MediaType contentType;
  private File bodyFile;


  protected abstract void prepare();

  protected abstract String getHeaderName();

  protected abstract String getHeaderValue();

  protected abstract Object getEntity();


  public RestRequestBuilder(RestStorageService service, HttpMethod method, String path, String accessToken, Map queryParams, Map headers, InputStream bodyStream, MediaType contentType)
  {
    this(service, method, path, accessToken, queryParams, headers, bodyStream, contentType, null);
  }


  public RestRequestBuilder(RestStorageService service, HttpMethod method, String path, String accessToken, Map queryParams, Map headers, InputStream bodyStream, MediaType contentType, File bodyFile)
  {
    this.service = service;
    // The resource is built from the session's shared client; execute() may replace it.
    resource = service.getSession().getHttpClientFactory().getClient().resource(path);

    this.path = path;
    this.accessToken = accessToken;

    this.method = method;
    contentName = null;
    bodyText = null;
    this.queryParams = queryParams;
    this.headers = headers;
    this.bodyStream = bodyStream;
    // A body that has no content type is sent as application/octet-stream.
    if (contentType == null && this.bodyStream != null) // No content type specified, but got body
    {
      this.contentType = getDefaultMediaType();
      this.contentType = MediaType.APPLICATION_OCTET_STREAM_TYPE; // Override the file content type to application/octet-stream
    }
    else
    {
      this.contentType = contentType;
    }
    this.bodyFile = bodyFile;
  }


  public MediaType getDefaultMediaType()
  {
    return service.getDefaultMediaType();
  }


  public boolean isGetOrDelete()
  {
    return method == HttpMethod.GET || method == HttpMethod.DELETE;
  }


  /**
   * MOVE takes query parameters like GET and DELETE, but like other methods it sends the subclass
   * header instead of the token parameter.
   */
  public boolean usesQueryParams()
  {
    return method == HttpMethod.GET || method == HttpMethod.DELETE || method == HttpMethod.MOVE;
  }


  /**
   * Gets the name of the REST reqeust content.
   */
  public final String getContentName()
  {
    return contentName;
  }


  /**
   * Sets the name of the REST request content.
   * 
   * @return This instance
   */
  public final RestRequestBuilder setContentName(String contentName)
  {
    this.contentName = contentName;
    return this;
  }


  public MediaType getContentType()
  {
    // Without a body stream no content type is reported, so execute() sets no Content-Type even if
    // one was given.
    return bodyStream == null ? null : contentType;
  }


  /**
   * Sets the media type of the REST request.
   * 
   * @return This instance
   */
  public final RestRequestBuilder setContentType(MediaType contentType)
  {
    this.contentType = contentType;
    return this;
  }


  protected final InputStream getBodyStream()
  {
    return bodyStream;
  }


  protected String getBodyText()
  {
    return bodyText;
  }


  protected void addBodyPart(StreamDataBodyPart part)
  {

  }


  public ClientResponse execute() throws IOException, CloudException
  {
    // Use a client without chunked transfer for an empty multipart body
    if (service.disableChunkedTransfer && (method == HttpMethod.POST || method == HttpMethod.PUT) && bodyStream != null && (getContentType().getType() + "/" + getContentType().getSubtype()).equals("multipart/form-data"))
    {
      // Check for no content InputStream
      if (CloudDebug.debugMode) System.out.println("[RestRequestBuilder.methodExecute] Checking for zero sized InputStream...");
      byte[] peekBytes = new byte[4];
      PushbackInputStream pin = new PushbackInputStream(bodyStream, peekBytes.length);
      // Reading up to four bytes tells an empty stream (-1) from one with data.
      int n = pin.read(peekBytes);
      if (n < 0)
      {
        if (CloudDebug.debugMode) System.out.println("[RestRequestBuilder.methodExecute] InputStream is empty. Use HttpClient that disabled chunked transfer!");
        // An empty body gets a fresh client from createClient(true) for the same path; query
        // parameters are added to it afterwards.
        resource = service.getSession().getHttpClientFactory().createClient(true).resource(path);
      }
      else
      {
        // The bytes read are pushed back and the pushback stream replaces the body, so later reads
        // of getBodyStream() start again from the first byte.
        pin.unread(peekBytes, 0, n);
        bodyStream = pin;
      }
    }

    // Add query parameters
    if (usesQueryParams() && queryParams != null && queryParams.size() > 0)
    {
      for (Object entry0 : queryParams.entrySet())
      {
        Map.Entry entry = (Map.Entry) entry0;
        // WebResource.queryParam returns a new resource, so the result must be reassigned or the
        // parameter is lost. Values are sent via toString(), so a null value throws.
        resource = resource.queryParam((String) entry.getKey(), entry.getValue().toString());
      }
    }

    // Add access token to query parameters
    if (isGetOrDelete())
    {
      // GET and DELETE carry the token as an encoded access_token parameter; a null token throws
      // here.
      String encPath = RestUtils.encodePath(accessToken);
      resource = resource.queryParam("access_token", encPath);
    }

    // Build and execute the REST request
    WebResource.Builder requestBuilder = resource.getRequestBuilder();
    // The service's default media type, when set, becomes the Accept header.
    MediaType defaultMediaType = getDefaultMediaType();
    if (defaultMediaType != null)
    {
      requestBuilder = requestBuilder.accept(defaultMediaType);
    }

    MediaType contentType = getContentType();
    if (contentType != null)
    {
      requestBuilder.type(contentType);
    }

    // Add headers
    if (headers != null)
    {
      for (Object entry0 : headers.entrySet())
      {
        Map.Entry entry = (Map.Entry) entry0;
        requestBuilder.header((String) entry.getKey(), entry.getValue().toString());
      }
    }

    // Add the appropriate content according to method type
    if (!isGetOrDelete())
    {
      // Every other method sends the subclass's header instead, with no access_token parameter.
      requestBuilder.header(getHeaderName(), getHeaderValue());
    }

    // Add basic authentication header to the request
    Credentials c = service.getAccount() == null ? null : service.getAccount().getCredentials();
    if (c != null)
    {
      String username = c.getUsername();
      String password = c.getPassword();
      // Basic authentication is added only when both username and password are non-empty.
      if (username != null && !"".equals(username) && password != null && !"".equals(password))
      {
        Header h = HttpAuthUtils.createAuthHeader(true, username, password);
        requestBuilder.header(h.getName(), h.getValue());
      }
    }

    ClientResponse response;
    Object entity = getEntity();
    // A null entity sends the request with no body.
    if (entity == null)
    {
      response = requestBuilder.method(method.name(), ClientResponse.class);
    }
    else
    {
      response = requestBuilder.method(method.name(), ClientResponse.class, entity);
    }

    return response;
  }


  public String getAccessToken()
  {
    return accessToken;
  }
}
