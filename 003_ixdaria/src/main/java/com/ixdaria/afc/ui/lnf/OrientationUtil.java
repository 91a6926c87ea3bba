/*
 * Reports whether a component's orientation lays out left to right.
 */
package com.ixdaria.afc.ui.lnf;

import java.awt.Component;

public class OrientationUtil
{

    static boolean isLeftToRight2(Component c)
    {
        return c.getComponentOrientation().isLeftToRight();
    }
}
