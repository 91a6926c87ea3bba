/*
 * Orders BackupSet2 objects by sort key from highest to lowest by comparing the second set's key
 * against the first's.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

class DescendingBackupSetComparator
  implements Comparator
{
  private final BackupSetManager owner;

  DescendingBackupSetComparator(BackupSetManager owner)
  {
    this.owner = owner;
  }

  /**
   * A null on either side counts as equal to the other argument.
   */
  public int compare(Object o1, Object o2) { if ((o1 == null) || (o2 == null))
      return 0;
    BackupSet2 set1 = (BackupSet2)o1;
    BackupSet2 set2 = (BackupSet2)o2;
    return set2.getSortKey().compareTo(set1.getSortKey());
  }
}
