/*
 * Broadcasts a message object to the inherited listeners list, with one fire method for each
 * level: debug, info, warn, error, system info and system error. Each fire method takes the same
 * steps. It first writes an optional trace line to standard output when the debug system property
 * is set. If no listener is registered, it prints the object instead. Otherwise it builds one
 * ObjectEvent from this source and the object and passes it to each listener's matching callback
 * in list order.
 */
package com.ixdaria.afc.event;

import com.ixdaria.afc.util.DebugUtil;

import java.text.MessageFormat;
import java.util.ListIterator;

/**
 * This generates general event
 */

public class GeneralEvent<L> extends AbstractEvent {
  /**
   * Read once when the class loads, so changing the property later does not turn tracing on or
   * off.
   */
  private static final String DEBUG_PROPERTY = System.getProperty("com.ixdaria.afc.event.GeneralEvent.debug");
  /**
   * Matches "true" in any letter case; a missing property gives null, which equalsIgnoreCase
   * rejects, so tracing stays off.
   */
  private static final boolean DEBUG = "true".equalsIgnoreCase(DEBUG_PROPERTY);

  /**
   * Fires a debug message
   */
  public void fireDebugEvent(Object obj) {
    // The array holds prefix, thread, obj and count in that order, but the pattern prints the
    // count first; doubled quotes become literal quotes, so 2 listeners on thread main with obj x
    // print TotalListeners='2' Thread='main' obj='x'.
    if (DEBUG) {
      int i = 0;
      String[] s = new String[4];
      s[i++] = DebugUtil.getLogPrefix();
      s[i++] = Thread.currentThread().getName();
      // A null obj throws NullPointerException here, and also in the fallback print below.
      s[i++] = obj.toString();
      s[i++] = Integer.toString(listeners.size());
      System.out.println(MessageFormat.format(
          "{0} [GeneralEvent.fireDebugEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''",
          (Object[]) s));
    }
    // With no listeners the message goes to standard output instead of being dropped, and no event
    // object is built.
    if (listeners.size() == 0) {
      System.out.println("[GeneralEvent.fireDebugEvent] obj=" + obj.toString());
      return;
    }
    // One event instance is shared by every listener called during this fire.
    ObjectEvent event = new ObjectEvent(this, obj);
    ListIterator itr = listeners.listIterator();
    // Nothing here catches, so a listener that throws stops delivery to the listeners after it.
    while (itr.hasNext()) {
      ((GeneralEventListener) itr.next()).onDebug(event);
    }
  }

  /**
   * Fires a info message
   */
  public void fireInfoEvent(Object obj) {
    // Same steps as fireDebugEvent, ending in onInfo.
    if (DEBUG) {
      int i = 0;
      String[] s = new String[4];
      s[i++] = DebugUtil.getLogPrefix();
      s[i++] = Thread.currentThread().getName();
      s[i++] = obj.toString();
      s[i++] = Integer.toString(listeners.size());
      System.out.println(MessageFormat.format(
          "{0} [GeneralEvent.fireInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''",
          (Object[]) s));
    }
    if (listeners.size() == 0) {
      System.out.println("[GeneralEvent.fireInfoEvent] obj=" + obj.toString());
      return;
    }
    ObjectEvent event = new ObjectEvent(this, obj);
    ListIterator itr = listeners.listIterator();
    while (itr.hasNext()) {
      ((GeneralEventListener) itr.next()).onInfo(event);
    }
  }

  /**
   * Fires a warning message
   */
  public void fireWarnEvent(Object obj) {
    // Same steps as fireDebugEvent, ending in onWarn.
    if (DEBUG) {
      int i = 0;
      String[] s = new String[4];
      s[i++] = DebugUtil.getLogPrefix();
      s[i++] = Thread.currentThread().getName();
      s[i++] = obj.toString();
      s[i++] = Integer.toString(listeners.size());
      System.out.println(MessageFormat.format(
          "{0} [GeneralEvent.fireWarnEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''",
          (Object[]) s));
    }
    if (listeners.size() == 0) {
      System.out.println("[GeneralEvent.fireWarnEvent] obj=" + obj.toString());
      return;
    }
    ObjectEvent event = new ObjectEvent(this, obj);
    ListIterator itr = listeners.listIterator();
    while (itr.hasNext()) {
      ((GeneralEventListener) itr.next()).onWarn(event);
    }
  }

  /**
   * Fires a error message
   */
  public void fireErrorEvent(Object obj) {
    // Same steps as fireDebugEvent, ending in onError.
    if (DEBUG) {
      int i = 0;
      String[] s = new String[4];
      s[i++] = DebugUtil.getLogPrefix();
      s[i++] = Thread.currentThread().getName();
      s[i++] = obj.toString();
      s[i++] = Integer.toString(listeners.size());
      System.out.println(MessageFormat.format(
          "{0} [GeneralEvent.fireErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''",
          (Object[]) s));
    }
    if (listeners.size() == 0) {
      System.out.println("[GeneralEvent.fireErrorEvent] obj=" + obj.toString());
      return;
    }
    ObjectEvent event = new ObjectEvent(this, obj);
    ListIterator itr = listeners.listIterator();
    while (itr.hasNext()) {
      ((GeneralEventListener) itr.next()).onError(event);
    }
  }

  /**
   * Fires a general information from system
   */
  public void fireSystemInfoEvent(Object obj) {
    // Same steps as fireDebugEvent, ending in onSystemInfo.
    if (DEBUG) {
      int i = 0;
      String[] s = new String[4];
      s[i++] = DebugUtil.getLogPrefix();
      s[i++] = Thread.currentThread().getName();
      s[i++] = obj.toString();
      s[i++] = Integer.toString(listeners.size());
      System.out.println(MessageFormat.format(
          "{0} [GeneralEvent.fireSystemInfoEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''",
          (Object[]) s));
    }
    if (listeners.size() == 0) {
      System.out.println("[GeneralEvent.fireSystemInfoEvent] obj=" + obj.toString());
      return;
    }
    ObjectEvent event = new ObjectEvent(this, obj);
    ListIterator itr = listeners.listIterator();
    while (itr.hasNext()) {
      ((GeneralEventListener) itr.next()).onSystemInfo(event);
    }
  }

  /**
   * Fires an error from system
   */
  public void fireSystemErrorEvent(Object obj) {
    // Same steps as fireDebugEvent, ending in onSystemError.
    if (DEBUG) {
      int i = 0;
      String[] s = new String[4];
      s[i++] = DebugUtil.getLogPrefix();
      s[i++] = Thread.currentThread().getName();
      s[i++] = obj.toString();
      s[i++] = Integer.toString(listeners.size());
      System.out.println(MessageFormat.format(
          "{0} [GeneralEvent.fireSystemErrorEvent] TotalListeners=''{3}'' Thread=''{1}'' obj=''{2}''",
          (Object[]) s));
    }
    if (listeners.size() == 0) {
      System.out.println("[GeneralEvent.fireSystemErrorEvent] obj=" + obj.toString());
      return;
    }
    ObjectEvent event = new ObjectEvent(this, obj);
    ListIterator itr = listeners.listIterator();
    // An element that is not a GeneralEventListener fails the cast with ClassCastException, here
    // as in every fire method.
    while (itr.hasNext()) {
      ((GeneralEventListener) itr.next()).onSystemError(event);
    }
  }
}
