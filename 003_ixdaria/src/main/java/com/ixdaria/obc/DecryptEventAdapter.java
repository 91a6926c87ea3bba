package com.ixdaria.obc;

/** Base of the listeners of a restore or decrypt run; see EventListener2. */
public abstract class DecryptEventAdapter extends EventListener2
{
}
