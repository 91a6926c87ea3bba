/*
 * A checked exception that adds no state; with only the implicit constructor, it carries no
 * message.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

public 
class ExplorerException extends Exception
{
}
