/*
 * Callback type through which a language chooser gets language data and reports the chosen entry,
 * the full list and its index.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.obc.BackupSkipResult;

public abstract interface LanguageChooserListener
{
  public abstract BackupSkipResult getLanguages();
  public abstract void onLanguageSelected(int id, String language, String label, BackupSkipResult[] languages, int selectedIndex);
}
