package com.ixdaria.ani.fsutil;

public class NasDirectoryEntry
{
}
