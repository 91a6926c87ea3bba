/*
 * Calls the OBS server's REST API. Most public methods build a path from the settings' base path,
 * or from fixed "/rdr…" and "/obs/obc/json" paths. They put credentials and fields into a sorted
 * header map under "X-RSW-custom-encode-" names and then go through the request/performRequest
 * overload chain. performRequest checks authentication and prefixes the endpoint, which is
 * computed once in the constructor. It adds client-info query parameters and always sends a POST
 * through the inherited execute. Many methods also read the shared session's sessionKey at call
 * time and attach it only when it is non-null. Void methods close the response stream themselves,
 * while methods returning an InputStream leave closing to the caller.
 */
package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.CloudServiceException;
import com.ixdaria.afc.cloud.CloudSettings;
import com.ixdaria.afc.cloud.restclient.Constant;
import com.ixdaria.afc.cloud.restclient.RestClient;
import com.ixdaria.afc.cloud.restclient.RestClientException;
import com.ixdaria.afc.cloud.restclient.RestClientRequest;
import com.ixdaria.afc.cloud.restclient.RestService;
import com.ixdaria.afc.codec.UrlEncoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.core.MediaType;

import lombok.SneakyThrows;

import org.json.JSONObject;

class ObsService extends RestService implements IConstant
{
	private final String m_endpoint;

	/**
	 * Required to be non-null, because performRequest reads its version for the "ver" parameter on
	 * every call.
	 */
	private final SoftwareVersion m_softwareVersion;

	/**
	 * Not null-checked here. Every method that reads sessionKey dereferences it, so those methods
	 * need a non-null session. The key is read on each call, so a key stored or cleared later
	 * affects the next request.
	 */
	private final ObsSession m_session;

	public ObsService(RestClient restClient, CloudSettings settings, SoftwareVersion softwareVersion,
					  ObsSession session)
	{
		super(restClient, settings, true, true);
		// Fails fast here rather than on the first request, where getVersion would be called on
		// null.
		if (softwareVersion == null)
		{
			throw new RuntimeException("[ObsService] softwareVersion == null");
		}
		// getProtocol reads ObsConfig at this moment. The scheme is therefore frozen into the
		// endpoint for the life of this object.
		m_endpoint = getProtocol() + settings.getHost() + ":"	+ settings.getPort();
		m_softwareVersion = softwareVersion;
		m_session = session;
	}

	/**
	 * Reads the ObsConfig flag on every call, so this can differ from the scheme captured in
	 * m_endpoint if the flag changes after construction.
	 */
	public String getProtocol()
	{
		return ObsConfig.isUseHttps() ? "https://" : "http://";
	}

	public String getEndpoint()
	{
		return m_endpoint;
	}

	@Override
	public MediaType getDefaultMediaType()
	{
		return MediaType.WILDCARD_TYPE;
	}

	@Override
	public RestClient getRestClient()
	{
		return getObsClient();
	}

	/**
	 * Assumes the RestClient given to the constructor is an ObsRestClient; any other type makes
	 * this cast throw ClassCastException.
	 */
	public ObsRestClient getObsClient()
	{
		return (ObsRestClient) super.getRestClient();
	}

	@Override
	protected RestClientRequest createRequest(Constant.RestRequest restRequest, String restClientType, String id,
				  Map<String, Object> headers, Map<String, Object> urlTemplateParams, InputStream requestEntity, MediaType requestType, File overrideResult)
	{
		// Runs on the caller's template-parameter map before the request object is created, so the
		// request receives the map as it stands after this call.
		ObsRequestUtil.prepare(urlTemplateParams);

		return new ObsRestRequest(this, restRequest, restClientType, id, headers, urlTemplateParams, requestEntity, requestType, overrideResult);
	}

    /**
     * The request and performRequest overloads form one chain, each filling the next missing
     * argument with null until the eight-argument performRequest runs.
     */
    public InputStream request(String path, String name, Map<String, Object> headers)
            throws CloudServiceException, RestClientException
	{
		return request(path, name, headers, null);
	}

    public InputStream request(String path, String name, Map<String, Object> headers, Map<String, Object> queries)
            throws CloudServiceException, RestClientException
	{
		return request(path, name, headers, queries, null);
	}

    /**
     * The result type is fixed to InputStream, so callers of these overloads own the returned
     * stream.
     */
    public InputStream request(String path, String name, Map<String, Object> headers, Map<String, Object> queries, InputStream input)
            throws CloudServiceException, RestClientException
	{
        return performRequest(InputStream.class, path, name, headers, queries, input);
	}

	public <T> T performRequest(Class<T> clazz, String path, String name, Map<String, Object> headers, Map<String, Object> parms, InputStream input)
            throws CloudServiceException, RestClientException
	{
		return performRequest(clazz, path, name, headers, parms, input, null);
	}

	public <T> T performRequest(Class<T> clazz, String path, String name, Map<String, Object> headers, Map<String, Object> parms, InputStream input, MediaType mediaType)
            throws CloudServiceException, RestClientException
	{
		return performRequest(clazz, path, name, headers, parms, input, mediaType, null);
	}

	public <T> T performRequest(Class<T> clazz, String path, String name, Map<String, Object> headers, Map<String, Object> parms, InputStream input, MediaType mediaType, File saveAsFile)
            throws CloudServiceException, RestClientException
	{
		// Authentication is checked before the path, so an unauthenticated call with an empty path
		// throws RestClientException rather than CloudServiceException.
		if (!this.isAuthenticated())
		{
			throw new RestClientException("[ObsService.performRequest] ObsService is not authenticated");
		}

		// Paths that are null or "" skip to the final throw.
		if (path != null && !"".equals(path))
		{
			String[] folders;
			// The action name becomes the only folder passed to execute. A null name gives an
			// empty array rather than a null element.
			if (name != null)
			{
				folders = new String[] {name};
			}
			else
			{
				folders = new String[] {};
			}

			String url = getEndpoint() + path;

			// Only a null map is replaced. A caller's map is modified in place, and these four
			// keys overwrite any entries the caller already put under the same names.
			if (parms == null)
			{
				parms = new TreeMap<String, Object>();
			}
			// client information sent along with every request
			parms.put("ver", UrlEncoder.encode(m_softwareVersion.getVersion()));
			parms.put("os", UrlEncoder.encode(SystemInfo.OS_NAME));
			parms.put("ip", UrlEncoder.encode(SystemInfo.getLocalhostIP()));
			parms.put("host", UrlEncoder.encode(SystemInfo.getLocalhostName()));

			// Every call goes out as POST, whatever the action name.
			return execute(Constant.RestRequest.POST, clazz, null, url, folders, parms, headers, input, mediaType);
		}

		throw new CloudServiceException("[ObsService.performRequest] path cannot be null or empty.");
	}

	public boolean isTrialEnabled()
			throws CloudServiceException, RestClientException
	{
		// Uses fixed placeholder credentials, so this check does not depend on any user account.
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

        String username = "dummy";
        String password = "dummy";

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);

        String result = performRequest(String.class, path, "isTrialEnabled", headers, null, null);

        // Only an exact "ENABLED" body gives true. A null, empty or differently cased result gives
        // false.
        return "ENABLED".equals(result);
	}

    public InputStream getUserPolicy(String username, String password, String accessToken)
            throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/policy";

		Map<String, Object> parms = new TreeMap<String, Object>();
		// The username goes both URL-encoded as the "u" query parameter and raw in the username
		// header. The other user-scoped methods repeat this pattern.
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		// A null or empty token is left out entirely rather than sent as an empty header.
		if (accessToken != null && !"".equals(accessToken))
		{
			headers.put("X-RSW-custom-encode-accessToken", accessToken);
		}
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		return request(path, "getUserPolicy", headers, parms);
	}

    public InputStream getUserProfile(String username, String password, String timezone, String actionType, String accessToken, boolean isCBKGo)
            throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		// The timezone is put even when it is null, since a TreeMap accepts null values. The
		// optional fields below are added only when non-empty or true.
		headers.put("X-RSW-custom-encode-timezone", timezone);

		if (actionType != null && !"".equals(actionType))
		{
			headers.put("X-RSW-custom-encode-actionType", actionType);
		}

		if (accessToken != null && !"".equals(accessToken))
		{
			headers.put("X-RSW-custom-encode-accessToken", accessToken);
		}

		if (isCBKGo)
		{
			// The flag is sent only as "Y" when true. A false value adds no header at all, rather
			// than "N".
			headers.put("X-RSW-custom-encode-cbkGo", "Y");
		}

		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		return request(path, "getUserProfile", headers, parms);
	}

	public void addTrialUser(String username, String password, String tz, String alias, String email, String language)
			throws CloudException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		headers.put("X-RSW-custom-encode-timezone", tz);
		headers.put("X-RSW-custom-encode-alias", alias);
		headers.put("X-RSW-custom-encode-email", email);
		headers.put("X-RSW-custom-encode-language", language);

		// The response body is not used; the stream is closed at once so the connection resources
		// are released.
		InputStream input = request(path, "addTrialUser", headers, parms);
		try
		{
			input.close();
		}
		catch (IOException e)
		{
			// A close failure is wrapped, so the call can fail even after the server has accepted
			// the request.
			throw new CloudException("[ObsService.addTrialUser] Failed to close InputStream returned", e);
		}
	}

	public String addCBKGoTrialUser(String tz, String email, String alias, String language,
                                    int locationId, String accessToken, String javaTimeZoneId)
			throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-timezone", tz);
		headers.put("X-RSW-custom-encode-email", email);
		headers.put("X-RSW-custom-encode-alias", alias);
		headers.put("X-RSW-custom-encode-language", language);
		// The int is boxed to an Integer in the map. This method sends no username, password or
		// session key, only the access token and profile fields.
		headers.put("X-RSW-custom-encode-locationId", locationId);
		headers.put("X-RSW-custom-encode-javaTimezoneId", javaTimeZoneId);
		headers.put("X-RSW-custom-encode-cbkGo", "Y");
		headers.put("X-RSW-custom-encode-accessToken", accessToken);

		// An empty parameter map is passed so performRequest still adds the client-info
		// parameters. With no input, only the JSON media type is set.
		return performRequest(String.class, path, "addCBKGoTrialUser", headers, new TreeMap<String, Object>(), null, MediaType.APPLICATION_JSON_TYPE);
	}

	public void resetUserPassword(String username)
			throws CloudException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

        // Only the username identifies the account here; the password header carries a fixed
        // placeholder.
        String password = "dummy";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		InputStream input = request(path, "resetUserPassword", headers, parms);
		try
		{
			input.close();
		}
		catch (IOException e)
		{
			throw new CloudException("[ObsService.resetUserPassword] Failed to close InputStream returned", e);
		}
	}

	public void setUserProfile(String username, String password, InputStream input)
			throws CloudException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		// The caller's input stream is sent as the body but not closed here. Only the response
		// stream is closed, so the caller keeps ownership of input.
		InputStream resp = request(path, "setUserProfile", headers, parms, input);
		try
		{
			resp.close();
		}
		catch (IOException e)
		{
			throw new CloudException("[ObsService.setUserProfile] Failed to close InputStream returned", e);
		}
	}

	public void setEncryptionSettings(String username, String password, String accessToken, String backupSetID, String owner, InputStream input)
			throws CloudException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		if (accessToken != null && !"".equals(accessToken))
		{
			headers.put("X-RSW-custom-encode-accessToken", accessToken);
		}
		// backupSetID and owner are added even when null, unlike the access token above.
		headers.put("X-RSW-custom-encode-backupSetID", backupSetID);
		headers.put("X-RSW-custom-encode-owner", owner);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		InputStream resp = request(path, "setEncryptionSettings", headers, parms, input);
		try
		{
			resp.close();
		}
		catch (IOException e)
		{
			throw new CloudException("[ObsService.setEncryptionSettings] Failed to close InputStream returned", e);
		}
	}

    public InputStream getFreeTrialServer(String username, String region)
            throws CloudServiceException, RestClientException
	{
		// The parts are joined with no separators and no base path. For example, region "/eu/" and
		// username "u1" give "/rdr/eu/u1/server". Any "/" must therefore come from the arguments.
		String path = "/rdr" + region + username + "/server";

        String u = "dummy";
        String p = "dummy";

		Map<String, Object> headers = new TreeMap<String, Object>();
		headers.put("X-RSW-custom-encode-username", u);
		headers.put("X-RSW-custom-encode-password", p);

		// No parameter map is given, so performRequest creates one holding only the client-info
		// parameters.
		return request(path, "getFreeTrialServer", headers);
    }

    public InputStream locateBackupServer(String host, String username, String region)
            throws CloudServiceException, RestClientException
	{
        // The host, not the username, is placed in the path. The username appears only in a
        // header, beside a placeholder password.
        String path = "/rdr" + region + host + "/server";

        String p = "dummy";

        Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", p);

		return request(path, "locateBackupServer", headers);
	}

	public String getUserBackupDestinationOptions(String username, String password)
            throws CloudServiceException, RestClientException
    {
        String path = ((CloudSettings) getSettings()).getBasePath() + "/policy";

        Map<String, Object> parms = new TreeMap<String,Object>();
        parms.put("u", UrlEncoder.encode(username));
        Map<String, Object> headers = new TreeMap<String,Object>();
        headers.put("X-RSW-custom-encode-username", username);
        headers.put("X-RSW-custom-encode-password", password);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

        // Returns the response body as a String, with the result type chosen by passing
        // String.class.
        return performRequest(String.class, path, "getUserBackupDestinationOptions", headers, parms, null);
    }

	public InputStream getAdInfoList(String username, String password)
            throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/advertisement";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

        Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		return request(path, "getAdInfoList", headers, parms);
    }

	public InputStream getAdFile(String username, String password, String serial)
            throws CloudServiceException, RestClientException
    {
        String path = ((CloudSettings) getSettings()).getBasePath() + "/advertisement";

        Map<String, Object> parms = new TreeMap<String, Object>();
        // The serial replaces the usual "u" parameter. No session key is attached here, unlike
        // getAdInfoList.
        parms.put("serial", UrlEncoder.encode(serial));

        Map<String, Object> headers = new TreeMap<String,Object>();
        headers.put("X-RSW-custom-encode-username", username);
        headers.put("X-RSW-custom-encode-password", password);

        return request(path, "getAdFile", headers, parms);
    }

	/**
	 * Posts the caller's JSON stream to the fixed "/obs/obc/json" path, with the action name as
	 * the single folder. Fresh empty header and parameter maps mean only the client-info
	 * parameters are added. The five methods below follow the same pattern and differ only in the
	 * action name.
	 */
	public InputStream updateBackupSet(InputStream postData)
			throws CloudServiceException, RestClientException
	{
		String obsEndPoint = "/obs/obc/json";
		String obsAction = "UpdateBackupSet.do";
		// The returned response stream and the postData stream both stay open, and closing them is
		// left to the caller.
		return performRequest(InputStream.class,
				obsEndPoint,
				obsAction,
				new TreeMap<String, Object>(),
				new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
	}

	public InputStream verifyTotpPasscode(InputStream postData) throws CloudServiceException, RestClientException
	{
		String obsEndPoint = "/obs/obc/json";
		String obsAction = "VerifyTotpPasscode.do";
		return performRequest(InputStream.class,
				obsEndPoint,
				obsAction,
				new TreeMap<String, Object>(),
				new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
	}

	public InputStream updateHostInfo(InputStream postData)
			throws CloudServiceException, RestClientException
	{
		String obsEndPoint = "/obs/obc/json";
		String obsAction = "UpdateHostInfo.do";
		return performRequest(InputStream.class,
				obsEndPoint,
				obsAction,
				new TreeMap<String, Object>(),
				new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
	}

	public InputStream isRemoteActionSupported(InputStream postData)
			throws CloudServiceException, RestClientException
	{
		String obsEndPoint = "/obs/obc/json";
		String obsAction = "IsRemoteActionSupported.do";
		return performRequest(InputStream.class,
				obsEndPoint,
				obsAction,
				new TreeMap<String, Object>(),
				new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
	}

	public InputStream interruptRemoteAction(InputStream postData)
			throws CloudServiceException, RestClientException
	{
		String obsEndPoint = "/obs/obc/json";
		String obsAction = "InterruptRemoteAction.do";
		return performRequest(InputStream.class,
				obsEndPoint,
				obsAction,
				new TreeMap<String, Object>(),
				new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
	}

	/**
	 * The action name is the only difference from the other JSON actions above.
	 */
	public InputStream doRemoteAction(InputStream postData)
			throws CloudServiceException, RestClientException
	{
		String obsEndPoint = "/obs/obc/json";
		String obsAction = "DoRemoteAction.do";
		return performRequest(InputStream.class,
				obsEndPoint,
				obsAction,
				new TreeMap<String, Object>(),
				new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
	}

	public String sendMfaPasscode(String username, String countryPrefix, String phoneNumber, String email, boolean forResend)
			throws CloudServiceException, RestClientException
    {
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-countryCode", countryPrefix);
		headers.put("X-RSW-custom-encode-phoneNumber", phoneNumber);
		// Email is optional here, and only a null email is left out. An empty string is still
		// sent.
		if (email != null)
		{
			headers.put("X-RSW-custom-encode-email", email);
		}
		// The boolean is stored boxed as a Boolean, not converted to a string here.
		headers.put("X-RSW-custom-encode-resend", forResend);

        // Read from ObsConfig on each call; the header appears only when a sub-admin host is
        // configured.
        String subAdminHost = ObsConfig.getSubAdminHost();
        if (subAdminHost != null)
        {
            headers.put("X-RSW-custom-encode-subAdminHost", subAdminHost);
        }
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		return performRequest(String.class, path, "sendMfaPasscode", headers, parms, null);
    }

	/**
	 * Unlike sendMfaPasscode, this method attaches no session key even when one is set.
	 */
	public String verifyMfaPasscode(String username, String countryPrefix, String phoneNumber, String email, String passcodePrefix, String passcode)
    		throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-countryCode", countryPrefix);
		headers.put("X-RSW-custom-encode-phoneNumber", phoneNumber);
		if (email != null)
		{
			headers.put("X-RSW-custom-encode-email", email);
		}
		headers.put("X-RSW-custom-encode-passcodePrefix", passcodePrefix);
		headers.put("X-RSW-custom-encode-passcode", passcode);

        String subAdminHost = ObsConfig.getSubAdminHost();
        if (subAdminHost != null)
        {
            headers.put("X-RSW-custom-encode-subAdminHost", subAdminHost);
        }

		return performRequest(String.class, path, "verifyMfaPasscode", headers, parms, null);
	}

	public String recoverMfaPhoneNumber(String username, String email)
    		throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> parms = new TreeMap<String, Object>();
		parms.put("u", UrlEncoder.encode(username));

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		// The email is put unconditionally, even when it is null.
		headers.put("X-RSW-custom-encode-email", email);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		return performRequest(String.class, path, "recoverMfaPhoneNumber", headers, parms, null);
	}

	public String updateLastLoginStatus(String username, String password, String deviceId,
					   					DeviceType deviceType, long loginTime)
			throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);

        String subAdminHost = ObsConfig.getSubAdminHost();
        if (subAdminHost != null)
        {
            headers.put("X-RSW-custom-encode-subAdminHost", subAdminHost);
        }

		headers.put("X-RSW-custom-encode-deviceId", deviceId);
		// A null deviceType throws NullPointerException here, before any request is sent.
		// loginTime is boxed to a Long.
		headers.put("X-RSW-custom-encode-deviceType", deviceType.name());
		headers.put("X-RSW-custom-encode-loginTime", loginTime);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

		return performRequest(String.class, path, "updateLastLoginStatus", headers, new TreeMap<String, Object>(), null);
	}

	public String sendAuthRecoveryEmail(String username, String authPrivateKey, String authLink)
			throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		// The auth private key travels in the password header and the auth link in the email
		// header.
		headers.put("X-RSW-custom-encode-password", authPrivateKey);

        String subAdminHost = ObsConfig.getSubAdminHost();
        if (subAdminHost != null)
        {
            headers.put("X-RSW-custom-encode-subAdminHost", subAdminHost);
        }
		headers.put("X-RSW-custom-encode-email", authLink);

		return performRequest(String.class, path, "sendAuthRecoveryEmail", headers, new TreeMap<String, Object>(), null);
	}

	public String getMobileAppInfo(String username, String password)
			throws CloudServiceException, RestClientException
	{
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", username);
		headers.put("X-RSW-custom-encode-password", password);
		if (m_session.sessionKey != null)
		{
			headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
		}

        String subAdminHost = ObsConfig.getSubAdminHost();
        if (subAdminHost != null)
        {
            headers.put("X-RSW-custom-encode-subAdminHost", subAdminHost);
        }

		// An empty parameter map is passed, so no "u" parameter is sent, only the client-info
		// parameters.
		return performRequest(String.class, path, "getMobileAppInfo", headers, new TreeMap<String, Object>(), null);
	}

	/**
	 * SneakyThrows lets the checked exceptions from performRequest and CloudException propagate
	 * even though the method declares none. A null or empty map returns without sending anything.
	 */
	@SneakyThrows
	public void uploadEncryptedEncryptionKeys(String username, String password, Map<String, String> encryptedEncryptionKeys)
	{
		if (encryptedEncryptionKeys != null && !encryptedEncryptionKeys.isEmpty())
		{
            JSONObject dataObj = new JSONObject();
            for (Map.Entry<String, String> pair : encryptedEncryptionKeys.entrySet())
            {
                // The pairs are copied into a flat JSON object of string values. For example,
                // {"k1"->"v1"} becomes {"k1":"v1"}.
                dataObj.put(pair.getKey(), pair.getValue());
            }

            String path = ((CloudSettings) getSettings()).getBasePath() + "/user";
            Map<String, Object> headers = new TreeMap<String,Object>();
            headers.put("X-RSW-custom-encode-username", username);
            headers.put("X-RSW-custom-encode-password", password);
            if (m_session.sessionKey != null)
            {
                headers.put("X-RSW-custom-encode-sessionKey", m_session.sessionKey);
            }

            String subAdminHost = ObsConfig.getSubAdminHost();
            if (subAdminHost != null)
            {
                headers.put("X-RSW-custom-encode-subAdminHost", subAdminHost);
            }

            InputStream postData = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch cannot
                // normally run.
                postData = new ByteArrayInputStream(dataObj.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new CloudException(ex);
            }

            try {
                // the result data is not important
                performRequest(Void.class, path, "uploadEncryptedEncryptionKeys", headers, new TreeMap<String, Object>(), postData, MediaType.APPLICATION_JSON_TYPE);
            }
            finally {
                // close the IO resource used
                if (null != postData) {
                    // The stream is closed whether the request succeeds or throws. A failure to
                    // close it is ignored, so it cannot hide the request's own exception.
                    try {
                        postData.close();
                    } catch (IOException ex) {

                    }
                }

            }
        }


	}

    /**
     * performRequest still requires the service to be authenticated, so this method cannot be the
     * first call. The returned String is the raw response body.
     */
    public String createSession(String accountId, String passwordHash, String totpSeed, String totpPasscode, long clientUTCTimestamp)
            throws CloudServiceException, RestClientException
    {
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

		Map<String, Object> headers = new TreeMap<String,Object>();
		headers.put("X-RSW-custom-encode-username", accountId);
		headers.put("X-RSW-custom-encode-password", passwordHash);
        // A null seed is sent as "". The "Passcode" and "Timestamp" headers below do not use the
        // prefixed naming, and the timestamp is boxed to a Long.
        headers.put("X-RSW-custom-encode-accessToken", totpSeed != null ? totpSeed : "");
        headers.put("Passcode", totpPasscode);
        headers.put("Timestamp", clientUTCTimestamp);

		return performRequest(String.class, path, "createSession", headers, new TreeMap<String, Object>(), null);
    }

    /**
     * The session key comes from the argument, not from the stored session, and it is put even
     * when null.
     */
    public void destroySession(String accountId, String passwordHash, String totpSeed, String sessionKey)
            throws CloudException, RestClientException
    {
		String path = ((CloudSettings) getSettings()).getBasePath() + "/user";

        Map<String, Object> headers = new TreeMap<String,Object>();
        headers.put("X-RSW-custom-encode-username", accountId);
        headers.put("X-RSW-custom-encode-password", passwordHash);
        headers.put("X-RSW-custom-encode-accessToken", totpSeed != null ? totpSeed : "");
        headers.put("X-RSW-custom-encode-sessionKey", sessionKey);

        InputStream input = request(path, "destroySession", headers);
        try
        {
            input.close();
        }
        catch (IOException e)
        {
            // A close failure is wrapped in CloudException.
            throw new CloudException("[ObsService.destroySessionKey] Failed to close InputStream returned", e);
        }
    }
}
