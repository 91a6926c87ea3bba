package com.ixdaria.afc.jcom;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the native ActiveX window of a control at the size and place of the control.
 */
class JComAxControl$ComponentHandler extends ComponentAdapter
{
	private final JComAxControl control;

	JComAxControl$ComponentHandler(JComAxControl control)
	{
		this.control = control;
	}

	public void componentResized(ComponentEvent e)
	{
		place();
	}

	public void componentMoved(ComponentEvent e)
	{
		place();
	}

	private void place()
	{
		if (control.handle != 0)
			control.resizeControl(control.handle, 0, 0, control.getWidth(), control.getHeight());
	}
}
