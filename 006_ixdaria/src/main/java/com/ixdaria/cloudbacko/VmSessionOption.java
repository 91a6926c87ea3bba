/*
 * Holds a session id and an ESXi migrate-mode flag, both fixed at construction; toString renders
 * them as, for example, SessionID (abc), ESXiMigrateMode (true).
 */
package com.ixdaria.cloudbacko;

public class VmSessionOption extends VmOption
{
	private String strSessionId = "";

	private boolean blnEsxiMigrateMode = false;

	public VmSessionOption(String strSessionId, boolean blnEsxiMigrateMode)
	{
		this.strSessionId = strSessionId;

		this.blnEsxiMigrateMode = blnEsxiMigrateMode;
	}

	public String getSessionId()
	{
		return strSessionId;
	}

	public boolean getEsxiMigrateMode()
	{
		return blnEsxiMigrateMode;
	}

	@Override
	public String toString()
	{
		String s = "";

		s += "SessionID (" + strSessionId + ")";

		s += ", ESXiMigrateMode (" + String.valueOf(blnEsxiMigrateMode) + ")";

		return s;
	}
}
