package com.ixdaria.obc.ui.component.panel.editor;

/**
 * EditorAdapter
 *
 * <p>
 * <p>
 * This class can be used as an instance of EditorListener.
 * JEditor implementation classes can use it as the adapter
 * for listening to the changing of the JEditor.
 *
 * <p>Usage:
 * <pre>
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
public abstract class EditorAdapter implements EditorListener
{
  /**
   * The value has been changed.
   */
  public void onChanged()
  {
  }

  /**
   * The Editor has been enabled/disabled.
   *
   * @param enabled current enabled state
   */
  public void onEnabledChanged(boolean enabled)
  {
  }
}
