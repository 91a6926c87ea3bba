/*
 * Shows a backup set's selected sources in a read-only list and keeps an editable text copy of
 * them, one path per line. copy writes the trimmed, non-blank lines back into the set, and refresh
 * redraws the list from the set, so edits appear in the list only after both have run.
 */
package com.ixdaria.cloudbacko.ui.backupsets;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The advanced backup source of the set editor: the set's selected sources, edited in a popup. */
public class JBSetAdvancedBackupSourcePanel extends JPanel
{
	/** The sources being edited, one path a line, applied to a set by copy. */
	static class SourceListPanel extends JPanel
	{
		final JTextArea text = new JTextArea(12, 40);

		SourceListPanel(BackupSet backupSet)
		{
			super(new BorderLayout());
			text.setText(String.join("\n", backupSet.getSelectedSourceList()));
			add(new JScrollPane(text));
		}

		List<String> getSelectedSourceList()
		{
			List<String> list = new ArrayList<>();
			// Splits on newline only, so trim also strips a trailing "\r"; blank lines are
			// dropped, e.g. " /a \n\n/b" gives [/a, /b].
			for (String line : Arrays.asList(text.getText().split("\n")))
			{
				if (!line.trim().isEmpty())
				{
					list.add(line.trim());
				}
			}
			return list;
		}

		void copy(BackupSet backupSet)
		{
			backupSet.getSelectedSourceList().clear();
			backupSet.getSelectedSourceList().addAll(getSelectedSourceList());
		}
	}

	final BackupSet backupSet;
	final SourceListPanel panel;
	private final JList<String> sources = new JList<>();

	public JBSetAdvancedBackupSourcePanel(BackupSet backupSet)
	{
		super(new BorderLayout());
		this.backupSet = backupSet;
		this.panel = new SourceListPanel(backupSet);
		add(new JScrollPane(sources));
		refresh();
	}

	void refresh()
	{
		sources.setListData(backupSet.getSelectedSourceList().toArray(new String[0]));
	}
}
