/*
 * Holds one Microsoft 365 backup filter: source user and e-mail, a selected folder, flags and name
 * patterns, plus a subclass that adds Exchange standard folders. Copies go through the protected
 * clone(target), which writes the source's fields into a target; clone() makes a fresh target and
 * copy(in) makes this object the target, so the source's runtime class decides which fields are
 * written. Equality compares every field but className, while the hash uses only ID, source and
 * folder path.
 */
package com.ixdaria.obx.cxp.cloud;

import com.ixdaria.afc.cloud.office365.exchange.Constant;
import com.ixdaria.afc.cxp.Copyable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A filter of a Microsoft 365 backup set: for a source (user name and e-mail) and a selected
 * folder, the patterns of the items it takes or leaves out. The class name is kept so that a
 * filter read from settings is made as its own kind.
 */
public class M365Filter implements Copyable, Cloneable
{
	/**
	 * Read once when the class is loaded, and true only if the property is "true" in any case, so
	 * setting it later has no effect; isDebug returns it.
	 */
	public static final boolean globalDebug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obx.cxp.cloud.M365Filter.debug"));

	public static final boolean mailboxFolderDebug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obx.cxp.cloud.M365Filter.MailboxStandardFolder.debug"));

	/**
	 * The fully qualified name each constructor records, with '$' before a nested class name;
	 * getClassName is separate and gives the short name that toString prints.
	 */
	protected String className;

	protected String id;

	protected String srcName;

	protected String srcEmail;

	protected String selectedFolderPath;

	protected String selectedFolderName;

	protected String selectedFolderGroup;

	protected boolean allUsers;

	protected boolean allFolders;

	protected boolean exclude;

	protected boolean matchCase;

	/**
	 * Never null: the constructor fills it by copying and clone gives the target its own list,
	 * though the Pattern objects are shared.
	 */
	protected List<Pattern> patterns = new ArrayList<Pattern>();

	public M365Filter()
	{
		// A new random ID each time; the other text fields start null and the pattern list empty.
		this("com.ixdaria.obx.cxp.cloud.M365Filter", generateID(), null, null, null, null, null, false, false, false, false, null);
	}

	protected M365Filter(String className, String id, String srcName, String srcEmail, String selectedFolderPath, String selectedFolderName,
			String selectedFolderGroup, boolean allUsers, boolean allFolders, boolean exclude, boolean matchCase, List<Pattern> patterns)
	{
		this.className = className;
		this.id = id;
		this.srcName = srcName;
		this.srcEmail = srcEmail;
		this.selectedFolderPath = selectedFolderPath;
		this.selectedFolderName = selectedFolderName;
		this.selectedFolderGroup = selectedFolderGroup;
		this.allUsers = allUsers;
		this.allFolders = allFolders;
		this.exclude = exclude;
		this.matchCase = matchCase;
		// The caller's list is copied, not kept, so later changes to it do not reach this filter;
		// null leaves the list empty.
		if (patterns != null)
		{
			this.patterns.addAll(patterns);
		}
	}

	public static String generateID()
	{
		// A random version 4 UUID in its 36-character text form, so filters made with the default
		// constructor get different IDs.
		return UUID.randomUUID().toString();
	}

	protected String getClassName()
	{
		return "M365Filter";
	}

	protected boolean isDebug()
	{
		return globalDebug;
	}

	public String getID()
	{
		return id;
	}

	public String getSrcName()
	{
		return srcName;
	}

	public String getSrcEmail()
	{
		return srcEmail;
	}

	public String getSelectedFolderPath()
	{
		return selectedFolderPath;
	}

	public boolean isExclude()
	{
		return exclude;
	}

	public List<Pattern> getPatterns()
	{
		return patterns;
	}

	/**
	 * Whether an item name matches one of the patterns.
	 */
	public boolean matches(String name)
	{
		// Stops at the first pattern that matches; no patterns gives false. Whether a match takes
		// or leaves out an item depends on exclude, which is not read here.
		for (Pattern p : patterns)
		{
			if (p.matches(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts this filter's values into another filter and returns it.
	 */
	protected Copyable clone(M365Filter target)
	{
		target.className = className;
		target.id = id;
		target.srcName = srcName;
		target.srcEmail = srcEmail;
		target.selectedFolderPath = selectedFolderPath;
		target.selectedFolderName = selectedFolderName;
		target.selectedFolderGroup = selectedFolderGroup;
		target.allUsers = allUsers;
		target.allFolders = allFolders;
		target.exclude = exclude;
		target.matchCase = matchCase;
		// A new list, so changing the copy's patterns leaves the source alone; the ID is copied as
		// well, so the copy equals the source.
		target.patterns = new ArrayList<Pattern>(patterns);
		return target;
	}

	/**
	 * Takes another filter's values and returns this filter.
	 */
	protected Copyable copy(M365Filter in)
	{
		// Runs the source's clone, so when both are MailboxStandardFolder the selected folders
		// come across; every field of this filter, its ID too, is overwritten.
		return in.clone(this);
	}

	@Override
	public M365Filter clone()
	{
		return (M365Filter) clone(new M365Filter());
	}

	@Override
	public M365Filter copy(Copyable in)
	{
		if (in == null)
		{
			// Null gives a copy of this filter and leaves this one unchanged.
			return clone();
		}
		if (!(in instanceof M365Filter))
		{
			throw new IllegalArgumentException("[M365Filter.copy] Incompatible type, M365Filter object is required.");
		}
		return (M365Filter) copy((M365Filter) in);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof M365Filter))
		{
			return false;
		}
		M365Filter f = (M365Filter) o;
		return Objects.equals(id, f.id) && Objects.equals(srcName, f.srcName) && Objects.equals(srcEmail, f.srcEmail)
				&& Objects.equals(selectedFolderPath, f.selectedFolderPath) && Objects.equals(selectedFolderName, f.selectedFolderName)
				&& Objects.equals(selectedFolderGroup, f.selectedFolderGroup) && allUsers == f.allUsers && allFolders == f.allFolders
				&& exclude == f.exclude && matchCase == f.matchCase && patterns.equals(f.patterns);
	}

	@Override
	public int hashCode()
	{
		// Uses a subset of the fields equals compares, so equal filters always hash alike.
		return Objects.hash(id, srcName, srcEmail, selectedFolderPath);
	}

	@Override
	public String toString()
	{
		return getClassName() + "[" + id + ", " + srcEmail + ", " + selectedFolderPath + ", " + patterns.size() + " pattern(s)]";
	}

	/**
	 * A filter of the standard folders of a mailbox.
	 */
	public static class MailboxStandardFolder extends M365Filter
	{
		protected List<Constant.ExchangeStandardFolder> selectedFolders = new ArrayList<Constant.ExchangeStandardFolder>();

		public MailboxStandardFolder()
		{
			this("com.ixdaria.obx.cxp.cloud.M365Filter$MailboxStandardFolder", generateID(), null, null, null, false, false, false, false, null);
		}

		protected MailboxStandardFolder(String className, String id, String srcName, String srcEmail, String selectedFolderPath, boolean allUsers,
				boolean allFolders, boolean exclude, boolean matchCase, List<Pattern> patterns)
		{
			super(className, id, srcName, srcEmail, selectedFolderPath, null, null, allUsers, allFolders, exclude, matchCase, patterns);
		}

		public List<Constant.ExchangeStandardFolder> getSelectedFolders()
		{
			return selectedFolders;
		}

		public void setSelectedFolders(List<Constant.ExchangeStandardFolder> folders)
		{
			// Null gives an empty list, otherwise the caller's list is copied; getSelectedFolders,
			// by contrast, returns the live list.
			selectedFolders = folders == null ? new ArrayList<Constant.ExchangeStandardFolder>() : new ArrayList<Constant.ExchangeStandardFolder>(folders);
		}

		@Override
		protected Copyable clone(M365Filter target)
		{
			super.clone(target);
			// A plain M365Filter target gets only the base fields.
			if (target instanceof MailboxStandardFolder)
			{
				((MailboxStandardFolder) target).selectedFolders = new ArrayList<Constant.ExchangeStandardFolder>(selectedFolders);
			}
			return target;
		}

		@Override
		public MailboxStandardFolder clone()
		{
			return (MailboxStandardFolder) clone(new MailboxStandardFolder());
		}

		@Override
		public boolean equals(Object o)
		{
			// Adds the selected folders, in order, to the base comparison; the base hash still
			// agrees with this.
			return o instanceof MailboxStandardFolder && super.equals(o) && selectedFolders.equals(((MailboxStandardFolder) o).selectedFolders);
		}

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
	}
}
