package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JDeltaTypeItem;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The delta types a set may use (incremental, differential); at least one stays ticked.
 */
public class JAdvancedDeltaTypePanel extends JPanel
{
	protected JDeltaTypeItem jIncrementalItem = new JDeltaTypeItem("I", ObcUiResources.resources.getMessage("DELTA_INCREMENTAL"), new DeltaTypeSelectionListener(this));
	protected JDeltaTypeItem jDifferentialItem = new JDeltaTypeItem("D", ObcUiResources.resources.getMessage("DELTA_DIFFERENTIAL"), new DeltaTypeSelectionListener(this));

	public JAdvancedDeltaTypePanel()
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
		jIncrementalItem.setSelected(true);
		add(jIncrementalItem);
		add(jDifferentialItem);
	}

	/**
	 * When the last ticked type is unticked, incremental is ticked again.
	 */
	static void onDeltaTypeToggled(JAdvancedDeltaTypePanel panel, boolean selected)
	{
		if (!selected && !panel.jIncrementalItem.isSelected() && !panel.jDifferentialItem.isSelected())
			panel.jIncrementalItem.setSelected(true);
	}

	public boolean isIncrementalSelected()
	{
		return jIncrementalItem.isSelected();
	}

	public boolean isDifferentialSelected()
	{
		return jDifferentialItem.isSelected();
	}
}
