/*
 * A marker type with no methods that ObjectEvent accepts as its source.
 */
package com.ixdaria.afc.event;

public interface EventSource {
}
