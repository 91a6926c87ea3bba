package com.ixdaria.afc.cloud.restclient;

public interface Constant
{
	/**
	 * The HTTP verb of a request.
	 */
	public enum RestRequest
	{
		GET, POST, PUT, DELETE, HEAD
	}
}
