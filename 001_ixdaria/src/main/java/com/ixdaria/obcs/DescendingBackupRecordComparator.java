/*
 * Orders BackupRecord objects by sort key from highest to lowest by comparing the second record's
 * key against the first's.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

class DescendingBackupRecordComparator
  implements Comparator
{
  private final BackupSetManager owner;

  DescendingBackupRecordComparator(BackupSetManager owner)
  {
    this.owner = owner;
  }

  /**
   * A null on either side counts as equal to the other argument.
   */
  public int compare(Object o1, Object o2) { if ((o1 == null) || (o2 == null))
      return 0;
    BackupRecord record1 = (BackupRecord)o1;
    BackupRecord record2 = (BackupRecord)o2;
    return record2.getSortKey().compareTo(record1.getSortKey());
  }
}
