package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.cloud.CloudSettings;
import com.ixdaria.afc.cloud.CloudStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The storage of a destination on the backup server: data files are read through its service. */
public class ObsStorage extends CloudStorage
{
	private final ObsService service;
	private final String basePath;
	/** The login and backup set the server's files are read for. */
	private final Map<String, Object> login = new HashMap<String, Object>();

	public ObsStorage(ObsService service, String basePath)
	{
		this.service = service;
		this.basePath = basePath;
	}

	/** The files of a backup set kept on the server at url (http://host:port) for the user. */
	public ObsStorage(String url, String loginName, String password, String backupSetId)
	{
		this(new ObsService(new ObsRestClient(), new CloudSettings(URI.create(url).getHost(), URI.create(url).getPort(), ObsServerManager.DEFAULT_BASE_PATH),
				new SoftwareVersion(""), new ObsSession()), ObsServerManager.DEFAULT_BASE_PATH + "/file");
		login.put("X-RSW-custom-encode-username", loginName);
		login.put("X-RSW-custom-encode-password", password);
		login.put("X-RSW-custom-encode-backupSetId", backupSetId);
	}

	@Override
	public InputStream getInputStream(String name) throws IOException
	{
		try
		{
			return service.request(basePath, "getFile", headers(name, 0));
		}
		catch (Exception e)
		{
			throw new IOException("Cannot read '" + name + "' from the backup server: " + e.getMessage(), e);
		}
	}

	/**
	 * The stored bytes of the listed segments of a data file, one after another. The segment list
	 * (see SegmentInfo.toBytes) is the request body; extra headers go with the request.
	 */
	public InputStream openSegmentStream(InputStream segments, String name, int accessMode, boolean verify, boolean resume, TreeMap<String, Object> extraHeaders) throws Exception
	{
		Map<String, Object> h = headers(name, accessMode);
		h.putAll(extraHeaders);
		return service.request(basePath, "getSegments", h, null, segments);
	}

	private Map<String, Object> headers(String name, int accessMode)
	{
		Map<String, Object> h = new HashMap<String, Object>(login);
		h.put("X-RSW-custom-encode-path", name);
		h.put("X-RSW-custom-encode-accessMode", Integer.toString(accessMode));
		return h;
	}
}
