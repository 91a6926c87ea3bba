package com.ixdaria.afc.util;

/** A task that keeps other tasks off one path until it has run. */
public interface FileBlockingTask extends BlockableTask
{
	String getBlockedPath();
}
