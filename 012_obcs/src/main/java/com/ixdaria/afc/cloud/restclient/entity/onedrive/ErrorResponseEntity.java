/*
 * Jackson binding of an error reply whose code and message sit in a nested error object. getError
 * returns null when the reply has no error key.
 */
package com.ixdaria.afc.cloud.restclient.entity.onedrive;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error reply: {"error":{"code":..,"message":..}}.
 */
public class ErrorResponseEntity
{
	@JsonProperty("error")
	public Error error;

	public Error getError()
	{
		return error;
	}

	/**
	 * Holds the inner error object. Its fields stay null when the reply omits them.
	 */
	public static class Error
	{
		@JsonProperty("code")
		public String code;
		@JsonProperty("message")
		public String message;

		public String getCode() { return code; }

		public String getMessage() { return message; }
	}
}
