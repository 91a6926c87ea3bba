package com.ixdaria.afc.cloud.restclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

/**
 * One request of a RestService: its verb, headers, query parameters and body, sent over the
 * service's RestClient. Subclasses set the authentication header and the body's media type.
 */
public abstract class RestClientRequest
{
	/**
	 * Headers under this prefix carry text that the service encodes (UTF-8, URL-encoded), so any
	 * character can travel in them.
	 */
	public static final String CUSTOM_ENCODE_HEADER_PREFIX = "X-RSW-custom-encode-";

	private static final int MAX_TRIES = 3;

	protected final RestService parentClient;

	protected final Constant.RestRequest restRequest;

	private final String restClientType;

	private final String requestId;

	private final Map<String, Object> headers;

	private final Map<String, Object> urlTemplateParams;

	private final InputStream requestEntity;

	private MediaType requestType;

	private final File overrideResult;

	public RestClientRequest(RestService parentClient, Constant.RestRequest restRequest, String restClientType, String requestId, Map<String, Object> headers, Map<String, Object> urlTemplateParams, InputStream requestEntity, MediaType requestType, File overrideResult)
	{
		this.parentClient = parentClient;
		this.restRequest = restRequest;
		this.restClientType = restClientType;
		this.requestId = requestId;
		this.headers = headers;
		this.urlTemplateParams = urlTemplateParams;
		this.requestEntity = requestEntity;
		this.requestType = requestType;
		this.overrideResult = overrideResult;
	}

	protected void prepareRequest()
	{
	}

	protected String getAuthTokenHeaderName()
	{
		return null;
	}

	protected String getAuthTokenHeaderValue()
	{
		return getAuthToken();
	}

	public String getAuthToken()
	{
		return parentClient.getAuthToken();
	}

	protected Entity buildRequestEntity()
	{
		return getRequestEntity();
	}

	public boolean isRetryable()
	{
		return true;
	}

	public boolean isRequestSupported()
	{
		return true;
	}

	public String getRestClientType()
	{
		return restClientType;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public MediaType getRequestType()
	{
		return requestType;
	}

	public void setRequestType(MediaType requestType)
	{
		this.requestType = requestType;
	}

	/**
	 * The body as an entity of the request type, or of the service's default type when none is
	 * set; null when the request has no body.
	 */
	public Entity getRequestEntity()
	{
		if (requestEntity == null)
			return null;
		return Entity.entity(requestEntity, requestType != null ? requestType : parentClient.getDefaultMediaType());
	}

	/**
	 * Sends the request to url with the query parameters appended, and reads the reply as clazz:
	 * String, InputStream (left open for the caller), JSONObject, byte[] or Void. A reply with an
	 * error status throws a RestClientException whose message is the reply text.
	 */
	@SuppressWarnings("unchecked")
	public <T> T execute(Class<T> clazz, String url) throws RestClientException
	{
		if (!isRequestSupported())
			throw new RestClientException("[RestClientRequest.execute] " + restRequest + " is not supported by " + restClientType);

		prepareRequest();
		String fullUrl = url + buildQuery();
		Entity entity = buildRequestEntity();

		for (int tries = 1; ; tries++)
		{
			HttpURLConnection conn = null;
			try
			{
				conn = parentClient.getRestClient().openConnection(fullUrl);
				conn.setRequestMethod(restRequest.name());
				if (headers != null)
				{
					for (Map.Entry<String, Object> header : headers.entrySet())
						conn.setRequestProperty(header.getKey(), encodeHeader(header.getKey(), header.getValue()));
				}
				String authName = getAuthTokenHeaderName();
				String authValue = authName == null ? null : getAuthTokenHeaderValue();
				if (authValue != null)
					conn.setRequestProperty(authName, authValue);

				if (entity != null)
				{
					MediaType type = entity.getMediaType();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", type.getType() + "/" + type.getSubtype());
					try (OutputStream out = conn.getOutputStream())
					{
						((InputStream) entity.getEntity()).transferTo(out);
					}
				}
				else if (restRequest == Constant.RestRequest.POST || restRequest == Constant.RestRequest.PUT)
				{
					conn.setDoOutput(true);
					conn.getOutputStream().close();
				}

				int status = conn.getResponseCode();
				if (status >= 400)
				{
					InputStream err = conn.getErrorStream();
					String text = err == null ? "" : readText(err).trim();
					throw new RestClientException(text.isEmpty() ? "HTTP " + status : text, status);
				}

				if (overrideResult != null)
				{
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(overrideResult))
					{
						in.transferTo(out);
					}
					return null;
				}
				if (clazz == InputStream.class)
					return (T) conn.getInputStream();
				if (clazz == byte[].class)
				{
					try (InputStream in = conn.getInputStream())
					{
						return (T) in.readAllBytes();
					}
				}
				String text = readText(conn.getInputStream());
				if (clazz == String.class)
					return (T) text;
				if (clazz == JSONObject.class)
					return (T) (text.isEmpty() ? null : new JSONObject(text));
				return null;
			}
			catch (IOException e)
			{
				// A body is read once, so only a request without one can be sent again.
				if (!isRetryable() || entity != null || tries >= MAX_TRIES)
					throw new RestClientException("[RestClientRequest.execute] " + restRequest + " " + url + " failed: " + e.getMessage(), e);
			}
		}
	}

	private String buildQuery()
	{
		if (urlTemplateParams == null || urlTemplateParams.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> parm : urlTemplateParams.entrySet())
		{
			sb.append(sb.length() == 0 ? '?' : '&').append(parm.getKey()).append('=');
			if (parm.getValue() != null)
				sb.append(parm.getValue());
		}
		return sb.toString();
	}

	private String encodeHeader(String name, Object value)
	{
		String text = value == null ? "" : String.valueOf(value);
		if (parentClient.isCustomEncodeHeaders() && name.startsWith(CUSTOM_ENCODE_HEADER_PREFIX))
			return URLEncoder.encode(text, StandardCharsets.UTF_8);
		return text;
	}

	private static String readText(InputStream in) throws IOException
	{
		try (in)
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString(StandardCharsets.UTF_8);
		}
	}
}
