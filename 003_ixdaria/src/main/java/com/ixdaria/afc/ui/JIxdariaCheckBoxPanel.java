package com.ixdaria.afc.ui;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A check box with a label that wraps; a click on the label toggles the box too.
 */
public class JIxdariaCheckBoxPanel extends JPanel
{
	JCheckBox jCheckBox = new JCheckBox();
	JLabel jLabel = new JLabel();
	private boolean readAccess = false;

	public JIxdariaCheckBoxPanel()
	{
		this("");
	}

	public JIxdariaCheckBoxPanel(String text)
	{
		super(new BorderLayout(2, 0));
		setOpaque(false);
		jCheckBox.setOpaque(false);
		jLabel.setText(text);
		add(jCheckBox, BorderLayout.WEST);
		add(jLabel, BorderLayout.CENTER);
		jLabel.addMouseListener(new ToggleMouseAdapter(this));
	}

	public void setText(String text)
	{
		jLabel.setText(text);
	}

	public String getText()
	{
		return jLabel.getText();
	}

	public boolean isSelected()
	{
		return jCheckBox.isSelected();
	}

	public void setSelected(boolean b)
	{
		jCheckBox.setSelected(b);
	}

	public void addItemListener(ItemListener l)
	{
		jCheckBox.addItemListener(l);
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		jCheckBox.setEnabled(b && !readAccess);
		jLabel.setEnabled(b);
	}

	/**
	 * With read access only, the box shows its state but cannot be changed.
	 */
	public void setReadAccess(boolean readAccess)
	{
		this.readAccess = readAccess;
		jCheckBox.setEnabled(isEnabled() && !readAccess);
	}
}
