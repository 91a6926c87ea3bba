package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders the backup sets of a profile and the backup jobs of a set, the latest first.
 */
public class BackupSetManager
{
    public List sortBackupSets(List sets)
    {
        List result = new ArrayList(sets);
        Collections.sort(result, new DescendingBackupSetComparator(this));
        return result;
    }

    public List sortBackupRecords(List records)
    {
        List result = new ArrayList(records);
        Collections.sort(result, new DescendingBackupRecordComparator(this));
        return result;
    }
}
