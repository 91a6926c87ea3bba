package com.ixdaria.obcs.sch.restoredrill;

public class RestoreDrillJob extends com.ixdaria.obx.util.restoredrill.management.RestoreDrillJob
{
}
