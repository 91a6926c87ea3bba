/*
 * Extends BaseRes for the default or a given Locale, with a sequenceId from nextSeq.
 */
package com.ixdaria.afc.cxp;

import com.ixdaria.obc.BaseRes;

import java.util.Locale;

class SettingRes extends BaseRes
{
	public static final String sequenceId = nextSeq();
	public SettingRes() { super(); }
	public SettingRes( Locale locale ) { super( locale ); }
}
