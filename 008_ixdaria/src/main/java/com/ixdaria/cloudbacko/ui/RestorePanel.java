package com.ixdaria.cloudbacko.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * A page of the restore wizard that shows texts in the chosen language and checks what was
 * entered before the wizard goes on.
 */
public interface RestorePanel
{
	public static final Color RESTORE_SECTION_COLOR = new Color(0x1F, 0x5F, 0x9F);

	public static final Font boldTextFont = new Font("Dialog", Font.BOLD, 12);

	public void updateLabels();
}
