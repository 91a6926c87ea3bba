package com.ixdaria.obx.util.restoredrill;

public class RestoreDrillUtil
{
}
