package com.ixdaria.afc.cloud;

import java.io.IOException;

/**
 * Shows the sign-in page of an OAuth provider to the user and returns the address the provider
 * sent the browser back to (the redirect URI with the code).
 */
public interface WebBrowser
{
	String browse(String authorizeUrl, String redirectUri) throws IOException;
}
