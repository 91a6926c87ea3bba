package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.cloud.CbsSetting;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.CloudSettings;
import com.ixdaria.afc.cloud.restclient.RestClientException;

import com.ixdaria.afc.cloud.RegexPathFilter;
import com.ixdaria.afc.codec.UrlEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The client's link to the backup server's user, policy, advertisement and session calls,
 * made through ObsService.
 */
public class ObsServerManager extends ObsManager
{
	/** The base path of the server's REST calls when the settings give none. */
	public static final String DEFAULT_BASE_PATH = "/obs/api";

	private final ObsSession session = new ObsSession();

	private final ObsService service;

	private final String basePath;

	public ObsServerManager(CbsSetting setting, SoftwareVersion version)
	{
		this(new CloudSettings(setting.getHost(), setting.getPort(), DEFAULT_BASE_PATH), setting, version);
	}

	public ObsServerManager(CloudSettings settings, SoftwareVersion version)
	{
		this(settings, new CbsSetting(settings.getHost(), settings.getPort(), ObsConfig.isUseHttps(), null), version);
	}

	private ObsServerManager(CloudSettings settings, CbsSetting setting, SoftwareVersion version)
	{
		super(setting);
		service = new ObsService(new ObsRestClient(), settings, version, session);
		basePath = settings.getBasePath();
	}

	/**
	 * The request headers of a call made for no user: only the session key, once logged in.
	 */
	public static Map<String, Object> getDefaultContext()
	{
		return new TreeMap<String, Object>();
	}

	public static String createDescription(String text)
	{
		return "[ObsServerManager] " + text;
	}

	/**
	 * Copies the server's folder remotePath (with its sub-folders when recursive) into localPath,
	 * file by file, as the filter picks them; a local file already there is kept unless overwrite
	 * is set. Returns the bytes downloaded.
	 */
	public long mirrorDown(Map<String, Object> context, String description, String remotePath, boolean recursive, boolean followLinks, String localPath,
		boolean overwrite, boolean deleteExtra, Object listener, boolean verbose, RegexPathFilter filter) throws IOException, InterruptedException
	{
		Map<String, Object> headers = new TreeMap<String, Object>(context);
		if (session.sessionKey != null)
			headers.put("X-RSW-custom-encode-sessionKey", session.sessionKey);
		long size = 0;
		try
		{
			Map<String, Object> parms = new TreeMap<String, Object>();
			parms.put("path", UrlEncoder.encode(remotePath));
			parms.put("recursive", String.valueOf(recursive));
			String list;
			try (InputStream in = service.request(basePath + "/file", "listFiles", headers, parms))
			{
				list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			for (String path : list.split("\n"))
			{
				if (Thread.interrupted())
					throw new InterruptedException(description);
				File local = new File(localPath, path);
				if (path.isEmpty() || !local.getCanonicalFile().toPath().startsWith(new File(localPath).getCanonicalFile().toPath())
					|| !filter.accept(path, false) || (local.exists() && !overwrite))
					continue;
				local.getParentFile().mkdirs();
				parms.put("path", UrlEncoder.encode(remotePath + "/" + path));
				try (InputStream in = service.request(basePath + "/file", "getFile", headers, parms))
				{
					size += Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		catch (CloudException | RestClientException e)
		{
			throw new IOException(description + ": " + e.getMessage(), e);
		}
		return size;
	}

	public String getSessionKey()
	{
		return session.sessionKey;
	}

	/**
	 * Opens a session for the user; a refused login throws a RestClientException whose message
	 * is the server's reply.
	 */
	public String login(String username, String password) throws CloudException, RestClientException
	{
		session.sessionKey = service.createSession(username, password, null, null, System.currentTimeMillis());
		return session.sessionKey;
	}

	public void logout(String username, String password) throws CloudException, RestClientException
	{
		if (session.sessionKey == null)
			return;
		service.destroySession(username, password, null, session.sessionKey);
		session.sessionKey = null;
	}

	public boolean isTrialEnabled() throws CloudException, RestClientException
	{
		return service.isTrialEnabled();
	}

	public void addTrialUser(String username, String password, String alias, String email) throws CloudException, RestClientException
	{
		service.addTrialUser(username, password, getTimezone(), alias, email, Locale.getDefault().toString());
	}

	public InputStream getUserProfile(String username, String password) throws CloudException, RestClientException
	{
		return service.getUserProfile(username, password, getTimezone(), null, null, false);
	}

	public void setUserProfile(String username, String password, InputStream profile) throws CloudException, RestClientException
	{
		service.setUserProfile(username, password, profile);
	}

	public InputStream getUserPolicy(String username, String password) throws CloudException, RestClientException
	{
		return service.getUserPolicy(username, password, null);
	}

	/**
	 * Creates a trial user of the CBK Go product and returns the server's JSON reply, which holds
	 * the "Username" and "Password" it chose. The login name goes as the alias, the customer id
	 * as the access token.
	 */
	public String addCbkGoTrialUser(String customerId, String loginName, String contactEmail, String companyName, int trialDays, String phone, String referrer)
		throws CloudException, RestClientException
	{
		return service.addCBKGoTrialUser(getTimezone(), contactEmail, loginName, Locale.getDefault().toString(), 0, customerId, TimeZone.getDefault().getID());
	}

	/**
	 * The list of the adverts that the server shows this user.
	 */
	public InputStream getDefaultResource(String username, String password) throws CloudException, RestClientException
	{
		return service.getAdInfoList(username, password);
	}

	/**
	 * One advert file, by its serial.
	 */
	public InputStream getResource(String username, String password, String serial) throws CloudException, RestClientException, IOException
	{
		return service.getAdFile(username, password, serial);
	}

	private static String getTimezone()
	{
		return "GMT" + ZonedDateTime.now().getOffset().getId().replace("Z", "+00:00");
	}
}
