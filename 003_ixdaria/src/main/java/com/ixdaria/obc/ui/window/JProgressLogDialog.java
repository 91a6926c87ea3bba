/*
 * Base window for a running job: four rows on top (status, current item, count, progress bar) and
 * a read-only log area below. Subclasses and their listeners feed it through updateCount,
 * updateBytes, addLog and notifyMessage. The warnings and errors counters tally message types as
 * they are reported. The OK button is hidden and Cancel is relabelled Close.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaProgressBar;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.SizeFormat;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Base of the dialogs that show a running job (JDecryptProgressDialog, JRestoreProgressDialog): a status,
 * the current item, the count, the progress and the messages of the job.
 */
public abstract class JProgressLogDialog extends JBasicCtrlDialog
{
	/**
	 * Tallies of "warn" and "erro" messages seen by notifyMessage; other types are not counted.
	 */
	protected int warnings = 0;
	protected int errors = 0;

	protected JPanel jInfoPanel = new JPanel(new GridLayout(4, 1, 0, 2));
	protected JIxdariaLabel jStatusLabel = new JIxdariaLabel(" ");
	protected JIxdariaLabel jItemLabel = new JIxdariaLabel(" ");
	protected JIxdariaLabel jCountLabel = new JIxdariaLabel(" ");
	protected JIxdariaProgressBar jProgressBar = new JIxdariaProgressBar();
	protected JTextArea jLogArea = new JTextArea(8, 48);

	protected JProgressLogDialog(Dialog owner, String titleKey)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage(titleKey));
		jOKButton.setVisible(false);
		jCancelButton.setText(ObcUiResources.resources.getMessage("CLOSE"));
		jInfoPanel.setOpaque(false);
		jInfoPanel.add(jStatusLabel);
		jInfoPanel.add(jItemLabel);
		jInfoPanel.add(jCountLabel);
		jInfoPanel.add(jProgressBar);
		jLogArea.setEditable(false);
		getContentPanel().add(jInfoPanel, BorderLayout.NORTH);
		getContentPanel().add(new JIxdariaScrollPane(jLogArea), BorderLayout.CENTER);
		minimumSize = new Dimension(520, 380);
	}

	/**
	 * Appends through invokeLater so the text area is changed on the Swing event thread whatever
	 * thread calls this; queued lines keep their order.
	 */
	protected void append(final String line)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				jLogArea.append(line + "\n");
			}
		});
	}

	void messageReceived()
	{
	}

	void notifyMessage(String type)
	{
		if ("warn".equals(type))
			warnings++;
		else if ("erro".equals(type))
			errors++;
	}

	/** The items done, and out of how many when the job knows its total. */
	void updateCount(long count, long total)
	{
		// With a known total the label reads like "12 / 40"; a total of zero or less shows just
		// "12".
		jCountLabel.setText(total > 0 ? count + " / " + total : String.valueOf(count));
	}

	void addLog(Object type, Object message)
	{
		// Each line is tagged with its type: type warn and message "x" give the line "[warn] x".
		append("[" + type + "] " + message);
	}

	void updateBytes(long bytes)
	{
		// The status row shows the byte count as formatted by SizeFormat, replacing any status
		// text set earlier.
		jStatusLabel.setText(SizeFormat.formatSize(bytes));
	}
}
