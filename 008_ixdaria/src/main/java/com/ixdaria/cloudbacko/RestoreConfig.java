package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.WorkingDirInfo;
import com.ixdaria.obx.ui.AdvancedConfirmController;
import com.ixdaria.obx.ui.ConfirmUi;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Options read by BareMetalRestorePlan. The confirmation prompts run only when both
 * confirmController and selector are set. A null sizeOverrides means every source uses its disk's
 * own size.
 */
public class RestoreConfig extends BareMetalJob
{
	/**
	 * A map of disk sizes by device name
	 */
	Map<String, Long> sizeOverrides;
	
	/**
	 * Whether an extra restore work area is assigned
	 */
	boolean useWorkArea;
	
	/**
	 * Preferred work area device
	 */
	Partition preferredDevice;
	/**
	 * Whether the preferred device is the default work area
	 */
	boolean preferredIsDefault;
	
	/**
	 * Space the restore needs in the work area. Zero or less shows the message for sufficient
	 * space.
	 */
	long workSpaceSize;
	
	/**
	 * Work_Dir filesystem information
	 */
	WorkingDirInfo fileSystem;
	
	/**
	 * Object to show the confirmation dialogue of the device assignments
	 */
	AdvancedConfirmController confirmController;
	/**
	 * Shows device choice lists and returns the user's pick.
	 */
	ConfirmUi selector;
	
	/**
	 * Constructor of RestoreConfig
	 * 
	 * @param sizeOverrides disk sizes by device name
	 * @param confirmer the confirmation dialogue
	 * @param cUI the device selection UI
	 * @param tmpfs whether an extra restore work area is assigned
	 * @param preferred the preferred work area device
	 * @param isDefault whether the preferred device is the default one
	 * @param spaceRequired the space required by the restore
	 */
	protected RestoreConfig(JobContext context, Map<String, ? extends RestoreAction> restoreActions, boolean exhaustive, boolean usePreparation, File workDir, Map<String, Disk> imageInfo, Map<String, Disk> systemInfo, Map<DataKey, JsonValueProvider> extraData, List<String> chrootCmd, Map<String, Long> sizeOverrides, AdvancedConfirmController confirmer, ConfirmUi cUI, boolean tmpfs, Partition preferred, boolean isDefault, long spaceRequired)
	{
		super(context, restoreActions, exhaustive, usePreparation, workDir, imageInfo, systemInfo, extraData, chrootCmd);
		this.sizeOverrides = sizeOverrides;
		confirmController = confirmer;
		selector = cUI;
		useWorkArea = tmpfs;
		preferredDevice = preferred;
		preferredIsDefault = isDefault;
		workSpaceSize = spaceRequired;
		// workDir must not be null, since its path is read here.
		fileSystem = new WorkingDirInfo(workDir.getPath());
	}
}
