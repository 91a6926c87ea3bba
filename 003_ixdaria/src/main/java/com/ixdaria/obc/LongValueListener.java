/*
 * Callback that receives a long value together with a message.
 */
package com.ixdaria.obc;

interface LongValueListener {
  void setValue(String message, long value);
}
