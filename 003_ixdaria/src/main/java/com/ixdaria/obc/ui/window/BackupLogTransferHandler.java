/*
 * Provides copy-only transfer from the backup log table: the LogEntry objects behind the selected
 * rows are turned into text, one per line, and wrapped in a StringSelection. canImport accepts any
 * transfer that offers the string flavour.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.LogEntry;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

class BackupLogTransferHandler extends TransferHandler {

	private final JBackupLogDialog dialog;

	BackupLogTransferHandler(JBackupLogDialog dialog) {
		this.dialog = dialog;
	}

	protected Transferable createTransferable(JComponent c) {
		if (!(c instanceof JTable)) {
			// Any component other than a JTable yields an empty selection.
			return new StringSelection("");
		}

		String ls = "";
		int selected_rows[] = ((JTable) c).getSelectedRows();
		Vector vv = this.dialog.logTableModel.getRows();
		if (selected_rows == null || vv == null) {
			return new StringSelection("");
		}
		for (int i = 0; i < selected_rows.length; i++) {
			Object p = null;
			// A selected index that elementAt cannot return makes it throw; that row is skipped
			// and the loop goes on.
			try {
				p = vv.elementAt(selected_rows[i]);
			}
			catch (Throwable t) {
				continue;
			}
			if (p instanceof LogEntry) {
				LogEntry l = (LogEntry) p;
				// Emptiness of ls stands for nothing added yet, so a separator goes only between
				// entries; an entry whose text is empty leaves ls empty, and the next entry then
				// gets no separator before it.
				if (!"".equals(ls)) {
					ls = ls + System.getProperty("line.separator");
				}
				ls = ls + l.toString();
			}
		}
		return new StringSelection(ls);
	}

	public int getSourceActions(JComponent c) {
		// Only COPY is offered, so the table is never a move source.
		return COPY;
	}

	protected void exportDone(JComponent source, Transferable data, int action) {
	}

	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.stringFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}
}
