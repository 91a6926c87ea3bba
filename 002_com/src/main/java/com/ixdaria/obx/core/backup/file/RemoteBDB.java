package com.ixdaria.obx.core.backup.file;

public class RemoteBDB
{
}
