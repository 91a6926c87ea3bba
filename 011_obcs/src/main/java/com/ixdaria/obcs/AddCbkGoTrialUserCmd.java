/*
 * Registers a trial user on the server and keeps the returned credentials. createTrialUser checks
 * that the owning ProjectInfo is the expected product and that its OBS manager is an
 * ObsServerManager. It then sends the request and reads "Password" and "Username" from the JSON
 * reply. run wraps that call and only prints failures to stderr. getUsername and getPassword
 * return null until createTrialUser has completed normally.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.obs.IConstant;
import com.ixdaria.afc.cloud.obs.ObsServerManager;
import com.ixdaria.afc.cloud.restclient.RestClientException;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.ObxRes;
import com.ixdaria.obx.core.profile.ProfileException;

import java.io.IOException;

import org.json.JSONObject;

public class AddCbkGoTrialUserCmd extends AbstractCmd<ProjectInfo> implements IConstant
{
	private String customerId;

	private String loginName;

	private String companyName;

	private int trialDays;

	private String referrer;

	private String password;

	private String username;

	private String contactEmail;

	private String phone;

	public AddCbkGoTrialUserCmd(ProjectInfo owner, String customerID, String loginName, String contactEmail, String companyName, int trialDays, String phone, String referrer)
	{
		super(owner);
		this.customerId = customerID;
		this.loginName = loginName;
		this.contactEmail = contactEmail;
		this.companyName = companyName;
		this.trialDays = trialDays;
		this.phone = phone;
		this.referrer = referrer;
	}

	public void createTrialUser() throws ProfileException, IOException
	{
		if (!owner.isCbkGoProduct())
		{
			throw new RuntimeException("[AddCBKGoTrialUserCmd.execute] Un-expected product type.");
		}
		else if (!(owner.getObsManager() instanceof ObsServerManager obsManager))
		{
			throw new RuntimeException("[AddCBKGoTrialUserCmd.execute] ObsManager is in incorrect type.");
		}
		else
		{
			try
			{
				// The reply must be a JSON object that holds both keys; getString throws if either
				// is missing, and the Throwable handler below turns that into an IOException.
				String jsonResponse = obsManager.addCbkGoTrialUser(customerId, loginName, contactEmail, companyName, trialDays, phone, referrer);
				if (jsonResponse != null)
				{
					JSONObject jobj = new JSONObject(jsonResponse);
					password = jobj.getString("Password");
					username = jobj.getString("Username");
				}
				else
				{
					// This is thrown inside the try block, so the Throwable handler below rewraps
					// it as a connection IOException.
					throw new RuntimeException("Fail to get json response from addCBKGoTrialUser");
				}
			}
			catch (RestClientException e)
			{
				String errorMsg = e.getMessage();
				Object[] msgArgs = new Object[] { loginName };

				// Exceptions thrown from this handler are not caught by the sibling Throwable
				// handler, so TrialAccountExistException and ProfileException reach the caller
				// unchanged. This lets callers tell a taken login name apart from other server
				// refusals.
				if ("LOGIN_NAME_IS_USED".equals(errorMsg))
				{
					throw new TrialAccountExistException(this, ObcRes.INSTANCE.getMessage("NEW_TRIAL_ACCOUNT_EXIST", msgArgs));
				}
				else
				{
					String message;
					if ("SERVER_STOPPED".equals(errorMsg))
					{
						message = ObxRes.INSTANCE.getMessage("SERVER_STOPPED");
					}
					else
					{
						message = ObcRes.INSTANCE.getMessage("NEW_TRIAL_ACCOUNT_NOT_CREATE", msgArgs);
					}

					throw new ProfileException(message);
				}
			}
			catch (Throwable t)
			{
				if (CommandConfig.DEBUG)
				{
					t.printStackTrace();
				}
				throw new IOException(ObcRes.INSTANCE.getMessage("SERVER_ERR_CONNECT") + " (" + t.getMessage() + ")", t);
			}
		}
	}

	/**
	 * Nothing is rethrown here, so a caller that uses run must check getUsername for null to
	 * detect failure.
	 */
	@Override
	public void run()
	{
		try
		{
			createTrialUser();
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
		}
	}

	public String getPassword()
	{
		return password;
	}

	public String getUsername()
	{
		return username;
	}

}
