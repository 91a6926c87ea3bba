/*
 * Orders TreeKeyMap entries by their keys, putting null first at both levels: a null entry sorts
 * before any entry, and a null key before any key. Any other object type throws RuntimeException.
 * TreeKeyMap uses it for both compareTo and equals.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class DefaultKeyMapComparator implements Comparator {

  public final int compare(Object o1, Object o2){
    if(o1 == null){
        return o2 != null ? -1 : 0;
    }
    if(o2 == null){
        return 1;
    }
    if(!(o1 instanceof TreeKeyMap)){
        throw new RuntimeException("[TreeNode.KeyMap.DEFAULT_CMP.compare] o1 is not an instance of TreeNode.KeyMap");
    }
    if(!(o2 instanceof TreeKeyMap)){
      throw new RuntimeException("[TreeNode.KeyMap.DEFAULT_CMP.compare] o2 is not an instance of TreeNode.KeyMap");
    }

    TreeKeyMap keyMap1 = (TreeKeyMap) o1;
    TreeKeyMap keyMap2 = (TreeKeyMap) o2;
    Key2 key1 = keyMap1.key;
    Key2 key2 = keyMap2.key;

    if(key1 == null){
        return key2 != null ? -1 : 0;
    }
    if(key2 == null){
        return 1;
    } else {
        return key1.compareTo(key2);
    }
  }
}
