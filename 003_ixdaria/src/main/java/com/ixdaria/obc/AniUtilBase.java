/*
 * Subclasses AniUtil in this package without adding or overriding any members.
 */
package com.ixdaria.obc;

import com.ixdaria.ani.util.AniUtil;

public class AniUtilBase extends AniUtil
{
}
