/*
 * Defines replication errors, each carrying a short code, a message and the HTTP status to send
 * with it. The one constant reports Linux-to-Windows replication as 412 Precondition Failed.
 */
package com.ixdaria.afc.cloud;

import javax.servlet.http.HttpServletResponse;

public enum IConstant$RpsErrors
{
	LINUX_RPS_2_WIN("LinxRep2Win", "Replication from Linux to Windows is not supported", HttpServletResponse.SC_PRECONDITION_FAILED);
	
	private String sCode;
	private String sMessage;
	private int iHttpResponseCode;
	
	private IConstant$RpsErrors(String sCode, String sMessage, int iHttpResponseCode)
	{
		this.sCode = sCode;
		this.sMessage = sMessage;
		this.iHttpResponseCode = iHttpResponseCode;
	}

	public String getCode()
	{
		return sCode;
	}

	public String getMessage()
	{
		return sMessage;
	}
	
	/**
	 * Gives the servlet status code, such as 412 for LINUX_RPS_2_WIN.
	 */
	public int getHttpResponseCode()
	{
		return iHttpResponseCode;
	}
}
