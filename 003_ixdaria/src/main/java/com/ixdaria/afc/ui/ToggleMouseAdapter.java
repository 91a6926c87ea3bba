package com.ixdaria.afc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Toggles the state of the panel's checkbox on mouse clicks.
 */
class ToggleMouseAdapter extends MouseAdapter {

    //Set or reset the check box when clicked, if it is enabled.
    public void mouseClicked(MouseEvent e) {
      // A click on a disabled checkbox leaves its state unchanged. Otherwise the selection is
      // flipped through setSelected.
      if(checkBoxPanel.jCheckBox.isEnabled())
      	checkBoxPanel.jCheckBox.setSelected(!checkBoxPanel.jCheckBox.isSelected());
    }
    
    private final JIxdariaCheckBoxPanel checkBoxPanel;
    
    ToggleMouseAdapter(JIxdariaCheckBoxPanel checkBoxPanel)
    {
    	super();
    	this.checkBoxPanel = checkBoxPanel;
    }
}
