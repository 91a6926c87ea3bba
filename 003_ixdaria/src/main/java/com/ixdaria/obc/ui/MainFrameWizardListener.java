/*
 * Passes each backup set the wizard reports as changed to the main frame's static backup source
 * list.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.window.wizard.WizardBackupSetAdapter;

final class MainFrameWizardListener extends WizardBackupSetAdapter
{
  public void onBackupSetChanged(BackupSet bSet)
  {
    JMainFrame.addBackupSourceToList(bSet);
  }
} // MainFrameWizardListener class
