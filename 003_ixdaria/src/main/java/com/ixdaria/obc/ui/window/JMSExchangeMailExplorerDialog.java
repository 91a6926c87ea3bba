/*
 * Lets the user pick mail sources of a backup set in a JMSExchangeMailExplorer while the set
 * itself stays untouched until OK. setSelection stores the caller's set and hands the explorer a
 * clone; onOk rejects an empty selection with a message and otherwise copies the selected sources,
 * deselected sources and source filters back into the original before closing.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.explorer.JMSExchangeMailExplorer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.BorderFactory;

public class JMSExchangeMailExplorerDialog extends JBasicCtrlDialog{
	protected BackupSet originalSelection = null;

	protected BackupSet selection = null;

	JMSExchangeMailExplorer jExplorer = null;
	
	public JMSExchangeMailExplorerDialog() {
		super();
		// No selection is set here, so selection and originalSelection stay null and onOk simply
		// closes.
		jExplorer = new JMSExchangeMailExplorer((Frame) null);
		init();
	}

	/**
	 * backupset is copied
	 * 
	 * @param f
	 * @param backupSet
	 */
	public JMSExchangeMailExplorerDialog(Frame f, BackupSet backupSet) {
		super(f);
		// The explorer is created before setSelection, which hands it the clone.
		jExplorer = new JMSExchangeMailExplorer(f);
		setSelection(backupSet);
		init();
	}

	/**
	 * backupset is copied
	 * 
	 * @param d
	 * @param backupSet
	 */
	public JMSExchangeMailExplorerDialog(Dialog d, BackupSet backupSet) {
		super(d);
		jExplorer = new JMSExchangeMailExplorer(d);
		setSelection(backupSet);
		init();
	}

	private void init() {
		try {
			setupView();
			addExplorer();
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void setupView() {
		this.jExplorer.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.setResizable(true);
		this.setTitle(ObcUiResources.resources.getMessage("ADVANCED_BACKUP_SOURCE"));
	}

	private void addExplorer() {
		getContentPanel().add(jExplorer, BorderLayout.CENTER);
	}

	protected static void copyFilters(BackupSet source, BackupSet target) {
		// New ArrayLists keep the target from sharing list objects with the source; the elements
		// are shared.
		target.setSelectedSources(new ArrayList (source.getSelectedSources()));
		target.setDeselectedSources(new ArrayList (source.getDeselectedSources()));
		target.setSourceFilters(new ArrayList (source.getSourceFilters()));

	}

	protected void onOk() {

		if (selection != null)
		{
			if (selection.isSourceEmpty()) {
				// Keeps the dialog open when no mail source is selected.
				ActionHandler.showInfoMessage(this, ObcUiResources.resources.getMessage("SELECT_EMAIL_MSG"));
				return;
			}
			// Only these three lists are written back; other changes on the clone are discarded.
			copyFilters(selection, originalSelection);
		}
		super.onOk();
	}

	public void setSelection(BackupSet b){
		originalSelection = b;
		// work on a copy; changes are copied back to the original only on OK
		selection = ((b != null)? (BackupSet) b.clone() : null);
		this.jExplorer.setBackupSet(selection);
	}

}
