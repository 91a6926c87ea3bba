/*
 * Builds the REST request the OBS client sends. Only GET and POST are reported as supported, and
 * no request is ever marked retryable. The stored entity is sent unchanged, and the auth token
 * goes in an X-Auth-Token header. Just before sending, a POST that carries a body but has no media
 * type gets application/octet-stream, so a body is never sent untyped.
 */
package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.cloud.restclient.Constant;
import com.ixdaria.afc.cloud.restclient.RestClientRequest;
import com.ixdaria.afc.cloud.restclient.RestService;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

public class ObsRestRequest extends RestClientRequest
{
	public ObsRestRequest(RestService parentClient, Constant.RestRequest restRequest, String restClientType, String requestId, Map<String, Object> headers, Map<String, Object> urlTemplateParams, InputStream requestEntity, MediaType requestType, File overrideResult)
	{
		super(parentClient, restRequest, restClientType, requestId, headers, urlTemplateParams, requestEntity, requestType, overrideResult);
	}

	@Override
	protected void prepareRequest()
	{
		// a POST body without an explicit media type is sent as binary
		if (restRequest == Constant.RestRequest.POST && getRequestType() == null && getRequestEntity() != null)
		{
			setRequestType(MediaType.APPLICATION_OCTET_STREAM_TYPE);
		}
	}

	@Override
	protected String getAuthTokenHeaderName()
	{
		return "X-Auth-Token";
	}

	@Override
	protected String getAuthTokenHeaderValue()
	{
		return getAuthToken();
	}

	@Override
	protected Entity buildRequestEntity()
	{
		return getRequestEntity();
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	@Override
	public boolean isRequestSupported()
	{
		// Any other restRequest value falls through to false.
		if (restRequest == Constant.RestRequest.GET || restRequest == Constant.RestRequest.POST)
		{
			return true;
		}
		return false;
	}
}
