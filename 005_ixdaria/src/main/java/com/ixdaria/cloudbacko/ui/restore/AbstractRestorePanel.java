package com.ixdaria.cloudbacko.ui.restore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A restore page that lists the items (by path) of the place restored to, from its location
 * manager, and writes the ones the user picks to the restore location.
 */
public abstract class AbstractRestorePanel extends JPanel
{
	protected final RestoreFrame restoreContext;

	protected final Object restoreLocationManager;

	protected final DefaultListModel<String> itemListModel = new DefaultListModel<String>();

	protected final JList<String> itemList = new JList<String>(itemListModel);

	protected AbstractRestorePanel(Color background, RestoreFrame restoreContext, Object restoreLocationManager)
	{
		super(new BorderLayout());
		this.restoreContext = restoreContext;
		this.restoreLocationManager = restoreLocationManager;
		setBackground(background);
		itemList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				String path = (String) value;
				label.setText(path.substring(path.lastIndexOf('/') + 1));
				label.setIcon(AbstractRestorePanel.this.getIcon(path));
				return label;
			}
		});
		add(new JScrollPane(itemList), BorderLayout.CENTER);
	}

	/** The icon of a listed item, by its path. */
	protected abstract Icon getIcon(String path);

	/** Writes the page's choice to the restore location. */
	public abstract void applyToLocation();

	public void addItem(String path)
	{
		itemListModel.addElement(path);
	}

	/** The paths of the items the user picked. */
	public List<String> getSelectedItems()
	{
		return itemList.getSelectedValuesList();
	}
}
