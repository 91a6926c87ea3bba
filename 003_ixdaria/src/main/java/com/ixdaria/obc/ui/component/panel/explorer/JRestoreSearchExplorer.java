/*
 * Lets the user search a backup set's files by name on a background thread and lists the matches.
 * startSearch builds a NameFilter from the text field, the chosen match mode and target, and the
 * current directory, then runs createTask's Runnable on a daemon thread. The task reports through
 * searchEvents to the handler added in addSearchListener, and results reach addSearchResults,
 * which swaps the list on the event thread. searchTask marks a running search: while it is set, a
 * second start is ignored, and stopSearch has something to stop. Subclasses can override
 * createTask and stopTask to use another task type.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaList;
import com.ixdaria.afc.ui.JIxdariaProgressBar;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.NameFilter;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.SearchFileListTask;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Searches the files of a backup set on the backup server by name (match mode and target: files,
 * folders or both) and lists what is found; a double click picks a result. The controls are off
 * while a search runs, except Stop.
 */
public class JRestoreSearchExplorer extends JPanel
{
	/**
	 * Each key is the value passed to NameFilter and also the resource key of its shown label;
	 * index 0 of each array is the default.
	 */
	static final String[] MATCH_MODES = { "contains", "exact", "startWith", "endWith", "containsMatchCase", "exactMatchCase", "startWithMatchCase", "endWithMatchCase" };
	static final String[] TARGETS = { "toFileDir", "toFile", "toDir" };

	boolean listenerEnabled = true;
	protected String backupSetId;
	protected String backupJob;
	protected String directory = "";
	protected String matchMode = MATCH_MODES[0];
	protected String target = TARGETS[0];
	protected String selectedPath = null;
	/**
	 * The running search, or null when none runs; startSearch refuses to start while it is set,
	 * and stopSearch captures it.
	 */
	Object searchTask = null;
	protected RestoreContext searchEvents = new RestoreContext();
	protected JIxdariaTextField jSearchTextField = new JIxdariaTextField();
	protected JIxdariaComboBox jFilterComboBox = new JIxdariaComboBox(entries(MATCH_MODES));
	protected JIxdariaComboBox jOptionComboBox = new JIxdariaComboBox(entries(TARGETS));
	JTextIconButton jSearchButton = new JTextIconButton(ObcUiResources.resources.getMessage("SEARCH"))
	{
		protected void onAction()
		{
			startSearch();
		}
	};
	JTextIconButton jStopButton = new JTextIconButton(ObcUiResources.resources.getMessage("STOP"))
	{
		protected void onAction()
		{
			stopSearch();
		}
	};
	JIxdariaProgressBar jSearchProgressBar = new JIxdariaProgressBar();
	protected JIxdariaList jResultList = new JIxdariaList();

	public JRestoreSearchExplorer(String backupSetId, String backupJob)
	{
		super(new BorderLayout(0, 4));
		setOpaque(false);
		this.backupSetId = backupSetId;
		this.backupJob = backupJob;
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		bar.setOpaque(false);
		jSearchTextField.setColumns(20);
		bar.add(jSearchTextField);
		bar.add(jFilterComboBox);
		bar.add(jOptionComboBox);
		bar.add(jSearchButton);
		bar.add(jStopButton);
		add(bar, BorderLayout.NORTH);
		add(new JIxdariaScrollPane(jResultList), BorderLayout.CENTER);
		add(jSearchProgressBar, BorderLayout.SOUTH);
		jStopButton.setEnabled(false);
		jFilterComboBox.addItemListener(new SearchFilterListener(this));
		jOptionComboBox.addItemListener(new SearchOptionListener(this));
		jResultList.addMouseListener(new SearchMouseListener(this));
		addSearchListener();
	}

	/**
	 * Pairs each key with its localized label, so the combo boxes show the label while the
	 * listeners read the key back with getKey(); for example "exact" becomes an entry with key
	 * "exact" and the resource text as its label.
	 */
	static BackupSkipResult[] entries(String[] keys)
	{
		BackupSkipResult[] entries = new BackupSkipResult[keys.length];
		for (int i = 0; i < keys.length; i++)
			entries[i] = new BackupSkipResult(keys[i], ObcUiResources.resources.getMessage(keys[i]));
		return entries;
	}

	protected void addSearchListener()
	{
		searchEvents.addListener(new SearchEventHandler(this));
	}

	/**
	 * The task that searches for the filter and reports to searchEvents.
	 */
	protected Runnable createTask(NameFilter filter)
	{
		return new SearchFileListTask(ObcUiContext.getContext(), filter, searchEvents);
	}

	/**
	 * The task must be the kind createTask returns, since it is cast to SearchFileListTask;
	 * stopSearch calls this off the event thread, so it may block.
	 */
	protected void stopTask(Object task) throws Exception
	{
		((SearchFileListTask) task).resolveProtocol();
	}

	public void setDirectory(String directory)
	{
		// A null directory is stored as an empty string, so NameFilter never receives null here.
		this.directory = (directory == null ? "" : directory);
	}

	public void startSearch()
	{
		String text = jSearchTextField.getText().trim();
		// Text that is blank after trimming, or a search already running, makes this a no-op.
		if ("".equals(text) || searchTask != null)
			return;
		NameFilter filter = new NameFilter(backupSetId, backupSetId, backupJob, 1, directory, text, matchMode, target, -1);
		Runnable task = createTask(filter);
		// The task is recorded before its thread starts, so a second click cannot launch a
		// parallel search.
		searchTask = task;
		jResultList.setListData(new Vector());
		// Turning read access off disables the panel's controls, so Stop is enabled again right
		// after; it must stay usable during the search.
		FunctionAreaAccess.applyReadAccess(this, false);
		jStopButton.setEnabled(true);
		jSearchProgressBar.setIndeterminate(true);
		Thread t = new Thread(task, "search");
		// A daemon thread, so a search still running does not keep the JVM alive on exit.
		t.setDaemon(true);
		t.start();
	}

	public void stopSearch()
	{
		// The captured task lets the later check on the event thread tell whether this same search
		// is still current.
		final Object task = searchTask;
		if (task == null)
			return;
		// Stop is disabled at once so it cannot be pressed again while the stop call runs on its
		// own thread.
		jStopButton.setEnabled(false);
		new Thread("stop-search")
		{
			public void run()
			{
				try
				{
					stopTask(task);
				}
				catch (final Exception e)
				{
					e.printStackTrace();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// If stopping failed and the same search is still current, Stop is
							// offered again; if a newer search replaced it, the button is left
							// alone.
							if (searchTask == task)
								jStopButton.setEnabled(true);
							JOptionPane.showMessageDialog(JRestoreSearchExplorer.this, e.toString());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Shows the results of the latest round; each round holds all found so far.
	 */
	void addSearchResults(ArrayList results)
	{
		// Rows are built on the calling (search) thread, and only the finished Vector goes to the
		// event thread; a RestoreFile shows its full path, and anything else its string form.
		final Vector rows = new Vector();
		for (int i = 0; i < results.size(); i++)
		{
			Object o = results.get(i);
			rows.add(o instanceof RestoreFile ? ((RestoreFile) o).getFullPath() : String.valueOf(o));
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Replaces rather than appends, because each round already carries every result
				// found so far.
				jResultList.setListData(rows);
			}
		});
	}

	void searchFilterChanged(ItemEvent e)
	{
		// The item is a key/label entry from entries(), and only its key is kept for the next
		// search. Both the deselect and the select events of a change arrive here; Swing sends
		// select last, so the new key wins.
		matchMode = ((BackupSkipResult) e.getItem()).getKey();
	}

	void searchOptionChanged(ItemEvent e)
	{
		target = ((BackupSkipResult) e.getItem()).getKey();
	}

	/**
	 * A double click picks the result under the mouse.
	 */
	void handleMouseClicked(MouseEvent e)
	{
		if (e.getClickCount() < 2)
			return;
		// locationToIndex returns the nearest row even for a click below the last one; -1 only
		// comes back for an empty list.
		int index = jResultList.locationToIndex(e.getPoint());
		if (index >= 0)
			selectedPath = String.valueOf(jResultList.getModel().getElementAt(index));
	}

	public String getSelectedPath()
	{
		return selectedPath;
	}
}
