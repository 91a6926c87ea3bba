/*
 * Keeps a list of error listeners and passes each error message to all of them, in the order they
 * were added.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Passes the error messages of a storage client to its listeners.
 */
public class EventSupport
{
  private final List<Consumer<String>> errorListeners = new ArrayList<>();

  public synchronized void addErrorListener(Consumer<String> l)
  {
    errorListeners.add(l);
  }

  public void fireErrorEvent(String message)
  {
    List<Consumer<String>> ls;
    synchronized (this)
    {
      // The list is copied under the lock and the listeners are called outside it. A listener may
      // add listeners without a deadlock or a ConcurrentModificationException, and one added
      // during a fire first hears the next event.
      ls = new ArrayList<>(errorListeners);
    }
    // A listener that throws stops the listeners after it from being called, and the exception
    // reaches the caller.
    for (Consumer<String> l : ls)
      l.accept(message);
  }
}
