package com.ixdaria.obcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import com.ixdaria.afc.cloud.CloudAccount;
import com.ixdaria.afc.cloud.CloudDebug;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.WebBrowser;

/**
 * The OAuth 2 code flow of a storage provider: the user signs in through the web browser, the
 * code from the redirect is exchanged for tokens, and the tokens are refreshed when they run out.
 * Subclasses give the endpoints and the formats of the authorize URL and the token bodies.
 */
public abstract class OAuthProvider
{
  protected boolean debugMode = CloudDebug.debugMode;

  protected WebBrowser webBrowser;
  protected String clientID;
  protected String clientSecret;
  protected CloudAccount account;

  protected OAuthConfig config;
  protected String authorizeFormat;
  protected String tokenFormat;
  protected String refreshFormat;

  private TokenResponse token;
  private long expiryTime;

  protected OAuthProvider(WebBrowser webBrowser, String clientID, String clientSecret, CloudAccount account)
  {
    this.webBrowser = webBrowser;
    this.clientID = clientID;
    this.clientSecret = clientSecret;
    this.account = account;
  }

  public abstract CloudService createService(CloudAccount account);

  protected abstract String buildRefreshBody(String refreshToken) throws CloudException;

  protected abstract TokenResponse parseToken(String tokenStr) throws IOException;

  /**
   * The values of authorizeFormat: authorize URL, client id, scope, response type, redirect URI.
   */
  protected Object[] getAuthorizeArgs() throws CloudException
  {
    return new Object[] { config.getAuthorizeUrl(), clientID, RestUtils.encodePath(config.getScope()), "code",
      RestUtils.encodePath(config.getRedirectUri()) };
  }

  /**
   * The values of tokenFormat: client id, secret, redirect URI, code, grant type.
   */
  protected Object[] getTokenArgs(String code) throws CloudException
  {
    return new Object[] { clientID, clientSecret, RestUtils.encodePath(config.getRedirectUri()), RestUtils.encodePath(code),
      "authorization_code" };
  }

  public OAuthConfig getConfig()
  {
    return config;
  }

  public String getAuthorizeUrl() throws CloudException
  {
    return new MessageFormat(authorizeFormat).format(getAuthorizeArgs());
  }

  public TokenResponse getToken()
  {
    return token;
  }

  public boolean isTokenExpired()
  {
    return token == null || System.currentTimeMillis() >= expiryTime;
  }

  /**
   * Lets the user sign in and exchanges the code of the redirect for tokens.
   */
  public TokenResponse authorize() throws IOException, CloudException
  {
    String redirected = webBrowser.browse(getAuthorizeUrl(), config.getRedirectUri());
    if (redirected == null)
      throw new CloudException("[OAuthProvider.authorize] Sign-in was cancelled");
    String code = getQueryParameter(redirected, "code");
    if (code == null)
    {
      String error = getQueryParameter(redirected, "error");
      throw new CloudException("[OAuthProvider.authorize] No authorization code. Error: " + error);
    }
    return requestToken(new MessageFormat(tokenFormat).format(getTokenArgs(code)));
  }

  /**
   * Gets a new access token with the refresh token.
   */
  public TokenResponse refresh() throws IOException, CloudException
  {
    if (token == null || token.getRefreshToken() == null)
      throw new CloudException("[OAuthProvider.refresh] No refresh token");
    return requestToken(buildRefreshBody(token.getRefreshToken()));
  }

  /**
   * A service of the account with a session on the current access token; signs in first when
   * there is no token and refreshes one that has run out.
   */
  public CloudService connect() throws IOException, CloudException
  {
    if (token == null)
      authorize();
    else if (isTokenExpired())
      refresh();
    CloudService service = createService(account);
    if (service instanceof RestStorageService)
      ((RestStorageService) service).session = new CloudSession(token.getAccessToken());
    return service;
  }

  private TokenResponse requestToken(String body) throws IOException, CloudException
  {
    if (debugMode)
      System.out.println("[OAuthProvider.requestToken] POST " + config.getTokenUrl());
    HttpURLConnection c = (HttpURLConnection) new URL(config.getTokenUrl()).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    OutputStream out = c.getOutputStream();
    try
    {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    finally
    {
      out.close();
    }
    int status = c.getResponseCode();
    String reply = read(status < 400 ? c.getInputStream() : c.getErrorStream());
    if (status != HttpURLConnection.HTTP_OK)
      throw new CloudException("[OAuthProvider.requestToken] " + status + " " + reply);
    TokenResponse t = parseToken(reply);
    if (t.getAccessToken() == null)
      throw new CloudException("[OAuthProvider.requestToken] No access token in reply");
    // a reply without a refresh token keeps the previous one
    if (t.getRefreshToken() == null && token != null)
      t = new TokenHolder(t, token.getRefreshToken());
    token = t;
    expiryTime = System.currentTimeMillis() + t.getExpiresIn() * 1000L;
    return t;
  }

  private static String read(InputStream in) throws IOException
  {
    if (in == null)
      return "";
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1)
        bos.write(buf, 0, n);
      return bos.toString("UTF-8");
    }
    finally
    {
      in.close();
    }
  }

  static String getQueryParameter(String url, String name)
  {
    String query = URI.create(url).getRawQuery();
    if (query == null)
      return null;
    for (String pair : query.split("&"))
    {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      if (key.equals(name))
        return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
    }
    return null;
  }

  /** A token reply that keeps an earlier refresh token. */
  private static class TokenHolder implements TokenResponse
  {
    private final TokenResponse reply;
    private final String refreshToken;

    TokenHolder(TokenResponse reply, String refreshToken)
    {
      this.reply = reply;
      this.refreshToken = refreshToken;
    }

    public String getAccessToken() { return reply.getAccessToken(); }

    public String getRefreshToken() { return refreshToken; }

    public long getExpiresIn() { return reply.getExpiresIn(); }

    public String getTokenType() { return reply.getTokenType(); }
  }
}
