package com.ixdaria.cloudbacko;

/**
 * How long the web UI waits for a started job to report (system property
 * <code>wui.timeoutSeconds</code>).
 */
public class TimeoutSettings
{
	public static int timeoutSeconds = Integer.getInteger("wui.timeoutSeconds", 30);
}
