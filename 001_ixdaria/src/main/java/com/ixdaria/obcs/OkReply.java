/*
 * Reply object that parseReply returns when the server answers with an OK element.
 */
package com.ixdaria.obcs;

public class OkReply extends Reply {
  public OkReply() {
  }
}
