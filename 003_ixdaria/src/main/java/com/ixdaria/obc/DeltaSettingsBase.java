/*
 * Empty base type that delta schedule settings such as WeeklyDeltaSettings extend.
 */
package com.ixdaria.obc;

public class DeltaSettingsBase
{
}
