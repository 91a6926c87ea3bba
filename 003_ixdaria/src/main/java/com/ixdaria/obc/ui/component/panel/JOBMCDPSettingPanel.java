/*
 * Shows and edits the CDP settings of a BackupSet: whether CDP runs here, three idle checks each
 * with a spinner value, and a list of exclude filters. setBackupSet copies the set into the
 * controls and applyChanges writes them back, only for a file type set, so until then the list and
 * controls are a working copy. refreshControls keeps the enabled states together: with the run box
 * cleared, the checks, spinners, list and buttons are disabled. Add and Edit open JOBMCDPDialog
 * over the enclosing dialog, and the static current points at the panel last given a set so
 * findFilterByName can search its list.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.CdpFilterHandler;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JOBMCDPDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * CDP of a file set: whether it runs on this computer, the idle checks that hold its uploads back
 * (CPU load, network traffic, disk quiet) and its filters, edited in JOBMCDPDialog.
 */
public class JOBMCDPSettingPanel extends JPanel implements CdpFilterHandler, com.ixdaria.obc.RestoreMarker
{
	/** The panel last given a set; JOBMCDPDialog checks new filter names against its list. */
	private static JOBMCDPSettingPanel current = null;

	protected BackupSet backupSet = null;
	Color lineBorderColor = ColorUtil.parseColor("B1B1B1");
	protected JCheckBox jRunHereCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("RUN_CDP_ON_THIS_COMPUTER"));
	protected JCheckBox jCpuCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CDP_CPU_THRESHOLD"));
	protected JCheckBox jNetworkCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CDP_NETWORK_TRAFFIC"));
	protected JCheckBox jDiskCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CDP_DISK_IDLE"));
	/**
	 * Default 50, range 1 to 100 in steps of 5; setBackupSet replaces it only with a positive
	 * value from the set.
	 */
	protected JSpinner jCpuSpinner = new JSpinner(new SpinnerNumberModel(50, 1, 100, 5));
	/**
	 * Default 100, range 1 to 1000000 in steps of 10.
	 */
	protected JSpinner jNetworkSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 1000000, 10));
	/**
	 * Default 10, range 1 to 1440 in steps of 1; 1440 is the number of minutes in a day.
	 */
	protected JSpinner jDiskSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 1440, 1));
	protected DefaultListModel filterModel = new DefaultListModel();
	protected JList jFilterList = new JList(filterModel);
	private final CDPSettingAdapter filterEvents = new CDPSettingAdapter(this);
	protected JTextIconButton jAddButton = new JTextIconButton(ObcUiResources.resources.getMessage("ADD"))
	{
		protected void onAction()
		{
			// A null filter asks the dialog for a new one; Edit passes the picked one.
			openFilterDialog(null);
		}
	};
	protected JTextIconButton jEditButton = new JTextIconButton(ObcUiResources.resources.getMessage("EDIT"))
	{
		protected void onAction()
		{
			// Edit is enabled only with exactly one filter picked, so this is that filter.
			openFilterDialog((FileFilter2) jFilterList.getSelectedValue());
		}
	};
	protected JTextIconButton jRemoveButton = new JTextIconButton(ObcUiResources.resources.getMessage("REMOVE"))
	{
		protected void onAction()
		{
			// Copied first, since each removal shifts the list; only the list changes here, and
			// the set follows at applyChanges.
			Object[] selected = jFilterList.getSelectedValuesList().toArray();
			for (int i = 0; i < selected.length; i++)
				filterModel.removeElement(selected[i]);
		}
	};

	public JOBMCDPSettingPanel()
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		setBorder(new CDPSettingBorder(this, 8, 8, 8, 8));
		// Two columns, each check box beside its spinner; the run box gets an empty panel as
		// filler so the checks start on the next row.
		JPanel options = new JPanel(new GridLayout(0, 2, 8, 2));
		options.setOpaque(false);
		options.add(jRunHereCheckBox);
		options.add(new JPanel());
		options.add(jCpuCheckBox);
		options.add(jCpuSpinner);
		options.add(jNetworkCheckBox);
		options.add(jNetworkSpinner);
		options.add(jDiskCheckBox);
		options.add(jDiskSpinner);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		buttons.setOpaque(false);
		buttons.add(jAddButton);
		buttons.add(jEditButton);
		buttons.add(jRemoveButton);
		add(options, BorderLayout.NORTH);
		add(new JIxdariaScrollPane(jFilterList), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		jRunHereCheckBox.addItemListener(new CDPItemListenerA(this));
		jCpuCheckBox.addItemListener(new CDPItemListenerB(this));
		jNetworkCheckBox.addItemListener(new CDPItemListenerC(this));
		jDiskCheckBox.addItemListener(new CDPItemListenerD(this));
		jFilterList.addListSelectionListener(new CdpSettingSelectionListener(this));
		// Sets the starting enabled state from the still cleared run box, so everything but the
		// run box starts disabled.
		refreshControls();
	}

	/**
	 * The filter of the current panel's list with this name, null when none has it.
	 */
	public static FileFilter2 findFilterByName(String name)
	{
		// Only the panel last given a set is searched; before any setBackupSet nothing is found.
		if (current == null || name == null)
			return null;
		for (int i = 0; i < current.filterModel.size(); i++)
		{
			FileFilter2 f = (FileFilter2) current.filterModel.get(i);
			// Names are compared trimmed and case sensitive, so " Temp" matches "Temp " but not
			// "temp"; a filter with a null name never matches.
			if (name.trim().equals(f.getName() == null ? null : f.getName().trim()))
				return f;
		}
		return null;
	}

	static void onOptionAChanged(JOBMCDPSettingPanel panel, ItemEvent e)
	{
		panel.refreshControls();
	}

	static void onOptionBChanged(JOBMCDPSettingPanel panel, ItemEvent e)
	{
		// Tests the box's enabled state too, so a ticked check under a cleared run box keeps its
		// spinner off.
		panel.jCpuSpinner.setEnabled(panel.jCpuCheckBox.isEnabled() && e.getStateChange() == ItemEvent.SELECTED);
	}

	static void onOptionCChanged(JOBMCDPSettingPanel panel, ItemEvent e)
	{
		panel.jNetworkSpinner.setEnabled(panel.jNetworkCheckBox.isEnabled() && e.getStateChange() == ItemEvent.SELECTED);
	}

	static void onOptionDChanged(JOBMCDPSettingPanel panel, ItemEvent e)
	{
		panel.jDiskSpinner.setEnabled(panel.jDiskCheckBox.isEnabled() && e.getStateChange() == ItemEvent.SELECTED);
	}

	/**
	 * The idle checks and filters count only while CDP runs here; each value only while its check
	 * is ticked; Edit needs one filter picked, Remove at least one.
	 */
	void refreshControls()
	{
		boolean on = jRunHereCheckBox.isSelected();
		jCpuCheckBox.setEnabled(on);
		jNetworkCheckBox.setEnabled(on);
		jDiskCheckBox.setEnabled(on);
		jCpuSpinner.setEnabled(on && jCpuCheckBox.isSelected());
		jNetworkSpinner.setEnabled(on && jNetworkCheckBox.isSelected());
		jDiskSpinner.setEnabled(on && jDiskCheckBox.isSelected());
		jFilterList.setEnabled(on);
		jAddButton.setEnabled(on);
		// Edit and Remove depend on both the run box and the selection, so they are recomputed
		// here as well as on a selection change.
		onSelectionChanged();
		jFilterList.repaint();
	}

	void onSelectionChanged()
	{
		boolean on = jRunHereCheckBox.isSelected();
		jEditButton.setEnabled(on && jFilterList.getSelectedIndices().length == 1);
		jRemoveButton.setEnabled(on && !jFilterList.isSelectionEmpty());
	}

	/**
	 * Puts a new filter at the end of the list; a filter already in it is left where it is.
	 */
	void applyFilter(FileFilter2 filter)
	{
		// contains uses equals, so a filter equal to one already listed is selected there rather
		// than added again.
		if (!filterModel.contains(filter))
			filterModel.addElement(filter);
		jFilterList.setSelectedValue(filter, true);
	}

	public void filterAdded(FileFilter2 filter)
	{
		filterEvents.onStart(new ValueEvent(this, filter));
	}

	public void filterChanged(FileFilter2 filter)
	{
		filterEvents.onEnd(new ValueEvent(this, filter));
	}

	protected void openFilterDialog(FileFilter2 filter)
	{
		Window owner = SwingUtilities.getWindowAncestor(this);
		// JOBMCDPDialog needs a Dialog owner, so outside a dialog the buttons do nothing.
		if (!(owner instanceof Dialog))
			return;
		new JOBMCDPDialog((Dialog) owner, backupSet, filter, this, null).setVisible(true);
	}

	public void setBackupSet(BackupSet set)
	{
		// Any panel given a set becomes the one findFilterByName searches.
		current = this;
		backupSet = set;
		filterModel.clear();
		boolean fileSet = set != null && set.isFileType();
		jRunHereCheckBox.setEnabled(fileSet);
		// For a set that is not a file type, the run box is cleared and disabled, and
		// refreshControls then disables the rest.
		jRunHereCheckBox.setSelected(fileSet && set.isRunCdpHere());
		if (set != null)
		{
			jCpuCheckBox.setSelected(set.isCheckCpu());
			jNetworkCheckBox.setSelected(set.isCheckNetwork());
			jDiskCheckBox.setSelected(set.isCheckDisk());
			// A zero or negative value leaves the spinner's earlier value; CPU above 100 and disk
			// above 1440 are cut to the maximum, e.g. CPU 150 shows 100.
			if (set.getMaxCpu() > 0)
				jCpuSpinner.setValue(Integer.valueOf(Math.min(100, set.getMaxCpu())));
			if (set.getMaxNetwork() > 0)
				jNetworkSpinner.setValue(Integer.valueOf(set.getMaxNetwork()));
			if (set.getDiskMinutes() > 0)
				jDiskSpinner.setValue(Integer.valueOf(Math.min(1440, set.getDiskMinutes())));
			// Only list entries are copied; the filter objects are the ones the set's list holds.
			ArrayList filters = set.getCdpExcludeFilters();
			for (int i = 0; filters != null && i < filters.size(); i++)
				filterModel.addElement(filters.get(i));
		}
		// Recomputes enabled states for the loaded values; the setSelected calls above may also
		// have fired the item listeners.
		refreshControls();
	}

	public void applyChanges()
	{
		// Does nothing with no set or a set that is not a file type, matching the disabled run
		// box.
		if (backupSet == null || !backupSet.isFileType())
			return;
		backupSet.setRunCdpHere(jRunHereCheckBox.isSelected());
		// Spinner values are passed even when their check is cleared.
		backupSet.setIdleChecks(jCpuCheckBox.isSelected(), ((Integer) jCpuSpinner.getValue()).intValue(),
				jNetworkCheckBox.isSelected(), ((Integer) jNetworkSpinner.getValue()).intValue(),
				jDiskCheckBox.isSelected(), ((Integer) jDiskSpinner.getValue()).intValue());
		ArrayList filters = backupSet.getCdpExcludeFilters();
		// The set's own filter list is cleared and refilled in place, so it takes the panel's
		// order, additions and removals.
		filters.clear();
		for (int i = 0; i < filterModel.size(); i++)
			filters.add(filterModel.get(i));
	}
}
