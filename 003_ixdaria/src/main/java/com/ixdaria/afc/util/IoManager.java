package com.ixdaria.afc.util;

/** The client's file I/O helper; it measures a file's forks for the backup of new files. */
public class IoManager extends ForkSizeCalculator
{
}
