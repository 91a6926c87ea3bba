package com.ixdaria.obc.ui.component;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * One delta type (such as incremental or differential) that can be ticked; listeners hear each
 * tick through a BooleanStateListener.
 */
public class JDeltaTypeItem extends JPanel
{
	String deltaType;
	BooleanStateListener event;
	protected boolean selected = false;
	protected JCheckBox jCheckBox = new JCheckBox();

	public JDeltaTypeItem(String deltaType, String label, BooleanStateListener listener)
	{
		super(new BorderLayout());
		setOpaque(false);
		this.deltaType = deltaType;
		this.event = listener;
		jCheckBox.setOpaque(false);
		jCheckBox.setText(label);
		add(jCheckBox, BorderLayout.CENTER);
		jCheckBox.addItemListener(new DeltaTypeItemListener(this));
	}

	/**
	 * Keeps the state of the delta type ticked or not.
	 */
	void applyState(boolean b, String type)
	{
		if (deltaType != null && deltaType.equals(type))
			selected = b;
	}

	public String getDeltaType()
	{
		return deltaType;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean b)
	{
		jCheckBox.setSelected(b);
		selected = b;
	}
}
