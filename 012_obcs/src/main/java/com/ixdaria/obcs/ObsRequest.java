package com.ixdaria.obcs;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * <pre>
 * ObsRequest
 *
 * This request class is for the OBS service
 * </pre>
 */
public class ObsRequest extends RestRequestBuilder
{
	/**
	 * Constructor using variables specified by the service
	 * 
	 * @param service RestStorageService
	 * @param method HttpMethod
	 * @param path String
	 * @param xml String
	 * @param params Map
	 * @param headers Map
	 * @param is InputStream
	 * @param type MediaType
	 * @param file File
	 */
	public ObsRequest(RestStorageService service, HttpMethod method, String path, String xml, Map params, Map headers, InputStream is, MediaType type, File file)
	{
		super(service, method, path, xml, params, headers, is, type, file);
	}
	
	/**
	 * Some use cases requires additional variables to be set up
	 */
	@Override
	protected void prepare()
	{
		// Only a POST that carries a body gets the octet-stream content type. Other requests keep
		// the type given to the constructor.
		if(method == HttpMethod.POST && (getBodyStream() != null))
			setContentType(MediaType.APPLICATION_OCTET_STREAM_TYPE);

	}
	
	/**
	 * Returns the key value of authentication header
	 */
	@Override
	protected String getHeaderName()
	{
		return "X-Auth-Token";
	}

	/**
	 * Returns the access token value of authentication header
	 */
	@Override
	protected String getHeaderValue()
	{
		return getAccessToken();
	}

	/**
	 * Returns the entity
	 */
	@Override
	protected Object getEntity()
	{
		return getBodyStream();
	}


	/**
	 * Checks for excluded HTTP request methods
	 */
	@Override
	public boolean isGetOrDelete()
	{
		// Always false, so no HTTP method is treated as excluded.
		return false;
	}

	/**
	 * Determine if need to use query param or header param
	 */
	@Override
	public boolean usesQueryParams()
	{
		// True for GET and POST. ObsService sends everything as POST, so its params always go as
		// query params.
		return method == HttpMethod.GET || method == HttpMethod.POST;
	}

}
