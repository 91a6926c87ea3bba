package com.ixdaria.afc.util;

/** A task that may have to wait for another one. */
public interface BlockableTask extends Task
{
}
