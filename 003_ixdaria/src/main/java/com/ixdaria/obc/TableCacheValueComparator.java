/*
 * Orders Row objects by their keys, putting a null key before any non-null key and treating two
 * null keys as equal. Any argument that is not a Row throws RuntimeException, including null,
 * unlike DefaultKeyMapComparator.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class TableCacheValueComparator implements Comparator {

  public final int compare(Object o1, Object o2) {
    if(!(o1 instanceof Row))
      throw new RuntimeException("[TableCache.TABLE_CACHE_VALUES_CMP.compare] o1 is not an instance of IBptree.IValue");
    if(!(o2 instanceof Row))
      throw new RuntimeException("[TableCache.TABLE_CACHE_VALUES_CMP.compare] o2 is not an instance of IBptree.IValue");

    Row rowBMap = (Row)o1;
    Row rowb = (Row)o2;
    Key2 ibptKey = rowBMap.getKey();
    Key2 ibptKeyb = rowb.getKey();

    if(ibptKey == null) {
      if(ibptKeyb == null)
        return 0;
      else
        return -1;
    }
    else if(ibptKeyb == null)
      return 1;
    else
      return ibptKey.compareTo(ibptKeyb);
  }
}
