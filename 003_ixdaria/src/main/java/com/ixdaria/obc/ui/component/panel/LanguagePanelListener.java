/*
 * Event adapter that reloads the language panel's list when the second event type arrives.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.EventAdapter;

class LanguagePanelListener extends EventAdapter
{  
	private final JLanguagePanel panel;
	
	// --------=========############ IMPLEMENTATION SECTION ##################=========--------

	LanguagePanelListener(JLanguagePanel panel)
	{
	    this.panel = panel;
	}

	/**
	 * Only this callback is overridden; every other event from the adapter keeps its inherited
	 * handling.
	 */
	public void onSecond()
	{
	    panel.refreshLanguages();
	}

}
