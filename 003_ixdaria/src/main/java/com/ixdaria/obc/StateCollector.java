package com.ixdaria.obc;

/**
 * Marks a task that collects the state of its restore (errors and progress) while it runs.
 */
public interface StateCollector
{
}
