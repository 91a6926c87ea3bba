package com.ixdaria.obx.cxp.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail source of an Exchange backup set: the tenant and the mailboxes selected in it (none
 * selected: all mailboxes of the tenant).
 */
public class ExchangeServerMailSource extends Office365ExchangeOnlineDestination
{
	private final List<String> mailboxes = new ArrayList<String>();

	public List<String> getSelectedMailboxes()
	{
		return mailboxes;
	}

	@Override
	public JSONObject toJSON()
	{
		return super.toJSON().put("mailboxes", new JSONArray(mailboxes));
	}

	@Override
	protected void fromJSON(JSONObject o)
	{
		super.fromJSON(o);
		mailboxes.clear();
		JSONArray a = o.optJSONArray("mailboxes");
		for (int i = 0; a != null && i < a.length(); i++)
		{
			mailboxes.add(a.getString(i));
		}
	}
}
