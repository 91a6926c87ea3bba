/*
 * Holds a restore-list filter in three fields: whether it is on, a match type from TYPES, and a
 * pattern. The check box, the type combo and the pattern field each get a listener built on this
 * panel. The Apply button starts disabled, and apply copies the controls into the fields and
 * disables the button again.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The filter of the restore list: only files whose names match the pattern are shown. A change
 * takes effect when Apply is pressed.
 */
public class JRestoreFilterPanel extends JPanel
{
	/**
	 * These are resource keys. The combo box shows their localized text in this same order, so a
	 * selected index maps back to a key here.
	 */
	static final String[] TYPES = { "CONTAINS", "STARTS_WITH", "ENDS_WITH", "EXACT" };

	protected JCheckBox jFilterCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("FILTER"));
	protected JIxdariaComboBox jTypeComboBox = new JIxdariaComboBox();
	protected JIxdariaTextField jPatternField = new JIxdariaTextField();
	JTextIconButton jApplyButton = new JTextIconButton(ObcUiResources.resources.getMessage("APPLY"))
	{
		protected void onAction()
		{
			apply();
		}
	};

	protected boolean filterEnabled = false;
	protected String type = TYPES[0];
	protected String pattern = "";

	public JRestoreFilterPanel()
	{
		super(new BorderLayout(4, 0));
		setOpaque(false);
		for (int i = 0; i < TYPES.length; i++)
			jTypeComboBox.addItem(ObcUiResources.resources.getMessage(TYPES[i]));
		jFilterCheckBox.setOpaque(false);
		JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		west.setOpaque(false);
		west.add(jFilterCheckBox);
		west.add(jTypeComboBox);
		add(west, BorderLayout.WEST);
		add(jPatternField, BorderLayout.CENTER);
		add(jApplyButton, BorderLayout.EAST);
		jFilterCheckBox.addItemListener(new RestoreFilterStateListener(this));
		jTypeComboBox.addItemListener(new RestoreFilterItemListener(this));
		jPatternField.addKeyListener(new RestoreFilterKeyAdapter(this));
		jApplyButton.setEnabled(false);
	}

	/**
	 * Takes the filter shown.
	 */
	protected void apply()
	{
		filterEnabled = jFilterCheckBox.isSelected();
		// getSelectedIndex returns -1 when nothing is picked; Math.max turns that into 0, the
		// CONTAINS type.
		type = TYPES[Math.max(0, jTypeComboBox.getSelectedIndex())];
		// The stored pattern is trimmed, so surrounding spaces typed in the field never take part
		// in matching.
		pattern = jPatternField.getText().trim();
		jApplyButton.setEnabled(false);
	}
}
