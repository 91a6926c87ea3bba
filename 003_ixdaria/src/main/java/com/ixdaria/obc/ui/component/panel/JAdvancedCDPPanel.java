/*
 * Shows CDP on or off with three conditions, each a check box with a spinner, and keeps four flags
 * that updateState reads to enable the controls and to inform OptionsChangeListeners. The static
 * setters only change the flags, so updateState has to run after them for the change to show and
 * reach the listeners. setSettings loads stored values, and the getters read the flags and spinner
 * values back.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * When continuous data protection runs: on or off, and the conditions that hold it back (no user
 * input for some minutes, network traffic and CPU load under a threshold).
 */
public class JAdvancedCDPPanel extends JPanel
{
	JCheckBox jEnableCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("ENABLE_CDP"));
	JCheckBox jNoInputCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CDP_NO_INPUT"));
	JCheckBox jNetworkTrafficCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CDP_NETWORK_TRAFFIC"));
	JCheckBox jCpuTshCheckBox = new JCheckBox(ObcUiResources.resources.getMessage("CDP_CPU_THRESHOLD"));
	/**
	 * Defaults and ranges: 10 minutes within 1 to 1440, 100 within 1 to 1000000 in steps of 10,
	 * and 50 percent within 1 to 100 in steps of 5. All three models hold Integer values, which
	 * the getters cast.
	 */
	protected JSpinner jNoInputSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 1440, 1));
	protected JSpinner jNetworkTrafficSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 1000000, 10));
	protected JSpinner jCpuTshSpinner = new JSpinner(new SpinnerNumberModel(50, 1, 100, 5));

	protected boolean cdpEnabled = false;
	protected boolean noInputEnabled = false;
	protected boolean networkTrafficEnabled = false;
	protected boolean cpuThresholdEnabled = false;
	protected OptionsChangeListenerList optionsListeners = new OptionsChangeListenerList();

	public JAdvancedCDPPanel()
	{
		super(new GridBagLayout());
		setOpaque(false);
		addRow(0, jEnableCheckBox, null);
		addRow(1, jNoInputCheckBox, jNoInputSpinner);
		addRow(2, jNetworkTrafficCheckBox, jNetworkTrafficSpinner);
		addRow(3, jCpuTshCheckBox, jCpuTshSpinner);
		jEnableCheckBox.addItemListener(new EnableCheckBoxItemListener(this));
		jNoInputCheckBox.addItemListener(new NoInputCheckBoxItemListener(this));
		jNetworkTrafficCheckBox.addItemListener(new NetworkTrafficCheckBoxItemListener(this));
		jCpuTshCheckBox.addItemListener(new CpuTshCheckBoxItemListener(this));
		// Runs once at build time with every flag false, so the three conditions and their
		// spinners start disabled.
		updateState(this);
	}

	private void addRow(int row, JCheckBox box, JSpinner spinner)
	{
		box.setOpaque(false);
		// Row 0 is the enable box; the condition rows are indented 16 pixels under it, and the
		// spinner column takes the extra width.
		add(box, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, row == 0 ? 0 : 16, 0, 8), 0, 0));
		if (spinner != null)
			add(spinner, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
	}

	static void setCdpEnabled(JAdvancedCDPPanel panel, boolean b)
	{
		panel.cdpEnabled = b;
	}

	static void setNoInputEnabled(JAdvancedCDPPanel panel, boolean b)
	{
		panel.noInputEnabled = b;
	}

	static void setNetworkTrafficEnabled(JAdvancedCDPPanel panel, boolean b)
	{
		panel.networkTrafficEnabled = b;
	}

	static void setCpuThresholdEnabled(JAdvancedCDPPanel panel, boolean b)
	{
		panel.cpuThresholdEnabled = b;
	}

	/**
	 * The conditions can be changed only while CDP is on, and each value only while its condition
	 * is ticked.
	 */
	static void updateState(JAdvancedCDPPanel panel)
	{
		boolean on = panel.cdpEnabled;
		panel.jNoInputCheckBox.setEnabled(on);
		panel.jNetworkTrafficCheckBox.setEnabled(on);
		panel.jCpuTshCheckBox.setEnabled(on);
		panel.jNoInputSpinner.setEnabled(on && panel.noInputEnabled);
		panel.jNetworkTrafficSpinner.setEnabled(on && panel.networkTrafficEnabled);
		panel.jCpuTshSpinner.setEnabled(on && panel.cpuThresholdEnabled);
		// Listeners hear every call, even when no flag changed.
		panel.optionsListeners.fireOptionsChanged(on, panel.noInputEnabled, panel.networkTrafficEnabled, panel.cpuThresholdEnabled);
	}

	public void addOptionsChangeListener(OptionsChangeListener l)
	{
		optionsListeners.addListener(l);
	}

	public void setSettings(boolean cdp, boolean noInput, int noInputMinutes, boolean network, int networkKBs, boolean cpu, int cpuPercent)
	{
		// Each value is raised to at least 1, and the CPU percent is held to at most 100: 0
		// becomes 1 and 150 becomes 100.
		jNoInputSpinner.setValue(Integer.valueOf(Math.max(1, noInputMinutes)));
		jNetworkTrafficSpinner.setValue(Integer.valueOf(Math.max(1, networkKBs)));
		jCpuTshSpinner.setValue(Integer.valueOf(Math.max(1, Math.min(100, cpuPercent))));
		jEnableCheckBox.setSelected(cdp);
		jNoInputCheckBox.setSelected(noInput);
		jNetworkTrafficCheckBox.setSelected(network);
		jCpuTshCheckBox.setSelected(cpu);
		// setSelected fires item events only when the tick changes, so the flags are also set
		// directly to match the settings in every case, and then updateState runs once.
		cdpEnabled = cdp;
		noInputEnabled = noInput;
		networkTrafficEnabled = network;
		cpuThresholdEnabled = cpu;
		updateState(this);
	}

	public boolean isCdpEnabled() { return cdpEnabled; }
	public boolean isNoInputEnabled() { return noInputEnabled; }
	public boolean isNetworkTrafficEnabled() { return networkTrafficEnabled; }
	public boolean isCpuThresholdEnabled() { return cpuThresholdEnabled; }
	public int getNoInputMinutes() { return ((Integer) jNoInputSpinner.getValue()).intValue(); }
	public int getNetworkTraffic() { return ((Integer) jNetworkTrafficSpinner.getValue()).intValue(); }
	public int getCpuThreshold() { return ((Integer) jCpuTshSpinner.getValue()).intValue(); }
}
