package com.ixdaria.afc.cloud.exchange;

import com.ixdaria.afc.cloud.CloudConnector;

import java.io.IOException;
import java.util.List;

/**
 * A connection to the mailboxes of an Exchange organisation: mailboxes, their folders and the items
 * in a folder (each item as its MIME bytes, by ID).
 */
public interface ExchangeConnector extends CloudConnector
{
	List<String> listMailboxes() throws IOException;

	List<String> listFolders(String mailbox) throws IOException;

	List<String> listItems(String mailbox, String folder) throws IOException;

	byte[] getItem(String mailbox, String folder, String id) throws IOException;

	void putItem(String mailbox, String folder, String id, byte[] content) throws IOException;
}
