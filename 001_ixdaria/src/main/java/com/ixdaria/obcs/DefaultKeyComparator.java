/*
 * Orders SortedEntry objects by their key field, using the keys' natural order and putting a null
 * key before any non-null key. Any argument that is not a SortedEntry, null included, raises a
 * RuntimeException.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

class DefaultKeyComparator
  implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    if (!(o1 instanceof SortedEntry)) {
      throw new RuntimeException("[Cache.Entry.DEFAULT_KEY_CMP.compare] o1 is not an instance of Entry");
    }

    if (!(o2 instanceof SortedEntry)) {
      throw new RuntimeException("[Cache.Entry.DEFAULT_KEY_CMP.compare] o2 is not an instance of Entry");
    }

    SortedEntry entry1 = (SortedEntry)o1;
    SortedEntry entry2 = (SortedEntry)o2;
    Comparable c1 = entry1.key;
    Comparable c2 = entry2.key;

    // null keys sort first
    if (c1 == null) {
      if (c2 == null)
        return 0;
      return -1;
    }

    if (c2 == null) {
      return 1;
    }
    // Both keys are non-null here, so the result is whatever the first key's compareTo gives.
    return c1.compareTo(c2);
  }
}
