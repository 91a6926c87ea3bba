/*
 * Applies the popup's selected sources to the task's backup set on its own thread. If UNC access
 * isn't ready and the check is enabled, a UNC path in the selection needs confirmation first.
 */
package com.ixdaria.cloudbacko.ui.backupsets;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.AppFlags;
import com.ixdaria.cloudbacko.ui.BSetHandler;

import java.util.Iterator;

class JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel$1
  extends Thread
{
  final JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel popupPanel;

  JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel$1(JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel panel)
  {
    popupPanel = panel;
  }

  @Override
  public void run()
  {
    if ((!BSetHandler.isUNCAccessReady(popupPanel.task.backupSet)) && (!AppFlags.uncCheckDisabled))
    {
      // A selected UNC path needs the user's confirmation before the selection is applied
      boolean hasUNCPath = false;
      Iterator<String> sl = popupPanel.task.panel.getSelectedSourceList().iterator();
      // Stops at the first UNC path; an empty selection asks nothing.
      while ((!hasUNCPath) && (sl.hasNext())) {
        hasUNCPath = BackupSet.isUNCPath(sl.next());
      }
      // Declining returns early, leaving the backup set unchanged and the popup open.
      if ((hasUNCPath) && (!BSetHandler.confirmUNCAccess(popupPanel.mainController, popupPanel.task.panel))) {
        return;
      }
    }
    // The copy runs before the refresh, and the popup closes last.
    popupPanel.task.panel.copy(popupPanel.task.backupSet);
    popupPanel.task.refresh();
    JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel.closePopup(popupPanel);
  }
}
