/*
 * A Swing UI delegate for combo boxes that supplies its own arrow button and popup when
 * BasicComboBoxUI builds the component. The arrow button points down, has rollover enabled and an
 * outline border given the button. The popup keeps a reference back to this delegate, which
 * getComboBoxUI returns, and it gets a 1-pixel ComboPopupBorder.
 */
package com.ixdaria.afc.ui.lnf;

import com.ixdaria.afc.util.ColorUtil;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box look of the application: an outlined arrow button and an outlined popup.
 */
public class IxdariaComboBoxUI extends BasicComboBoxUI
{
	Color popupBorderColor = ColorUtil.parseColor("7F9DB9");

	/**
	 * Swing calls this static factory by name. It makes a fresh delegate each time because the
	 * base class keeps state for a single combo box, such as comboBox.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new IxdariaComboBoxUI();
	}

	protected JButton createArrowButton()
	{
		return new IxdariaComboBoxArrowButton();
	}

	/**
	 * comboBox is set by the base class when the UI is installed, before the popup is created.
	 */
	protected ComboPopup createPopup()
	{
		return new IxdariaComboPopup(comboBox, this);
	}

	/**
	 * The arrow button of the combo box.
	 */
	public static class IxdariaComboBoxArrowButton extends BasicArrowButton
	{
		Color borderColor = ColorUtil.parseColor("A5ACB2");
		Color disabledBorderColor = ColorUtil.parseColor("C9C9C9");
		Color innerBorderColor = ColorUtil.parseColor("FFFFFF");
		Color rolloverInnerBorderColor = ColorUtil.parseColor("7DA2CE");

		public IxdariaComboBoxArrowButton()
		{
			super(SwingConstants.SOUTH);
			// With rollover enabled, the button model reports when the mouse is over the button.
			setRolloverEnabled(true);
			setBorder(new ComboArrowButtonBorder(this, 1, 1, 1, 1));
		}
	}

	/**
	 * The list that drops down under the combo box.
	 */
	public static class IxdariaComboPopup extends BasicComboPopup
	{
		private final IxdariaComboBoxUI ui;

		public IxdariaComboPopup(JComboBox combo, IxdariaComboBoxUI ui)
		{
			super(combo);
			this.ui = ui;
			setBorder(new ComboPopupBorder(this, 1, 1, 1, 1));
		}

		/**
		 * Static and package-level, so code in this package can get from a popup back to its
		 * delegate.
		 */
		static IxdariaComboBoxUI getComboBoxUI(IxdariaComboPopup popup)
		{
			return popup.ui;
		}
	}
}
