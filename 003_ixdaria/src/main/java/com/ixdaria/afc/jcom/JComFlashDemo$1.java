/*
 * Forwards each action event from the first button to firstButtonPressed on the JComFlashDemo
 * instance passed to the constructor.
 */
package com.ixdaria.afc.jcom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JComFlashDemo$1 implements ActionListener {
    final JComFlashDemo outer;

    JComFlashDemo$1(JComFlashDemo jcomflashdemo) {
    	outer = jcomflashdemo;
    }
    public void actionPerformed(ActionEvent actionevent) {
    	outer.firstButtonPressed();
    }
}
