package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * A Google Workspace chat item of a restore tree, and the parts of it that are restored.
 */
public class JRestoreGwsTreeItemPanel
{
	public enum ChatRestorerType
	{
		MESSAGES, SHARED_FILES, SHARED_MEDIAS
	}
}
