/*
 * Holds what every call to one REST endpoint shares: the RestClient that opens connections, plus
 * the auth token and header-encoding flag that each request reads. A call goes through execute,
 * which builds the URL from the base and the folder names. It then has the subclass's
 * createRequest make a RestClientRequest, which sends itself and reads the reply.
 */
package com.ixdaria.afc.cloud.restclient;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * A REST service at one endpoint: builds each call's request with createRequest and sends it.
 */
public abstract class RestService
{
	private final RestClient restClient;

	private final Object settings;

	private boolean authenticated;

	/**
	 * Read by RestClientRequest.encodeHeader: when true, headers named with the custom-encode
	 * prefix are sent URL-encoded in UTF-8.
	 */
	private final boolean customEncodeHeaders;

	/**
	 * Read by each request's getAuthToken for its auth header; null until setAuthToken is called.
	 */
	private String authToken;

	public RestService(RestClient restClient, Object settings, boolean authenticated, boolean customEncodeHeaders)
	{
		this.restClient = restClient;
		this.settings = settings;
		this.authenticated = authenticated;
		this.customEncodeHeaders = customEncodeHeaders;
	}

	public RestClient getRestClient()
	{
		return restClient;
	}

	public Object getSettings()
	{
		return settings;
	}

	public boolean isAuthenticated()
	{
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated)
	{
		this.authenticated = authenticated;
	}

	public boolean isCustomEncodeHeaders()
	{
		return customEncodeHeaders;
	}

	public String getAuthToken()
	{
		return authToken;
	}

	public void setAuthToken(String authToken)
	{
		this.authToken = authToken;
	}

	public MediaType getDefaultMediaType()
	{
		// Used for a request that has a body but no media type of its own.
		return MediaType.APPLICATION_OCTET_STREAM_TYPE;
	}

	protected abstract RestClientRequest createRequest(Constant.RestRequest restRequest, String restClientType, String id,
		Map<String, Object> headers, Map<String, Object> urlTemplateParams, InputStream requestEntity, MediaType requestType, File overrideResult);

	/**
	 * Sends restRequest to url followed by the folders as path elements, with params as the query
	 * and input as the body, and returns the reply as clazz.
	 */
	public <T> T execute(Constant.RestRequest restRequest, Class<T> clazz, String id, String url, String[] folders,
		Map<String, Object> params, Map<String, Object> headers, InputStream input, MediaType mediaType) throws RestClientException
	{
		StringBuilder sb = new StringBuilder(url);
		if (folders != null)
		{
			// Each folder becomes one path segment. URLEncoder also encodes '/', and the '+' it
			// gives for a space is turned into %20, as paths need. For example, folders {"My
			// Files", "a/b"} append /My%20Files/a%2Fb.
			for (String folder : folders)
				sb.append('/').append(URLEncoder.encode(folder, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		// The subclass's simple name is the client type shown in errors; no result file is passed,
		// so the reply comes back as clazz.
		RestClientRequest request = createRequest(restRequest, getClass().getSimpleName(), id, headers, params, input, mediaType, null);
		return request.execute(clazz, sb.toString());
	}
}
