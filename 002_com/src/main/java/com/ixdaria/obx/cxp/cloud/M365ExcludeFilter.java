package com.ixdaria.obx.cxp.cloud;

import com.ixdaria.afc.cloud.office365.exchange.Constant;
import com.ixdaria.afc.cxp.Copyable;

import java.util.List;

public class M365ExcludeFilter extends M365Filter
{
	/**
	 * Read once at class load, so changing the property later has no effect; any case of "true"
	 * turns it on.
	 */
	public static final boolean debug = globalDebug || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obx.cxp.cloud.M365ExcludeFilter.debug"));

	/**
	 * Constructor of the class
	 */
	public M365ExcludeFilter()
	{
		// All fields start null, but the instance still gets a newly generated ID.
		this(null, null, null, null, null, null);
	}
	
	/**
	 * Constructor of the class
	 * 
	 * @param srcName The source account
	 * @param srcEmail The source email
	 * @param selectedFolderPath The Selected folder path
	 * @param selectedFolderName The Selected folder display name
	 * @param selectedFolderGroup The Selected folder group
	 * @param patterns A list of Patterns set to filter out the items
	 */
	public M365ExcludeFilter(String srcName, String srcEmail, String selectedFolderPath, String selectedFolderName, String selectedFolderGroup, List<Pattern> patterns)
	{
		this(generateID(), srcName, srcEmail, selectedFolderPath, selectedFolderName, selectedFolderGroup, patterns);
	}
	
	/**
	 * Constructor of the class
	 * 
	 * @param id ID of the object
	 * @param srcName The source account
	 * @param srcEmail The source email
	 * @param selectedFolderPath The Selected folder path
	 * @param selectedFolderName The Selected folder display name
	 * @param selectedFolderGroup The Selected folder group
	 * @param patterns A list of Patterns set to filter out the items
	 */
	public M365ExcludeFilter(String id, String srcName, String srcEmail, String selectedFolderPath, String selectedFolderName, String selectedFolderGroup, List<Pattern> patterns)
	{
		// This class name is a literal and will not follow a rename or package move; subclasses
		// pass their own name through the protected constructor.
		this("com.ixdaria.obx.cxp.cloud.M365ExcludeFilter", id, srcName, srcEmail, selectedFolderPath, selectedFolderName, selectedFolderGroup, patterns);
	}
	
	/**
	 * Constructor of the class
	 * 
	 * @param className Class name of the object
	 * @param id ID of the object
	 * @param srcName The source account
	 * @param srcEmail The source email
	 * @param selectedFolderPath The Selected folder path
	 * @param selectedFolderName The Selected folder display name
	 * @param selectedFolderGroup The Selected folder group
	 * @param patterns A list of Patterns set to filter out the items
	 */
	protected M365ExcludeFilter(String className, String id, String srcName, String srcEmail, String selectedFolderPath, String selectedFolderName, String selectedFolderGroup, List<Pattern> patterns)
	{
		// The four flags are fixed here, so every exclude filter, including subclasses using the
		// protected constructor, passes the same values to the parent.
		super(className, id, srcName, srcEmail, selectedFolderPath, selectedFolderName, selectedFolderGroup, false, false, true, false, patterns);
	}
	
	protected String getClassName()
	{
		return "M365ExcludeFilter";
	}
	
	protected boolean isDebug()
	{
		// Logging is on if either this class's flag or the parent's check is on.
		return debug || super.isDebug();
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Subclasses also pass this check; field comparison is left to the parent.
		if (!(o instanceof M365ExcludeFilter))
		{
			return false;
		}
		return super.equals(o);
	}
	
	@Override
	public M365ExcludeFilter clone()
	{
		// A blank instance is filled from this one, so the no-argument constructor must stay
		// available.
		return (M365ExcludeFilter) clone(new M365ExcludeFilter());
	}
	
	@Override
	public M365ExcludeFilter copy(Copyable in)
	{
		// A null source gives a clone of this object rather than an error.
		if (in == null)
		{
			return clone();
		}
		else if (!(in instanceof M365ExcludeFilter))
		{
			throw new IllegalArgumentException("[M365ExcludeFilter.copy] Incompatible type, M365ExcludeFilter object is required.");
		}
		return (M365ExcludeFilter) copy((M365ExcludeFilter) in);
	}
	
	/**
	 * Exclude filter on the standard folders of a mailbox
	 */
	public static class MailboxStandardFolder extends M365Filter.MailboxStandardFolder
	{
		/**
		 * Constructor of the class
		 */
		public MailboxStandardFolder()
		{
			this(null, null, null, null);
		}
		
		/**
		 * Constructor of the class
		 *
		 * @param srcName The source account
		 * @param srcEmail The source email
		 * @param selectedFolderPath The Selected folder path
		 * @param selectedFolders The selected standard folders
		 */
		public MailboxStandardFolder(String srcName, String srcEmail, String selectedFolderPath, List<Constant.ExchangeStandardFolder> selectedFolders)
		{
			this(generateID(), srcName, srcEmail, selectedFolderPath, selectedFolders);
		}
		
		/**
		 * Constructor of the class
		 *
		 * @param id ID of the object
		 * @param srcName The source account
		 * @param srcEmail The source email
		 * @param selectedFolderPath The Selected folder path
		 * @param selectedFolders The selected standard folders
		 */
		public MailboxStandardFolder(String id, String srcName, String srcEmail, String selectedFolderPath, List<Constant.ExchangeStandardFolder> selectedFolders)
		{
			// The nested class is named in binary form with '$', as Class.getName() would give it.
			this("com.ixdaria.obx.cxp.cloud.M365ExcludeFilter$MailboxStandardFolder", id, srcName, srcEmail, selectedFolderPath);
			// A null list reaches the setter unchanged when the no-argument constructor is used.
			setSelectedFolders(selectedFolders);
		}
		
		/**
		 * Constructor of the class
		 * 
		 * @param className Class name of the object
		 * @param id ID of the object
		 * @param srcName The source account
		 * @param srcEmail The source email
		 * @param selectedFolderPath The Selected folder path
		 */
		protected MailboxStandardFolder(String className, String id, String srcName, String srcEmail, String selectedFolderPath)
		{
			// No folder list is passed at this point; the public constructor sets it afterwards,
			// once the parent is built.
			super(className, id, srcName, srcEmail, selectedFolderPath, false, false, true, false, null);
		}
		
		protected String getClassName()
		{
			return "M365ExcludeFilter.MailboxStandardFolder";
		}
		
		protected boolean isDebug()
		{
			return mailboxFolderDebug || super.isDebug();
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof MailboxStandardFolder))
			{
				return false;
			}
			return super.equals(o);
		}
		
		@Override
		public M365ExcludeFilter.MailboxStandardFolder clone()
		{
			return (M365ExcludeFilter.MailboxStandardFolder) clone(new M365ExcludeFilter.MailboxStandardFolder());
		}
		
		@Override
		public MailboxStandardFolder copy(Copyable in)
		{
			if (in == null)
			{
				return clone();
			}
			else if (!(in instanceof MailboxStandardFolder))
			{
				throw new IllegalArgumentException("[M365ExcludeFilter.MailboxStandardFolder.copy] Incompatible type, M365ExcludeFilter.MailboxStandardFolder object is required.");
			}
			return (MailboxStandardFolder) copy((MailboxStandardFolder) in);
		}
	}
}
