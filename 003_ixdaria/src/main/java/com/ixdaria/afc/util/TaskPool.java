package com.ixdaria.afc.util;

/** The pool of upload tasks of a continuous backup; see TaskRunner. */
public class TaskPool extends TaskRunner
{
	public TaskPool(String name, int threadCount)
	{
		super(name, threadCount);
	}
}
