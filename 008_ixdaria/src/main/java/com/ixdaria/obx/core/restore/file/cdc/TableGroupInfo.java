/*
 * Temporary-table row for a named group with a maximum count, a current count and an active flag.
 * Rows sort and compare by name alone.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.cloudbacko.TableColumn;

@SortKey(columns = "sName", orders = SortOrder.ASCEND)
public class TableGroupInfo implements TableRow
{
    public static final int iUndefinedValue = -1;

    @TableColumn private String sName;
    @TableColumn private int iMaxCount;
    @TableColumn private int iCurrentCount;
    @TableColumn private boolean bActive;

    public TableGroupInfo()
    {
        // Null name, both counts -1, active.
        this(null);
    }

    public TableGroupInfo(String sName)
    {
        // Both counts start at -1 and the group is active.
        this(sName, iUndefinedValue, iUndefinedValue, true);
    }

    public TableGroupInfo(String sName, int iMaxCount, int iCurrentCount, boolean bActive)
    {
        this.sName = sName;
        this.iMaxCount = iMaxCount;
        this.iCurrentCount = iCurrentCount;
        this.bActive = bActive;
    }

    @Override
    public int compareTo(Object o)
    {
        if(this == o) { return 0; }

        // Any other type raises a RuntimeException.
        if(!(o instanceof TableGroupInfo))
        {
            throw new RuntimeException("[TableGroupInfo.compareTo] other is not of TableGroupInfo type!");
        }

        TableGroupInfo fileInfo = (TableGroupInfo)o;

        // Only names are compared, so two rows with the same name but different counts or flags
        // are equal.
        return this.sName.compareTo(fileInfo.sName);
    }

    @Override
    public boolean equals(Object o)
    {
        return compareTo(o) == 0;
    }

    @Override
    public String toString()
    {
        return "[TableGroupInfo][sName=" + sName + "][iMaxCount=" + iMaxCount + "][iCurrentCount=" + iCurrentCount + "][bActive=" + bActive + "]";
    }
}
