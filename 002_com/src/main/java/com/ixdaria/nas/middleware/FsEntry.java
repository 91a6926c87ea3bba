/*
 * Declares the common base, whose only contract is rendering an entry as JSON.
 */
package com.ixdaria.nas.middleware;

import org.json.JSONObject;

public abstract class FsEntry {

  public FsEntry()
  {
  }

  public abstract JSONObject toJson();

}
