package com.ixdaria.afc.event;

/**
 * 
 * This abstract class provides a default implementation of <code>GeneralEventListener</code>.
 */
public abstract class EventListenerAdapter2 implements GeneralEventListener {

  /**
   * Every callback is empty, so a subclass overrides only the levels it handles.
   */
  public void onDebug(ObjectEvent event) {}

  public void onInfo(ObjectEvent event) {}

  public void onWarn(ObjectEvent event) {}

  public void onError(ObjectEvent event) {}

  public void onSystemInfo(ObjectEvent event) {}

  public void onSystemError(ObjectEvent event) {}
}
