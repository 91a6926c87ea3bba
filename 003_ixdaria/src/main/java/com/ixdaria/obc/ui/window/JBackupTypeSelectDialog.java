/*
 * Shows a backup type panel for a backup set and records in selectedType which action closed it,
 * read back later through getSelectedType. Each constructor builds the panel and adds it to the
 * content panel of the base control dialog. As a BackupSetListener, it fills the panel from the
 * chosen set and makes itself visible.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.BackupSetListener;
import com.ixdaria.obc.ui.component.panel.JBackupTypePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Lets the user pick a backup type; the choice is read back through getSelectedType after the dialog is
 * gone.
 */
public class JBackupTypeSelectDialog extends JBasicCtrlDialog implements BackupSetListener
{
	/**
	 * Stays -1 until an action is handled: onBackupClicked sets 0 and onOk sets 1.
	 */
	protected int selectedType = -1;

	JPanel jBackupTypePanel = new JPanel();
	BorderLayout backupTypeBorderLayout = new BorderLayout();
	JBackupTypePanel jBackupTypeTitlePanel = new JBackupTypePanel(0);

	public JBackupTypeSelectDialog()
	{
		super();
		init();
	}
	
	public JBackupTypeSelectDialog(Dialog d)
	{
		super(d);
		init();
	}
	
	public JBackupTypeSelectDialog(Frame f)
	{
		super(f);
		init();
	}

	private void init()
	{
		try
		{
			// Exceptions during layout are printed and swallowed, so construction still finishes.
			initPanel();
			addMainPanel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initPanel()
	{
		jBackupTypePanel.setLayout(backupTypeBorderLayout);
		jBackupTypePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jBackupTypePanel.setOpaque(false);
		setTitle("Select Backup Type");
		jBackupTypePanel.add(jBackupTypeTitlePanel, BorderLayout.NORTH);
	}

	private void addMainPanel()
	{
		getContentPanel().add(jBackupTypePanel, BorderLayout.CENTER);
	}
	
	protected void onBackupClicked()
	{
		selectedType = 0;
		// Hides the dialog, whereas onOk closes it.
		hideDialog();
	}
	
	protected void onOk()
	{
		selectedType = 1;
		closeDialog();
	}
	
	public String getLabel()
	{
		return jBackupTypeTitlePanel.getLabel();
	}
	
	public int getSelectedType()
	{
		return selectedType;
	}
	
	/**
	 * display the selected backup set type
	 */
	public void onSetSelected(BackupSet backupSet)
	{
		// With a null set the panel falls back to the FILE type with an empty display name.
		String type = "FILE";
		String display = "";
		if (backupSet != null)
		{
			type = backupSet.getType();
			display = backupSet.getTypeDisplayName();
		}
		jBackupTypeTitlePanel.setBackupType(type, display, "");
		// Each selection event therefore opens the dialog.
		setVisible(true);
	}
}
