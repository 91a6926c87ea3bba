package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JLanguageComboBox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * "Language :" with the language list of the main frame; picking a language switches the whole
 * application to it.
 */
public class JLanguagePanel extends JPanel
{
	JIxdariaLabel jLanguageLabel = new JIxdariaLabel();
	JLanguageComboBox jLanguageComboBox = new JLanguageComboBox();

	public JLanguagePanel()
	{
		super(new BorderLayout(4, 0));
		setOpaque(false);
		add(jLanguageLabel, BorderLayout.WEST);
		add(jLanguageComboBox, BorderLayout.CENTER);
		refreshLanguages();
		EventBus.event.addListener(new LanguagePanelListener(this));
	}

	/**
	 * Shows the label in the current language.
	 */
	void refreshLanguages()
	{
		jLanguageLabel.setText(ObcUiResources.resources.getMessage("LANGUAGE") + " :");
	}
}
