package com.ixdaria.obx.util.restoredrill.management;

public class RestoreDrillTask
{
}
