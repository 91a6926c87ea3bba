package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.MAPIManagerFactory;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Explorer tree of an Exchange mail (MAPI) set: the Exchange server at the root, then what MAPI
 * lists under each path (mailboxes, folders, mails, newest mail first). It also tells the kind of
 * each mail tree entry (mailType) that the mail trees keep per node.
 */
public class JMSExchangeMailTreeExplorer extends JTreeExplorer
{
	/**
	 * Kinds of entries: the server and the two stores, other folders, and the folders whose
	 * mails are dated by when they were sent (sent items, outbox, drafts) or received (inbox,
	 * junk mail).
	 */
	static final byte SERVER = 1, PRIVATE_STORE = 17, PUBLIC_STORE = 18, FOLDER = 50, SENT_ITEMS = 52, INBOX = 53, JUNK_EMAIL = 55, OUTBOX = 57, DRAFTS = 58;

	Container owner;

	public JMSExchangeMailTreeExplorer(Container owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * The kind of an entry of the given ext type under a parent of the given kind: a known
	 * folder by its type; a mail, or a folder of another type, takes its parent's kind.
	 */
	static byte getMailType(String extType, boolean isDir, byte parentType)
	{
		if (!isDir || extType == null)
			return parentType;
		if ("SERVER_TYPE".equals(extType))
			return SERVER;
		if ("PRIVATE_STORE_TYPE".equals(extType))
			return PRIVATE_STORE;
		if ("PUBLIC_STORE_TYPE".equals(extType))
			return PUBLIC_STORE;
		if (extType.startsWith("IPF.SentItems"))
			return SENT_ITEMS;
		if (extType.startsWith("IPF.Inbox"))
			return INBOX;
		if (extType.startsWith("IPF.JunkEmail"))
			return JUNK_EMAIL;
		if (extType.startsWith("IPF.Outbox"))
			return OUTBOX;
		if (extType.startsWith("IPF.Drafts"))
			return DRAFTS;
		return (parentType == 0 || parentType == SERVER || parentType == PRIVATE_STORE || parentType == PUBLIC_STORE ? FOLDER : parentType);
	}

	protected ExplorerTreeNode createRootNode()
	{
		String server = (dataSource == null ? "" : dataSource.getServerName());
		return new MailboxNode(this, null, dataSource, server);
	}

	/**
	 * A mailbox or folder; its children are listed from MAPI when it is opened.
	 */
	static class MailboxNode extends ExplorerTreeNode implements MailNodeHolder
	{
		private final JMSExchangeMailTreeExplorer explorer;

		MailboxNode(JMSExchangeMailTreeExplorer explorer, MAPINodes.MAPINode node, BackupSet set, String name)
		{
			super(node, set, node == null ? SystemFileIcons.SERVER_ICON : bb.getItemIconByClass(node.isDirectory(), node.getType(), node.getDisplayName()), name,
				node == null || node.isDirectory(), true, true, node == null || node.isDirectory());
			this.explorer = explorer;
		}

		protected String getPath2()
		{
			return (userObject instanceof MAPINodes.MAPINode ? ((MAPINodes.MAPINode) userObject).getPath() : "");
		}

		protected ExplorerTreeNode createChild(Object job, boolean isLazy)
		{
			MAPINodes.MAPINode node = (MAPINodes.MAPINode) job;
			return new MailboxNode(explorer, node, handler, node.getDisplayName());
		}

		protected void populateChildren()
		{
			if (handler == null)
				return;
			try
			{
				ArrayList nodes = new ArrayList(MAPIManagerFactory.createManager(handler.getAppConfig(), handler.getServerName()).list(getPath2()));
				Collections.sort(nodes, new MailDateComparator(this));
				for (int i = 0; i < nodes.size(); i++)
					add(createChild(nodes.get(i), true));
			}
			catch (Throwable e)
			{
				ActionHandler.showInfoMessage(explorer.owner, e.getMessage());
			}
		}
	}
}
