package com.ixdaria.afc.jcom;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A window over the Flash player control: a content URL, Play loads and starts it, Close ends
 * the player and the window. Off Windows the player shows that it is not supported.
 * java com.ixdaria.afc.jcom.JComFlashDemo [URL]
 */
public class JComFlashDemo extends JFrame
{
	JComFlashPlayer player = new JComFlashPlayer();
	JTextField urlField = new JTextField(40);

	public JComFlashDemo(String url)
	{
		super("JComFlashPlayer");
		urlField.setText(url);
		JButton play = new JButton("Play");
		play.addActionListener(new JComFlashDemo$1(this));
		JButton close = new JButton("Close");
		close.addActionListener(new JComFlashDemo$2(this));
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(urlField);
		controls.add(play);
		controls.add(close);
		getContentPane().add(controls, BorderLayout.NORTH);
		getContentPane().add(player, BorderLayout.CENTER);
		setSize(640, 480);
	}

	void firstButtonPressed()
	{
		player.setUrl(urlField.getText().trim());
		player.play();
	}

	void secondButtonPressed()
	{
		player.dispose();
		dispose();
	}

	public static void main(String[] args)
	{
		new JComFlashDemo(args.length > 0 ? args[0] : "").setVisible(true);
	}
}
