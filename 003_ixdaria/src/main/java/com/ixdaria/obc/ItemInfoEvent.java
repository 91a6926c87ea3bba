package com.ixdaria.obc;

/**
 * The item a restore is working on: what is done (or its name), the path (or its size) and a
 * detail (or its time). The restore dialog reads the first names, the decrypt dialog the second.
 */
public class ItemInfoEvent
{
	private final Object action;
	private final Object path;
	private final Object detail;

	public ItemInfoEvent(Object action, Object path, Object detail)
	{
		this.action = action;
		this.path = path;
		this.detail = detail;
	}

	public Object getAction()
	{
		return action;
	}

	public Object getPath()
	{
		return path;
	}

	public Object getDetail()
	{
		return detail;
	}

	public Object getName()
	{
		return action;
	}

	public Object getSize()
	{
		return path;
	}

	public Object getModified()
	{
		return detail;
	}
}
