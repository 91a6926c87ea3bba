/*
 * Lets the user type a notes.ini path or pick one with a file chooser; getPath returns the typed
 * text trimmed, and setEnabled switches the field and the Browse button together.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The path of a Lotus notes.ini file, typed or picked with a file chooser that shows notes.ini
 * files only.
 */
public class JNotesIniPathItem extends JPanel
{
	protected JIxdariaTextField jPathTextField = new JIxdariaTextField();
	/**
	 * Pressing the button runs browse, which writes the chosen file's absolute path back into the
	 * text field.
	 */
	protected JTextIconButton jBrowseButton = new JTextIconButton(ObcUiResources.resources.getMessage("BROWSE"))
	{
		protected void onAction()
		{
			browse();
		}
	};

	public JNotesIniPathItem()
	{
		super(new BorderLayout(4, 0));
		setOpaque(false);
		add(jPathTextField, BorderLayout.CENTER);
		add(jBrowseButton, BorderLayout.EAST);
	}

	protected void browse()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new NotesIniFileFilter(this));
		String path = getPath();
		// An empty field leaves the chooser at its default folder; otherwise the chooser opens on
		// the typed file.
		if (!"".equals(path))
			chooser.setSelectedFile(new File(path));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			jPathTextField.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	public String getPath()
	{
		return jPathTextField.getText().trim();
	}

	public void setPath(String path)
	{
		// null is shown as an empty field.
		jPathTextField.setText(path == null ? "" : path);
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		jPathTextField.setEnabled(b);
		jBrowseButton.setEnabled(b);
	}
}
