/*
 * Offers the days 1 to 31 as strings in a combo and keeps the chosen day as an int; the item
 * listener parses each newly selected string into day, and setDay clamps its argument before
 * selecting the matching string.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;

/**
 * The day of the month a monthly schedule runs on, 1 to 31; the days past a month's end run on
 * its last day.
 */
public class JMonthlyDayPanel extends JPanel
{
	boolean eventsEnabled = false;
	/**
	 * Starts at 1, matching the first combo item, which is selected on creation.
	 */
	protected int day = 1;
	protected JIxdariaComboBox jDayComboBox = new JIxdariaComboBox();

	public JMonthlyDayPanel()
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
		for (int i = 1; i <= 31; i++)
			jDayComboBox.addItem(Integer.toString(i));
		add(new JIxdariaLabel(ObcUiResources.resources.getMessage("DAY") + " :"));
		add(jDayComboBox);
		jDayComboBox.addItemListener(new MonthlyDayItemListener(this));
		eventsEnabled = true;
	}

	static void monthlyDayItemStateChanged(JMonthlyDayPanel panel, ItemEvent e)
	{
		if (e.getStateChange() == ItemEvent.SELECTED)
			panel.day = Integer.parseInt((String) e.getItem());
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		eventsEnabled = false;
		// e.g. setDay(0) selects 1 and setDay(40) selects 31.
		this.day = Math.max(1, Math.min(31, day));
		jDayComboBox.setSelectedItem(Integer.toString(this.day));
		eventsEnabled = true;
	}
}
