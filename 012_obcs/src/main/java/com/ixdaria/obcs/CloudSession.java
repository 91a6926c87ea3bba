package com.ixdaria.obcs;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

/**
 * A signed-in session with a storage service: its access token and the HTTP clients its
 * requests go through.
 */
public class CloudSession
{
  static
  {
    // The REST clients are Jersey 1; other parts bring a JAX-RS 2 API, so name Jersey 1's
    // runtime unless one is set.
    if (System.getProperty("javax.ws.rs.ext.RuntimeDelegate") == null)
      System.setProperty("javax.ws.rs.ext.RuntimeDelegate", "com.sun.ws.rs.ext.RuntimeDelegateImpl");
  }

  private volatile String accessToken;
  private final HttpClientFactory httpClientFactory = new HttpClientFactory();

  public CloudSession(String accessToken)
  {
    this.accessToken = accessToken;
  }

  public String getAccessToken()
  {
    return accessToken;
  }

  public void setAccessToken(String accessToken)
  {
    this.accessToken = accessToken;
  }

  public HttpClientFactory getHttpClientFactory()
  {
    return httpClientFactory;
  }

  /**
   * Makes the Jersey clients: a shared one that streams bodies in chunks, and on demand one that
   * sends a body with its length.
   */
  public static class HttpClientFactory
  {
    private Client client;

    public synchronized Client getClient()
    {
      if (client == null)
        client = createClient(false);
      return client;
    }

    public Client createClient(boolean disableChunkedTransfer)
    {
      ClientConfig config = new DefaultClientConfig();
      if (!disableChunkedTransfer)
        config.getProperties().put(ClientConfig.PROPERTY_CHUNKED_ENCODING_SIZE, Integer.valueOf(64 * 1024));
      return Client.create(config);
    }
  }
}
