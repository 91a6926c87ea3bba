package com.ixdaria.obx.core;

public class ObxMessages
{
}
