/*
 * Adapts the setting-listener callback to the extra backup panel, so each onSettingChanged call
 * runs that panel's shared handleSettingChanged routine.
 */
package com.ixdaria.obc.ui.component.panel;

class ExtraBackupSettingAction extends AbstractSettingListener {
    private final JOBMExtraBackupSettingPanel extraBackupSettingPanel;
    
    ExtraBackupSettingAction(JOBMExtraBackupSettingPanel extraBackupSettingPanel) {
        this.extraBackupSettingPanel = extraBackupSettingPanel;
    }
    
    public void onSettingChanged() {
        JOBMExtraBackupSettingPanel.handleSettingChanged(extraBackupSettingPanel);
    }
}
