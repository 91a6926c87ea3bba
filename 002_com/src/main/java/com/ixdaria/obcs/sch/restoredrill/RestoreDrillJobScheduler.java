package com.ixdaria.obcs.sch.restoredrill;

public class RestoreDrillJobScheduler
{
}
