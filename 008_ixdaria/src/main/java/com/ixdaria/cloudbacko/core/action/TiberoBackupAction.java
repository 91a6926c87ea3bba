package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.obx.ui.ConfirmUi;

/** The Tibero backup run that owns the confirmable steps: the UI it asks through (null runs unattended) and the titles of its questions. */
public class TiberoBackupAction
{
	final ConfirmUi confirmUi;
	final String confirmTitle;
	final String executeTitle;

	public TiberoBackupAction(ConfirmUi confirmUi, String confirmTitle, String executeTitle)
	{
		this.confirmUi = confirmUi;
		this.confirmTitle = confirmTitle;
		this.executeTitle = executeTitle;
	}
}
