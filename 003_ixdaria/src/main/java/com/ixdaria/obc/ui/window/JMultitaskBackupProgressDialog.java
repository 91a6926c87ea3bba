/*
 * Shows and drives a backup of one set. showProgress builds the dialog, then start launches a
 * daemon clock thread and hands the set and a BackupSetEvent to ActionHandler.startBackup2; the
 * window is shown only after that. A handler built around this dialog is registered on that event.
 * The package-private update methods fill the labels, bars and message area, and counters keep
 * warnings, errors and transfer figures between calls. finished stops the clock and picks the
 * final status from those flags and counters.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaProgressBar;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.SizeFormat;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Runs a backup of one backup set and shows its progress: status, current file, totals, the
 * backup, in-file delta and local copy bars, the elapsed time and the messages of the job.
 */
public class JMultitaskBackupProgressDialog extends JBasicCtrlDialog
{
	/**
	 * Status flags that finished checks in this order: cancelled, failed, then the error and
	 * warning counts.
	 */
	boolean cancelled = false;
	boolean failed = false;
	boolean done = false;
	protected int warnings = 0;
	protected int errors = 0;
	/**
	 * Latest transfer figures. showTotals combines all of them, so each update method stores its
	 * own value and then redraws the lot.
	 */
	protected long files = 0, transferred = 0, remaining = 0, rate = 0;

	protected BackupSet backupSet;
	protected BackupSetEvent event = new BackupSetEvent();
	/**
	 * Created by start and null until then, which is why finished and onCancel check it.
	 */
	protected MultitaskElapsedTimeThread elapsedTimeThread = null;

	protected JPanel jInfoPanel = new JPanel(new GridBagLayout());
	protected JIxdariaLabel jBackupSetVLabel = new JIxdariaLabel();
	protected JIxdariaLabel jStatusVLabel = new JIxdariaLabel(" ");
	protected JIxdariaLabel jFileVLabel = new JIxdariaLabel(" ");
	protected JIxdariaLabel jTotalsVLabel = new JIxdariaLabel(" ");
	protected JIxdariaLabel jTransferVLabel = new JIxdariaLabel(" ");
	JIxdariaLabel jElapsedTimeVLabel = new JIxdariaLabel(" ");
	JIxdariaProgressBar jBackupProgressBar = new JIxdariaProgressBar();
	JIxdariaProgressBar jDeltaProgressBar = new JIxdariaProgressBar();
	JIxdariaProgressBar jLocalCopyProgressBar = new JIxdariaProgressBar();
	/**
	 * Six rows by forty columns give the log area its preferred size inside the scroll pane.
	 */
	protected JTextArea jMessageArea = new JTextArea(6, 40);

	public JMultitaskBackupProgressDialog(Frame owner, BackupSet set)
	{
		super(owner);
		init(set);
	}

	public JMultitaskBackupProgressDialog(Dialog owner, BackupSet set)
	{
		super(owner);
		init(set);
	}

	private void init(BackupSet set)
	{
		this.backupSet = set;
		setTitle(ObcUiResources.resources.getMessage("BACKUP"));
		jOKButton.setVisible(false);
		jCancelButton.setText(ObcUiResources.resources.getMessage("CLOSE"));
		jBackupSetVLabel.setText(BackupSetUtil.getSetDisplayName(set));
		jInfoPanel.setOpaque(false);
		int row = 0;
		row = addRow(row, "BACKUP_SET", jBackupSetVLabel);
		row = addRow(row, "STATUS", jStatusVLabel);
		row = addRow(row, "FILE", jFileVLabel);
		row = addRow(row, "TOTAL", jTotalsVLabel);
		row = addRow(row, "TRANSFERRED", jTransferVLabel);
		row = addRow(row, "ELAPSED_TIME", jElapsedTimeVLabel);
		row = addRow(row, "BACKUP", jBackupProgressBar);
		row = addRow(row, "IN_FILE_DELTA", jDeltaProgressBar);
		row = addRow(row, "LOCAL_COPY", jLocalCopyProgressBar);
		jMessageArea.setEditable(false);
		getContentPanel().add(jInfoPanel, BorderLayout.NORTH);
		getContentPanel().add(new JIxdariaScrollPane(jMessageArea), BorderLayout.CENTER);
		minimumSize = new Dimension(520, 420);
		// Registers a handler built around this dialog on the event that start passes to the job.
		event.addListener(new MultitaskProgressEventHandler(this));
	}

	/**
	 * Column 0 holds the label at its natural width, and column 1 holds the value stretched across
	 * the rest; returning row + 1 lets the calls in init chain down the grid.
	 */
	private int addRow(int row, String key, java.awt.Component value)
	{
		jInfoPanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage(key) + " :"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 8), 0, 0));
		jInfoPanel.add(value, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		return row + 1;
	}

	/**
	 * Starts the backup of the set and shows its progress until the window is closed.
	 */
	public static void showProgress(Window owner, BackupSet set, String backupType, String listType) throws Exception
	{
		// Any owner that is not a Dialog is cast to Frame.
		JMultitaskBackupProgressDialog dlg = (owner instanceof Dialog ? new JMultitaskBackupProgressDialog((Dialog) owner, set) : new JMultitaskBackupProgressDialog((Frame) owner, set));
		// The job is started before the window is shown; if start throws, the window never
		// appears.
		dlg.start(backupType, listType);
		dlg.setVisible(true);
	}

	/**
	 * Starts the job and the elapsed-time clock.
	 */
	public void start(String backupType, String listType) throws Exception
	{
		elapsedTimeThread = new MultitaskElapsedTimeThread(this);
		// A daemon thread does not keep the JVM running after the window is gone.
		elapsedTimeThread.setDaemon(true);
		elapsedTimeThread.start();
		ActionHandler.startBackup2(this, backupSet, event, backupType, listType);
	}

	public boolean isFinished()
	{
		return done;
	}

	protected void append(final String line)
	{
		// Queued onto the event dispatch thread, so a log line can be added from any thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				jMessageArea.append(line + "\n");
			}
		});
	}

	void finished()
	{
		done = true;
		if (elapsedTimeThread != null)
			elapsedTimeThread.requestStop();
		// For example, not cancelled, not failed, 0 errors and 2 warnings gives
		// BACKUP_COMPLETED_WITH_WARNING; a cancelled run reports cancelled whatever the counts.
		String key = (cancelled ? "BACKUP_CANCELLED" : failed ? "BACKUP_FAILED" : errors > 0 ? "BACKUP_COMPLETED_WITH_ERROR" : warnings > 0 ? "BACKUP_COMPLETED_WITH_WARNING" : "BACKUP_COMPLETED");
		jStatusVLabel.setText(ObcUiResources.resources.getMessage(key));
	}

	void messageReceived()
	{
	}

	void notifyMessage(String type)
	{
		// Only the exact types "warn" and "erro" are counted; any other type leaves both counts
		// unchanged.
		if ("warn".equals(type))
			warnings++;
		else if ("erro".equals(type))
			errors++;
	}

	// A file status shows in the labels; the job's log lines reach the message area through updateStatus
	void updateFileStatus(String path, int status, String message)
	{
		jFileVLabel.setText(path);
		// A null or empty message leaves the previous status text in place.
		if (message != null && !"".equals(message))
			jStatusVLabel.setText(message);
	}

	void updateFileProgress(String path, String status, long processed, long total)
	{
		jFileVLabel.setText(path);
		// A zero or negative total leaves the bar where it was; for example, 250 of 1000 bytes
		// sets it to 25.
		if (total > 0)
			jBackupProgressBar.setProgress((int) (processed * 100 / total));
	}

	void updateSummary(long fileCount, long fileSize, long totalSize)
	{
		// Writes count / size / total size, for example 12 / 3 MB / 40 MB, with sizes as
		// SizeFormat formats them.
		jTotalsVLabel.setText(fileCount + " / " + SizeFormat.formatSize(fileSize) + " / " + SizeFormat.formatSize(totalSize));
	}

	/** Files and bytes sent so far. */
	void updateTransfer(long files, long transferred)
	{
		this.files = files;
		this.transferred = transferred;
		showTotals();
	}

	void updateStatus(int status, String message)
	{
		if (message != null)
		{
			jStatusVLabel.setText(message);
			append(message);
		}
	}

	void updateDetail(String path, String type, long size, long time)
	{
		append("[" + type + "] " + path + " (" + SizeFormat.formatSize(size) + ")");
	}

	/** Bytes still to send. */
	void updateTotals(long remaining)
	{
		this.remaining = remaining;
		showTotals();
	}

	/** Bytes sent per second. */
	void updateBytes(long rate)
	{
		this.rate = rate;
		showTotals();
	}

	private void showTotals()
	{
		// The total shown is bytes sent plus bytes still to send, so 3 MB sent and 7 MB remaining
		// show 10 MB. This writes the same label as updateSummary, so whichever of the two runs
		// last decides its text.
		jTotalsVLabel.setText(SizeFormat.formatSize(transferred + remaining));
		// For example, 4 files and 3 MB sent at 500 KB per second read as "4 , 3 MB (500 KB/s)",
		// in SizeFormat's units.
		jTransferVLabel.setText(files + " , " + SizeFormat.formatSize(transferred) + " (" + SizeFormat.formatSize(rate) + "/s)");
	}

	/**
	 * Closing the window leaves a running backup going; its progress is then only logged.
	 */
	protected void onCancel()
	{
		// The clock is stopped here only for a finished job; for a running one the thread is left
		// going.
		if (done && elapsedTimeThread != null)
			elapsedTimeThread.requestStop();
		closeDialog();
	}
}
