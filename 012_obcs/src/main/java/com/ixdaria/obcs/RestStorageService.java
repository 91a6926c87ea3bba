/*
 * Provides the shared request pipeline for REST storage services. A subclass supplies the request
 * builder and default media type. performRequest turns a method, base path and segments into a
 * call, maps failures to ServiceException and converts the response into the type the caller asked
 * for. Each overload passes null for one more argument until the full version runs. The session
 * supplies the token and HTTP client, and the account supplies credentials and decides how error
 * bodies are parsed.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudAccount;
import com.ixdaria.afc.cloud.CloudDriveAccount;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.restclient.entity.clouddrive.CloudDriveErrorResponseEntity;
import com.ixdaria.afc.cloud.restclient.entity.onedrive.ErrorResponseEntity;
import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
* REST based implementation of <CODE>StorageService</CODE> interface. It provides generic task execution infrastructure that can be used by all REST based storage services.
*/
public abstract class RestStorageService implements StorageService {
  protected CloudSession session;
  protected CloudAccount account;
  protected long maxSize;
  /**
   * Package-private so that RestRequestBuilder.execute() can read it and switch empty multipart
   * uploads to a non-chunked client.
   */
  boolean disableChunkedTransfer = false;


  /**
   * Builds a RestRequestBuilder for making REST request.
   */
  protected abstract RestRequestBuilder createRequestBuilder(HttpMethod method, String path, String accessToken, Map queryParams, Map headers, InputStream bodyStream, MediaType contentType, File bodyFile);


  /**
   * Returns the media type for this storage service.
   */
  public abstract MediaType getDefaultMediaType();


  public RestStorageService(CloudSession session, CloudAccount account)
  {
    this(session, account, false);
  }


  public RestStorageService(CloudSession session, CloudAccount account, boolean disableChunkedTransfer)
  {
    this.session = session;
    this.account = account;
    maxSize = Long.MAX_VALUE;
    this.disableChunkedTransfer = disableChunkedTransfer;
  }


  /**
   * Returns the cloud account parameters for this storage service.
   */
  public CloudAccount getAccount()
  {
    return account;
  }


  /**
   * Checks the connection status.
   */
  public final boolean isConnected()
  {
    // Reports only whether a session object is present, not whether the server can be reached.
    return session != null;
  }


  /**
   * Returns the current session for this connection.
   */
  public CloudSession getSession()
  {
    return session;
  }


  protected Object performRequest(HttpMethod method, Class responseType, String path, String[] segments) throws ServiceException, CloudException
  {
    return performRequest(method, responseType, null, path, segments);
  }


  protected Object performRequest(HttpMethod method, Class responseType, Class elementType, String path, String[] segments) throws ServiceException, CloudException
  {
    return performRequest(method, responseType, elementType, path, segments, null);
  }


  protected Object performRequest(HttpMethod method, Class responseType, Class elementType, String path, String[] segments, Map queryParams) throws ServiceException, CloudException
  {
    return performRequest(method, responseType, elementType, path, segments, queryParams, null);
  }


  protected Object performRequest(HttpMethod method, Class responseType, Class elementType, String path, String[] segments, Map queryParams, Map headers) throws ServiceException, CloudException
  {
    return performRequest(method, responseType, elementType, path, segments, queryParams, headers, null);
  }


  protected Object performRequest(HttpMethod method, Class responseType, Class elementType, String path, String[] segments, Map queryParams, Map headers, InputStream bodyStream) throws ServiceException, CloudException
  {
    return performRequest(method, responseType, elementType, path, segments, queryParams, headers, bodyStream, null);
  }


  protected Object performRequest(HttpMethod method, Class responseType, Class elementType, String path, String[] segments, Map queryParams, Map headers, InputStream bodyStream, MediaType contentType) throws ServiceException, CloudException
  {
    return performRequest(method, responseType, elementType, path, segments, queryParams, headers, bodyStream, contentType, null);
  }


  protected Object performRequest(HttpMethod method, Class responseType, Class elementType, String path, String[] segments, Map queryParams, Map headers, InputStream bodyStream, MediaType contentType, File bodyFile) throws ServiceException, CloudException
  {
    // Each segment is joined with a slash unless the path already ends in one: "/drive" with
    // segments items and 42 becomes "/drive/items/42", and "/drive/" with items becomes
    // "/drive/items". Segments are not encoded here.
    if (segments != null)
    {
      for (String segment : segments)
      {
        path += (!path.endsWith("/") ? "/" : "") + segment;
      }
    }

    // Make REST request - Step 1
    RestRequestBuilder requestBuilder;
    try
    {
      // Any exception here, including a NullPointerException from a null session, is wrapped in a
      // ServiceException with no status code.
      requestBuilder = createRequestBuilder(method, path, session.getAccessToken(), queryParams, headers, bodyStream, contentType, bodyFile);
    }
    catch (Exception e)
    {
      throw new ServiceException("[RestStorageService.performRequest] Failed to get new RestRequestBuilder: " + e.getMessage(), e);
    }

    // prepare() lets the subclass set up the request before execute() uses it; its runtime
    // exceptions are not wrapped.
    requestBuilder.prepare();

    // Make REST request - Step 2
    ClientResponse response = null;
    try
    {
      response = requestBuilder.execute();
    }
    catch (IOException e)
    {
      // Only I/O failures are wrapped; a CloudException from execute() passes through as declared.
      throw new ServiceException("[RestStorageService.performRequest] Failed in RestRequestBuilder.methodExecute: " + e.getMessage(), e);
    }

    // Parse http status code
    int statusCode = response.getStatus();
    // Only 200, 201, 202 and 204 count as success. For any other status with no body, the reason
    // phrase becomes the message and the status family name the error code.
    if (statusCode != 200 && statusCode != 201 && statusCode != 202 && statusCode != 204)
    {
      // Construct exception from JSON payload
      if (!response.hasEntity())
      {
        // No error response body
        throw new ServiceException(response.getStatusInfo().getReasonPhrase(), response.getStatus(), response.getStatusInfo().getFamily().name());
      }

      // A body is read as JSON: CloudDriveAccount accounts use their own error shape with a flat
      // message and code, and all others use a nested error object. The ServiceException thrown
      // inside the try is not an IOException, so only a parse failure reaches the catch.
      String errorStr = response.getEntity(String.class);
      ErrorResponseEntity errorResponse;
      try
      {
        if (getAccount() instanceof CloudDriveAccount)
        {
          CloudDriveErrorResponseEntity cdErrorResponse = (CloudDriveErrorResponseEntity) JsonHelper.fromJson(errorStr, CloudDriveErrorResponseEntity.class);
          if (debugMode) System.out.println("[RestStorageService.performRequest] CloudDrive error response:" + errorStr);
          throw new ServiceException(cdErrorResponse.getMessage(), response.getStatus(), cdErrorResponse.getCode());
        }
        else
        {
          errorResponse = (ErrorResponseEntity) JsonHelper.fromJson(errorStr, ErrorResponseEntity.class);
        }
        throw new ServiceException(errorResponse.getError().getMessage(), response.getStatus(), errorResponse.getError().getCode());
      }
      catch (IOException e)
      {
        // Failed to parse error response body due to it is not returning error in JSON format
        // Let's check for the string in "text/html" response
        if (this.getAccount() != null && this.getAccount().getCredentials() != null && errorStr != null && MediaType.TEXT_HTML_TYPE.equals(response.getType()))
        {
          // Use the HTML page title as extra error detail
          String errorTitle = null;
          // This branch needs an account with credentials and a text/html response. Tags are found
          // in a lower-cased copy but the title is cut from the original text, keeping its case,
          // e.g. a 403 page titled Access Denied gives "Forbidden (Access Denied)"; an empty or
          // missing title adds nothing.
          String htmlStr = errorStr.toLowerCase();
          String startTag = "<title>";
          String endTag = "</title>";
          if (htmlStr.contains(startTag) && htmlStr.contains(endTag))
          {
            int start = htmlStr.indexOf(startTag);
            int end = htmlStr.indexOf(endTag);
            errorTitle = errorStr.substring(start + startTag.length(), end);
          }

          throw new ServiceException(response.getStatusInfo().getReasonPhrase() + (errorTitle == null || "".equals(errorTitle) ? "" : " (" + errorTitle + ")"), response.getStatus(), response.getStatusInfo().getFamily().name());
        }
        else
        {
          // Otherwise a 429 with a Retry-After header passes its first value on. Every other
          // failure uses the raw body as the message with no error code, which getErrorCode()
          // reports as "NoErrorCode".
          if (response.getStatus() == 429)
          {
            List<String> retryAfterHeaders = response.getHeaders().get("Retry-After");
            if (retryAfterHeaders != null && retryAfterHeaders.size() > 0)
            {
              throw new ServiceException(errorStr, response.getStatus(), null, retryAfterHeaders.get(0));
            }
          }
          throw new ServiceException(errorStr, response.getStatus(), null);
        }
      }
    }

    // Parse the returned headers and payload
    MultivaluedMap responseHeaders = null;
    // DELETE returns the body only when an InputStream is asked for, and HEAD returns the headers
    // only when a MultivaluedMap is asked for. Otherwise both fall through, the body is discarded
    // and null is returned.
    if (method == HttpMethod.DELETE)
    {
      if (responseType.equals(InputStream.class))
      {
        return response.getEntityInputStream();
      }
    }
    else if (method == HttpMethod.HEAD)
    {
      if (responseType.equals(MultivaluedMap.class))
      {
        responseHeaders = response.getHeaders();
      }
    }
    else
    {
      // Assume payload is in response body
      if (responseType.equals(InputStream.class))
      {
        // A returned stream is left unread and unclosed, so the caller owns it and must close it.
        return response.getEntityInputStream();
      }
      else
      {
        // Assumed to unmarshall the response body if:
        // 1. Response body is not void; AND
        // 2. Response body exists
        if (response.hasEntity() && !responseType.equals(Void.class))
        {
          // A String request gets the raw text, a List with an element type is parsed element by
          // element, and any other type is parsed by JsonHelper.
          String jsonStr = response.getEntity(String.class);

          if (responseType.equals(String.class))
          {
            return jsonStr;
          }
          else
          {
            try
            {
              if (responseType == List.class && elementType != null)
                return JsonHelper.fromJson(jsonStr, responseType, elementType);
              else
                return JsonHelper.fromJson(jsonStr, responseType);
            }
            catch (IOException e)
            {
              // A parse failure carries the whole body in its message.
              throw new ServiceException("[RestStorageService.performRequest] Failed to parse JSON string: " + jsonStr, e);
            }
          }
        }

      }
    }

    // Consume and discard the body stream, closing the underlying connection
    try
    {
      // Reached for Void, for a missing body, and for DELETE or HEAD results not returned above;
      // the HEAD headers were already captured.
      consumeResponse(response);
    }
    catch (IOException e)
    {
      // A failure while draining is wrapped with an empty message.
      throw new ServiceException("", e);
    }

    if (responseHeaders != null)
    {
      return responseHeaders;
    }
    return null;
  }


  private void consumeResponse(ClientResponse response) throws IOException
  {
    // Reads and drops 1 KB at a time until end of stream, and closes the stream even if a read
    // fails.
    byte[] buf = new byte[1024]; /* Consume and discard the response stream. */
    InputStream responseStream = response.getEntityInputStream();

    try
    {
      int n = 0;
      while ((n = responseStream.read(buf)) != -1)
        ;
    }
    finally
    {
      responseStream.close();
    }
  }
}
