/*
 * Searches a decrypt set's files by name, reusing the restore search explorer with the set's job
 * id and backup job. createTask builds a Runnable that runs the decrypt list command with a name
 * filter made from the typed text and the explorer's matchMode and target, and it reports progress
 * and results through searchEvents.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.DecryptListCmd;
import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.NameFilter;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.ui.ObcUiContext;

import java.util.ArrayList;

/**
 * Searches the files of a local copy (a decrypt set) by name, for the decrypt wizard.
 */
public class JDecryptSearchExplorer extends JRestoreSearchExplorer
{
	protected FileDecryptSet decryptSet;

	public JDecryptSearchExplorer(FileDecryptSet decryptSet)
	{
		super(decryptSet.getJobId(), decryptSet.getBackupJob());
		this.decryptSet = decryptSet;
	}

	protected void addSearchListener()
	{
		searchEvents.addListener(new SearchExplorerListener(this));
	}

	protected Runnable createTask(final NameFilter filter)
	{
		return new Runnable()
		{
			public void run()
			{
				try
				{
					DecryptListCmd.startDecryptList(ObcUiContext.getContext(), decryptSet, new SimpleNameFilter(filter.getMatchText(), matchMode, target), "", searchEvents);
				}
				catch (Exception e)
				{
					// Any failure still ends the search, with the exception message, so listeners
					// waiting on searchEvents see it finish.
					searchEvents.finishSearch(e.getMessage());
				}
			}
		};
	}

	protected void stopTask(Object task)
	{
		// The task argument is not used: the static stop call takes no argument.
		DecryptListCmd.stopDecryptList();
	}

	void showResults(ArrayList list)
	{
		addSearchResults(list);
	}
}
