/*
 * Gets RES_ID once, from nextSeq, when the class initializes.
 */
package com.ixdaria.afc.cxp;

import com.ixdaria.obcs.SequencedResource;

class SettingRes extends SequencedResource {
    public static final String RES_ID = nextSeq();

    public SettingRes() {}
}
