package com.ixdaria.cloudbacko.core.bset.nixbaremetal;

/**
 * Settings of the Linux bare-metal restore, from system properties: the restore wizard version of
 * the recovery host (unset: not a recovery host), debug mode, where the info files are exported, and
 * where the devices of this machine are read.
 */
public class NixBareMetalConfig
{
	public static String restoreWizardVersion = System.getProperty("nixbaremetal.wizard.version");
	public static boolean debugMode = Boolean.getBoolean("nixbaremetal.debug");
	public static String infoExportDir = System.getProperty("nixbaremetal.info.export.dir");
	public static String sysBlockDir = System.getProperty("nixbaremetal.sys.block", "/sys/block");
	public static String deviceDir = System.getProperty("nixbaremetal.dev", "/dev");
}
