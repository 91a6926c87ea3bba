package com.ixdaria.afc.util;

public interface MonitoredTask
{
}
