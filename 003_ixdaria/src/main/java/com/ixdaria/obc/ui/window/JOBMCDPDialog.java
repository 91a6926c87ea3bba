/*
 * Edits one CDP file filter, its name plus the settings held by a JCDPFilterPanel, and reports the
 * result to a CdpFilterHandler. Given a null filter, it creates a new one with a time-based key
 * and a unique default name and treats the edit as an addition; otherwise it edits the given
 * filter in place. onOk checks the name is non-empty and not taken by another filter, applies the
 * panel's changes, sets the name, then calls filterAdded or filterChanged before closing. Editing
 * becomes read-only when the source set is read-only or write access to OBM-BSD-10007 is missing.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.cpf.GlobalFilterPolicy;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.CdpFilterHandler;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.JCDPFilterPanel;
import com.ixdaria.obc.ui.component.panel.JOBMCDPSettingPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class JOBMCDPDialog extends JBasicCtrlDialog{
	
	/**
	 * True only when this dialog created the filter; it selects filterAdded over filterChanged and
	 * always forces the name clash check.
	 */
	boolean newFilter = false;

	/**
	 * Trimmed name at open time; keeping it unchanged skips the clash check for an existing
	 * filter.
	 */
	String originalName = "";

	BackupSet source = null;

	FileFilter2 filter = null;

	CdpFilterHandler cdpEvent = null;

	JIxdariaLabel jNameLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("NAME") + " :");
	JIxdariaTextField jNameTextField = new JIxdariaTextField();

	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jNamePanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jBasePanel = new JPanel();

	JCDPFilterPanel jFilterPanel = new JCDPFilterPanel();

	public JOBMCDPDialog() {
		super();
		try {
			init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JOBMCDPDialog(Dialog d, BackupSet source, FileFilter2 filter, CdpFilterHandler cdpEvent, String allowedExtensions) {
		super(d);
		this.source = source;
		this.filter = filter;
		this.cdpEvent = cdpEvent;

		// initLayout creates the filter when none was given and binds it to the panel.
		initLayout();

		jFilterPanel.setAllowedExtensions(allowedExtensions);
	}

	public JOBMCDPDialog(Frame f, BackupSet source, FileFilter2 filter, CdpFilterHandler cdpEvent, String allowedExtensions) {
		super(f);
		this.source = source;
		this.filter = filter;
		this.cdpEvent = cdpEvent;

		initLayout();

		jFilterPanel.setAllowedExtensions(allowedExtensions);
	}

	private void initLayout(){
		/**
		 * name fields initialization
		 */
		borderLayout2.setHgap(8);
		jNamePanel.setLayout(borderLayout2);
		jBasePanel.setOpaque(false);
		jNamePanel.setOpaque(false);
		jNamePanel.add(jNameLabel, BorderLayout.WEST);
		jNamePanel.add(jNameTextField, BorderLayout.CENTER);

		borderLayout1.setVgap(2);
		jBasePanel.setLayout(borderLayout1);
		jBasePanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		jBasePanel.add(jNamePanel, BorderLayout.NORTH);
		jBasePanel.add(jFilterPanel, BorderLayout.CENTER);

		// Raises the minimum width to at least 491 pixels while keeping any larger inherited
		// value.
		this.minimumSize.width = (this.minimumSize.width < 491 ? 491 : this.minimumSize.width);
		if (filter == null) {
			newFilter = true;
			// The key is the current time in milliseconds as text.
			filter = new FileFilter2(Long.toString(System.currentTimeMillis()), generateUniqueName(), "",
					"END_WITH", true, false, false, true, new ArrayList());
		}

		originalName = filter.getName().trim();
		jNameTextField.setText(originalName);
		jFilterPanel.setFilter(filter, hasPermission());

		setTitle(ObcUiResources.resources.getMessage("BACKUP_FILTER"));

		getContentPanel().add(jBasePanel, BorderLayout.NORTH);

		applyPermissions();

	}

	protected boolean hasPermission() {
		if (source != null && source.isReadOnly()) {
			return false;
		}
		// Without a read-only source, access depends only on write permission for OBM-BSD-10007.
		return FunctionAreaAccess.canWrite("OBM-BSD-10007");
	}
	
	private void applyPermissions(){
		if (!hasPermission()) {
			FunctionAreaAccess.applyReadAccess(jBasePanel, false);
		}
		
		// the name of a global filter cannot be changed
		if (filter != null && GlobalFilterPolicy.isGlobal(filter.getKey())) {
			jNameTextField.setEnabled(false);
		}
	}

	protected String generateUniqueName() {
		String name = ObcUiResources.resources.getMessage("NEW_BACKUP_FILTER");
		String tempName = name;
		int i = 1;
		// Tries the base name, then appends (2), (3) and so on; i is incremented before use, so
		// the first suffix is 2. If X and X (2) exist, the result is X (3).
		while (JOBMCDPSettingPanel.findFilterByName(tempName) != null) {
			i++;
			tempName = name + " (" + i + ")";
		}
		return tempName;
	}

	protected void onOk() {

		// Each early return below calls endBusy before leaving.
		beginBusy();

		try {
			String name = jNameTextField.getText();
			// The text is checked untrimmed, so a name made only of spaces passes this test.
			if (name == null || "".equals(name)) {
				new JMessageDialog(this, ObcUiResources.resources.getMessage("NAME_CANNOT_BE_LEFT_BLANK"),
						0).setVisible(true);
				endBusy();
				return;
			}
			else {
				// The lookup runs for new filters and for renamed ones, so an existing filter
				// keeping its own name is not reported as a clash.
				if ((newFilter || !originalName.equals(name)) && JOBMCDPSettingPanel.findFilterByName(name) != null) {
					String msg = ObcUiResources.resources.getMessage("THE_NAME_ALREADY_IN_USE") + " - " + "\"" + name + "\"";
					new JMessageDialog(this, msg, 0).setVisible(true);
					endBusy();
					return;
				}
			}
			
			// An exception from applying panel changes or setting the name shows its message and
			// leaves the dialog open with the handler not notified.
			jFilterPanel.applyChanges();
			
			filter.setName(name);
			
		}
		catch (Exception e) {
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			endBusy();
			return;
		}

		// The handler hears about the filter only after every check and change above has
		// succeeded.
		if (newFilter) {
			cdpEvent.filterAdded(filter);
		}
		else {
			cdpEvent.filterChanged(filter);
		}

		endBusy();

		super.onOk();
	}

	private void init() {
	}

}
