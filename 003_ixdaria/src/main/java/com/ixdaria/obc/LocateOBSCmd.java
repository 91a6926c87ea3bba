package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obx.cxp.RdrObc;

import java.io.IOException;
import java.io.InputStream;

/**
 * <h2>Locate destination of OBS with OBS Redirector.</h2>
 * <p/>
 * <p>
 * For this class the destination of OBS login name is redirected by OBS Redirector and the result is saved to AppConfig
 * settings.
 * </p>
 */
public class LocateOBSCmd
{
	/**
	 * Read once when the class loads. Only the value "true", in any case, turns debug logging on.
	 */
	public static final boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.action.LocateOBSCmd.debug"));

	/**
	 * Set server redirection information to login settings.
	 *
	 * @param appconf
	 *            The settings of program.
	 * @param rdrobc
	 *            Redirection information.
	 */
	private static void setServerInfo2(AppConfig appconf, RdrObc rdrobc)
	{
		// This runs before the argument check, so it happens even when the method returns early
		// without changing the settings.
		ObcRequest.resetHttp();

		if(appconf == null || rdrobc == null)
		{
			if(debugEnabled)
				BackupLogger.log("[LocateOBSCmd][setServerInfo(ProjectInfo, RdrObc)] pjinfo == null || rdrObc == null");
			
			return;
		}

		ServerAddress servaddr = appconf.getHttpSettings();
		// When there are no HTTP settings yet, an empty address is stored first so the redirect
		// result has an object to fill.
		if(servaddr == null)
		{
			servaddr = new ServerAddress("", "", "");
			appconf.setHttpSettings(servaddr);
		}

		if(debugEnabled)
		{
			BackupLogger.log("[LocateOBSCmd][setServerInfo(ProjectInfo, RdrObc)] Set ServerInfo(RdrObc) to ProjectInfo.");
			BackupLogger.log("[LocateOBSCmd][setServerInfo(ProjectInfo, RdrObc)] Protocol=" + rdrobc.getProtocol() + " Host=" + rdrobc.getHostname() + " Port=" 
			                 + rdrobc.getPort());
		}		
		
		servaddr.setProtocol(rdrobc.getProtocol());
		servaddr.setHost(rdrobc.getHostname());
		// The port is kept as text, so 443 becomes "443".
		servaddr.setPort(Long.toString(rdrobc.getPort()));
	}

	/**
	 * Set server redirection information of trial account to login settings.
	 *
	 * @param appconf
	 *            The settings of program.
	 *
	 * @throws RdrObc.FreeTrialDisabledException
	 *             If this client don't allow trial account to login.
	 * @throws IOException
	 *             If connect to server failed.
	 */
	public static void setServerInfoByTrial(AppConfig appconf) throws RdrObc.FreeTrialDisabledException, IOException
	{
		InputStream istream = null;
		TrialCheckStub tstub = new TrialCheckStub(appconf);
		try
		{
			istream = tstub.send();
			RdrObc rdrobc = RdrObc.getNewInstance(istream);
			setServerInfo2(appconf, rdrobc);
		}
		catch(RdrObc.FailedToGetHostException e)
		{
			// A failure to resolve a host reaches callers as an IOException that carries only the
			// message.
			throw new IOException(e.getMessage());
		}
		catch(RdrObc.FreeTrialDisabledException e)
		{
			throw e;
		}
		catch(Throwable t)
		{
			// Any other failure is printed only in debug mode, and the method returns normally.
			if(debugEnabled) t.printStackTrace();
		}
		finally
		{
			// Errors on close are ignored so they cannot replace an exception thrown above.
			if(istream != null)
			{
				try
				{
					istream.close();
				}
				catch(Throwable t)
				{}
			}
		}
	}

	/**
	 * Set server redirection information of a login name to login settings.
	 *
	 * @param appconf
	 *            The settings of program.
	 * @param sLogin
	 *            Login name of the account.
	 *
	 * @throws UserNotExistException
	 *             User doesn't exist.
	 * @throws IOException
	 *             Connect to server failed.
	 */
	public static void setServerInfoByLogin(AppConfig appconf, String sLogin) throws UserNotExistException, IOException
	{
		// A null login returns at once without contacting the server.
		if(sLogin == null)
		{
			if(debugEnabled)
				BackupLogger.log("[LocateOBSCmd][setServerInfo(ProjectInfo, String)] sLogin == null");
			
			return;
		}

		InputStream istream = null;
		LocateObsrRequest lreq = new LocateObsrRequest(appconf, sLogin);
		try
		{
			// get current server info
			ServerAddress servaddr = appconf.getHttpSettings();
			// The type letter is only logged here.
			String slocatename = appconf.isObm() ? "O" : "A";
			if(debugEnabled && servaddr != null)
				BackupLogger.log("[LocateOBSCmd][setServerInfo(ProjectInfo, String)] RdrObc.getNewInstance Login Name=" + sLogin + " Protocol=" + servaddr.getProtocol() + " Host=" + servaddr.getHost()
				                 + " Port=" + servaddr.getPort() + " Type=" + slocatename);
			istream = lreq.send();
			// extract server info
			RdrObc rdrobc = RdrObc.getNewInstance(istream);
			// set server info
			setServerInfo2(appconf, rdrobc);
		}
		catch(RdrObc.FailedToGetHostException e)
		{
			throw new IOException(e.getMessage());
		}
		catch(RdrObc.NoSuchUserException e)
		{
			// The redirector's unknown-user answer becomes UserNotExistException without the
			// original message.
			throw new UserNotExistException();
		}
		catch(RdrObc.FreeTrialDisabledException e)
		{
			// the free trial reply leaves the login settings as they are
		}
		catch(Throwable t)
		{
			if(debugEnabled) t.printStackTrace();
			if(t instanceof IOException)
				throw (IOException) t;
			IOException ioe = new IOException(String.valueOf(t));
			ioe.initCause(t);
			throw ioe;
		}
		finally
		{
			if(istream != null)
			{
				try
				{
					istream.close();
				}
				catch(Throwable t)
				{}
			}
		}
	}
}
