/*
 * Base for the client's server requests. Each request is a field list that starts with login name,
 * password and sequence, plus a stub URI that subclasses supply. send resolves host, protocol and
 * port from the overrides, then serverInfo, then projectInfo. It builds the static connector once
 * under LOCK and adds SUB_ADMIN_HOSTNAME, then hands the fields, URI and remembered session host
 * to the connector. Advert requests go to AD_HOST and AD_PORT over a separate connector instead.
 * doPost posts a parameter map the same way, and sendWithRetry repeats send on failure. resetHttp
 * drops the shared connector so the next call rebuilds it from current settings.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class ObcRequest
	extends FieldLengthParamList
{
	
	/**
	 * Static, so one lock guards building and clearing the connector that all requests share.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Numbers the debug dumps block0, block1 and so on; being static, the count runs across all
	 * requests.
	 */
	private static int blockCount = 0;
	/**
	 * Holds the first non-null host that the connector's host providers report after a send. Once
	 * set it is passed to every later send of any request, and nothing here clears it.
	 */
	private static volatile String lastSessionHost = null;
	
	/**
	 * When non-null, it is used instead of the configured protocol.
	 */
	protected String protocolOverride = null;

	/**
	 * When non-null, it replaces the configured host, and the port then becomes 443 for https and
	 * 80 for anything else.
	 */
	protected String hostOverride = null;

	/**
	 * Built lazily on the first non-ad send or doPost, then reused by every request until
	 * resetHttp clears it.
	 */
	private static HttpConnector httpConnector = null;

	/**
	 * When true, send goes to AD_HOST and AD_PORT on the advert connector and skips address
	 * resolution, the debug dump and SUB_ADMIN_HOSTNAME.
	 */
	public boolean adRequest = false;
	

	/**
	 * A plain connector for advert requests, created on the first advert send; resetHttp leaves it
	 * in place.
	 */
	private static HttpConnector adHttpConnector = null;
	
	
	
	protected AppConfig projectInfo = null;

	protected String loginName = "";

	protected String password = "";

	/**
	 * When set, it takes priority over projectInfo both for the address and for the connector
	 * credentials.
	 */
	protected ServerInfo serverInfo = null;

	public ObcRequest(AppConfig projectInfo)
	{
		this("dummy", "dummy", 0L, projectInfo);
	}

	public ObcRequest(String username, String password, AppConfig projectInfo)
	{
		this(username, password, 0L, projectInfo);
	}

	/**
	 * projectInfo stays null here, so the address and connector settings come only from
	 * serverInfo.
	 */
	public ObcRequest(String username, String password, ServerInfo serverInfo)
	{
		this(username, password, 0L, null);
		this.serverInfo = serverInfo;
	}

	/**
	 * Every constructor chain ends here. Each request therefore starts with LOGIN_NAME, PASSWORD
	 * and SEQ in that order, and subclass fields follow.
	 */
	public ObcRequest(String username, String password, long sequence, AppConfig projectInfo)
	{
		add("LOGIN_NAME", username);
		add("PASSWORD", password);
		add("SEQ", Long.toString(sequence));
		this.projectInfo = projectInfo;
		this.loginName = username;
		this.password = password;
	}

	public ObcRequest(String username, String password, AppConfig projectInfo, boolean isAdRequest)
	{
		this(username, password, 0L, projectInfo);
		this.adRequest = isAdRequest;
	}

	public ObcRequest(String username, String password, String protocol, String host, AppConfig projectInfo)
	{
		this(username, password, 0L, projectInfo);
		this.protocolOverride = protocol;
		this.hostOverride = host;
	}

	public ObcRequest(String username, String password, String protocol, String host, String secondaryLoginName,
			String thirdLoginName, AppConfig projectInfo)
	{
		this(username, password, protocol, host, projectInfo);
		// At most one of the two is added, and backupSetID comes first. A null secondaryLoginName
		// does not equal "", so it is added as backupSetID.
		if (!("".equals(secondaryLoginName)))
		{
			add("backupSetID", secondaryLoginName);
		}
		else if (!("".equals(thirdLoginName)))
		{
			add("backupSetName", thirdLoginName);
		}
	}

	public String getLoginName()
	{
		return this.loginName;
	}

	public String getPassword()
	{
		return this.password;
	}

	public AppConfig getProjectInfo()
	{
		return this.projectInfo;
	}

	private String resolveHost()
	{
		if (this.hostOverride != null)
		{
			return this.hostOverride;
		}
		else
		{
			ServerAddress newAddress = resolveServerAddress();
			return (newAddress != null ? newAddress.getHost() : null);
		}
	}

	/**
	 * The port follows the protocol passed in. With a host override, "https" gives 443 and
	 * anything else 80, even if the configured address names another port.
	 */
	private String resolvePort(String overrideProtocol)
	{
		if (this.hostOverride != null)
		{
			return ("https".equals(overrideProtocol) ? "443" : "80");
		}
		else
		{
			ServerAddress newAddress = resolveServerAddress();
			return (newAddress != null ? newAddress.getPort() : null);
		}
	}

	private String resolveProtocol()
	{
		if (this.protocolOverride != null)
			return this.protocolOverride;
		else
		{
			ServerAddress newAddress = resolveServerAddress();
			return (newAddress != null ? newAddress.getProtocol() : null);
		}
	}

	/**
	 * serverInfo wins over projectInfo. With neither set the result is null, and send and doPost
	 * then return null without sending.
	 */
	private ServerAddress resolveServerAddress()
	{
		if (serverInfo != null)
		{
			return AppConfig.toHttpSettings(serverInfo);
		}
		else if (this.projectInfo != null)
		{
			return this.projectInfo.getHttpSettings();
		}

		return null;
	}

	public abstract String getStubURI();

	/**
	 * Builds getDefaultHome() + stubName + "." + EXTENSION followed by the ver, os, ip and host
	 * query. There is no u parameter, unlike getRPCPathStubURI.
	 */
	public String getRPCStubURI(String stubName)
	{
		StringBuffer stubPath = new StringBuffer()
				.append(AppConfig.getProduct().getDefaultHome())
				.append(stubName)
				.append(".")
				.append(ObcConstants.EXTENSION);

		StringBuffer stubParam = new StringBuffer()
				.append("ver=").append(UrlEncoder.encodeUtf8("29.0.0")).append("&")
				.append("os=").append(UrlEncoder.encodeUtf8(Platform.osType)).append("&")
				.append("ip=").append(UrlEncoder.encodeUtf8(getClientIP())).append("&")
				.append("host=").append(UrlEncoder.encodeUtf8(Platform.getHostName()));

		return stubPath.append("?").append(stubParam).toString();
	}

	/**
	 * Example: stubName GetProfile gives getWorkDir() + "GetProfile." + EXTENSION +
	 * "?u=<login>&ver=...&os=...&ip=...&host=...", with each value UTF-8 URL-encoded.
	 */
	public String getRPCPathStubURI(String stubName)
	{
		StringBuffer stubPath = new StringBuffer()
				.append(AppConfig.getProduct().getWorkDir())
				.append(stubName)
				.append(".")
				.append(ObcConstants.EXTENSION);

		StringBuffer stubParam = new StringBuffer()
				.append("u=").append(UrlEncoder.encodeUtf8(this.loginName)).append("&")
				.append("ver=").append(UrlEncoder.encodeUtf8("29.0.0")).append("&")
				.append("os=").append(UrlEncoder.encodeUtf8(Platform.osType)).append("&")
				.append("ip=").append(UrlEncoder.encodeUtf8(getClientIP())).append("&")
				.append("host=").append(UrlEncoder.encodeUtf8(Platform.getHostName()));

		return stubPath.append("?").append(stubParam).toString();
	}

	/**
	 * Compares the host from getHttpSettings with the host from loadHttpSettings. If the first is
	 * non-null and differs, the second is returned, for example "a" and "b" give "b". Equal hosts
	 * or a null first host give "", and a null second host with a non-null first gives null.
	 */
	private String getSubAdminHost()
	{
		ServerAddress proxyHA = (this.projectInfo != null ? this.projectInfo.getHttpSettings() : null);
		String proxyHost = (proxyHA != null ? proxyHA.getHost() : null);

		ServerAddress directHA = (this.projectInfo != null ? this.projectInfo.loadHttpSettings() : null);
		String directHost = (directHA != null ? directHA.getHost() : null);

		return ((proxyHost != null && !proxyHost.equals(directHost)) ? directHost : "");
	}

	/** The advert server: ads.vendor.example:80 unless the properties below name another. */
	public static final String AD_HOST = System.getProperty("com.ixdaria.obc.ObcRequest.adHost", "ads.vendor.example");
	/**
	 * Both values are read once when the class loads, so changing the system properties later has
	 * no effect.
	 */
	public static final String AD_PORT = System.getProperty("com.ixdaria.obc.ObcRequest.adPort", "80");

	public InputStream send()
		throws IOException
	{
		InputStream connOb = null;

		String host = null;
		String port = null;
		String protocol = null;

		HttpConnector hconn = null;
		
		// The advert path leaves protocol null. Its connector is created without LOCK and never
		// depends on the configured settings.
		if(adRequest == true) {
			host = AD_HOST;
			port = AD_PORT;
			
			if(adHttpConnector == null) {				
				adHttpConnector = new HttpConnector(null, null, 900000);
			}			
				
			hconn = adHttpConnector;			
		} else {
			host = resolveHost();

			// Without a resolvable host the request is not sent and the caller receives null.
			if (host == null)
				return null;

			protocol = resolveProtocol();
			port = resolvePort(protocol);

			// The dump is written before SUB_ADMIN_HOSTNAME is set below, so the dumped block does
			// not contain that field.
			if (Platform.debug)
			{
				// writes out the request
				File dbg = new File("debug" + File.separator + "block" + (blockCount++));

				File parent = dbg.getParentFile();
				if (parent != null && !parent.exists())
				{
					// create directory
					FileUtil.mkdirs(parent, true);
				}
				
				System.out.println(dbg.getPath() + " header-size=" + Integer.toString(size()));

				FileOutputStream dbgOut = new FileOutputStream(dbg);
				try
				{
					write(dbgOut);
				}
				finally
				{
					dbgOut.close();
				}
			}
			
			// The lock only covers creating and reading the shared connector; the actual send runs
			// outside it, so requests on different threads can send at once.
			synchronized (LOCK)
			{
				// one connector is shared by all requests
				initHttpClient(protocol);
				hconn = httpConnector;
			}

			set("SUB_ADMIN_HOSTNAME", getSubAdminHost());
		}

		// getStubURI is evaluated at send time, so subclass query values reflect their state at
		// this point.
		connOb = hconn.send(host, port, getStubURI(), this, lastSessionHost);
		
		// Only the first send that finds a provider with a non-null host fills lastSessionHost;
		// once it is set, later sends skip this scan.
		if(lastSessionHost == null) {
			Iterator it = hconn.getHostProviders().listIterator();
			String tmpSessionHost = null;
			while(it.hasNext()) {				
				tmpSessionHost = ((HostProvider)it.next()).getHost();
				if(tmpSessionHost != null) {
					lastSessionHost = tmpSessionHost;
					System.out.println(Thread.currentThread() + " " + lastSessionHost);
					break;
				}
			}
		}
		
		return connOb;
	}

	public String getClientIP()
	{
		return Platform.getIpAddress();
	}

	/**
	 * Prefers serverInfo over projectInfo.getUserConfig(); with neither, createHttpClient builds
	 * an unauthenticated connector.
	 */
	private void initHttpClient(String protocol)
	{
		ServerInfo config = null;

		if (serverInfo != null)
		{
			config = serverInfo;
		}
		else if (projectInfo != null)
		{
			config = projectInfo.getUserConfig();
		}

		createHttpClient(protocol, config);
	}

	/**
	 * Must run under LOCK. For each protocol the choice order is a certificate file with its
	 * account, then username and password, then a key file with its account, else a plain
	 * connector; https picks the Https variant of each. The connector is built only once, so the
	 * first caller's protocol and settings hold for all later requests until resetHttp.
	 */
	private void createHttpClient(String protocol, ServerInfo config)
	{
		// only construct the connector once
		if (httpConnector != null)
			return;
		
		if (config != null)
		{
			if ("https".equals(protocol))
			{
				if (config.getCertificateFile() != null)
				{
					String principalFile1 = config.getCertificateFile();
					String principalFile2 = config.getCertificatePassword();
					String principalFile3 = config.getAccountName();
					String principalFile4 = config.getAccountPassword();

					httpConnector = new HttpsCertificateConnector(principalFile1, principalFile2, principalFile3,
							principalFile4, 900000, null, null);
				}
				else if (config.getUsername() != null)
				{
					String principalFile1 = config.getUsername();
					String principalFile2 = config.getPassword();

					httpConnector = new HttpsPasswordConnector(principalFile1, principalFile2,
							900000, null, null);
				}
				else if (config.getKeyFile() != null)
				{
					String principalFile1 = config.getKeyFile();
					String principalFile2 = config.getKeyPassword();
					String principalFile3 = config.getAccountName();
					String principalFile4 = config.getAccountPassword();

					httpConnector = new HttpsKeyConnector(principalFile1, principalFile2, principalFile3,
							principalFile4, 900000, null, null);
				}
				else
				{
					httpConnector = new HttpsConnector(null, null, 900000);
				}

			}
			else
			{
				if (config.getCertificateFile() != null)
				{
					String principalFile1 = config.getCertificateFile();
					String principalFile2 = config.getCertificatePassword();
					String principalFile3 = config.getAccountName();
					String principalFile4 = config.getAccountPassword();

					httpConnector = new HttpCertificateConnector(principalFile1, principalFile2, principalFile3,
							principalFile4, 900000, null, null);
				}
				else if (config.getUsername() != null)
				{
					String principalFile1 = config.getUsername();
					String principalFile2 = config.getPassword();

					httpConnector = new HttpPasswordConnector(principalFile1, principalFile2,
							900000, null, null);
				}
				else if (config.getKeyFile() != null)
				{
					String principalFile1 = config.getKeyFile();
					String principalFile2 = config.getKeyPassword();
					String principalFile3 = config.getAccountName();
					String principalFile4 = config.getAccountPassword();

					httpConnector = new HttpKeyConnector(principalFile1, principalFile2, principalFile3, principalFile4,
							900000, null, null);
				}
				else
				{
					httpConnector = new HttpConnector(null, null, 900000);
				}

			}

		}
		else
		{
			if ("https".equals(protocol))
			{
				httpConnector = new HttpsConnector(null, null, 900000);
			}
			else
			{
				httpConnector = new HttpConnector(null, null, 900000);
			}

		}

	}

	/**
	 * Discards the shared connector. Call this function when there is any changes to setting of HTTP settings.
	 */
	public static void resetHttp()
	{
		synchronized (LOCK)
		{
			httpConnector = null;
		}
	}

	/**
	 * Posts with no extra headers.
	 */
	public InputStream doPost(String subPath, HashMap params) throws IOException
	{
		return doPost(subPath, params, null);
	}

	/**
	 * <p>Send a POST HTTP request to the given path, using the shared connector.</p>
	 */
	public InputStream doPost(String subPath, HashMap params, Hashtable headers) throws IOException
	{
		InputStream connOb = null;
		HttpConnector hconn = null;
		// Unlike send, this ignores adRequest, writes no debug dump and passes no session host. A
		// null host returns null.
		String host = resolveHost();

		if (host == null)
			return null;

		String protocol = resolveProtocol();
		String port = resolvePort(protocol);

		synchronized (LOCK)
		{
			initHttpClient(protocol);

			hconn = httpConnector;
		}

		// the sub admin host is taken from the direct settings
		params.put("SUB_ADMIN_HOSTNAME", getSubAdminHost());

		connOb = hconn.post(host, port, subPath, params, headers);
		return connOb;

	}

	/**
	 * Sends the <code>ObcRequest</code> and retries whenever {@link #send() <code>ObcRequest.send()</code>} throws
	 * <code>IOException</code>. The retry makes use of {@link SleepTimer <code>SleepTimer</code>} with a fixed delay
	 * time of 5 seconds, up to 60 retries.
	 * 
	 * @param eventSink event sink for logging event for sleep and wake up
	 * @return <code>String</code> that is the first line of the response from the server
	 * @throws IOException re-thrown <code>IOException</code> when the retries are used up.
	 */
	protected String sendWithRetry(BackupSetEvent eventSink) throws IOException
	{
		long delay = 5000; // 5 sec. retry timer
		int maxRetry = 60; // max retry counter
		int retry = 0;
		while (true)
		{
			try
			{
				InputStream in = send();
				// A null stream means no host was resolved, and it ends the call at once with null
				// instead of retrying.
				if (in == null)
					return null;
				BufferedReader buf = null;
				try
				{
					buf = new BufferedReader(new InputStreamReader(in));
					try
					{
						// Only the first line is read; an empty response gives null.
						return buf.readLine();
					}
					finally
					{
						buf.close();
					}
				}
				finally
				{
					in.close();
				}

			}
			catch (IOException e)
			{
				// retry counts the retries already made, so at most 61 attempts run: the first
				// plus 60 retries. That means 60 sleeps of 5 seconds, 300 seconds in all, before
				// the last IOException is rethrown.
				if (retry >= maxRetry)
				{
					throw e;
				}
				String msg;
				Long ONE_SECOND = new Long(delay / 1000);
				// The message text comes from the message resources only when projectInfo is set.
				// eventSink must be non-null once any attempt fails.
				if (projectInfo != null)
				{
					msg = AppConfig.getObcRes().getMessage("BS_RETRY_BLOCK", ONE_SECOND);
				}
				else
				{
					msg = "Network Problem: will retry in " + ONE_SECOND + " sec";
				}
				eventSink.fireLogLocalInfoEvent(msg);
				SleepTimer timer = new SleepTimer();
				timer.sleep(delay);
				retry++;
			}
		}
	}

	/**
	 * <p>Extracts the session id from a response received from the server. The <code>InputStream</code> must be
	 * parsable as an XML in accordance with <code>XmlDecoder</code>.</p>
	 * 
	 * @param in the <code>InputStream</code> representing the response from the server
	 * @param session_id tag name expected for the first element of the response
	 * @param tagName attribute of the child elements that is checked before reading the session id
	 * @return String representing the session id found, or <code>null</code> if none is found.
	 * @throws ConnectionException when there is error retrieving the content from the <code>InputStream</code>
	 */
	protected static String extractSessionId(InputStream in, String session_id, String tagName)
			throws ConnectionException
	{
		XmlDecoder xmlDecoder = new XmlDecoder();
		XmlNode doc = xmlDecoder.parse(in);
		Enumeration ee = doc.getChildren();
		// Only the document's first child is examined, and its tag must equal session_id.
		XmlNode requestReply = (XmlNode) ee.nextElement();
		XmlDecoder.checkTagName(requestReply, session_id);

		// Children whose tagName attribute is non-empty are skipped, and among the rest the first
		// non-empty SESSION_ID is returned. Example: A(tagName="x", SESSION_ID="1") then
		// B(SESSION_ID="2") returns "2".
		for (Enumeration ee2 = requestReply.getChildren(); ee2.hasMoreElements();)
		{
			XmlNode summary = (XmlNode) ee2.nextElement();
			String sessionID = XmlDecoder.getAttribute(summary, tagName);
			if (!(("".equals(sessionID)) || (sessionID == null)))
			{
				continue;
			}
			sessionID = XmlDecoder.getAttribute(summary, "SESSION_ID");
			if ((sessionID == null) || ("".equals(sessionID)))
			{
				continue;
			}
			return sessionID;
		}
		return null;
	}
}
