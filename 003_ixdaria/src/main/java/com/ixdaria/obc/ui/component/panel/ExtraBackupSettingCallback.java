/*
 * Adapts the action-listener callback to the extra backup panel, so each notifyAction call runs
 * that panel's shared handleSettingChanged routine.
 */
package com.ixdaria.obc.ui.component.panel;

class ExtraBackupSettingCallback extends AbstractActionListener {
    private final JOBMExtraBackupSettingPanel extraBackupSettingPanel;
    
    ExtraBackupSettingCallback(JOBMExtraBackupSettingPanel extraBackupSettingPanel) {
        this.extraBackupSettingPanel = extraBackupSettingPanel;
    }
    
    public void notifyAction() {
        JOBMExtraBackupSettingPanel.handleSettingChanged(extraBackupSettingPanel);
    }
}
