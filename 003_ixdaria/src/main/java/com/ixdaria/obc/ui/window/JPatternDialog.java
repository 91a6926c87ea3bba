/*
 * Asks for one file name pattern and keeps the trimmed text when OK is pressed. A document
 * listener calls onPatternChanged on each edit, so the OK button tracks whether the field holds
 * anything but blanks. getPattern reads the result after the dialog is done and stays null if OK
 * was never pressed.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Asks for one file name pattern; OK is offered once a pattern is typed.
 */
public class JPatternDialog extends JBasicCtrlDialog
{
	protected String pattern = null;
	protected JPanel jPatternPanel = new JPanel(new BorderLayout(8, 0));
	protected JIxdariaTextField jPatternTextField = new JIxdariaTextField();

	public JPatternDialog(Dialog owner, String title, String pattern)
	{
		super(owner);
		setTitle(title);
		jPatternPanel.setOpaque(false);
		jPatternPanel.add(new JIxdariaLabel(ObcUiResources.resources.getMessage("PATTERN") + " :"), BorderLayout.WEST);
		jPatternPanel.add(jPatternTextField, BorderLayout.CENTER);
		getContentPanel().add(jPatternPanel, BorderLayout.NORTH);
		jPatternTextField.setText(pattern == null ? "" : pattern);
		jPatternTextField.getDocument().addDocumentListener(new PatternFieldChangeListener(this));
		// Run once here so the OK button matches the starting text: a null or blank pattern starts
		// with OK disabled.
		onPatternChanged();
		minimumSize = new Dimension(340, 110);
	}

	void onPatternChanged()
	{
		// Trimming means a field of only spaces, such as "   ", counts as empty and keeps OK off.
		jOKButton.setEnabled(!"".equals(jPatternTextField.getText().trim()));
	}

	/**
	 * The pattern typed, or null when cancelled.
	 */
	public String getPattern()
	{
		return pattern;
	}

	protected void onOk()
	{
		// Stored trimmed before the base OK handling, so callers never see leading or trailing
		// blanks.
		pattern = jPatternTextField.getText().trim();
		super.onOk();
	}
}
