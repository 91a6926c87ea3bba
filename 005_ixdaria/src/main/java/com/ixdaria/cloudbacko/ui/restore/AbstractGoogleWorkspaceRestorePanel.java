/*
 * Fills the restore item table with the Google Workspace entries that the source manager lists,
 * either users or shared drives, one row per entry, then sorts the table. isUserRestore picks the
 * mode: it picks the listing path and the row icon before listing starts. Each row keeps the
 * listed path as its value and a path rebuilt from the entry's original name. The listing iterator
 * is closed in a finally block when it supports closing, so it is released even if adding rows
 * fails.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.util.CloseableIterator;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.CloudItem;
import com.ixdaria.obx.core.backup.googleworkspace.GoogleWorkspaceCallback;
import com.ixdaria.obx.core.backup.googleworkspace.GoogleWorkspaceManager;
import com.ixdaria.obx.cxp.cloud.GoogleWorkspaceSource;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.ImageIcon;

public abstract class AbstractGoogleWorkspaceRestorePanel extends AbstractRestoreWizardStep<GoogleWorkspaceManager> implements GoogleWorkspaceCallback
{	
	/**
	 * Row icons for the two modes; loadItems uses one of them for every row it adds.
	 */
	protected static final ImageIcon userIcon18 = new ImageIcon(AbstractGoogleWorkspaceRestorePanel.class.getResource("/images/rcmdsrc_GWS_User_18.png"));	
	protected static final ImageIcon sharedDriveIcon18 = new ImageIcon(AbstractGoogleWorkspaceRestorePanel.class.getResource("/images/rcmdsrc_GWS_SharedDrive_18.png"));		
	
	protected GoogleWorkspaceSource googleWorkspaceSource = null;

	public AbstractGoogleWorkspaceRestorePanel(
		final RestoreItemTable pRestoreItemTable,
		final JRestoreWizardPanel pParent,
		final Color pBgColor,
		final RestoreFrame pMainFrame,
		GoogleWorkspaceSource pGoogleWorkspaceSource,
		final GoogleWorkspaceManager pRestoreLocationManager)
	{
		super(pRestoreItemTable, pParent, pBgColor, pMainFrame, pRestoreLocationManager);

		googleWorkspaceSource = pGoogleWorkspaceSource;
	}

	/**
	 * Returns true here, so rows are users; a subclass that returns false makes loadItems list
	 * shared drives with the shared drive icon instead.
	 */
	protected boolean isUserRestore()
	{
		return true;
	}
	
	@Override
	protected void loadItems()
	{
		ImageIcon lIcon;
		String lPath;
		if (isUserRestore())
		{
			lIcon = userIcon18;
			lPath = "Google Workspace/Users";
		}
		else
		{
			lIcon = sharedDriveIcon18;	
			lPath = "Google Workspace/Shared Drives";
		}								
		
		Iterator lItem = sourceManager.listItems(lPath, null, null, true);
		try
		{
			while (lItem.hasNext())
			{
				CloudItem lObject = (CloudItem)lItem.next();
				String lNodeValuePath = lObject.getPath();
				
				String lDisplayName = lObject.getName();
	
				String lOriginalName = lObject.getOriginalName();
				// The original name can be null or empty; the display name is used then, so the
				// node path and the row never get an empty name.
				if ((lOriginalName == null) || lOriginalName.isEmpty())
				{
					lOriginalName = lDisplayName;
				}
				
				// Keeps the parent folder of the listed path but swaps in the original name as the
				// last segment, while lNodeValuePath stays unchanged as the row's value.
				String lNodePath = FileUtil.getParent(lNodeValuePath) + "/" + lOriginalName;
				
				restoreItemTable.add(createItem(lNodeValuePath, lNodePath, lOriginalName, lDisplayName, lIcon));
			}
			// Sorting runs once, after every row has been added, not on each add.
			restoreItemTable.sort(itemComparator);
		}
		finally
		{
			// Not every Iterator can be closed; this check runs even when the loop throws.
			if (lItem instanceof CloseableIterator)
			{
				((CloseableIterator)lItem).close();
			}
		}
	}

}
