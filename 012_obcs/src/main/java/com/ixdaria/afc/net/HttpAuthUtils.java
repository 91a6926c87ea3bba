package com.ixdaria.afc.net;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * HTTP Basic authentication headers.
 */
public class HttpAuthUtils
{
	/**
	 * The Authorization header (or Proxy-Authorization when not for the server itself).
	 */
	public static Header createAuthHeader(boolean server, String username, String password)
	{
		String token = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		return new BasicHeader(server ? "Authorization" : "Proxy-Authorization", "Basic " + token);
	}
}
