/*
 * Asks for a single retention policy through a retention editor. requestPolicy builds the modal
 * dialog over the owner, packs it, shows it and returns getPolicy. onOk closes only once the
 * editor yields a policy. The editor's change notices reach a pack adapter through PackRequest, so
 * the window can resize when the editor's contents change.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.RestoreMarker;
import com.ixdaria.obc.RetentionPolicy;
import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.panel.editor.EditorAdapter;
import com.ixdaria.obc.ui.component.panel.editor.JOBMRetentionEditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

/**
 * Asks for one advanced retention policy: its type (daily, weekly ...) and how many to keep.
 */
public class JOBMRetentionDialog extends JBasicCtrlDialog
{
	protected JOBMRetentionEditor jRetentionEditor = new JOBMRetentionEditor();
	protected RetentionPolicy policy = null;

	public JOBMRetentionDialog(Frame owner)
	{
		super(owner);
		init();
	}

	public JOBMRetentionDialog(Dialog owner)
	{
		super(owner);
		init();
	}

	private void init()
	{
		setTitle(ObcUiResources.resources.getMessage("RETENTION_POLICY"));
		setModal(true);
		// Makes the editor offer the policy types to pick from.
		jRetentionEditor.showPolicyTypes();
		getContentPanel().add(jRetentionEditor, BorderLayout.CENTER);
		minimumSize = new Dimension(420, 160);
		final RetentionDialogPackAdapter packer = new RetentionDialogPackAdapter(this);
		jRetentionEditor.addEditorListener(new PackRequest(packer));
	}

	/**
	 * Packs the dialog when the editor shows other contents.
	 */
	static class PackRequest extends EditorAdapter implements RestoreMarker
	{
		private final RetentionDialogPackAdapter packer;

		PackRequest(RetentionDialogPackAdapter packer)
		{
			this.packer = packer;
		}

		public void onChanged()
		{
			// Passes a value event with no value; its source is this listener.
			packer.onFirst(new ValueEvent(this, null));
		}
	}

	protected void onOk()
	{
		policy = jRetentionEditor.getPolicy();
		// When the editor gives no policy, the dialog stays open.
		if (policy == null)
			return;
		super.onOk();
	}

	public RetentionPolicy getPolicy()
	{
		return policy;
	}

	/**
	 * Shows the dialog and gives the policy entered, null when cancelled.
	 */
	public static RetentionPolicy requestPolicy(Window owner)
	{
		// An owner that is neither a Dialog nor a Frame gives a dialog with a null Frame owner.
		JOBMRetentionDialog dialog = (owner instanceof Dialog ? new JOBMRetentionDialog((Dialog) owner) : new JOBMRetentionDialog(owner instanceof Frame ? (Frame) owner : null));
		dialog.pack();
		dialog.setVisible(true);
		// Null unless OK closed the dialog with a policy from the editor.
		return dialog.getPolicy();
	}
}
