package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.JAdvancedCDPPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

/**
 * The advanced CDP settings of a backup set: CDP on this computer, and the idle conditions (no
 * input for some minutes, network traffic and CPU below a threshold) that uploads wait for.
 */
public class JAdvancedCDPDialog extends JBasicCtrlDialog
{
	protected BackupSet backupSet;
	protected JAdvancedCDPPanel jCDPPanel = new JAdvancedCDPPanel();

	public JAdvancedCDPDialog(Dialog owner, BackupSet set)
	{
		super(owner);
		backupSet = set;
		setTitle(ObcUiResources.resources.getMessage("CDP"));
		setModal(true);
		getContentPanel().add(jCDPPanel, BorderLayout.CENTER);
		minimumSize = new Dimension(420, 200);
		jCDPPanel.addOptionsChangeListener(new AdvancedCDPValidityListener(this));
		jCDPPanel.setSettings(set.isCdpEnabled(), set.isCheckDisk(), set.getDiskMinutes(), set.isCheckNetwork(), set.getMaxNetwork(), set.isCheckCpu(), set.getMaxCpu());
	}

	protected void onOk()
	{
		backupSet.setIdleChecks(jCDPPanel.isCpuThresholdEnabled(), jCDPPanel.getCpuThreshold(), jCDPPanel.isNetworkTrafficEnabled(), jCDPPanel.getNetworkTraffic(), jCDPPanel.isNoInputEnabled(), jCDPPanel.getNoInputMinutes());
		if (backupSet.isFileType())
			backupSet.setRunCdpHere(jCDPPanel.isCdpEnabled());
		super.onOk();
	}
}
