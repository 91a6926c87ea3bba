/*
 * Temporary-table row holding one backup file path. Rows sort, compare and are equal by that path
 * alone.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.cloudbacko.TableColumn;

@SortKey(columns = "sFilePath", orders = SortOrder.ASCEND)
public class TableBakFileInfo implements TableRow
{
    @TableColumn private String sFilePath;

    public TableBakFileInfo()
    {
    }

    public TableBakFileInfo(String sFilePath)
    {
        this.sFilePath = sFilePath;
    }

    @Override
    public int compareTo(Object o)
    {
        // The same instance compares as 0. Any other row type raises a RuntimeException whose
        // message names BlockInfo.
        if(this == o) { return 0; }

        if(!(o instanceof TableBakFileInfo))
        {
            throw new RuntimeException("[TableBakFileInfo.compareTo] other is not of BlockInfo type!");
        }

        TableBakFileInfo fileInfo = (TableBakFileInfo)o;

        return this.sFilePath.compareTo(fileInfo.sFilePath);
    }

    @Override
    public boolean equals(Object o)
    {
        // Built on compareTo, so comparing with another type throws instead of returning false.
        return compareTo(o) == 0;
    }

    @Override
    public String toString()
    {
        return "[TableBakFileInfo][sFilePath=" + sFilePath + "]";
    }
}
