/*
 * Shows a message with an icon picked from its code and only an OK button. init builds the layout
 * for both constructors, and getMessage reads the text back from the text area.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.ui.EventBus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Shows a message with an OK button. Code 0 is information, 1 a warning, 2 an error.
 */
public class JMessageDialog extends JBasicCtrlDialog
{
	Color contentBorderColor = ColorUtil.parseColor("B1B1B1");

	protected JPanel jMessagePanel = new JPanel(new BorderLayout(10, 0));
	protected JLabel jIconLabel = new JLabel();
	protected JTextArea jMessageArea = new JTextArea();

	public JMessageDialog(Frame owner, String message, int code)
	{
		super(owner);
		init(message, code);
	}

	public JMessageDialog(Dialog owner, String message, int code)
	{
		super(owner);
		init(message, code);
	}

	private void init(String message, int code)
	{
		setTitle(EventBus.getProductName());
		// Hidden because the dialog only informs, so there is nothing to cancel.
		jCancelButton.setVisible(false);
		Icon icon;
		// Any code other than 1 or 2, not only 0, gets the information icon.
		if (code == 1)
			icon = UIManager.getIcon("OptionPane.warningIcon");
		else if (code == 2)
			icon = UIManager.getIcon("OptionPane.errorIcon");
		else
			icon = UIManager.getIcon("OptionPane.informationIcon");
		jIconLabel.setIcon(icon);
		jIconLabel.setVerticalAlignment(JLabel.TOP);
		jMessageArea.setText(message == null ? "" : message);
		jMessageArea.setEditable(false);
		jMessageArea.setLineWrap(true);
		jMessageArea.setWrapStyleWord(true);
		jMessageArea.setOpaque(false);
		// Thirty columns give the wrapping text area its preferred width, so long messages wrap
		// instead of widening the dialog.
		jMessageArea.setColumns(30);
		jMessagePanel.setOpaque(false);
		jMessagePanel.setBorder(new ContentBorder(this, 10, 10, 10, 10));
		jMessagePanel.add(jIconLabel, BorderLayout.WEST);
		jMessagePanel.add(jMessageArea, BorderLayout.CENTER);
		getContentPanel().add(jMessagePanel, BorderLayout.CENTER);
		minimumSize = new Dimension(300, 140);
	}

	public String getMessage()
	{
		return jMessageArea.getText();
	}

	protected void onCancel()
	{
		// Closes the dialog outright; this class keeps no answer for a caller to read after
		// cancel.
		closeDialog();
	}
}
