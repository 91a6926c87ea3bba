package com.ixdaria.afc.cloud.office365;

/**
 * Constants of the Microsoft 365 backup source.
 */
public class Constant
{
	/**
	 * The types of the folders that the backup adds to the tree (not folders of the service).
	 */
	public enum Office365DummyFolder
	{
		GROUP,
		GROUPS,
		TEAMS_CHAT_ROOM,
		CHANNEL,
		MESSAGE_FILE
	}
}
