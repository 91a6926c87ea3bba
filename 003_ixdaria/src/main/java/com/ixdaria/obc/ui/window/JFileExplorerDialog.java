/*
 * Lets the user edit the sources of a backup set in a file explorer while the set itself stays
 * untouched until OK. setSelection keeps the caller's set as originalSelection and gives the
 * explorer a clone; onOk refuses an empty source selection, then copies the selected sources,
 * deselected sources and source filters from the clone back into the original. A filter link in
 * the control panel opens JFilterDialog on the clone and refreshes the explorer afterwards.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JHoverButton;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.explorer.JFileExplorer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class JFileExplorerDialog extends JBasicCtrlDialog{
	protected BackupSet originalSelection = null;

	protected BackupSet selection = null;

	JFileExplorer jFileExplorer = null;
	
	private static final Icon filterIcon;
	static {
		filterIcon = new ImageIcon(JFileExplorerDialog.class.getResource("/images/subtitle_filter.png"));
	}
	
	JPanel jFilterButtonPanel = new JPanel();
	BorderLayout jFilterButtonBorderLayout = new BorderLayout(4,0);
	
	JIxdariaLabel jFilterIconLabel = new JIxdariaLabel(filterIcon);
	
	/**
	 * Clicking the filter text runs showFilterDialog.
	 */
	JHoverButton jFilterTextLabel = new JHoverButton(ObcUiResources.resources.getMessage("BACKUP_FILTER"), null) {
		public void doAction() {
			showFilterDialog();
		}
	};

	protected JFileExplorerDialog() {
		super();
		init();
	}

	/**
	 * backupset is copied
	 * 
	 * @param f
	 * @param backupSet
	 */
	public JFileExplorerDialog(Frame f, BackupSet backupSet) {
		super(f);
		// The explorer must exist before setSelection, which hands it the clone, and before init,
		// which lays it out.
		jFileExplorer = new JFileExplorer();
		setSelection(backupSet);
		init();
	}

	/**
	 * backupset is copied
	 * 
	 * @param d
	 * @param backupSet
	 */
	public JFileExplorerDialog(Dialog d, BackupSet backupSet) {
		super(d);
		jFileExplorer = new JFileExplorer();
		setSelection(backupSet);
		init();
	}

	private void init() {
		try {
			initComponents();
			layoutPanels();
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initComponents() {
		this.jFileExplorer.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.setResizable(true);
		this.setTitle(ObcUiResources.resources.getMessage("ADVANCED_BACKUP_SOURCE"));

		/**
		 * filter button 
		 */
		jFilterButtonPanel.setLayout(jFilterButtonBorderLayout);
		jFilterButtonPanel.setOpaque(false);
		jFilterButtonPanel.add(jFilterIconLabel, BorderLayout.WEST);
		jFilterButtonPanel.add(jFilterTextLabel, BorderLayout.CENTER);
	}

	private void layoutPanels() {
		getContentPanel().add(jFileExplorer, BorderLayout.CENTER);
		
		getControlPanel().add(jFilterButtonPanel, BorderLayout.WEST);
		
		// The filter link is shown, subject to permission area ACB-BSODABSD-10001, only outside
		// the OBM edition and for sets that BackupSetUtil does not mark as special; otherwise it
		// is hidden.
		if (!ObcUiContext.isObmEdition() && !BackupSetUtil.isSpecialSet(originalSelection)) {
			FunctionAreaAccess.applyPermissions(jFilterButtonPanel, "ACB-BSODABSD-10001");
		}
		else {
			jFilterButtonPanel.setVisible(false);
		}
	}

	protected static void copyFilters(BackupSet source, BackupSet target) {
		// Each of the three lists is rebuilt as a new ArrayList, so the target shares no list
		// object with the source; the elements themselves are shared, not copied.
		target.setSelectedSources(new ArrayList (source.getSelectedSources()));
		target.setDeselectedSources(new ArrayList (source.getDeselectedSources()));
		target.setSourceFilters(new ArrayList (source.getSourceFilters()));

	}

	protected void onOk() {

		// With no set there is nothing to validate or copy, and the dialog closes through the base
		// onOk.
		if (selection != null) {
			if (selection.isSourceEmpty()) {
				// Returning here keeps the dialog open so the user can still pick sources.
				ActionHandler.showInfoMessage(this, ObcUiResources.resources.getMessage("PLEASE_SELECT_FILES_DIRS_TO_BACKUP"));
				return;
			}
			// Only these three lists reach the original; any other field changed on the clone is
			// dropped with it.
			copyFilters(selection, originalSelection);
		}
		super.onOk();
	}

	protected void showFilterDialog() {
		JFilterDialog filterDialog = new JFilterDialog(this, selection);
		filterDialog.setVisible(true);
		// Filter edits can change what the explorer shows, so it is refreshed after the filter
		// dialog's setVisible call returns.
		jFileExplorer.refresh();
	}
	
	public void setSelection(BackupSet b){
		originalSelection = b;
		// work on a copy; changes are copied back to the original only on OK
		selection = ((b != null)? (BackupSet) b.clone() : null);
		// The explorer works on the clone, never on the caller's set.
		this.jFileExplorer.setBackupSet(selection);
	}

}
