/*
 * Combo box listing the languages LanguageManager loads, preselecting the current language and
 * then reacting to user selection by changing it.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.LanguageManager;
import com.ixdaria.obc.ui.ObcUiResources;

import javax.swing.DefaultComboBoxModel;

public class JLanguageComboBox extends JIxdariaComboBox
{
	BackupSkipResult[] languages;

	public JLanguageComboBox()
	{
		this(false);
	}

	public JLanguageComboBox(boolean genericOnly)
	{
		// A failure while loading is printed and swallowed, so the box is still built, only
		// without the language list.
		try
		{
			loadLanguages(genericOnly);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	private void loadLanguages(boolean genericOnly)
	{
		languages = LanguageManager.loadLanguages(genericOnly);
		// With no languages, the model, the selection and the listener are all skipped.
		if (languages == null || languages.length <= 0)
		{
			return;
		}
		setModel(new DefaultComboBoxModel(languages));

		selectLanguage(LanguageManager.getLanguage());

		// The listener is added only after the initial selection, so preselecting the current
		// language does not call setLanguage.
		addItemListener(new LanguageComboBoxItemListener(this));
	}

	private void selectLanguage(String languageCode)
	{
		int index = BackupSkipResult.indexOf(languages, languageCode);
		if (index >= 0)
		{
			setSelectedIndex(index);
		}
	}

}
