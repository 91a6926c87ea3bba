package com.ixdaria.afc.cloud.google.workspace.drive;

import stubs.gws.GoogleWorkspaceStore;

import java.util.List;

/**
 * The Drive of one Google Workspace user: its owner, its items and their content. It reads the
 * Google Workspace API (here its stand-in in stubs/).
 */
public class DriveClient
{
	public static final String SERVICE = "Drive";

	/** The Drive owner as the API describes the user. */
	public static class UserInfo
	{
		private final String emailAddress;

		UserInfo(String emailAddress)
		{
			this.emailAddress = emailAddress;
		}

		public String getEmailAddress()
		{
			return emailAddress;
		}
	}

	private final String userEmail;

	public DriveClient(String userEmail)
	{
		this.userEmail = userEmail;
	}

	/** The owner of the Drive; fails for a user the domain does not have. */
	public UserInfo getUserInfo()
	{
		if (!GoogleWorkspaceStore.getInstance().hasUser(userEmail))
		{
			throw new IllegalStateException("Unknown Google Workspace user '" + userEmail + "'");
		}
		return new UserInfo(userEmail);
	}

	/** The paths of the user's items of a service ("Drive", "Gmail", "Chat"...). */
	public List<String> listItems(String service)
	{
		return GoogleWorkspaceStore.getInstance().listItems(userEmail, service);
	}

	/** The content of an item, or null when it is gone. */
	public byte[] download(String service, String path)
	{
		return GoogleWorkspaceStore.getInstance().getItem(userEmail, service, path);
	}
}
