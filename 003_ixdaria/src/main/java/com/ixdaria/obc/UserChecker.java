package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Check whether the user exists.
 * 
 * It sends a check user message to server.
 * 
 */
public class UserChecker extends BackupTask
{
	// user name of specified account
	private String loginName;
	// flag of specified account whether checked
	private boolean userChecked = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The default setting of AppConfig.
	 * @param loginName
	 *            user name of specified account.
	 */
	public UserChecker(AppConfig context, String loginName)
	{
		super(context);
		this.loginName = loginName;
	}

	/**
	 * User check
	 * 
	 * @throws UserNotExistException
	 *             User doesn't exist.
	 * @throws IOException
	 *             Exceptions from server.
	 */
	public void checkUser() throws UserNotExistException, IOException
	{
		// get the redirect path
		if(!context.isReady())
		{
			// get redirect path from server
			LocateOBSCmd.setServerInfoByLogin(context, loginName);
		}

		String oneline;
		// The reset-password request is used here to test the login. NO_SUCH_USER maps to
		// UserNotExistException, and any other non-OK reply, or an empty one, maps to a connection
		// error.
		ResetPasswordRequest req = new ResetPasswordRequest(context, loginName);
		InputStream istream = req.send();
		try
		{
			// read server response
			BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
			try
			{
				oneline = reader.readLine();
				if(!"<Reply><OK/></Reply>".equals(oneline))
				{
					if("<Reply><NO_SUCH_USER/></Reply>".equals(oneline))
					{
						throw new UserNotExistException();
					}
					else
					{
						String s = obcRes.getMessage("SERVER_ERR_CONNECT");
						throw new IOException(s);
					}
				}
			}
			finally
			{
				// The outer finally still closes istream if closing the reader throws.
				reader.close();
			}
		}
		finally
		{
			istream.close();
		}
	}

	/**
	 * Check whether the user exists.
	 */
	public void run()
	{
		try
		{
			checkUser();
		}
		catch(Exception e)
		{
			// Failures are only printed, so run gives callers no result.
			e.printStackTrace(System.err);
		}
	}
}
