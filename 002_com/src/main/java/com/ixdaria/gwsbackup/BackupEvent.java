package com.ixdaria.gwsbackup;

import java.util.EventObject;

/**
 * An event of a backup (start or end of a step), carrying the step's data.
 */
public class BackupEvent<T> extends EventObject
{
	private final T data;

	public BackupEvent(Object source, T data)
	{
		super(source);
		this.data = data;
	}

	public T getData()
	{
		return data;
	}
}
