package com.ixdaria.cloudbacko;

/** Where a Linux bare-metal restore goes: the original or another machine, and whether its devices are rewritten. */
public class LinuxBareMetalRestoreLocation extends CloudRestoreLocation
{
	private final boolean enabled;

	public LinuxBareMetalRestoreLocation(TYPE type, boolean enabled)
	{
		super(type, null);
		this.enabled = enabled;
	}

	public boolean isAlternate()
	{
		return getType() == TYPE.ALTERNATE;
	}

	public boolean isOriginal()
	{
		return getType() == TYPE.ORIGINAL;
	}

	/** Whether the target devices are laid out and written; if not, the images are only restored to the working dir. */
	public boolean isEnabled()
	{
		return enabled;
	}
}
