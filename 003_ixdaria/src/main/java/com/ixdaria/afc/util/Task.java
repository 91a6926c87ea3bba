package com.ixdaria.afc.util;

/** A unit of work that a TaskRunner runs on one of its threads. */
public interface Task extends Runnable
{
}
