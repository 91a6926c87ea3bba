/*
 * A restore panel for Google Workspace that gives each path a 24-pixel user or shared drive icon.
 * When the settings are applied, it writes the source and the chosen items into the restore
 * location. For an alternate location it reuses or creates a Google Workspace destination and
 * fills it. For the original location it clears the destination.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.cloud.google.workspace.GoogleWorkspacePath;
import com.ixdaria.obx.core.backup.googleworkspace.GoogleWorkspaceManager;
import com.ixdaria.obx.core.restore.file.GoogleWorkspaceDestination;
import com.ixdaria.obx.core.restore.file.RestoreDestination;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.cxp.cloud.GoogleWorkspaceSource;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GoogleWorkspaceRestorePanel extends AbstractRestorePanel
{
	private static final ImageIcon userIcon24 = new ImageIcon(GoogleWorkspaceRestorePanel.class.getResource("/images/rcmdsrc_GWS_User_24.png"));	
	private static final ImageIcon sharedDriveIcon24 = new ImageIcon(GoogleWorkspaceRestorePanel.class.getResource("/images/rcmdsrc_GWS_SharedDrive_24.png"));	

	/**
	 * Set once in the constructor and passed to the destination on every applyToLocation call.
	 */
	private final GoogleWorkspaceSource googleWorkspaceSource;

	public GoogleWorkspaceRestorePanel(final Color pBgColor, final RestoreFrame pMainFrame, GoogleWorkspaceSource pGoogleWorkspaceSource, GoogleWorkspaceManager pRestoreLocationManager)
	{
		super(pBgColor, pMainFrame, pRestoreLocationManager);
		
		googleWorkspaceSource = pGoogleWorkspaceSource;
	}

	@Override
	protected Icon getIcon(String pPath)
	{
		// Only user and shared drive paths are accepted; any other path throws a RuntimeException
		// instead of getting a default icon.
		if (GoogleWorkspacePath.isUserPath(pPath))
		{
			return userIcon24;
		}
		else if (GoogleWorkspacePath.isSharedDrivePath(pPath))
		{
			return sharedDriveIcon24;
		}
		else
		{
			throw new RuntimeException("Cannot get icon for path: " + pPath);
		}
	}
	
	@Override
	public void applyToLocation()
	{		
		RestoreLocation lRestoreLocation = restoreContext.getRestoreLocation();
		if (lRestoreLocation.isAlternateLocation())
		{
			// Reuse the existing Google Workspace destination, or create one if another kind is set
			RestoreDestination lSource = lRestoreLocation.getDestination();
			if (!(lSource instanceof GoogleWorkspaceDestination))
			{			
				lSource = new GoogleWorkspaceDestination();
				lRestoreLocation.setDestination(lSource);
			}
			// The check above sets lSource to a GoogleWorkspaceDestination if it is not one
			// already, so this cast cannot fail.
			GoogleWorkspaceDestination lWorkspaceSource = (GoogleWorkspaceDestination)lSource;
			// Both setters run on each apply, overwriting what an earlier apply stored, so the
			// destination follows the current selection.
			lWorkspaceSource.setSource(googleWorkspaceSource);			
			lWorkspaceSource.setSelectedItems(getSelectedItems());			
		}
		else
		{
			// Restoring to the original location needs no destination, so any one set earlier is
			// dropped.
			lRestoreLocation.setDestination((RestoreDestination)null);
		}
	}

}
