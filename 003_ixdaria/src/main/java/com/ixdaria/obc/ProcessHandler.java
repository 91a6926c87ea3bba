package com.ixdaria.obc;

/** Handles the processes a backup set starts. */
public interface ProcessHandler
{
}
