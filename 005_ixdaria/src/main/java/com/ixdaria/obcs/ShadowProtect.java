package com.ixdaria.obcs;

/**
 * The entry types of a ShadowProtect image backup as a restore tree shows them.
 */
public class ShadowProtect
{
	/** A backed-up volume (shown as its drive letter). */
	public static final String VOLUME_TYPE = "SHADOW_PROTECT_NODE_VOLUME";

	/** The backed-up machine. */
	public static final String MACHINE_TYPE = "SHADOW_PROTECT_NODE_MACHINE";

	/** Whether entries of this type are shown when not everything is restored: ShadowProtect nodes. */
	public static boolean isSupportedType(String extType)
	{
		return VOLUME_TYPE.equals(extType) || MACHINE_TYPE.equals(extType);
	}
}
