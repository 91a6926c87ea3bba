package com.ixdaria.afc.util;

/** A task that others may have to wait for (see the canProceed checks of the backup tasks). */
public interface TaskContext
{
}
