package com.ixdaria.obc;

public class BackupOptions2
{
}
