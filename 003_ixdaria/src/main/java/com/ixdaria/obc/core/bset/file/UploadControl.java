package com.ixdaria.obc.core.bset.file;

/**
 * Switch read by BackupRequestTask before a block is sent. When skipSending is true the block is
 * dropped instead of being sent to the server. Off unless set.
 */
public class UploadControl
{
	public static boolean skipSending = false;
}
