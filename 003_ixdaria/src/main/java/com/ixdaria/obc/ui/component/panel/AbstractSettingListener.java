package com.ixdaria.obc.ui.component.panel;

/** This abstract class implements the SettingChangeListener */
public abstract class AbstractSettingListener implements SettingChangeListener
{
	/** handler of the setting changing */
	public void onSettingChanged()
	{
	} // onSettingChanged()
} // AbstractSettingListener
