package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

/**
 * A Microsoft 365 tenant whose Exchange Online mailboxes are backed up or restored to.
 */
public class Office365ExchangeOnlineDestination extends AbstractDestination
{
	private String tenant = "";

	private boolean personalAccount = false;

	@Override
	public String getType()
	{
		return "OFFICE365_EXCHANGE_ONLINE";
	}

	@Override
	public String getTopDir()
	{
		return "";
	}

	public String getTenant()
	{
		return tenant;
	}

	public void setTenant(String tenant)
	{
		this.tenant = tenant;
	}

	/** Whether the tenant is a personal Microsoft account rather than an organisation. */
	public boolean isPersonalAccount()
	{
		return personalAccount;
	}

	public void setPersonalAccount(boolean personalAccount)
	{
		this.personalAccount = personalAccount;
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject o = super.toJSON();
		o.put("tenant", tenant);
		return o;
	}

	@Override
	protected void fromJSON(JSONObject o)
	{
		super.fromJSON(o);
		tenant = o.optString("tenant", "");
	}
}
