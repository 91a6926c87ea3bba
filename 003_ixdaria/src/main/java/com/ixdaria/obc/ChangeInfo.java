package com.ixdaria.obc;

import java.util.ArrayList;

/**
 * Changed block tracking data of a disk: the change names and the changed extents.
 */

public class ChangeInfo {

   /**
    * Null means change names were never read. This differs from an empty list.
    */
   ArrayList /*String */names;
   public ArrayList /*Extent*/extents;

   final CbtDisk owner;

   ChangeInfo(CbtDisk owner) {

      this.owner = owner;

      names = null;
      extents = new ArrayList();
   }

   /**
    * An empty but non-null names list still counts, provided at least one extent exists.
    */
   public boolean hasData() {
      return (names != null) && (extents.size() > 0);
   }
}
