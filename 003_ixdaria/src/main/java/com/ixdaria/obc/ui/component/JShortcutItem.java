package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JIxdaria4StatesCheckBox;
import com.ixdaria.afc.util.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * A ticked shortcut of a source list (such as a user folder) that can be picked as a whole.
 */
public class JShortcutItem extends JPanel
{
	Color thisBorderColor = ColorUtil.parseColor("CECECE");
	JIxdaria4StatesCheckBox jShortcutCheckBox = new JIxdaria4StatesCheckBox();
	private boolean readAccess = false;
	/** What a click on the ticked shortcut does; set by the list that holds it. */
	private Runnable shortcutAction = null;

	public JShortcutItem(String label)
	{
		super(new BorderLayout());
		setOpaque(false);
		setBorder(new ShortcutItemBorder(this, 2, 2, 2, 2));
		jShortcutCheckBox.setText(label);
		add(jShortcutCheckBox, BorderLayout.CENTER);
		addMouseListener(new ShortcutItemClickListener(this));
	}

	public void setShortcutAction(Runnable action)
	{
		shortcutAction = action;
	}

	void runShortcut()
	{
		if (shortcutAction != null)
			shortcutAction.run();
	}

	public boolean isChecked()
	{
		return jShortcutCheckBox.isChecked();
	}

	public void setChecked(boolean b)
	{
		jShortcutCheckBox.setSelectedState(b);
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		jShortcutCheckBox.setEnabled(b && !readAccess);
	}

	/**
	 * With read access only, the tick is shown but cannot be changed.
	 */
	public void setReadAccess(boolean readAccess)
	{
		this.readAccess = readAccess;
		jShortcutCheckBox.setEnabled(isEnabled() && !readAccess);
	}
}
