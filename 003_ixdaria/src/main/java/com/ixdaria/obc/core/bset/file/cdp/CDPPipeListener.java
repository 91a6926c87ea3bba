/*
 * Loops until the RunCDP instance stops, blocking on its pipe slot for a command. UI and SCHEDULER
 * both record the current time as the start time and, if no reload is pending, set the pending
 * flag and then start or stop users respectively. STOP ends the loop, and any other command falls
 * through.
 */
package com.ixdaria.obc.core.bset.file.cdp;

/**
 * Waits on the pipe and process the insructions.
 *
 */
class CDPPipeListener extends Thread
{

	private final RunCDP cdp;

	CDPPipeListener(RunCDP cdp, String name)
	{
		super(name);
		this.cdp = cdp;
	}

	public void run()
	{
		while (!RunCDP.isStopped(cdp))
		{
			String cmd = RunCDP.getPlatformUtil().connectPipe(RunCDP.getPipeSlotPath(cdp));
			if ("UI".equals(cmd))
			{
				RunCDP.setStartTime(cdp, System.currentTimeMillis());
				if (!RunCDP.isReloadPending(cdp))
				{
					RunCDP.setReloadPending(cdp, true);
					RunCDP.invokeStartUsers(cdp);
				}
			}
			else if ("SCHEDULER".equals(cmd))
			{
				RunCDP.setStartTime(cdp, System.currentTimeMillis());
				if (!RunCDP.isReloadPending(cdp))
				{
					RunCDP.setReloadPending(cdp, true);
					RunCDP.invokeStopUsers(cdp);
				}
				System.out.println(RunCDP.getLogTimestamp() + "SCHEDULER Running " + RunCDP.getStartTime(cdp));
			}
			else if ("STOP".equals(cmd))
			{
				break;
			}
			try
			{
				// Every pass, including after an unknown command, sleeps five seconds, and any
				// exception from the sleep is ignored.
				RunCDP.getSleeper(cdp).sleep(5000L);
			}
			catch (Exception e)
			{
			}
		}
	}

}
