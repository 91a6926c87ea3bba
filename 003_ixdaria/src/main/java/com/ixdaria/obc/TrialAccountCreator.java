package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This is the entity class of create trial account.
 */
public class TrialAccountCreator extends BackupTask
{
	// user name for the trial account
	private String loginName;
	// contact name of specified trial account
	private String contactName;
	// email of specified trial account
	private String email;
	// company name of specified trial account
	private String company;
	// country name of specified trial account
	private String country;
	// phone number of specified trial account
	private String phone;
	// referral key of specified trial account
	private String referralKey = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The default setting of AppConfig.
	 * @param loginName
	 *            user name of specified trial account.
	 * @param contactName
	 *            contact name of specified trial account.
	 * @param email
	 *            email of specified trial account.
	 * @param company
	 *            company name of specified trial account.
	 * @param country
	 *            country name of specified trial account.
	 * @param phone
	 *            phone number of specified trial account.
	 */
	public TrialAccountCreator(AppConfig context, String loginName, String contactName, String email, String company, String country, String phone)
	{
		super(context);
		this.loginName = loginName;
		this.contactName = contactName;
		this.email = email;
		this.company = company;
		this.country = country;
		this.phone = phone;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The default setting of AppConfig.
	 * @param loginName
	 *            user name of specified trial account.
	 * @param contactName
	 *            contact name of specified trial account.
	 * @param email
	 *            email of specified trial account.
	 * @param company
	 *            company name of specified trial account.
	 * @param country
	 *            country name of specified trial account.
	 * @param phone
	 *            phone number of specified trial account.
	 * @param friendkey
	 *            referral Key of specified trial account .
	 */
	public TrialAccountCreator(AppConfig context, String loginName, String contactName, String email, String company, String country, String phone, String friendkey)
	{
		this(context, loginName, contactName, email, company, country, phone);
		// Only this constructor sets the key. The other leaves it null, so no referral key is
		// sent.
		referralKey = friendkey;
	}

	/**
	 * Create the trial account. It will create request of input stream from server.
	 * 
	 * @throws IOException
	 *             if the server does not accept the request or the connection fails.
	 */
	public void createTrialAccount() throws IOException
	{
		// get the trial account: no password yet (the server sends one), the contact name as the alias
		NewTrialRequest req = new NewTrialRequest(context, loginName, "", java.util.TimeZone.getDefault().getID(), contactName, email, (context.getLanguage() == null ? "" : context.getLanguage()));

		// add friendkey for friend referral
		if(referralKey != null)
		{
			// Any non-null key is sent, including an empty string.
			req.setReferralKey(referralKey);
		}

		String oneline;
		InputStream istream = req.send();
		// read the input stream
		BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
		try
		{
			// Only the first line of the reply is read, and it must match a known reply exactly.
			// An empty reply gives null, which matches nothing and ends in the generic failure.
			oneline = reader.readLine();
			if(!"<Reply><OK/></Reply>".equals(oneline))
			{
				// This generic message is used for any unrecognised reply. The known codes below
				// replace it.
				String s = obcRes.getMessage("NEW_TRIAL_ACCOUNT_NOT_CREATE", new Object[] { loginName });
				if("<Reply><LOGIN_NAME_IS_USED/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("NEW_TRIAL_ACCOUNT_EXIST", new Object[] { loginName });
				}
				else if("<Reply><FREE_TRIAL_NOT_ENABLED/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("FREE_TRIAL_NOT_ENABLED");
				}
				else if("<Reply><NO_TRIAL_HOME_AVAIL/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("NO_TRIAL_HOME_AVAIL");
				}
				else if("<Reply><SERVER_STOPPED/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("SERVER_STOPPED");
				}
				else if("<Reply><ENDS_WITH_DOT/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("INVALID_USERNAME_END_WITH_DOT");
				}
				else if("<Reply><CONTAIN_INVALID_CHARACTERS/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("INVALID_USERNAME_WITH_INVALID_CHAR");
				}
				else if("<Reply><KEY_USED/></Reply>".equals(oneline))
				{
					s = obcRes.getMessage("REFERRAL_KEY_USED");
				}
				// Every reply other than OK ends here, so refusals such as a login name already in
				// use reach the caller as an IOException with a localized message.
				throw new IOException(s);
			}
		}
		finally
		{
			reader.close();
			istream.close();
		}
	}

	/**
	 * Create the trial account, the method will excute the method "createTrialAccount".
	 */
	public void run()
	{
		try
		{
			createTrialAccount();
		}
		catch(Exception e)
		{
			// Failures are only printed to standard error. run gives no outcome, and only
			// createTrialAccount reports failures to its caller.
			e.printStackTrace(System.err);
		}
	}
}
