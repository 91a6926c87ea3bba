package com.ixdaria.obx.cxp.cloud;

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
}
