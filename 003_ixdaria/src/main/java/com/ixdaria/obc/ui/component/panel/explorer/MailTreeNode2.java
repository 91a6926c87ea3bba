/*
 * Mail-item node for the Exchange mail restore tree, extending FileExplorerNode with mail-specific
 * names, icons, dates and sizes. Each node keeps the restorer and a mailType byte. Children built
 * by createFileNode inherit the parent's mailType, or derive it from the item's ext type when the
 * current set's type name is the MAPI mail type. restore refuses items under a single mailbox in
 * single-mailbox mode, and isLoadable rejects certain mail types unless multi-mailbox mode is on.
 * Children of private store items are sorted by the restorer's mail date comparator, and
 * collectFiles fetches backup listings through RestoreListCmd.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileSizeFormat;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.MailDateUtil;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreListCmd;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

public class MailTreeNode2 extends FileExplorerNode
{
	/**
	 * Stays 0 unless createFileNode sets it on a new child; isLoadable and getMailDateText compare
	 * it against fixed codes.
	 */
	protected byte mailType = 0;
	
	/**
	 * Supplies the single- or multi-mailbox options checked in restore and isLoadable.
	 */
	private final JMSExchangeMailTreeRestorer restorer;
	    
    /**
	 * Blank constructor
	 *
	 */
	public MailTreeNode2( JMSExchangeMailTreeRestorer restorer )
	{
		super();
		
		this.restorer = restorer;
	}

	/**
	 * Creates a node with a reference to a restore file.
	 *
	 * @param uo the restore file
	 */
	public MailTreeNode2( JMSExchangeMailTreeRestorer restorer, RestoreFile uo, RestoreSet rs, String full_path )
	{
		super( uo, rs, full_path );
		
		this.restorer = restorer;
	}

	/**
	 * Constructor with all parameters
	 */
	public MailTreeNode2( JMSExchangeMailTreeRestorer restorer, RestoreFile uo, RestoreSet rs, Icon icon, String full_path, boolean loadable, boolean isLeaf,
		boolean lazyAccessible, boolean visible )
	{
		super( uo, rs, icon, full_path, loadable, isLeaf, lazyAccessible, visible );
		
		this.restorer = restorer;
	}
	
	
	/**
	 * Checks apply only in single-mailbox mode. With no restore set or job, it returns without
	 * calling super, so nothing is restored. An item under a single mailbox throws with a
	 * user-facing message. Every other case falls through to the normal restore.
	 */
	protected void restore() throws ExplorerException2
	{
		if ( restorer.options.isSingleMailbox() )
		{
			RestoreFile rf = getJob();
			if ( restoreSet == null || rf == null ) return;
			
			if ( JMSExchangeMailTreeRestorer.isUnderSingleMailbox( restoreSet, rf ) )
			{
				throw new ExplorerException2( ObcUiResources.resources.getMessage( "SELECT_ITEMS_UNDER_SINGLE_MAILBOX_MSG" ) );
			}
			// end of if
		}
		// end of if
		
		super.restore();
	}
	// end of restore()
	
	
	protected int appendChildren( Collection out_list, int offset, int limit )
	{
		return 0;
	}
	
	protected String formatDate( RestoreFile rf )
	{
		return getMailDateText(rf);
	}
	
	protected String getDisplayPath( RestoreFile rf, String full_path )
	{
		return JMSExchangeMailTreeRestorer.getMailDisplayName( rf );
	}
	
	protected Icon getIcon( RestoreFile rf, String full_path )
	{
		// Folder entries, meaning a null file or a non-file, are treated as mail nodes for icon
		// lookup, and missing data becomes empty strings.
		boolean isMailNode = ( rf == null || !rf.isFile() );
		String itemType = ( rf != null ? rf.getExtType() : "" );
		String emlSubject = ( rf != null ? rf.getExMailSubject() : "" );
		
		Icon icon = null;

		icon = bb.getIconForItem( restoreSet.getJobType(), itemType, isMailNode, emlSubject );

		return icon;
	}
	
	protected String formatSize( RestoreFile rf )
	{
		return getFileSizeText( rf );
	}
	
	/**
	 * The inherited check comes first. Multi-mailbox mode then accepts any mail type; otherwise
	 * types 1, 17 and 18 are not loadable.
	 */
	public boolean isLoadable()
	{
		if ( !super.isLoadable() ) return false;
		
		if ( restorer.options.isMultiMailbox() ) return true;
		
		return ( mailType != 1 &&
					mailType != 17 && mailType != 18 );
	}
	
	/**
	 * Folders give "". Document and contact ext types use the mail date in a fixed pattern and
	 * locale, or "-" when there is none. Types 52, 57 and 58 parse the sent date, types 53 and 55
	 * parse the received date, and other types use the mail date with the EventBus pattern. A
	 * parse failure gives "-".
	 */
	protected String getMailDateText( RestoreFile rf )
	{
		if ( rf == null || !rf.isFile() )
			return "";

		String extType = rf.getExtType();
	
		// The ext-type test comes before any mailType test, so an "IPM.Contact" item takes this
		// branch whatever its mailType.
		if ( extType != null && ( extType.startsWith( "IPM.Document" ) || extType.startsWith( "IPM.Contact" ) ) )
		{
			Date recvDate = MailDateUtil.getMailDate( rf );
			if ( recvDate != null )
			{
				return DebugUtil.formatDate( recvDate, "EEE M/d/yyyy h:mm a", JMSExchangeMailTreeRestorer.dateLocale );
			}
			else
				return "-";
		}
		
		long date = 0;
		try
		{
			if ( mailType == 52 || mailType == 57 ||
					mailType == 58 )
			{
				date = Long.parseLong( rf.getExMailSentDate() );
			}
			else
			if ( mailType == 53 || mailType == 55 )
			{
				date = Long.parseLong( rf.getExMailRecievedDate());
			}
			else
			{
				Date recvDate = MailDateUtil.getMailDate( rf );
				if ( recvDate != null ) return DebugUtil.formatDate( recvDate, EventBus.getDatePattern() );
			}
		}
		catch( Exception e )
		{
			return "-";
		}
		
		return DebugUtil.formatDate( new Date( date ), "EEE M/d/yyyy h:mm a", JMSExchangeMailTreeRestorer.dateLocale );
	}
	// end of getMailDateText()
	
	
	protected String getFileSizeText( RestoreFile rf )
	{
		// Only file items show a size; folders give an empty string.
		if ( rf != null && rf.isFile() )
			return FileSizeFormat.format( rf.getActualOrgFileSize(), 0 );
		
		return "";
	}
	// end of getFileSizeText()
	
	
    protected ExplorerTreeNode createChild( Object uo, boolean isLazyAccessible )
    {
    	// A user object that is not a RestoreFile yields a blank node holding only the restorer.
    	if ( !( uo instanceof RestoreFile ) )
    	{
    		return new MailTreeNode2( restorer );
    	}

		return createFileNode( ( RestoreFile ) uo );
    }
    
    /**
     * The new node's full_path is the parent's full path, not the child's, and is "" when the
     * parent has no RestoreFile.
     */
    protected FileExplorerNode createFileNode( RestoreFile rf )
    {
		String displayPath = "";
		if ( userObject instanceof RestoreFile )
		{
			displayPath = ( (RestoreFile) userObject ).getFullPath();
		}
		// end of if
		
		MailTreeNode2 newNode = new MailTreeNode2( restorer, rf, restoreSet, displayPath );
		
        // The set is looked up by the restore set's job id; if it is not found, or its type name
        // differs, the parent's mailType is copied.
        BackupSet item = BackupSetUtil.findCurrentSet( restoreSet.getJobId() );
        if ( item == null || !"Microsoft Exchange Mail (MAPI)".equals( item.getTypeName()) )
        {
		    newNode.mailType = mailType;
        }
	    else
	    {
    		// obtain the mail type from the RestoreFile extType...
    		newNode.mailType = JMSExchangeMailTreeExplorer.getMailType( rf.getExtType(), !( rf.isFile() ), mailType );
	    }
        
        return newNode;
	}
    
    /**
     * Sorts only when there are at least two children and the item's ext type is exactly
     * "PRIVATE_STORE_TYPE"; the sorted result is a new ArrayList, and any other case returns the
     * collection as loaded.
     */
    public Collection loadChildrenOf( RestoreFile rf )
    {
    	Collection children = super.loadChildrenOf( rf );
    	
		if ( children != null && children.size() > 1 )
		{
			String extType = rf.getExtType();
			if ( extType != null && "PRIVATE_STORE_TYPE".equals( extType ))
			{
				ArrayList list = new ArrayList( children );
				Collections.sort(list, JMSExchangeMailTreeRestorer.mailDateComparator );
				return list;
			}
		}
    	
    	return children;
    }
	
	
    /**
	 * Collect the backup files under the given directory
	 * 
	 */
    protected int collectFiles( RestoreSet restoreSet, List out_list,
    								String dir_path, String match_fullpath, int offset,  
    								int limit, SimpleNameFilter main_filter, String default_date_filter )
    {
    	// Null inputs return 0 entries.
    	if ( restoreSet == null || out_list == null || dir_path == null ) return 0;
    	
    	try
    	{
	    	// An empty date filter is treated as instant recovery, which uses default_date_filter
	    	// and the "ALL" flag instead of the set's own filter and "". Any Throwable from the
	    	// listing is turned into 0.
	    	boolean isInstantRecovery = restoreSet.getDateFilter().equals( "" );
	    	
			int res = RestoreListCmd.loadBackupFiles( ObcUiContext.getContext(), out_list, dir_path,
											  	match_fullpath, restoreSet.getJobId(), 
											  	isInstantRecovery ? default_date_filter : restoreSet.getDateFilter(),
											  	offset, limit, "FILE", main_filter ,
											  	isInstantRecovery ? "ALL" : "" ); 
												
			return res;
    	}
    	catch( Throwable t )
    	{
    		return 0;
    	}
	}
    // end of collectFiles()
	
}
