/*
 * Edits the exclude filter stored in the set's file filter list for each selected backup folder of
 * a set. setBackupSet fills the folder combo from the set's selected paths and shows the first
 * folder. Text typed in the pattern field is split on commas and stored against the current folder
 * on each edit, while leaving a folder checks the text again and throws if a pattern holds a slash
 * or backslash. listening is cleared while the code itself changes the combo model or the field
 * text.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

/**
 * The exclude filter of each backup source folder (edition ACB): pick a folder, type the name
 * patterns (comma separated) of what to leave out under it.
 */
public class JACBFilterListPanel extends JPanel
{
	boolean listening = true;
	boolean dirty = false;
	/**
	 * The folder to go back to when leaving one was refused.
	 */
	Object previousItem = null;
	protected BackupSet backupSet = null;
	protected String currentPath = null;
	JIxdariaComboBox jTopDirComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jPatternTextField = new JIxdariaTextField();

	public JACBFilterListPanel()
	{
		super(new BorderLayout(4, 4));
		setOpaque(false);
		add(jTopDirComboBox, BorderLayout.NORTH);
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage("EXCLUDE") + " :"), BorderLayout.WEST);
		add(jPatternTextField, BorderLayout.CENTER);
		jTopDirComboBox.addItemListener(new FilterListItemListener(this));
		jPatternTextField.getDocument().addDocumentListener(new ACBFilterDocumentListener(this));
		jPatternTextField.getDocument().addDocumentListener(new ACBFilterChangeListener(this));
	}

	public void setBackupSet(BackupSet set)
	{
		backupSet = set;
		listening = false;
		Vector dirs = new Vector();
		ArrayList paths = (set == null ? null : set.getSelectedPaths());
		for (int i = 0; paths != null && i < paths.size(); i++)
		{
			BackupSkipResult item = new BackupSkipResult(String.valueOf(paths.get(i)), String.valueOf(paths.get(i)));
			item.setPath(String.valueOf(paths.get(i)));
			dirs.add(item);
		}
		jTopDirComboBox.setModel(new DefaultComboBoxModel(dirs));
		listening = true;
		// The folders keep the order of the selected paths, so the first one is shown; with no
		// paths the field is emptied and disabled. dirty is cleared last, so loading a set does
		// not count as an edit.
		selectTopDir(this, dirs.isEmpty() ? null : ((BackupSkipResult) dirs.get(0)).getPath());
		dirty = false;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	static void setDirty(JACBFilterListPanel panel, boolean dirty)
	{
		panel.dirty = dirty;
	}

	/**
	 * The exclude filter of the folder, made when create is set and it has none.
	 */
	FileFilter2 filterOf(String path, boolean create)
	{
		// Only exclude filters count, and the first one whose top folder equals path is returned.
		// Callers check that backupSet is not null before calling.
		ArrayList filters = backupSet.getFileFilters();
		for (int i = 0; i < filters.size(); i++)
		{
			FileFilter2 f = (FileFilter2) filters.get(i);
			if (!f.isInclude() && path.equals(f.getTopDir()))
				return f;
		}
		if (!create)
			return null;
		// The new filter takes the current time in milliseconds as its id and path as its top
		// folder, and starts with no patterns.
		FileFilter2 f = new FileFilter2(Long.toString(System.currentTimeMillis()), path, path, "CONTAINS", false, false, true, true, new ArrayList());
		filters.add(f);
		return f;
	}

	/**
	 * Shows the patterns of the folder.
	 */
	static void selectTopDir(JACBFilterListPanel panel, String path)
	{
		panel.currentPath = path;
		FileFilter2 f = (path == null || panel.backupSet == null ? null : panel.filterOf(path, false));
		StringBuilder sb = new StringBuilder();
		// Joins with bare commas, so the patterns *.tmp and *.bak show as *.tmp,*.bak.
		for (int i = 0; f != null && i < f.getPatterns().size(); i++)
			sb.append(i == 0 ? "" : ",").append(f.getPatterns().get(i));
		panel.listening = false;
		panel.jPatternTextField.setText(sb.toString());
		panel.jPatternTextField.setEnabled(path != null);
		panel.listening = true;
	}

	/**
	 * Leaving a folder keeps its patterns; a pattern naming a path is refused.
	 */
	static void deselectTopDir(JACBFilterListPanel panel, BackupSkipResult item) throws Exception
	{
		// The check comes before storing, so a refused folder keeps the patterns it had.
		ArrayList patterns = patterns(panel.jPatternTextField.getText());
		String invalid = invalidPattern(patterns);
		if (invalid != null)
			throw new Exception(ObcUiResources.resources.getMessage("INVALID_FILTER_PATTERN") + " " + invalid);
		if (panel.backupSet != null && item.getPath() != null)
			store(panel, item.getPath(), patterns);
	}

	static String invalidPattern(ArrayList patterns)
	{
		for (int i = 0; i < patterns.size(); i++)
		{
			String p = (String) patterns.get(i);
			if (p.indexOf('/') >= 0 || p.indexOf('\\') >= 0)
				return p;
		}
		return null;
	}

	static ArrayList patterns(String text)
	{
		ArrayList patterns = new ArrayList();
		// Blank pieces are dropped: " *.tmp, ,*.bak " gives *.tmp and *.bak.
		StringTokenizer st = new StringTokenizer(text, ",");
		while (st.hasMoreTokens())
		{
			String p = st.nextToken().trim();
			if (p.length() > 0)
				patterns.add(p);
		}
		return patterns;
	}

	static void store(JACBFilterListPanel panel, String path, ArrayList patterns)
	{
		// An empty list never creates a filter: it removes the folder's filter if one exists, and
		// does nothing if none does.
		FileFilter2 f = panel.filterOf(path, !patterns.isEmpty());
		if (f == null)
			return;
		if (patterns.isEmpty())
			panel.backupSet.getFileFilters().remove(f);
		else
			f.setPatterns(patterns);
	}

	/**
	 * The patterns typed go to the folder shown as they are typed, while none names a path.
	 */
	static void handleFilterChange(JACBFilterListPanel panel, DocumentEvent event)
	{
		ArrayList patterns = patterns(panel.jPatternTextField.getText());
		// Invalid text is skipped here without a message; deselectTopDir is what reports it.
		if (panel.backupSet != null && panel.currentPath != null && invalidPattern(patterns) == null)
			store(panel, panel.currentPath, patterns);
	}
}
