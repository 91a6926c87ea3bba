/*
 * Forwards every action event it receives to the JFunctionButton it was built with, whose
 * handleAction does the actual work.
 */
package com.ixdaria.obc.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FunctionButtonActionListener implements ActionListener
{
	private final JFunctionButton button;

	FunctionButtonActionListener(JFunctionButton button)
	{
		this.button = button;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
	public void actionPerformed(ActionEvent e)
	{
		this.button.handleAction(e);
	}
}
