package com.ixdaria.wui;

import org.json.JSONObject;

/**
 * An action of the web UI: {@link #perform()} runs it and gives its JSON reply.
 */
public abstract class BaseAction
{
	protected BaseAction()
	{
	}

	public JSONObject perform()
	{
		return startJob();
	}

	protected abstract JSONObject startJob();
}
