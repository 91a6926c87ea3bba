package com.ixdaria.afc.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * The main frame's Backup, Restore, Save and Quit buttons are hover buttons: a click acts only
 * when the mouse is released over an enabled button.
 */
class JHoverButtonTest
{
	private static void mouse(JHoverButton b, int id)
	{
		b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void clickActsOnlyWhenReleasedOverAnEnabledButton()
	{
		int[] runs = { 0 };
		JHoverButton button = new JHoverButton("caption", null)
		{
			protected void onAction()
			{
				runs[0]++;
			}
		};

		mouse(button, MouseEvent.MOUSE_ENTERED);
		mouse(button, MouseEvent.MOUSE_PRESSED);
		mouse(button, MouseEvent.MOUSE_RELEASED);
		assertEquals(1, runs[0]);

		// pressed, then dragged off before the release
		mouse(button, MouseEvent.MOUSE_PRESSED);
		mouse(button, MouseEvent.MOUSE_EXITED);
		mouse(button, MouseEvent.MOUSE_RELEASED);
		assertEquals(1, runs[0]);

		button.setEnabled(false);
		mouse(button, MouseEvent.MOUSE_ENTERED);
		mouse(button, MouseEvent.MOUSE_PRESSED);
		mouse(button, MouseEvent.MOUSE_RELEASED);
		assertEquals(1, runs[0]);
	}
}
