/*
 * Jackson binding of a flat error reply with a code and a message at the top level. Either one
 * stays null when the reply lacks it.
 */
package com.ixdaria.afc.cloud.restclient.entity.clouddrive;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error reply of Cloud Drive: {"code":..,"message":..}.
 */
public class CloudDriveErrorResponseEntity
{
	@JsonProperty("code")
	public String code;
	@JsonProperty("message")
	public String message;

	public String getCode() { return code; }

	public String getMessage() { return message; }
}
