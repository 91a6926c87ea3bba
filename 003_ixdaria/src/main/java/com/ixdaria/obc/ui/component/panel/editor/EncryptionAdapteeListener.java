/*
 * Item listener that hands each item event, selected or deselected, straight to the encryption
 * editor's onItemStateChanged, with no filtering of its own.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionAdapteeListener implements ItemListener
{
  private JACBEncryptionEditor adaptee;

  EncryptionAdapteeListener(JACBEncryptionEditor adaptee)
  {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent event)
  {
    adaptee.onItemStateChanged(event);
  }
}
