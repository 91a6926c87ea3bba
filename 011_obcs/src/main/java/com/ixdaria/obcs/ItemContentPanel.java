/*
 * Builds a transparent panel for one icon list cell, with an icon label on the west and a two-row
 * grid in the centre holding the title over the description. The setters write straight into the
 * labels and the getters read back from them, so the labels hold all of the panel's state.
 */
package com.ixdaria.obcs;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

/**
 * The content of an icon list cell: the icon on the left, the title above the description.
 */
public class ItemContentPanel extends JPanel
{
	private final JLabel iconLabel = new JLabel();

	private final JLabel titleLabel = new JLabel();

	private final JLabel descriptionLabel = new JLabel();

	public ItemContentPanel()
	{
		// A horizontal gap of ten pixels separates the icon from the text.
		super(new BorderLayout(10, 0));
		// The panel is not opaque, so whatever its parent paints behind it shows through.
		setOpaque(false);
		JPanel text = new JPanel(new GridLayout(2, 1));
		text.setOpaque(false);
		text.add(titleLabel);
		text.add(descriptionLabel);
		// Five pixels of left padding keep the icon off the cell edge.
		iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		add(iconLabel, BorderLayout.WEST);
		add(text, BorderLayout.CENTER);
	}

	public void setIcon(Icon icon)
	{
		iconLabel.setIcon(icon);
	}

	public void setTitle(String title)
	{
		titleLabel.setText(title);
	}

	public String getTitle()
	{
		return titleLabel.getText();
	}

	public void setTitleColor(Color c)
	{
		titleLabel.setForeground(c);
	}

	public void setDescription(String description)
	{
		descriptionLabel.setText(description);
	}

	public String getDescription()
	{
		return descriptionLabel.getText();
	}

	public void setDescriptionColor(Color c)
	{
		descriptionLabel.setForeground(c);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The labels are disabled as well, because disabling a Swing container does not grey out
		// its children.
		super.setEnabled(enabled);
		iconLabel.setEnabled(enabled);
		titleLabel.setEnabled(enabled);
		descriptionLabel.setEnabled(enabled);
	}
}
