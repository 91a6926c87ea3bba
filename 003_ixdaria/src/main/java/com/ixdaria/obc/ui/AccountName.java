package com.ixdaria.obc.ui;

public class AccountName
{
	private String userName = "";
	private String domain = "";

	public AccountName()
	{
	}

	public AccountName(String accountName)
	{
		if (accountName == null)
		{
			return;
		}
		else if ("".equals(accountName))
		{
			return;
		}

		// lastIndexOf means only the last "@" splits the name. For example, "a@b@c" gives user
		// "a@b" and domain "c". A trailing "@" leaves the domain "".
		int atIndex = accountName.lastIndexOf("@");

		// For Professional only. Separate the accountName as userName and domain from "@"
		// atIndex can be "-1" if not found.
		if (BackupSetTypeList.hasProfessional() && atIndex != -1)
		{
			userName = accountName.substring(0, atIndex);
			if (accountName.length() > ++atIndex) // To check if domain is empty.
			{
				domain = accountName.substring(atIndex);
			}
		}
		else
		{
			userName = accountName;
		}
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDomain()
	{
		return domain;
	}
}
