package com.ixdaria.cloudbacko.uicomponent;

import com.ixdaria.obcs.UserGroupItem;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows an item: its icon and label, with a box that ticks it when it can be ticked.
 */
public class ItemPanel<T extends UserGroupItem<?>> extends JPanel
{
	private final T model;
	protected final JCheckBox checkBox = new JCheckBox();

	public ItemPanel(T model)
	{
		super(new BorderLayout());
		this.model = model;
		setOpaque(false);
		checkBox.setOpaque(false);
		checkBox.setVisible(model.isCheckable());
		checkBox.setSelected(model.isSelected());
		checkBox.addActionListener(e -> model.setSelected(checkBox.isSelected()));
		add(checkBox, BorderLayout.WEST);
		add(new JLabel(model.getName(), model.getItemIcon(), JLabel.LEADING), BorderLayout.CENTER);
	}

	public T getModel()
	{
		return model;
	}

	/** Ticks or clears the item. */
	public void setSelected(boolean selected)
	{
		checkBox.setSelected(selected);
		model.setSelected(selected);
	}
}
