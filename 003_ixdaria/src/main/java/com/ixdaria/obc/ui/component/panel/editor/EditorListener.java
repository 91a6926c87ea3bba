package com.ixdaria.obc.ui.component.panel.editor;

import java.util.EventListener;

/**
 * EditorListener
 *
 * <p>
 * <p>
 * This interface can be used as a callback that can be used
 * by JEditor implementation classes for listening to the
 * changing of the JEditor.
 * EditorAdapter can be used as an EditorListener.
 *
 * <p>Usage:
 * <pre>
 *        JOBMBackupSetEditor jServerEditor = new JOBMBackupSetEditor();
 *        //add listener
 *        jServerEditor.addListener(new EditorAdapter ()
 *            {
 *                public void onChanged()
 *                {
 *                }
 *                 public void onEnabledChanged(boolean enabled)
 *                {
 *                    jServerPanel.setEnabled(enabled);
 *                }
 *            }
 *        );
 * </pre>
 */
public abstract interface EditorListener extends EventListener
{
  /**
   * This method will be called if the content of the JEditor
   * has been changed.
   */
  public abstract void onChanged();

  /**
   * This method will be called if the enabled state of the JEditor
   * has been changed.
   */
  public abstract void onEnabledChanged(boolean enabled);
}
