package com.ixdaria.afc.util;

/** A task on one path; tasks on the same or parent paths wait for each other. */
public interface PathTask extends Task
{
	String getPath();
}
