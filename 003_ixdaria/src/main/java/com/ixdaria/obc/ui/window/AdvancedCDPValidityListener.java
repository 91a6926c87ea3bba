package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ui.component.panel.OptionsChangeListener;

/**
 * Validity listener for the advanced CDP dialog.
 *
 */
class AdvancedCDPValidityListener implements OptionsChangeListener {
	
	/**
	 * OK depends only on the latest four flags. For example, (true, false, false, false) disables
	 * it, while all false enables it.
	 */
	private final JAdvancedCDPDialog dialog;
	
	/**
	 * Creates a new <code>AdvancedCDPValidityListener</code> instance.
	 * 
	 * @param dialog the dialog this listener is for
	 */
	AdvancedCDPValidityListener(JAdvancedCDPDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Updates the validity of the OK button.
	 */
	@Override
	public void optionsChanged(boolean jOpenFile, boolean jSpecialFile, boolean jSystemState, boolean jDeleteFile) {
		
		// disabled only when the first option is set and none of the others
		dialog.jOKButton.setEnabled(!jOpenFile || jSpecialFile || jSystemState || jDeleteFile);
	}
}
