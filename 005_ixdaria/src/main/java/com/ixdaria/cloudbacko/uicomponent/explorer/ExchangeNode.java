package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.office365.exchange.Constant;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A node of a backed-up mailbox: a mail folder, whose sub-folders are its tree children and whose
 * mail items are listed on demand, or a mail item.
 */
public class ExchangeNode extends TreeNodeBase
{
	private List<ExchangeNode> items = new ArrayList<ExchangeNode>();

	public ExchangeNode(RestoreFile file, RestoreProfile profile, String virtualPath)
	{
		super(file, profile, virtualPath);
	}

	@Override
	protected FileTreeNode createChildNode(RestoreFile file)
	{
		return new ExchangeNode(file, profile, getRestoreFile() == null ? "" : getRestoreFile().getFullPath());
	}

	@Override
	protected ExplorerNode createNodeForObject(Object obj, boolean expand)
	{
		return obj instanceof RestoreFile ? createChildNode((RestoreFile) obj) : null;
	}

	/** Only the sub-folders are shown in the tree. */
	@Override
	protected void populate()
	{
		for (FileTreeNode child : listChildNodes())
		{
			if (child.isExpandable())
				add(child);
		}
	}

	/** Lists the mail items of this folder again. */
	public void loadItems()
	{
		items = new ArrayList<ExchangeNode>();
		for (FileTreeNode child : listChildNodes())
		{
			if (!child.isExpandable())
				items.add((ExchangeNode) child);
		}
	}

	public List<ExchangeNode> getItems()
	{
		return items;
	}

	/** The standard folder name of this folder, e.g. SENT_ITEMS for "Sent Items"; "" for the root. */
	public String getFolderName()
	{
		RestoreFile f = getRestoreFile();
		return f == null ? "" : f.getName().trim().toUpperCase(Locale.ROOT).replace(' ', '_');
	}

	/** The columns of this item in its folder: sender (recipient in outgoing folders), subject, date, size. */
	public Object[] getValues(String folder)
	{
		RestoreFile f = getRestoreFile();
		boolean outgoing = Constant.ExchangeStandardFolder.DRAFTS.name().equals(folder) || Constant.ExchangeStandardFolder.OUTBOX.name().equals(folder)
				|| Constant.ExchangeStandardFolder.SENT_ITEMS.name().equals(folder);
		return new Object[] { outgoing ? f.getExMailTo() : f.getExMailFrom(), f.getExMailSubject(),
				outgoing ? f.getExMailSentDate() : f.getExMailRecievedDate(), f.getOriginalFileSize() };
	}
}
