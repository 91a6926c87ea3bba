/*
 * On each node event from the explorer tree, enables the dialog's OK button only when
 * isValidSelection accepts the chooser's current selection, and disables it otherwise.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ui.component.panel.explorer.ExplorerTreeNode;
import com.ixdaria.obc.ui.component.panel.explorer.NodeEventAdapter;

class Win2008ChooserSelectionListener extends NodeEventAdapter{
	private final JWin2008ChooserDialog dialog;

	Win2008ChooserSelectionListener(JWin2008ChooserDialog dialog){
		this.dialog = dialog;
	}
	
	public void onNodeEvent(ExplorerTreeNode node){
		dialog.jOKButton.setEnabled(
				dialog.isValidSelection(dialog.chooser.getSelection()));
	}
}
