package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/** Whether this host can run a Linux bare-metal restore: a Linux recovery host with a restore wizard version set. */
public class NixBareMetalSupport
{
	public static boolean enabled = System.getProperty("os.name", "").startsWith("Linux") && NixBareMetalConfig.restoreWizardVersion != null && !NixBareMetalConfig.restoreWizardVersion.isEmpty();
}
