package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.ui.JIxdaria4StatesCheckBox;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The cell of a tree node: a check box (or a spacer of its width), the icon and the text.
 */
public class CellRendererPanel extends JPanel
{
	protected final JLabel spacerLabel = new JLabel();

	protected final StateCheckBox checkBox = new StateCheckBox();

	protected final JLabel iconLabel = new JLabel();

	protected final JLabel textLabel = new JLabel();

	/** Whether the cell takes the width of its text. */
	protected boolean autoResize = false;

	public CellRendererPanel()
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		spacerLabel.setPreferredSize(checkBox.getPreferredSize());
		add(spacerLabel);
		add(checkBox);
		add(iconLabel);
		add(textLabel);
	}

	/** A check box shown in a state encoded as ExplorerNode.selectionState. */
	public static class StateCheckBox extends JIxdaria4StatesCheckBox
	{
		public void setState(int state)
		{
			if (state >= 2)
				setPartial();
			else
				setSelectedState(state == 1);
		}
	}
}
