/*
 * A Swing panel with no members of its own, usable wherever a ContentView is expected.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.ui.ContentView;

import javax.swing.JPanel;

public class EmptyContentPanel extends JPanel implements ContentView
{
}
