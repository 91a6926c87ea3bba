package com.ixdaria.obcs;

/** Watches a task run for a restore (e.g. of ShadowProtect images). */
public class TaskMonitor
{
}
