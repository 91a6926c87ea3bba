package com.ixdaria.obc;

public interface DebugFlags
{
}
