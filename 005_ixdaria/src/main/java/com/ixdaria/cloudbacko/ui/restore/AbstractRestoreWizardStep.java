package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import java.awt.Color;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A restore wizard page that lists the items of a source manager in the item table, sorted by the
 * name shown.
 */
public abstract class AbstractRestoreWizardStep<M> extends JPanel
{
	protected final RestoreItemTable restoreItemTable;

	protected final JRestoreWizardPanel parent;

	protected final RestoreFrame mainFrame;

	protected final M sourceManager;

	protected final Comparator<RestoreItemTable.Item> itemComparator = Comparator.comparing(RestoreItemTable.Item::getDisplayName, String.CASE_INSENSITIVE_ORDER);

	protected AbstractRestoreWizardStep(RestoreItemTable restoreItemTable, JRestoreWizardPanel parent, Color background, RestoreFrame mainFrame, M sourceManager)
	{
		this.restoreItemTable = restoreItemTable;
		this.parent = parent;
		this.mainFrame = mainFrame;
		this.sourceManager = sourceManager;
		setBackground(background);
	}

	/** Adds the source's items to the item table. */
	protected abstract void loadItems();

	protected RestoreItemTable.Item createItem(String valuePath, String nodePath, String name, String displayName, Icon icon)
	{
		return new RestoreItemTable.Item(valuePath, nodePath, name, displayName, icon);
	}
}
