package com.ixdaria.cloudbacko;

import java.util.EventObject;

/**
 * Something that happened to a file during a job, as told to a {@link FileEventListener}.
 */
public class FileEvent extends EventObject
{
	public FileEvent(Object source)
	{
		super(source);
	}
}
