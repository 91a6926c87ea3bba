package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.Retention;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JTextField;

/**
 * Edits a retention: how many days or backup jobs deleted and changed files are kept. The
 * retention takes each change as it is made.
 */
public class JOBMRetentionEditor extends JEditor
{
	static final String[] UNITS = { "DAYS", "JOBS" };

	Color separatorColor = ColorUtil.parseColor("B1B1B1");
	protected Retention retention = new Retention();
	protected boolean listening = true;
	protected JIxdariaLabel jKeepLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("KEEP_DELETED_FILES_FOR") + " :");
	protected JIxdariaComboBox jCountComboBox = new JIxdariaComboBox(new Object[] { "7", "14", "30", "60", "90" });
	protected JIxdariaComboBox jUnitComboBox = new JIxdariaComboBox(new Object[] { ObcUiResources.resources.getMessage(UNITS[0]), ObcUiResources.resources.getMessage(UNITS[1]) });

	public JOBMRetentionEditor()
	{
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
		setBorder(new RetentionSeparatorBorder(this));
		jCountComboBox.setEditable(true);
		((JTextField) jCountComboBox.getEditor().getEditorComponent()).setDocument(new DigitsOnlyDocument(this));
		add(jKeepLabel);
		add(jCountComboBox);
		add(jUnitComboBox);
		jCountComboBox.addItemListener(new RetentionCountListener(this));
		jUnitComboBox.addItemListener(new RetentionUnitListener(this));
	}

	public void setRetention(Retention retention)
	{
		this.retention = (retention == null ? new Retention() : retention);
		listening = false;
		jCountComboBox.setSelectedItem(Integer.toString(this.retention.getValue()));
		jUnitComboBox.setSelectedIndex("JOBS".equals(this.retention.getUnit()) ? 1 : 0);
		listening = true;
	}

	public Retention getRetention()
	{
		return retention;
	}

	/**
	 * The retention takes the count and unit shown; a count that is empty or not above 0 is put
	 * back to the one the retention holds.
	 */
	void updateRetention()
	{
		if (!listening)
			return;
		String text = String.valueOf(jCountComboBox.getSelectedItem()).trim();
		int count = (text.length() == 0 || text.length() > 9 ? 0 : Integer.parseInt(text));
		if (count <= 0)
		{
			listening = false;
			jCountComboBox.setSelectedItem(Integer.toString(retention.getValue()));
			listening = true;
			return;
		}
		retention.setValue(count);
		retention.setUnit(UNITS[Math.max(0, jUnitComboBox.getSelectedIndex())]);
	}
}
