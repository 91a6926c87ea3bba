/*
 * Orders inventory nodes by display name, using case-sensitive String.compareTo, when each listed
 * level is sorted.
 */
package com.ixdaria.obc;

import java.util.Comparator;

class InventoryNodeComparator implements Comparator {
  final InventoryTreeBuilder owner;

  InventoryNodeComparator(InventoryTreeBuilder owner) {
    this.owner = owner;
  }

  public int compare(Object obj1, Object obj2) {
    int order = 0;
    try {
      String x = "";
      String y = "";
      // A non-node argument, or an exception such as a null display name, makes the pair compare
      // equal.
      if (! (obj1 instanceof InventoryNode) || ! (obj2 instanceof InventoryNode)) {
        return 0;
      }
      x = ((InventoryNode) obj1).getDisplayName();
      y = ((InventoryNode) obj2).getDisplayName();
      order = x.compareTo(y);
    } catch (Exception ignored) {
    }
    return order;
  }
}
