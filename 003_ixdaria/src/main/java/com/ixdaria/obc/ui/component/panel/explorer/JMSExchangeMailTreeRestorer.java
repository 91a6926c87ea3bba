package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.MailDateUtil;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The restore tree of an Exchange mail (MAPI) set: its mailboxes, folders and mails, shown by
 * subject and dated by the kind of folder they are in. When the restore goes to a single mailbox,
 * the items marked must all come from one mailbox.
 */
public class JMSExchangeMailTreeRestorer extends JTreeRestorer
{
	static final Locale dateLocale = Locale.getDefault();
	static final Comparator itemComparator = new PathComparator();
	/**
	 * Newest mail first.
	 */
	static final Comparator mailDateComparator = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			Date d1 = MailDateUtil.getMailDate((RestoreFile) o1);
			Date d2 = MailDateUtil.getMailDate((RestoreFile) o2);
			return (d1 == null || d2 == null ? 0 : d2.compareTo(d1));
		}
	};

	/**
	 * Where the restore goes: into the mailboxes the items came from, or into a single mailbox.
	 */
	public static class Options
	{
		boolean singleMailbox = false;

		public boolean isSingleMailbox()
		{
			return singleMailbox;
		}

		public boolean isMultiMailbox()
		{
			return !singleMailbox;
		}

		public void setSingleMailbox(boolean b)
		{
			singleMailbox = b;
		}
	}

	protected Options options = new Options();

	public JMSExchangeMailTreeRestorer(RestoreSet restoreSet)
	{
		super();
		this.restoreSet = restoreSet;
		rebuildTree();
	}

	public Options getOptions()
	{
		return options;
	}

	/**
	 * A mail by its subject, anything else by its name.
	 */
	static String getMailDisplayName(RestoreFile rf)
	{
		String subject = rf.getExMailSubject();
		if (rf.isFile() && subject != null && !"".equals(subject))
			return subject;
		return new File(rf.getFullPath()).getName();
	}

	/**
	 * The mailbox a path lies in: its second part ("Microsoft Exchange Mail (MAPI)\\user\\...").
	 */
	static String getMailbox(String path)
	{
		String[] parts = StringUtil.split(path, path.indexOf('\\') >= 0 ? "\\" : "/");
		return (parts.length > 1 ? parts[1] : "");
	}

	/**
	 * Whether marking the file would mix mailboxes: something of another mailbox is marked already.
	 */
	static boolean isUnderSingleMailbox(RestoreSet rs, RestoreFile rf)
	{
		String mailbox = getMailbox(rf.getFullPath());
		ArrayList files = rs.getFiles();
		for (int i = 0; files != null && i < files.size(); i++)
		{
			if (!mailbox.equals(getMailbox(((RestoreFile) files.get(i)).getFullPath())))
				return true;
		}
		return false;
	}

	protected ExplorerTreeNode createRootNode()
	{
		RestoreFile root = new RestoreFile();
		root.setFullPath("");
		return new MailTreeNode2(this, root, restoreSet, SystemFileIcons.SERVER_ICON, (restoreSet == null ? "" : restoreSet.getJobName()), true, true, true, false);
	}
}
