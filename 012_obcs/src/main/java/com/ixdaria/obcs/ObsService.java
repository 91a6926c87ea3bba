package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.ServerSettings;
import com.ixdaria.afc.codec.UrlEncoder;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ws.rs.core.MediaType;

/**
 * <pre>
 * ObsService
 *
 * Service that sends requests to the OBS server
 * </pre>
 */
class ObsService extends RestStorageService implements ObsApi
{
	private ServerSettings	settings	= null;
	protected String	baseUrl	= null;

	/**
	 * Creating the service
	 *
	 * @param session
	 *            CloudSession
	 * @param settings
	 *            ServerSettings
	 */
	public ObsService(CloudSession session, ServerSettings settings)
	{
		super(session, settings);

		this.settings = settings;
		this.baseUrl = scheme() + settings.getHost() + ":" + settings.getPort();
	}
	
	/**
	 * Returns the URL scheme matching the SSL setting.
	 *
	 * @return String
	 */
	public String scheme()
	{
		return settings.isSsl() ? "https://" : "http://";
	}

	/**
	 * Returns url of the storage server.
	 *
	 * @return String
	 */
	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	/**
	 * Returns the default media type
	 */
	@Override
	public MediaType getDefaultMediaType()
	{
		return MediaType.WILDCARD_TYPE;
	}

	/**
	 * Returns instance of the cloud client
	 *
	 * @return ObsClient
	 */
	public ObsClient getClient()
	{
		// Must call super.getSession(). This class overrides getSession() to return getClient(),
		// so calling it here would recurse without end.
		return (ObsClient)super.getSession();
	}

	/**
	 * Creating the request builder to be passed to cloud client
	 */
	@Override
	protected RestRequestBuilder createRequestBuilder(HttpMethod httpmethod, String encodedResource, String xml, Map paramsWithoutEncoding, Map headers, InputStream payload, MediaType type, File file)
	{
		// Headers must not be null. Each value is replaced in place in the caller's map with its
		// OptionEncoder form.
		for(Map.Entry<String, String> e: ((Set<Map.Entry<String, String>>) headers.entrySet()))
		{
			e.setValue(OptionEncoder.encode(e.getKey(), e.getValue().toString()));
		}
		return new ObsRequest(this, httpmethod, encodedResource, xml, paramsWithoutEncoding, headers, payload, type, file);
	}
	
	/**
	 * Sends a request to the given path and returns the response stream
	 */
	public InputStream performStreamRequest(String url, String method, Map params) throws CloudException, ServiceException
	{
		return performStreamRequest(url, method, params, null);
	}
	
	/**
	 * Sends a request to the given path and returns the response stream
	 */
	public InputStream performStreamRequest(String url, String method, Map params, Map headers) throws CloudException, ServiceException
	{
		return performStreamRequest(url, method, params, headers, null);
	}
	
	/**
	 * Sends a request with payload to the given path and returns the response stream
	 */
	public InputStream performStreamRequest(String url, String method, Map params, Map headers, InputStream payload) throws CloudException, ServiceException
	{
		return (InputStream)performRequest(InputStream.class, url, method, params, headers, payload);
	}
	
	/**
	 * Sends a request with payload to the given path
	 */
	public Object performRequest(Class output, String url, String method, Map params, Map headers, InputStream payload) throws CloudException, ServiceException
	{
		return performRequest(output, url, method, params, headers, payload, null);
	}
	
	/**
	 * Sends a request with payload to the given path
	 */
	public Object performRequest(Class output, String url, String method, Map params, Map headers, InputStream payload, MediaType type) throws CloudException, ServiceException
	{
		return performRequest(output, url, method, params, headers, payload, type, null);
	}
	
	/**
	 * Sends a POST request to the given path, adding client information to the headers
	 */
	public Object performRequest(Class output, String url, String method, Map params, Map headers, InputStream payload, MediaType type, File file) throws CloudException, ServiceException
	{
		if(!isConnected())
		{
			throw new ServiceException("[ObsService.performRequest] ObsService is not authenticated");
		}
		// The authentication check runs first, so an unauthenticated service reports that even
		// when the path is also empty.
		if(url != null && !"".equals(url))
		{
			// The method string is not the HTTP verb. It is passed as a one-element array in the
			// xml argument, or as an empty array when null.
			String[] xml = new String[0];
			if(method != null)
				xml = new String[]{ method };
			// The url argument is a path appended directly to the base URL.
			url = getBaseUrl() + url;
			if(headers == null)
				headers = new TreeMap();
			// These four client headers overwrite any caller entries with the same keys. They are
			// URL-encoded here and again passed through OptionEncoder in createRequestBuilder.
			headers.put("ver", UrlEncoder.encode(AppInfo.version));
			headers.put("os", UrlEncoder.encode(SystemInfo.osName));
			headers.put("ip", UrlEncoder.encode(SystemInfo.getIp()));
			headers.put("host", UrlEncoder.encode(SystemInfo.getHostName()));
			// Every request from this path is sent as POST, whatever the method argument says.
			return performRequest(HttpMethod.POST, output, null, url, xml, params, headers, payload, type);
		} else
		{
			throw new CloudException("[ObsService.performRequest] path cannot be null or empty.");
		}
	}
	
	/**
	 * Returns instance of the cloud client
	 *
	 * @return CloudSession
	 */
	@Override
	public CloudSession getSession()
	{
		return getClient();
	}
}
