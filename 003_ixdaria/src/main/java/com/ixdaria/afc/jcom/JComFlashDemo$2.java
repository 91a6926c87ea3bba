/*
 * Forwards each action event from the second button to secondButtonPressed on the JComFlashDemo
 * instance passed to the constructor.
 */
package com.ixdaria.afc.jcom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JComFlashDemo$2 implements ActionListener {
    final JComFlashDemo outer;

    JComFlashDemo$2(JComFlashDemo jcomflashdemo) {
    	outer = jcomflashdemo;
    }
    public void actionPerformed(ActionEvent actionevent) {
    	outer.secondButtonPressed();
    }
}
