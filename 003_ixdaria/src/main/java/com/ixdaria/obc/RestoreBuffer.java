package com.ixdaria.obc;

/** The buffer a restore request reads its data through; one per request task. */
public class RestoreBuffer
{
}
