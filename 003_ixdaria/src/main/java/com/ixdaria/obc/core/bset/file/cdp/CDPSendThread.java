/*
 * Runs one send pass of the RunCDP instance and logs the message of any Exception. It then sleeps
 * five seconds before the thread ends.
 */
package com.ixdaria.obc.core.bset.file.cdp;

/**
 * Perform Send.
 *
 */
class CDPSendThread extends Thread
{

	private final RunCDP cdp;

	CDPSendThread(RunCDP cdp, String name)
	{
		super(name);
		this.cdp = cdp;
	}

	public void run()
	{
		try
		{
			cdp.doSend();
		}
		catch (Exception e)
		{
			RunCDP.getLogger(cdp).log(RunCDP.getLogTimestamp() + "[Error] " + e.getMessage());
		}

		RunCDP.getSleeper(cdp).sleep(5000L);
	}
}
