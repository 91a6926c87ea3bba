/*
 * Forwards tree events to the owning MailTreeExplorer: a selected node has its content loaded into
 * the table, and a tree reload refreshes that explorer.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

class ExchangeListener extends ExplorerTreeAdapter {

	final MailTreeExplorer mailTreeExplorer;
	
	ExchangeListener(MailTreeExplorer mailTreeExplorer) {
		super();
		this.mailTreeExplorer = mailTreeExplorer;
	}
	
	@Override
	public void nodeSelected(ExplorerNode node) {
		mailTreeExplorer.populateContent(node);
	}
	

	@Override
	public void treeReloaded() {
		mailTreeExplorer.refresh();
	}
	
}
