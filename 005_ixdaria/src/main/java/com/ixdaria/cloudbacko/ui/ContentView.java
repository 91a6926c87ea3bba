package com.ixdaria.cloudbacko.ui;

/**
 * A view that a restore page shows in its content area.
 */
public interface ContentView
{
}
