package com.ixdaria.obx.ui;

import com.ixdaria.afc.ChoiceItem;
import com.ixdaria.afc.ResponseValue;

/**
 * How a running job asks its user: it shows a message (type, text, title, options) and then
 * reads the user's response.
 */
public interface ConfirmUi
{
	void showMessage(int type, String message, String title, int options);

	ResponseValue getResponse();

	/** Offers numbered choices with one selected at first; getSelected then gives the pick, or null. */
	void showChoices(int type, String message, ChoiceItem[] choices, int selectedIndex);

	ChoiceItem getSelected();
}
