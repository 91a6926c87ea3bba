package com.ixdaria.obx.util.netshare;

public class NetShareSource
{
}
