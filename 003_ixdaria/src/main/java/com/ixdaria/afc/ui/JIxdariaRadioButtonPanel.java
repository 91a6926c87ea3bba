/*
 * A panel that puts a radio button at the west and a label in the centre of a BorderLayout with a
 * 2-pixel gap. Selection, item listeners and group membership are all forwarded to the button, and
 * the label gets a RadioPanelClickListener that is given this panel. The enabled state and
 * readAccess combine: the button is enabled only while the panel is enabled and readAccess is
 * false, but the label follows the enabled state alone.
 */
package com.ixdaria.afc.ui;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A radio button with a label that wraps; a click on the label selects the button too.
 */
public class JIxdariaRadioButtonPanel extends JPanel
{
	JRadioButton jRadioButton = new JRadioButton();
	JLabel jLabel = new JLabel();
	/**
	 * While true, this keeps the button disabled whatever setEnabled is given.
	 */
	private boolean readAccess = false;

	public JIxdariaRadioButtonPanel()
	{
		this("");
	}

	public JIxdariaRadioButtonPanel(String text)
	{
		super(new BorderLayout(2, 0));
		setOpaque(false);
		jRadioButton.setOpaque(false);
		jLabel.setText(text);
		add(jRadioButton, BorderLayout.WEST);
		add(jLabel, BorderLayout.CENTER);
		jLabel.addMouseListener(new RadioPanelClickListener(this));
	}

	public void setText(String text)
	{
		jLabel.setText(text);
	}

	public boolean isSelected()
	{
		return jRadioButton.isSelected();
	}

	public void setSelected(boolean b)
	{
		jRadioButton.setSelected(b);
	}

	/**
	 * Selects or clears the button without regard to read access.
	 */
	public void setSelectedState(boolean b)
	{
		jRadioButton.setSelected(b);
	}

	public void addItemListener(ItemListener l)
	{
		jRadioButton.addItemListener(l);
	}

	public void addToGroup(ButtonGroup group)
	{
		group.add(jRadioButton);
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		// Example: setEnabled(true) with readAccess set leaves the button disabled but the label
		// enabled.
		jRadioButton.setEnabled(b && !readAccess);
		jLabel.setEnabled(b);
	}

	public void setReadAccess(boolean readAccess)
	{
		this.readAccess = readAccess;
		// Recomputes from the panel's current enabled state, so calling setEnabled and
		// setReadAccess in either order gives the same result.
		jRadioButton.setEnabled(isEnabled() && !readAccess);
	}
}
