package com.ixdaria.ani.fsutil;

public class FileSystemStat
{
}
