package com.ixdaria.obc;

/**
 * Keeps only the last value reported; the message is discarded.
 */
class LongValueHolder implements LongValueListener {
  final ProgressTracker owner;

  long value;

  LongValueHolder(ProgressTracker owner) {
    this.owner = owner;
  }

  public void setValue(String message, long v) {
    value = v;
  }
}
