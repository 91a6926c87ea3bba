package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

/**
 * The explorer panel of a mail backup: the backed-up mailboxes and their folders, from the restore
 * profile's index.
 */
public class MailExplorerPanel extends ExplorerBasePanel
{
	protected RestoreProfile profile;

	public MailExplorerPanel(RestoreItemTable table)
	{
		super(table);
	}

	public void setProfile(RestoreProfile profile)
	{
		this.profile = profile;
	}

	@Override
	protected ExplorerNode buildTree() throws Exception
	{
		ExchangeNode root = new ExchangeNode(null, profile, backupSet.getName());
		root.loadChildren();
		return root;
	}
}
