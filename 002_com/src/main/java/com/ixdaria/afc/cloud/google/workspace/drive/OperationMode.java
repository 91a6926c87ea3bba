package com.ixdaria.afc.cloud.google.workspace.drive;

/**
 * What a Drive backup takes: all items, or only the copies of Google documents.
 */
public enum OperationMode
{
	BACKUP_ALL, COPY_DOC_ONLY
}
