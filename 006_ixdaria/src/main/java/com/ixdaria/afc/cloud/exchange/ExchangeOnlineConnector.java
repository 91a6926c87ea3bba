/*
 * Reads and writes the Exchange Online mailboxes of one tenant by passing each call to the shared
 * ExchangeOnlineStore instance along with that tenant. The tenant is copied from the destination
 * once, at construction.
 */
package com.ixdaria.afc.cloud.exchange;

import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

import stubs.m365.ExchangeOnlineStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * The mailboxes of a Microsoft 365 tenant in Exchange Online. Here the service is the
 * {@link ExchangeOnlineStore} stand-in.
 */
public class ExchangeOnlineConnector implements ExchangeConnector
{
	private final String tenant;

	public ExchangeOnlineConnector(Office365ExchangeOnlineDestination destination)
	{
		// Later changes to the destination's tenant do not reach this connector.
		this.tenant = destination.getTenant();
	}

	@Override
	public List<String> listMailboxes()
	{
		return ExchangeOnlineStore.getInstance().listMailboxes(tenant);
	}

	@Override
	public List<String> listFolders(String mailbox)
	{
		return ExchangeOnlineStore.getInstance().listFolders(tenant, mailbox);
	}

	@Override
	public List<String> listItems(String mailbox, String folder)
	{
		return ExchangeOnlineStore.getInstance().listItems(tenant, mailbox, folder);
	}

	@Override
	public byte[] getItem(String mailbox, String folder, String id) throws IOException
	{
		byte[] b = ExchangeOnlineStore.getInstance().getItem(tenant, mailbox, folder, id);
		// The store gives null for a missing item, and that null is turned into
		// FileNotFoundException, so callers never get a null array.
		if (b == null)
			throw new FileNotFoundException("No item '" + id + "' in " + mailbox + "/" + folder);
		return b;
	}

	@Override
	public void putItem(String mailbox, String folder, String id, byte[] content)
	{
		ExchangeOnlineStore.getInstance().putItem(tenant, mailbox, folder, id, content);
	}
}
