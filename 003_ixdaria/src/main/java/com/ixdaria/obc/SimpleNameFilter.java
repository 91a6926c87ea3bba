package com.ixdaria.obc;

/**
 * A name filter that matches only by file name text.
 *
 */
public class SimpleNameFilter extends NameFilter {
  
  /**
  * Constructs a new <code>SimpleNameFilter</code>
  *
  * @param match the string to match
  * @param matchMode the match mode
  * @param target the selection target
  *
  */
  public SimpleNameFilter(String match, String matchMode, String target) {
    // Empty id, name, group and directory, depth 0 and limit -1, so only the name text decides.
    super("","","",0,"",match,matchMode,target,-1);
  }
  
}
