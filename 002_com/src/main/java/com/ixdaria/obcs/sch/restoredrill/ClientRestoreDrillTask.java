package com.ixdaria.obcs.sch.restoredrill;

public class ClientRestoreDrillTask extends com.ixdaria.obx.util.restoredrill.management.RestoreDrillTask
{
}
