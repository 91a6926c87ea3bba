/*
 * Listener that keeps only the most recent value it was given and ignores the message.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.bset.file.FileProgressTracker;

class LongValueHolder implements LongValueListener {
  final FileProgressTracker owner;

  long value;

  LongValueHolder(FileProgressTracker owner) {
    this.owner = owner;
  }

  public void setValue(String message, long v) {
    value = v;
  }
}
