package com.ixdaria.obc.ui.component.panel.editor;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Base of the value editors: listeners hear each change of the input while change tracking is on.
 */
public class JEditor extends JPanel
{
	/**
	 * Off while the editor fills its own fields, so loading does not count as a change.
	 */
	boolean changeTrackingEnabled = true;

	protected EditorListenerList editorListeners = new EditorListenerList();

	public JEditor()
	{
		super();
		setOpaque(false);
	}

	public void addEditorListener(EditorListener l)
	{
		editorListeners.addListener(l);
	}

	/**
	 * Reports typing in the field as changes of this editor.
	 */
	protected void trackChanges(JTextComponent field)
	{
		field.getDocument().addDocumentListener(new EditorDocumentListener(this));
	}

	protected void setChangeTrackingEnabled(boolean b)
	{
		changeTrackingEnabled = b;
	}

	void notifyChanged()
	{
		editorListeners.fireChanged();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		editorListeners.fireEnabledChanged(enabled);
	}
}
