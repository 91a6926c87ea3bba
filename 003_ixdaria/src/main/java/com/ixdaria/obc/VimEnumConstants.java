/*
 * Holds the values() arrays of VIM API enums as interface constants, which are implicitly public,
 * static and final. Each array is filled once, when the interface is initialized. Code can then
 * turn a stored position back into a library enum value by indexing, for example daysOfWeek[i].
 * Each array keeps the declaration order of its library enum, so the positions follow that
 * library's order and not any order defined here.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.AutoStartWaitHeartbeatSetting;
import com.vmware.vim25.CustomizationLicenseDataMode;
import com.vmware.vim25.CustomizationNetBIOSMode;
import com.vmware.vim25.CustomizationSysprepRebootOption;
import com.vmware.vim25.DasVmPriority;
import com.vmware.vim25.DayOfWeek;
import com.vmware.vim25.DpmBehavior;
import com.vmware.vim25.DrsBehavior;
import com.vmware.vim25.FibreChannelPortType;
import com.vmware.vim25.HostFirewallRuleDirection;
import com.vmware.vim25.HostFirewallRulePortType;
import com.vmware.vim25.HostInternetScsiHbaNetworkBindingSupportType;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.MetricAlarmOperator;
import com.vmware.vim25.SharesLevel;
import com.vmware.vim25.StateAlarmOperator;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualMachineMovePriority;
import com.vmware.vim25.VirtualMachineRelocateTransformation;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.WeekOfMonth;

/**
 * copies of the VMWare VIM API enums
 */
public interface VimEnumConstants {
    /**
     * Each field is one shared array instance seen by every user of the interface, so code must
     * only read its elements. Writing an element would change the lookup for all users.
     */
    ManagedEntityStatus[] entityStatuses = ManagedEntityStatus.values();
    MetricAlarmOperator[] metricAlarmOperators = MetricAlarmOperator.values();
    StateAlarmOperator[] stateAlarmOperators = StateAlarmOperator.values();
    DpmBehavior[] dpmBehaviors = DpmBehavior.values();
    DasVmPriority[] dasVmPriorities = DasVmPriority.values();
    DrsBehavior[] drsBehaviors = DrsBehavior.values();
    SharesLevel[] sharesLevels = SharesLevel.values();
    VirtualSCSISharing[] scsiSharings = VirtualSCSISharing.values();
    HostFirewallRulePortType[] firewallPortTypes = HostFirewallRulePortType.values();
    HostFirewallRuleDirection[] firewallDirections = HostFirewallRuleDirection.values();
    AutoStartWaitHeartbeatSetting[] autoStartHeartbeatSettings = AutoStartWaitHeartbeatSetting.values();
    FibreChannelPortType[] fibreChannelPortTypes = FibreChannelPortType.values();
    HostInternetScsiHbaNetworkBindingSupportType[] iScsiSupportTypes = HostInternetScsiHbaNetworkBindingSupportType.values();
    DayOfWeek[] daysOfWeek = DayOfWeek.values();
    WeekOfMonth[] weeksOfMonth = WeekOfMonth.values();
    /**
     * The remaining arrays follow the same pattern; an index outside an array's length throws
     * ArrayIndexOutOfBoundsException rather than returning null.
     */
    ArrayUpdateOperation[] arrayUpdateOperations = ArrayUpdateOperation.values();
    VirtualDeviceConfigSpecOperation[] deviceConfigOperations = VirtualDeviceConfigSpecOperation.values();
    VirtualDeviceConfigSpecFileOperation[] deviceFileOperations = VirtualDeviceConfigSpecFileOperation.values();
    VirtualMachineMovePriority[] movePriorities = VirtualMachineMovePriority.values();
    VirtualMachineRelocateTransformation[] relocateTransformations = VirtualMachineRelocateTransformation.values();
    CustomizationNetBIOSMode[] netBiosModes = CustomizationNetBIOSMode.values();
    CustomizationSysprepRebootOption[] sysprepRebootOptions = CustomizationSysprepRebootOption.values();
    CustomizationLicenseDataMode[] licenseDataModes = CustomizationLicenseDataMode.values();
}
