/*
 * Contract for a wizard step that offers backup set options and tracks which one is selected.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.BackupSet;

import java.util.ArrayList;

public interface WizardStep
{
	BackupSet getSelectedOption();
	
	void setSelectedOption(BackupSet bs);
	
	ArrayList getOptions();
	
	void refreshOptions();
}
