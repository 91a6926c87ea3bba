package com.ixdaria.afc.cloud;

/**
 * Receives the status and upload progress of a cloud destination.
 */
public interface CloudListener
{
	void processStatusEvent(CloudBackupStatusEvent statusEvent);

	void processProgressEvent(CloudBackupProgressEvent progressEvent);
}
