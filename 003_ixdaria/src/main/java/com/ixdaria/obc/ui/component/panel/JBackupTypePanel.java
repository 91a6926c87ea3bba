package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaRadioButtonPanel;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * The kinds of backup a backup set of a database or system type can run (full database,
 * differential, transaction log, copy); the kind picked is read with getLabel.
 */
public class JBackupTypePanel extends JPanel
{
	protected int mode;
	protected JIxdariaLabel jSetLabel = new JIxdariaLabel();
	protected ArrayList options = new ArrayList();
	protected ArrayList values = new ArrayList();
	JIxdariaRadioButtonPanel jShadowProtectFullRadioButton = null;

	public JBackupTypePanel(int mode)
	{
		super(new GridLayout(0, 1, 0, 2));
		this.mode = mode;
		setOpaque(false);
	}

	/**
	 * Offers the kinds of backup of the set type; selected names the kind picked first ("" for the
	 * first one).
	 */
	public void setBackupType(String type, String display, String selected)
	{
		removeAll();
		options.clear();
		values.clear();
		jShadowProtectFullRadioButton = null;
		jSetLabel.setText(display == null ? "" : display);
		add(jSetLabel);
		String[] kinds;
		if ("Microsoft Exchange Server".equals(type))
			kinds = new String[] { "DATABASE", "LOG", "COPY", "DIFFERENTIAL" };
		else if ("Microsoft SQL Server".equals(type) || "ShadowProtect Bare Metal".equals(type))
			kinds = new String[] { "DATABASE", "DIFFERENTIAL", "LOG" };
		else if ("Lotus Domino".equals(type) || "Oracle Database Server".equals(type))
			kinds = new String[] { "DATABASE", "LOG" };
		else
			kinds = new String[0];
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < kinds.length; i++)
		{
			JIxdariaRadioButtonPanel option = new JIxdariaRadioButtonPanel(ObcUiResources.resources.getMessage("BACKUP_TYPE_" + kinds[i]));
			option.addToGroup(group);
			option.setSelected(kinds[i].equals(selected) || (i == 0 && (selected == null || "".equals(selected))));
			if ("ShadowProtect Bare Metal".equals(type) && "DATABASE".equals(kinds[i]))
			{
				jShadowProtectFullRadioButton = option;
				option.addItemListener(new FullBackupWarningItemListener(this));
			}
			options.add(option);
			values.add(kinds[i]);
			add(option);
		}
		revalidate();
		repaint();
	}

	/**
	 * The kind of backup picked, "" when the type offers none.
	 */
	public String getLabel()
	{
		for (int i = 0; i < options.size(); i++)
		{
			if (((JIxdariaRadioButtonPanel) options.get(i)).isSelected())
				return (String) values.get(i);
		}
		return "";
	}
}
