/*
 * Shows mail-type backup items in a restore table next to an explorer tree, and relabels the table
 * columns to suit the folder selected. Construction builds a four-column model and keeps the four
 * TableColumn objects, then sets labels and registers an ExchangeListener on the tree. On each
 * node selection, populateContent loads the node's items and lets the superclass fill the table.
 * It then puts back any column removed for an earlier folder and sets the headers from the folder
 * name. Some folders drop the third column.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.cloud.office365.exchange.Constant;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.ItemTableModel;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MailTreeExplorer extends TableTreeExplorer implements Constant {

    /**
     * Static and mutable: updateColumnNames overwrites these English defaults with localized text,
     * and every instance sees the change. The fallback branch of populateContent reads entries 1
     * and 2 from it.
     */
    protected static String[] columnNames = new String[]{"From", "Subject", "Date modified", "Size"};


    /**
     * Keeps the original column objects so that populateContent can re-add a column it removed
     * from the view for another folder.
     */
    protected TableColumn[] columns = new TableColumn[columnNames.length];

	public MailTreeExplorer(RestoreItemTable table) {
        super(table);
        init();
    }

    private void init() {
    	// Any failure during setup is only printed, so the object is still constructed, possibly
    	// without columns or a registered listener.
    	try {
            initColumns();
            updateLabels();
            registerListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ExplorerBasePanel createExplorerPanel() {
		return new MailExplorerPanel(itemTable);
	}
    
    @Override
    protected ExplorerTree createTree() {
		return new MailExplorerTree(this);
	}
    
    private void initColumns() {
        tableModel = new ItemTableModel<>(columnNames);
        table.setModel(tableModel);

        TableColumnModel tcm = table.getColumnModel();
        // Assumes setting the model made the table create one view column per name; otherwise
        // getColumn throws for a missing index.
        for (int i = 0; i < columnNames.length; i++) {
            columns[i] = tcm.getColumn(i);
        }
    }

    @Override
	public void updateLabels() {
		super.updateLabels();
		setFilterLabel(Messages.bundle.getMessage("SHOW_MAILS"));
	}

    @Override
    public void updateColumnNames() {
        // Skips relabelling while the view does not have exactly four columns, for example after a
        // Contacts or Notes folder removed one.
        if (columnNames == null ||
            columnNames.length <= 0 ||
            columnNames.length != table.getColumnModel().getColumnCount()) {
            return;
        }

        for (int i = 0; i < columnNames.length; i++) {
            String fileColumnName;
            if (i == 0) {
                fileColumnName = Messages.bundle.getMessage("MAIL_FROM");
            } else if (i ==1) {
                fileColumnName = Messages.bundle.getMessage("SUBJECT");
            } else if (i ==2) {
                fileColumnName = Messages.bundle.getMessage("DATE_MODIFIED");
            } else if (i ==3) {
                fileColumnName = Messages.bundle.getMessage("SIZE");
            } else {
                // Only indices 0 to 3 have a localized name; a longer array would stop relabelling
                // at index 4.
                break;
            }
            columnNames[i] = fileColumnName;
            table.getColumnModel().getColumn(i).setHeaderValue(columnNames[i]);
        }
        table.getTableHeader().repaint();
    }

	private void registerListener() {
		tree.addTreeListener(treeListener);
    }
    
    /**
     * The field initializer runs after super(table) returns and before the constructor calls
     * init(), so registerListener sees a non-null listener.
     */
    protected ExplorerTreeListener treeListener = new ExchangeListener(this);

	@Override
	protected void populateContent(ExplorerNode node) {
		// With the filter box unchecked, selecting a node leaves the table as it was.
		if (!filterCheckBox.isSelected()) {
			return;
		}

		if (!(node instanceof ExchangeNode)) {
			return;
		}
		ExchangeNode exchangeNode = (ExchangeNode) node;
		// The node's items are loaded before the superclass fills the table from the node.
		exchangeNode.loadItems();

		super.populateContent(node);
		
		// restore all columns before adjusting them for the folder type
		if (table.getColumnModel().getColumnCount() != columns.length) {
			// Example: after Contacts the view has 3 columns, so 3 != 4. All four stored columns
			// are removed, and removing one that is absent does nothing. They are then re-added in
			// their original order 0 to 3, which puts Size back at position 3.
			for (int i = 0; i < columns.length; i++) {
				table.removeColumn(columns[i]);
			}
			for (int i = 0; i < columns.length; i++) {
				table.addColumn(columns[i]);
			}
		}
		
		String folderName = exchangeNode.getFolderName();
		// Headers are set by view position, and the column objects are shared, so a header keeps
		// its text until a later folder overwrites it.
		if (Constant.ExchangeStandardFolder.CALENDAR.name().equals(folderName)) {
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("SUBJECT"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("START_TIME"));
			table.getColumnModel().getColumn(2).setHeaderValue(Messages.bundle.getMessage("END_TIME"));
		}
		else if (Constant.ExchangeStandardFolder.CONTACTS.name().equals(folderName)) {
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("NAME"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("EMAIL"));
			// columns[2] is the third original column. Once it is removed, the Size column shifts
			// into position 2 and keeps its header.
			table.removeColumn(columns[2]);
		}
		else if (Constant.ExchangeStandardFolder.DRAFTS.name().equals(folderName) ||
				 Constant.ExchangeStandardFolder.OUTBOX.name().equals(folderName) ||
				 Constant.ExchangeStandardFolder.SENT_ITEMS.name().equals(folderName))
		{
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("MAIL_TO"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("SUBJECT"));
			table.getColumnModel().getColumn(2).setHeaderValue(Messages.bundle.getMessage("SENT"));
		}
		else if (Constant.ExchangeStandardFolder.DELETED_ITEMS.name().equals(folderName) ||
				 Constant.ExchangeStandardFolder.INBOX.name().equals(folderName) ||
				 Constant.ExchangeStandardFolder.JUNK_EMAIL.name().equals(folderName))
		{
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("MAIL_FROM"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("SUBJECT"));
			table.getColumnModel().getColumn(2).setHeaderValue(Messages.bundle.getMessage("RECEIVED"));
		}
		else if (Constant.ExchangeStandardFolder.NOTES.name().equals(folderName)) {
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("SUBJECT"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("CREATED"));
			table.removeColumn(columns[2]);
		}
		else if (Constant.ExchangeStandardFolder.POST.name().equals(folderName)) {
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("MAIL_FROM"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("SUBJECT"));
			table.getColumnModel().getColumn(2).setHeaderValue(Messages.bundle.getMessage("POSTED"));
		}
		else if (Constant.ExchangeStandardFolder.TASKS.name().equals(folderName)) {
			table.getColumnModel().getColumn(0).setHeaderValue(Messages.bundle.getMessage("SUBJECT"));
			table.getColumnModel().getColumn(1).setHeaderValue(Messages.bundle.getMessage("START_DATE"));
			table.getColumnModel().getColumn(2).setHeaderValue(Messages.bundle.getMessage("DUE_DATE"));
		}
		else {
			// For any other folder name, including null, the view shows Subject, Date modified and
			// Size, taken from whatever columnNames currently holds.
			table.getColumnModel().getColumn(0).setHeaderValue(columnNames[1]);
			table.getColumnModel().getColumn(1).setHeaderValue(columnNames[2]);
			table.removeColumn(columns[2]);
		}
		
		// Repaints the header so the new header values are drawn.
		table.getTableHeader().repaint();
	}
}
