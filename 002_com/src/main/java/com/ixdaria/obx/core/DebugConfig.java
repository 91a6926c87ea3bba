package com.ixdaria.obx.core;

public class DebugConfig
{
}
