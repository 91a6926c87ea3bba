package com.ixdaria.afc.cloud.restclient.entity.onedrive4bizapi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdaria.obcs.TokenResponse;

/**
 * The token reply of the Azure AD token endpoint; it also names the resource the token is for.
 */
public class OAuthTokenEntity implements TokenResponse
{
	@JsonProperty("access_token")
	public String accessToken;
	@JsonProperty("refresh_token")
	public String refreshToken;
	@JsonProperty("expires_in")
	public long expiresIn;
	@JsonProperty("token_type")
	public String tokenType;
	@JsonProperty("resource")
	public String resource;

	public String getAccessToken() { return accessToken; }

	public String getRefreshToken() { return refreshToken; }

	public long getExpiresIn() { return expiresIn; }

	public String getTokenType() { return tokenType; }
}
