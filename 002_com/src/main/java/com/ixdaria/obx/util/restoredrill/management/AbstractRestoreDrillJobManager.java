package com.ixdaria.obx.util.restoredrill.management;

public abstract class AbstractRestoreDrillJobManager
{
}
