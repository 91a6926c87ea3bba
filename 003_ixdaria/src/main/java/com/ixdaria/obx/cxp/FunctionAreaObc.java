package com.ixdaria.obx.cxp;

import com.ixdaria.afc.cxp.Key;

/**
 * One function area of the client in the function area settings from the backup server: its id
 * (such as "OBM-MF-10001") and whether reading and writing are checked and allowed.
 */
public class FunctionAreaObc extends Key
{
	public static final String NAME = "FunctionArea";

	public FunctionAreaObc()
	{
		super(NAME);
	}

	public String getID()
	{
		return getStringValue("ID");
	}

	public boolean isShowRead()
	{
		return getBooleanValue("ShowRead");
	}

	public boolean isEnableRead()
	{
		return getBooleanValue("EnableRead");
	}

	public boolean isShowWrite()
	{
		return getBooleanValue("ShowWrite");
	}

	public boolean isEnableWrite()
	{
		return getBooleanValue("EnableWrite");
	}
}
