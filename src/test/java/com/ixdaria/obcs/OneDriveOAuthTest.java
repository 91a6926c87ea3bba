/*
 * Runs the OAuth sign-in and the drive calls against a local cloud server that is started fresh
 * for each test. Before each test, system properties point the login host, the client id and the
 * redirect URI at that server. The browser lambda takes the user's place by reading the sign-in
 * redirect instead of following it. The test then connects with the provider's token and checks
 * upload, listing and a refused token in that order.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ixdaria.afc.cloud.OneDriveAccount;
import com.ixdaria.afc.cloud.WebBrowser;
import com.ixdaria.afc.cloud.onedrive.OneDriveService;

import stubs.cloud.CloudStorageServer;

/**
 * OneDrive through the cloud stand-in: the OAuth code flow gets a token and refreshes it, and the
 * drive REST requests upload a file and list its folder; a wrong token is refused.
 */
class OneDriveOAuthTest
{
	private CloudStorageServer server;

	/** Follows the sign-in page to its redirect, as the user's browser would. */
	private final WebBrowser browser = (authorizeUrl, redirectUri) -> {
		HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl).openConnection();
		// Redirects are not followed, so the 302 status and its Location header, which carries the
		// code back to the redirect URI, can be read directly.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	};

	@BeforeEach
	void start() throws Exception
	{
		// Port 0 picks a free port; getBaseUrl then gives the base URL that the login-host
		// property and the account use.
		server = new CloudStorageServer(0);
		server.start();
		System.setProperty("com.ixdaria.obcs.OAuthConfig.login.live.com", server.getBaseUrl());
		System.setProperty("com.ixdaria.afc.cloud.OAuthKey.ONEDRIVE_IXDARIA_CLIENT_ID.0", "client-1");
		System.setProperty("com.ixdaria.afc.cloud.OAuthKey.ONEDRIVE_IXDARIA_NATIVE_APP_REDIRECT_URI.0", "http://localhost/done");
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	@Test
	void signsInRefreshesAndUploadsAndLists() throws Exception
	{
		OneDriveAccount account = new OneDriveAccount(server.getBaseUrl(), "Backups");
		OAuthProvider oauth = OAuthUtils.createOneDrive(browser, "client-1", "secret", account);
		assertTrue(oauth.getAuthorizeUrl().contains("scope=wl.signin%20wl.offline_access%20onedrive.readwrite"));

		TokenResponse first = oauth.authorize();
		assertNotNull(first.getAccessToken());
		TokenResponse refreshed = oauth.refresh();
		// A refresh must issue a new access token rather than return the first one again.
		assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());

		OneDriveService drive = (OneDriveService) oauth.connect();
		assertTrue(drive.isConnected());
		drive.upload("set1/a b.txt", new ByteArrayInputStream("hello".getBytes("UTF-8")));
		List items = drive.list("set1");
		assertEquals(1, items.size());
		CloudItem item = (CloudItem) items.get(0);
		assertEquals("a b.txt", item.getName());
		assertEquals(5, item.getSize());
		assertFalse(item.isFolder());
		// The first entry in the root listing is a folder, the one the upload's path put the file
		// in.
		assertTrue(((CloudItem) drive.list("").get(0)).isFolder());

		// Replacing the session token with one the server never issued makes the next request fail
		// with status 401.
		drive.getSession().setAccessToken("not-issued");
		ServiceException e = assertThrows(ServiceException.class, () -> drive.list("set1"));
		assertEquals(401, e.getStatusCode());
		assertEquals("unauthenticated", e.getErrorCode());
	}
}
