package com.ixdaria.obx.cxp;

import com.ixdaria.afc.cxp.BooleanValue;
import com.ixdaria.afc.cxp.Key;
import com.ixdaria.afc.cxp.StringValue;
import com.ixdaria.afc.cxp.Value;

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
		Value v = getValue("ID");
		return v instanceof StringValue ? ((StringValue) v).getString() : null;
	}

	public boolean isShowRead()
	{
		return flag("ShowRead");
	}

	public boolean isEnableRead()
	{
		return flag("EnableRead");
	}

	public boolean isShowWrite()
	{
		return flag("ShowWrite");
	}

	public boolean isEnableWrite()
	{
		return flag("EnableWrite");
	}

	private boolean flag(String name)
	{
		Value v = getValue(name);
		return v instanceof BooleanValue && ((BooleanValue) v).getBoolean();
	}
}
