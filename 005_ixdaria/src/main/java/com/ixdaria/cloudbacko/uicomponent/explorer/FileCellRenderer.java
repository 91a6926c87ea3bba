/*
 * Table cell renderer for explorer nodes that chooses a label builder by column index: name, size,
 * then two columns showing a formatted size parsed from the file's mail-from and mail-to fields,
 * then date. The two builders defined here both reconfigure and return the single inherited label.
 * Values that are not ExplorerNode, and columns past 4, get that label blanked.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.UiConstants;
import com.ixdaria.afc.util.SizeFormatter;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

public class FileCellRenderer extends FileCellRendererBase {
    protected FileCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable tbl, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        JComponent renderer = null;

        if (value instanceof ExplorerNode) {
            ExplorerNode node = (ExplorerNode) value;
            // The default font is used when no table is supplied.
            Font font = tbl == null ? UiConstants.defaultFont
                    : tbl.getFont();

            if (column == 0) {
                renderer = createNameLabel(node, font, false, hasFocus);
            } else if (column == 1) {
                renderer = createSizeLabel(node, font);
            } else if (column == 2) {
                renderer = createTotalSizeLabel(node, font);
            } else if (column == 3) {
                renderer = createUsedLabel(node, font);
            } else if (column == 4) {
                renderer = createDateLabel(node, font);
            }
        }

        // Text and tooltip are cleared because the shared label may still hold the previous cell's
        // content.
        if (renderer == null) {
            label.setText("");
            label.setToolTipText("");
            renderer = label;
        }
        return renderer;
    }

    protected JLabel createTotalSizeLabel(ExplorerNode node, Font font) {
        Font labelFont = font;
        if (labelFont == null) {
            labelFont = UiConstants.defaultFont;
        }

        String size = getMailFromText(node);
        label.setFont(labelFont);
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setText(size);

        // An empty string becomes null for the tooltip, which turns the tooltip off instead of
        // showing an empty one.
        if ("".equals(size)) {
            size = null;
        }
        label.setToolTipText(size);
        return label;
    }

    /**
     * Parses the mail-from field as a long and formats it with SizeFormatter. Returns an empty
     * string when the user object is not a RestoreFile, or when parsing or formatting throws, as
     * with a null or non-numeric field.
     */
    protected String getMailFromText(ExplorerNode node) {
        Object obj = node.getUserObject();
        String ret = "";
        if (obj != null && obj instanceof RestoreFile) {
            try {
                ret = SizeFormatter.format(
                        Long.parseLong(((RestoreFile) obj)
                                .getExMailFrom()), 1);
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    protected JLabel createUsedLabel(ExplorerNode node, Font font) {
        Font labelFont = font;
        if (labelFont == null) {
            labelFont = UiConstants.defaultFont;
        }

        String size = getMailToText(node);
        label.setFont(labelFont);
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setText(size);

        if ("".equals(size)) {
            size = null;
        }
        label.setToolTipText(size);
        return label;
    }

    /**
     * Same as getMailFromText but reads the mail-to field, and feeds the Used column.
     */
    protected String getMailToText(ExplorerNode node) {
        Object obj = node.getUserObject();
        String ret = "";
        if (obj != null && obj instanceof RestoreFile) {
            try {
                ret = SizeFormatter.format(
                        Long.parseLong(((RestoreFile) obj)
                                .getExMailTo()), 1);
            } catch (Exception ex) {
            }
        }
        return ret;
    }
}
