/*
 * Lets the user read the backup log files of each backup set in a table. The constructor fills the
 * set box first, then the log box for the picked set, then the table. Only after that does it
 * attach the item listeners, each given this dialog, and set loaded, so this first fill triggers
 * none of them. The sets list and the set box share indices, and getSelectedSet relies on that.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.ui.JIxdariaTable;
import com.ixdaria.afc.ui.table.IxdariaTableCellRenderer;
import com.ixdaria.afc.ui.table.VectorTableModel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupJobLogger;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.LogEntry;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Shows the backup logs of the backup sets: pick a set, one of its logs (newest first) and the
 * kind of entries to show.
 */
public class JBackupLogDialog extends JBasicCtrlDialog
{
	/**
	 * The choices of the Show box. The picked string goes unchanged to parseLogFile as its level
	 * argument, and the first choice is picked when the box is built.
	 */
	static final String[] LEVELS = { "", "info", "warn", "erro" };

	Color separatorColor = ColorUtil.parseColor("B1B1B1");

	/**
	 * Set once the lists are filled, so that filling them does not reload.
	 */
	boolean loaded = false;

	/**
	 * Holds the backup sets in the same order as the set combo box, so row i of the box is
	 * sets.get(i).
	 */
	protected ArrayList sets = new ArrayList();
	/**
	 * Holds the log names shown in the log box. reloadLogs replaces this list and never leaves it
	 * null.
	 */
	protected List logNames = new ArrayList();

	JPanel jSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	JIxdariaLabel jBackupSetLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("BACKUP_SET") + " :");
	JIxdariaComboBox jBackupSetComboBox = new JIxdariaComboBox();
	JIxdariaLabel jLogLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("LOG") + " :");
	JIxdariaComboBox jLogComboBox = new JIxdariaComboBox();
	JIxdariaLabel jLevelLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("SHOW") + " :");
	JIxdariaComboBox jLevelComboBox = new JIxdariaComboBox(LEVELS);

	VectorTableModel logTableModel = new VectorTableModel(new String[] {
		ObcUiResources.resources.getMessage("TYPE"), ObcUiResources.resources.getMessage("TIMESTAMP"), ObcUiResources.resources.getMessage("LOG") });
	JIxdariaTable jLogTable = new JIxdariaTable();
	JIxdariaScrollPane jLogScrollPane = new JIxdariaScrollPane(jLogTable);

	public JBackupLogDialog(Frame owner, BackupSet selected)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("BACKUP_LOG"));
		jOKButton.setVisible(false);
		jCancelButton.setText(ObcUiResources.resources.getMessage("CLOSE"));

		// The model is set before the column widths, because the three columns come from it; the
		// table's default model has no columns, so getColumn(2) would throw.
		jLogTable.setModel(logTableModel);
		jLogTable.setDefaultRenderer(Object.class, new LogCellRenderer());
		jLogTable.setTransferHandler(new BackupLogTransferHandler(this));
		jLogTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		jLogTable.getColumnModel().getColumn(1).setPreferredWidth(140);
		jLogTable.getColumnModel().getColumn(2).setPreferredWidth(450);

		jSelectionPanel.setOpaque(false);
		jSelectionPanel.setBorder(new BackupLogSeparatorBorder(this, 0, 0, 4, 0));
		jSelectionPanel.add(jBackupSetLabel);
		jSelectionPanel.add(jBackupSetComboBox);
		jSelectionPanel.add(jLogLabel);
		jSelectionPanel.add(jLogComboBox);
		jSelectionPanel.add(jLevelLabel);
		jSelectionPanel.add(jLevelComboBox);
		getContentPanel().add(jSelectionPanel, BorderLayout.NORTH);
		getContentPanel().add(jLogScrollPane, BorderLayout.CENTER);
		minimumSize = new Dimension(700, 420);

		// Takes a copy of the current sets; a null from currentSets leaves both boxes empty.
		ArrayList current = BackupSetUtil.currentSets();
		if (current != null)
			sets.addAll(current);
		Vector names = new Vector();
		int index = 0;
		for (int i = 0; i < sets.size(); i++)
		{
			BackupSet set = (BackupSet) sets.get(i);
			names.add(BackupSetUtil.getSetDisplayName(set));
			// Matching is by id, not by object. With sets A, B and C and selected carrying B's id,
			// index becomes 1. With no match or a null selected it stays 0, and with two matches
			// the later one wins.
			if (selected != null && selected.getId().equals(set.getId()))
				index = i;
		}
		jBackupSetComboBox.setModel(new DefaultComboBoxModel(names));
		// An empty model cannot take setSelectedIndex(0), so selection is skipped when there are
		// no sets.
		if (names.size() > 0)
			jBackupSetComboBox.setSelectedIndex(index);
		reloadLogs();
		refreshLogTable();

		jBackupSetComboBox.addItemListener(new BackupLogReloadListener(this));
		jLogComboBox.addItemListener(new BackupLogSelectionListener(this));
		jLevelComboBox.addItemListener(new BackupLogRefreshListener(this));
		loaded = true;
	}

	protected BackupSet getSelectedSet()
	{
		int i = jBackupSetComboBox.getSelectedIndex();
		// Returns null when nothing is picked (index -1) or the index lies past the list.
		return (i >= 0 && i < sets.size() ? (BackupSet) sets.get(i) : null);
	}

	/**
	 * Lists the logs of the selected set, newest first.
	 */
	void reloadLogs()
	{
		BackupSet set = getSelectedSet();
		// No set, or a null from listLogs, gives an empty list.
		logNames = (set == null ? null : BackupJobLogger.listLogs(set.getId(), ObcUiContext.getContext()));
		if (logNames == null)
			logNames = new ArrayList();
		// Sorts in descending natural order, so names b, a, c become c, b, a; the new model then
		// picks the first of them.
		Collections.sort(logNames, Collections.reverseOrder());
		// loaded is cleared only while the model is swapped and is then put back as it was, so it
		// stays false during the constructor and true afterwards.
		boolean wasLoaded = loaded;
		loaded = false;
		jLogComboBox.setModel(new DefaultComboBoxModel(new Vector(logNames)));
		loaded = wasLoaded;
	}

	/**
	 * Shows the named log, or the one picked in the list when name is null.
	 */
	void selectLog(String name)
	{
		// A null name keeps the current pick; the table is reread either way.
		if (name != null)
			jLogComboBox.setSelectedItem(name);
		refreshLogTable();
	}

	void expandLogs()
	{
		// Rereads the picked log file in full, so entries added to it since the last read appear.
		refreshLogTable();
	}

	/**
	 * Reads the picked log and shows the entries of the picked kind.
	 */
	void refreshLogTable()
	{
		Vector rows = new Vector();
		BackupSet set = getSelectedSet();
		Object logName = jLogComboBox.getSelectedItem();
		if (set != null && logName != null)
		{
			// The path is <log dir>/<set id>/Backup/<log name>.log; for set id 7 and log x that
			// gives <log dir>/7/Backup/x.log.
			File logDir = new File(new File(ObcUiContext.getContext().getLogDir(), set.getId()), "Backup");
			File logFile = new File(logDir, logName + ".log");
			try
			{
				BackupJobLogger.parseLogFile(logFile, rows, 0, Integer.MAX_VALUE, (String) jLevelComboBox.getSelectedItem(), "");
			}
			catch (Exception e)
			{
				// A read failure is shown in a message dialog, and the table still takes the rows
				// vector below.
				new JMessageDialog(this, e.getMessage(), 2).setVisible(true);
			}
		}
		// Also reached with no set or no log, which empties the table.
		logTableModel.setRows(rows);
		logTableModel.fireTableDataChanged();
	}

	/**
	 * Shows the type, time or text of a log entry by column.
	 */
	class LogCellRenderer extends IxdariaTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Values that are not LogEntry objects are drawn as they are. For an entry, column 0
			// shows the level, column 1 the timestamp and any other column the message.
			Object shown = value;
			if (value instanceof LogEntry)
			{
				LogEntry entry = (LogEntry) value;
				shown = (column == 0 ? entry.level : column == 1 ? entry.timestamp : entry.message);
			}
			return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		}
	}
}
