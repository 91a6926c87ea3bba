/*
 * Captures the configuration of one vSphere host into a binary stream and pushes held
 * configuration back onto a host. write() asks each host manager in turn for its state, keeps each
 * answer in a field and serializes it at once through a tree of private helpers, one for each
 * vim25 data type. checksum() later sends the values held in those same fields back through the
 * matching managers. setHost must be called before either method: with no host, checksum() returns
 * at once and write() stops at its first writePresent check. Each manager is handled in its own
 * try block, so one failing manager does not stop the others.
 */
package com.ixdaria.obc;

import com.vmware.vim25.AutoStartDefaults;
import com.vmware.vim25.AutoStartPowerInfo;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberBacking;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicBacking;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicSpec;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.FcoeConfig;
import com.vmware.vim25.FcoeConfigFcoeCapabilities;
import com.vmware.vim25.FcoeConfigVlanRange;
import com.vmware.vim25.HostAutoStartManagerConfig;
import com.vmware.vim25.HostBootDevice;
import com.vmware.vim25.HostBootDeviceInfo;
import com.vmware.vim25.HostCacheConfigurationInfo;
import com.vmware.vim25.HostCacheConfigurationSpec;
import com.vmware.vim25.HostConfigChangeMode;
import com.vmware.vim25.HostConfigChangeOperation;
import com.vmware.vim25.HostDateTimeConfig;
import com.vmware.vim25.HostDateTimeInfo;
import com.vmware.vim25.HostDateTimeSystemTimeZone;
import com.vmware.vim25.HostDhcpService;
import com.vmware.vim25.HostDhcpServiceConfig;
import com.vmware.vim25.HostDhcpServiceSpec;
import com.vmware.vim25.HostDiagnosticPartition;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostEsxAgentHostManagerConfigInfo;
import com.vmware.vim25.HostFileSystemVolume;
import com.vmware.vim25.HostFirewallDefaultPolicy;
import com.vmware.vim25.HostFirewallInfo;
import com.vmware.vim25.HostFirewallRule;
import com.vmware.vim25.HostFirewallRuleset;
import com.vmware.vim25.HostFirewallRulesetIpList;
import com.vmware.vim25.HostFirewallRulesetIpNetwork;
import com.vmware.vim25.HostFirewallRulesetRulesetSpec;
import com.vmware.vim25.HostForceMountedInfo;
import com.vmware.vim25.HostHyperThreadScheduleInfo;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostIpConfigIpV6Address;
import com.vmware.vim25.HostIpConfigIpV6AddressConfiguration;
import com.vmware.vim25.HostIpRouteConfig;
import com.vmware.vim25.HostIpRouteEntry;
import com.vmware.vim25.HostIpRouteOp;
import com.vmware.vim25.HostIpRouteTableConfig;
import com.vmware.vim25.HostIpRouteTableInfo;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostNatService;
import com.vmware.vim25.HostNatServiceConfig;
import com.vmware.vim25.HostNatServiceNameServiceSpec;
import com.vmware.vim25.HostNatServicePortForwardSpec;
import com.vmware.vim25.HostNatServiceSpec;
import com.vmware.vim25.HostNetOffloadCapabilities;
import com.vmware.vim25.HostNetworkConfig;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.HostNetworkPolicy;
import com.vmware.vim25.HostNetworkSecurityPolicy;
import com.vmware.vim25.HostNetworkTrafficShapingPolicy;
import com.vmware.vim25.HostNicFailureCriteria;
import com.vmware.vim25.HostNicOrderPolicy;
import com.vmware.vim25.HostNicTeamingPolicy;
import com.vmware.vim25.HostNtpConfig;
import com.vmware.vim25.HostPciPassthruConfig;
import com.vmware.vim25.HostPciPassthruInfo;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.HostPortGroupConfig;
import com.vmware.vim25.HostPortGroupPort;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostProxySwitch;
import com.vmware.vim25.HostProxySwitchConfig;
import com.vmware.vim25.HostProxySwitchSpec;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostService;
import com.vmware.vim25.HostServiceInfo;
import com.vmware.vim25.HostServiceSourcePackage;
import com.vmware.vim25.HostSnmpConfigSpec;
import com.vmware.vim25.HostSnmpDestination;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.HostVirtualNicConfig;
import com.vmware.vim25.HostVirtualNicManagerInfo;
import com.vmware.vim25.HostVirtualNicSpec;
import com.vmware.vim25.HostVirtualSwitch;
import com.vmware.vim25.HostVirtualSwitchAutoBridge;
import com.vmware.vim25.HostVirtualSwitchBeaconConfig;
import com.vmware.vim25.HostVirtualSwitchBondBridge;
import com.vmware.vim25.HostVirtualSwitchBridge;
import com.vmware.vim25.HostVirtualSwitchConfig;
import com.vmware.vim25.HostVirtualSwitchSimpleBridge;
import com.vmware.vim25.HostVirtualSwitchSpec;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.KernelModuleInfo;
import com.vmware.vim25.KernelModuleSectionInfo;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.LinkDiscoveryProtocolConfig;
import com.vmware.vim25.LocalDatastoreInfo;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.OptionDef;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.PhysicalNicConfig;
import com.vmware.vim25.PhysicalNicLinkInfo;
import com.vmware.vim25.PhysicalNicSpec;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ServiceConsoleReservationInfo;
import com.vmware.vim25.VirtualMachineMemoryReservationInfo;
import com.vmware.vim25.VirtualMachineMemoryReservationSpec;
import com.vmware.vim25.VirtualNicManagerNetConfig;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostAutoStartManager;
import com.vmware.vim25.mo.HostBootDeviceSystem;
import com.vmware.vim25.mo.HostCacheConfigurationManager;
import com.vmware.vim25.mo.HostCpuSchedulerSystem;
import com.vmware.vim25.mo.HostDatastoreSystem;
import com.vmware.vim25.mo.HostDateTimeSystem;
import com.vmware.vim25.mo.HostDiagnosticSystem;
import com.vmware.vim25.mo.HostEsxAgentHostManager;
import com.vmware.vim25.mo.HostFirewallSystem;
import com.vmware.vim25.mo.HostFirmwareSystem;
import com.vmware.vim25.mo.HostImageConfigManager;
import com.vmware.vim25.mo.HostKernelModuleSystem;
import com.vmware.vim25.mo.HostMemorySystem;
import com.vmware.vim25.mo.HostNetworkSystem;
import com.vmware.vim25.mo.HostPciPassthruSystem;
import com.vmware.vim25.mo.HostServiceSystem;
import com.vmware.vim25.mo.HostSnmpSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.HostVirtualNicManager;
import com.vmware.vim25.mo.LicenseAssignmentManager;
import com.vmware.vim25.mo.LicenseManager;
import com.vmware.vim25.mo.OptionManager;
import com.vmware.vim25.mo.Task;

import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Every private helper below builds on the SerialNode writers (writePresent, writeLength,
 * writeString, writeInt and so on). The byte layout comes from the exact order of those calls, so
 * code that reads the stream back has to consume fields in the same sequence. Adding, removing or
 * reordering a single write here changes the format for every later field.
 */
public class HostConfigState extends SerialNode implements LinkSource
{
	/**
	 * Host whose managers write() reads and checksum() updates. While it is null, neither public
	 * method touches any manager.
	 */
	private HostSystem host;

	/**
	 * Advanced settings as returned by OptionManager.getSetting() during write(). checksum()
	 * splits them into one batched update and a few keys applied one at a time, and drops any key
	 * the host marks read-only.
	 */
	private OptionValue[] options;
	private HostAutoStartManagerConfig autoStartConfig;
	/**
	 * Holds the boot device list plus the current device key. checksum() reapplies only the
	 * current key, while write() serializes both.
	 */
	private HostBootDeviceInfo bootDeviceInfo;
	/**
	 * NTP server list and time zone. checksum() sends the servers back unchanged but identifies
	 * the zone only by its key.
	 */
	private HostDateTimeInfo dateTimeInfo;
	private HostDiagnosticPartition diagnosticPartition;
	private HostEsxAgentHostManagerConfigInfo esxAgentConfig;
	/**
	 * Host cache settings, one entry per datastore. checksum() replays each entry as its own task
	 * and waits for each task before starting the next.
	 */
	private HostCacheConfigurationInfo[] cacheConfigs;
	/**
	 * Hyperthreading config, active and available flags. checksum() acts on them only when
	 * available is true.
	 */
	private HostHyperThreadScheduleInfo hyperThreadInfo;
	/**
	 * One DatastoreInfo for each datastore the host lists, in the order getDatastores() returns
	 * them. Each entry is serialized with a subtype tag so Local, NAS and VMFS details can be told
	 * apart.
	 */
	private DatastoreInfo[] datastoreInfos;
	private String firmwareBackup;
	private KernelModuleInfo[] kernelModules;
	/**
	 * Rebuilt on every write() from the host's LicenseManager. checksum() reads its license and
	 * assignment arrays directly, so it expects write() to have run first.
	 */
	private LicenseConfigState licenseState;
	private HostPciPassthruInfo[] pciPassthruInfos;
	private HostVirtualNicManagerInfo virtualNicManagerInfo;
	private HostFirewallInfo firewallInfo;
	private String imageAcceptance;
	/**
	 * Console and VM memory reservations are read in one try block. A failure reading either one
	 * leaves both fields null.
	 */
	private ServiceConsoleReservationInfo consoleReservation;
	private VirtualMachineMemoryReservationInfo vmMemoryReservation;
	private HostDnsConfig dnsConfig;
	/**
	 * The five network fields from here down are filled in one try block. If any of the five
	 * queries throws, all five become null together and are written as absent.
	 */
	private HostIpRouteConfig consoleIpRouteConfig;
	private HostIpRouteConfig ipRouteConfig;
	private HostNetworkConfig networkConfig;
	private HostNetworkInfo networkInfo;
	private HostServiceInfo serviceInfo;
	/**
	 * SNMP agent settings. checksum() copies them field by field into a new spec and dereferences
	 * this field without a null check.
	 */
	private HostSnmpConfigSpec snmpConfig;

	/** Tags of the DatastoreInfo, virtual switch bridge and proxy switch backing variants. */
	private enum DatastoreInfoType { Null, Local, Nas, Vmfs, Base }
	/**
	 * The tag is written before the variant's fields so a reader knows which concrete class
	 * follows. Null takes the place of the usual presence marker, and Base covers any subclass not
	 * listed in the instanceof chain.
	 */
	private enum SwitchBridgeType { Null, Auto, Bond, Simple, Base }
	private enum MemberBackingType { Null, Pnic, Base }

	/**
	 * Hands the connection context to SerialNode. checksum() later uses it through getContext() to
	 * block on host cache tasks, and write() passes it on to LicenseConfigState.
	 */
	public HostConfigState( ConnectionContext context )
	{
		super( context );
	}

	public void setHost( HostSystem host )
	{
		this.host = host;
	}

	/**
	 * Applies held state to the host in a fixed order: options, autostart, boot device, date/time,
	 * diagnostic partition, agent VM settings, host cache, hyperthreading, kernel modules,
	 * licenses, PCI passthrough, vNIC selection, firewall, image acceptance, memory, networking,
	 * services, SNMP. Each manager has its own try block that catches Exception and logs only the
	 * manager name, so a failure ends just that step. Most steps also skip themselves when their
	 * field is null.
	 */
	public void checksum()
	{
		// Without a host there is nothing to apply against, and the fields are left untouched.
		if ( host == null )
			return;

		try
		{
			OptionManager oManager = host.getOptionManager();
			// The option step runs only when the manager exists and options holds at least one
			// setting. An empty array would otherwise yield empty lists and no calls.
			if ( oManager != null && options != null && options.length > 0 )
			{
				log( "---- config OptionManager" );
				// Collects every key the host declares read-only. The values for these keys come
				// back from getSetting() like any other, but they are filtered out below so
				// updateOptions is never asked to change them.
				ArrayList< String > optionKeys = new ArrayList< String >();
				for ( OptionDef opDef : oManager.getSupportedOption() )
				{
					if ( opDef.getOptionType().getValueIsReadonly() )
						optionKeys.add( opDef.getKey() );
				}

				// Two buckets: updateSettingList is sent in a single updateOptions call, while
				// sysSettingList entries are each sent on their own.
				ArrayList< OptionValue > updateSettingList = new ArrayList< OptionValue >();
				ArrayList< OptionValue > sysSettingList = new ArrayList< OptionValue >();
				for ( OptionValue opValue : options )
				{
					boolean isReadOnly = false;
					// Linear scan of the read-only keys for each setting, so the cost grows as
					// settings × read-only keys. For example, 2000 settings checked against 300
					// read-only keys can mean up to 600000 equals calls.
					for ( int i = 0; i < optionKeys.size(); i++ )
					{
						if ( ( opValue.getKey() ).equals( optionKeys.get( i ) ) )
						{
							isReadOnly = true;
							break;
						}
					}

					// A read-only key falls through both branches below and is never sent.
					if ( !isReadOnly )
					{
						// these keys are applied one at a time below
						if ( opValue.getKey().equals( "CBRC.Enable" )
								|| opValue.getKey().equals( "Misc.DebugClient" )
								|| opValue.getKey().startsWith( "Syslog.global." )
								|| opValue.getKey().startsWith( "Syslog.loggers." )
								|| opValue.getKey().equals( "Mem.MinFreePct" ) )
						{
							sysSettingList.add( opValue );
						}
						else
						{
							updateSettingList.add( opValue );
						}
					}
				}

				if ( updateSettingList.size() > 0 )
				{
					// toArray with a presized array fills and returns that same array, giving
					// updateOptions the OptionValue[] it expects.
					OptionValue[] array = updateSettingList.toArray( new OptionValue[updateSettingList.size()] );
					try
					{
						// A RuntimeFault on the first call triggers one identical second call. If
						// that also throws, or if the first call throws any other Exception,
						// control jumps to the outer catch, which logs OptionManager error. In
						// that case the individually applied keys below are never attempted.
						oManager.updateOptions( array );
					}
					catch ( RuntimeFault re )
					{
						// re-try one more time
						oManager.updateOptions( array );
					}
				}

				updateSettingList.clear();
				// Each key gets its own single-element updateOptions call and its own catch. Three
				// such keys therefore mean three round trips, and a rejected value is swallowed
				// without a log line.
				for ( int i = 0; i < sysSettingList.size(); i++ )
				{
					// try individually, don't want an error effect the others
					try
					{
						OptionValue[] array = new OptionValue[1];
						array[0] = sysSettingList.get( i );
						oManager.updateOptions( array );
					}
					catch ( Exception e )
					{
						// ignore
					}
				}
				sysSettingList.clear();
				optionKeys.clear();
			}
		}
		catch ( Exception ex )
		{
			log( "OptionManager error" );
		}

		try
		{
			HostAutoStartManager auto = host.getHostAutoStartManager();
			// Both the manager and the held config must exist. The whole captured
			// HostAutoStartManagerConfig, per-VM power infos and defaults included, is passed back
			// in one reconfigureAutostart call.
			if ( auto != null && autoStartConfig != null )
			{
				log( "---- config HostAutoStartManager" );
				auto.reconfigureAutostart( autoStartConfig );
			}
		}
		catch ( Exception ex )
		{
			log( "HostAutoStartManager error" );
		}

		try
		{
			HostBootDeviceSystem bootDevice = host.getHostBootDeviceSystem();
			if ( bootDevice != null && bootDeviceInfo != null )
			{
				log( "---- missing config HostBootDeviceSystem" );
				// Only the current boot device key is sent back. The device list captured
				// alongside it is kept only for serialization.
				bootDevice.updateBootDevice( bootDeviceInfo.getCurrentBootDeviceKey() );
			}
		}
		catch ( Exception ex )
		{
			log( "HostBootDeviceSystem error" );
		}

		try
		{
			HostDateTimeSystem dateTime = host.getHostDateTimeSystem();
			if ( dateTime != null && dateTimeInfo != null )
			{
				log( "---- config HostDateTimeSystem" );
				// Builds a fresh HostDateTimeConfig instead of reusing the info object: the NTP
				// config is passed as read, and the time zone is reduced to its key string. If the
				// captured zone is null, getKey() throws, the catch logs, and no update is sent.
				HostDateTimeConfig config = new HostDateTimeConfig();
				config.setNtpConfig( dateTimeInfo.getNtpConfig() );
				config.setTimeZone( dateTimeInfo.getTimeZone().getKey() );
				dateTime.updateDateTimeConfig( config );
			}
		}
		catch ( Exception ex )
		{
			log( "HostDateTimeSystem error" );
		}

		try
		{
			HostDiagnosticSystem diag = host.getHostDiagnosticSystem();
			if ( diag != null && diagnosticPartition != null )
			{
				log( "---- config HostDiagnosticSystem" );
				// Reselects the active diagnostic partition using the HostScsiDiskPartition id
				// captured by write(), which holds a disk name and partition number.
				diag.selectActivePartition( diagnosticPartition.getId() );
			}
		}
		catch ( Exception ex )
		{
			log( "HostDiagnosticSystem error" );
		}

		try
		{
			HostEsxAgentHostManager agent = host.getHostEsxAgentHostManager();
			if ( agent != null && esxAgentConfig != null )
			{
				log( "---- config HostEsxAgentHostManager" );
				// Sends the held agent VM datastore and network references back to the agent
				// manager unchanged.
				agent.esxAgentHostManagerUpdateConfig( esxAgentConfig );
			}
		}
		catch ( Exception ex )
		{
			log( "HostEsxAgentHostManager error" );
		}

		try
		{
			HostCacheConfigurationManager cacheManager = host.getHostCacheConfigurationManager();
			if ( cacheManager != null && cacheConfigs != null )
			{
				log( "---- config HostCacheConfigurationManager" );
				// Cache entries are configured one task at a time, and waitForTask blocks until
				// each task finishes before the next spec is built. Two cache datastores therefore
				// mean two sequential tasks. All entries share one try block, so a failure on the
				// first entry skips the rest.
				for ( int i = 0; i < cacheConfigs.length; i++ )
				{
					HostCacheConfigurationSpec spec = new HostCacheConfigurationSpec();
					// The info's key is the datastore reference, and it is reused as the spec's
					// target datastore together with the captured swap size.
					spec.setDatastore( cacheConfigs[i].getKey() );
					spec.setSwapSize( cacheConfigs[i].getSwapSize() );
					Task task = cacheManager.configureHostCache_Task( spec );
					getContext().waitForTask( task );
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostCacheConfigurationManager error" );
		}

		try
		{
			HostCpuSchedulerSystem cpuschedule = host.getHostCpuSchedulerSystem();
			// Skipped when the host reported hyperthreading as unavailable. Otherwise the captured
			// active flag chooses between enableHyperThreading (true) and disableHyperThreading
			// (false).
			if ( cpuschedule != null && hyperThreadInfo != null && hyperThreadInfo.isAvailable() )
			{
				log( "---- config HostCpuSchedulerSystem" );
				if ( hyperThreadInfo.isActive() )
					cpuschedule.enableHyperThreading();
				else
					cpuschedule.disableHyperThreading();
			}
		}
		catch ( Exception ex )
		{
			log( "HostCpuSchedulerSystem error" );
		}

		try
		{
			HostDatastoreSystem datastore = host.getHostDatastoreSystem();
			if ( datastore != null )
			{
				log( "---- missing config HostDatastoreSystem" );
			}
		}
		catch ( Exception ex )
		{
			log( "HostDatastoreSystem error" );
		}

		try
		{
			HostKernelModuleSystem module = host.getHostKernelModuleSystem();
			if ( module != null && kernelModules != null )
			{
				log( "---- config HostKernelModuleSystem" );
				// Sends back only each module's option string, keyed by module name. The section
				// addresses, use count and other captured details stay in the stream and are not
				// applied.
				for ( KernelModuleInfo kernel : kernelModules )
				{
					module.updateModuleOptionString( kernel.getName(), kernel.getOptionString() );
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostKernelModuleSystem error" );
		}

		try
		{
			LicenseManager license = host.getLicenseManager();
			if ( license != null )
			{
				log( "---- config LicenseManager" );
				// licenseState is dereferenced without a check, so this step depends on write()
				// having built it; otherwise the exception is caught and logged as LicenseManager
				// error. Every captured key is added with its labels, whether or not the host
				// already holds it.
				LicenseManagerLicenseInfo[] infos = licenseState.getLicenses();
				if ( infos != null && infos.length > 0 )
				{
					for ( LicenseManagerLicenseInfo info : infos )
						license.addLicense( info.getLicenseKey(), info.getLabels() );
				}

				LicenseAssignmentManager assignment = license.getLicenseAssignmentManager();
				// The managed object reference value of this host is used as the entity id for
				// every assignment update below.
				String host_id = host.getMOR().getVal();
				LicenseAssignmentManagerLicenseAssignment[] assignmentInfos = licenseState.getAssignments();
				if ( assignment != null && assignmentInfos != null && assignmentInfos.length > 0 )
				{
					log( "update License Assignment" );
					// Each captured assignment is replayed against this host, using the license
					// key of its assigned license and the entity display name captured with it.
					for ( LicenseAssignmentManagerLicenseAssignment assignInfo : assignmentInfos )
					{
						assignment.updateAssignedLicense( host_id, assignInfo.getAssignedLicense().getLicenseKey(),
								assignInfo.getEntityDisplayName() );
					}
				}
			}
		}
		catch ( Exception ex )
		{
			log( "LicenseManager error" );
		}

		try
		{
			HostPciPassthruSystem passthru = host.getHostPciPassthruSystem();
			if ( passthru != null && pciPassthruInfos != null && pciPassthruInfos.length > 0 )
			{
				log( "---- config HostPciPassthruSystem" );
				// Reduces each captured passthrough info to a config that carries only id and
				// enabled flag, then sends all of them in one call. For example, three devices
				// produce a single updatePassthruConfig call with a three-element array.
				HostPciPassthruConfig[] passthruConfigs = new HostPciPassthruConfig[pciPassthruInfos.length];
				for ( int i = 0; i < pciPassthruInfos.length; i++ )
				{
					passthruConfigs[i] = new HostPciPassthruConfig();
					passthruConfigs[i].setId( pciPassthruInfos[i].getId() );
					passthruConfigs[i].setPassthruEnabled( pciPassthruInfos[i].isPassthruEnabled() );
				}
				passthru.updatePassthruConfig( passthruConfigs );
			}
		}
		catch ( Exception ex )
		{
			log( "HostPciPassthruSystem error" );
		}

		try
		{
			HostVirtualNicManager nicManager = host.getHostVirtualNicManager();
			if ( nicManager != null && virtualNicManagerInfo != null )
			{
				log( "---- config HostVirtualNicManager" );
				VirtualNicManagerNetConfig[] netconfigs = virtualNicManagerInfo.getNetConfig();
				// The null checks sit inside the loop conditions, so a missing netConfig array or
				// candidate array just ends that loop without an exception. Each candidate vNIC
				// device is then selected for its NIC type, one call per device.
				for ( int i = 0; netconfigs != null && i < netconfigs.length; i++ )
				{
					HostVirtualNic[] nic = netconfigs[i].getCandidateVnic();
					for ( int j = 0; nic != null && j < nic.length; j++ )
					{
						nicManager.selectVnicForNicType( netconfigs[i].getNicType(), nic[j].getDevice() );
					}
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostVirtualNicManager error" );
		}

		try
		{
			HostFirewallSystem firewall = host.getHostFirewallSystem();
			if ( firewall != null && firewallInfo != null )
			{
				log( "---- config HostFirewallSystem" );
				// The default policy is applied first, and only if one was captured.
				if ( firewallInfo.getDefaultPolicy() != null )
					firewall.updateDefaultPolicy( firewallInfo.getDefaultPolicy() );
				HostFirewallRuleset[] ruleset = firewallInfo.getRuleset();
				for ( int i = 0; ruleset != null && i < ruleset.length; i++ )
				{
					// Each ruleset is updated by key with a spec that sets only allowedHosts. Its
					// enabled state, rules and other captured fields are not part of this update.
					HostFirewallRulesetRulesetSpec spec = new HostFirewallRulesetRulesetSpec();
					spec.setAllowedHosts( ruleset[i].getAllowedHosts() );
					firewall.updateRuleset( ruleset[i].getKey(), spec );
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostFirewallSystem error" );
		}

		try
		{
			HostImageConfigManager imageConfig = host.getHostImageConfigManager();
			if ( imageConfig != null && imageAcceptance != null )
			{
				log( "---- config HostImageConfigManager" );
				// Restores the image acceptance level string captured by write().
				imageConfig.updateHostImageAcceptanceLevel( imageAcceptance );
			}
		}
		catch ( Exception ex )
		{
			log( "HostImageConfigManager error" );
		}

		try
		{
			HostMemorySystem memory = host.getHostMemorySystem();
			if ( memory != null )
			{
				log( "---- config HostMemorySystem" );
				// The two reservations are independent calls. The console reservation sends only
				// the reserved amount, while the VM reservation builds a fresh spec from the
				// allocation policy and reserved amount. Both share one try block, so if the
				// console call throws, the VM reservation is not attempted.
				if ( consoleReservation != null )
					memory.reconfigureServiceConsoleReservation( consoleReservation.getServiceConsoleReserved() );
				if ( vmMemoryReservation != null )
				{
					VirtualMachineMemoryReservationSpec spec = new VirtualMachineMemoryReservationSpec();
					spec.setAllocationPolicy( vmMemoryReservation.getAllocationPolicy() );
					spec.setVirtualMachineReserved( vmMemoryReservation.getVirtualMachineReserved() );
					memory.reconfigureVirtualMachineReservation( spec );
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostMemorySystem error" );
		}

		try
		{
			HostNetworkSystem network = host.getHostNetworkSystem();
			if ( network != null )
			{
				log( "---- half config HostNetworkSystem" );
				// Each network part is sent only when captured: DNS, IP route, console IP route,
				// then the whole network config. The config goes in replace mode, so the host
				// receives the full captured HostNetworkConfig as its desired state rather than
				// incremental changes.
				if ( dnsConfig != null )
					network.updateDnsConfig( dnsConfig );
				if ( ipRouteConfig != null )
					network.updateIpRouteConfig( ipRouteConfig );
				if ( consoleIpRouteConfig != null )
					network.updateConsoleIpRouteConfig( consoleIpRouteConfig );
				if ( networkConfig != null )
					network.updateNetworkConfig( networkConfig, HostConfigChangeMode.replace.toString() );
				if ( networkInfo != null )
				{
					// The runtime route table from networkInfo is turned back into a
					// HostIpRouteTableConfig, because updateIpRouteTableConfig takes operations
					// rather than plain entries.
					HostIpRouteTableInfo routeTableInfo = networkInfo.getRouteTableInfo();
					if ( routeTableInfo != null )
					{
						HostIpRouteTableConfig config = new HostIpRouteTableConfig();
						HostIpRouteOp[] op_ipv4 = null;
						HostIpRouteOp[] op_ipv6 = null;
						HostIpRouteEntry[] ipv4 = routeTableInfo.getIpRoute();
						// Every IPv4 entry is wrapped in an edit operation. For example, 4
						// captured IPv4 routes and no IPv6 routes give op_ipv4 four edit ops while
						// op_ipv6 stays null.
						if ( ipv4 != null )
						{
							op_ipv4 = new HostIpRouteOp[ipv4.length];
							for ( int i = 0; i < ipv4.length; i++ )
							{
								op_ipv4[i] = new HostIpRouteOp();
								op_ipv4[i].setRoute( ipv4[i] );
								op_ipv4[i].setChangeOperation( HostConfigChangeOperation.edit.toString() );
							}
						}
						HostIpRouteEntry[] ipv6 = routeTableInfo.getIpv6Route();
						if ( ipv6 != null )
						{
							op_ipv6 = new HostIpRouteOp[ipv6.length];
							for ( int i = 0; i < ipv6.length; i++ )
							{
								op_ipv6[i] = new HostIpRouteOp();
								op_ipv6[i].setRoute( ipv6[i] );
								op_ipv6[i].setChangeOperation( HostConfigChangeOperation.edit.toString() );
							}
						}
						// A family with no captured routes is left null in the config rather than
						// set to an empty array.
						config.setIpRoute( op_ipv4 );
						config.setIpv6Route( op_ipv6 );
						network.updateIpRouteTableConfig( config );
					}
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostNetworkSystem error" );
		}

		try
		{
			if ( host.getHostPatchManager() != null )
			{
				log( "---- missing config HostPatchManager" );
			}
		}
		catch ( Exception ex )
		{
			log( "HostPatchManager error" );
		}

		try
		{
			HostServiceSystem service = host.getHostServiceSystem();
			if ( service != null && serviceInfo != null )
			{
				log( "---- config HostServiceSystem" );
				// Restores each service's startup policy by key. The captured running state is not
				// applied.
				HostService[] services = serviceInfo.getService();
				for ( int i = 0; services != null && i < services.length; i++ )
				{
					service.updateServicePolicy( services[i].getKey(), services[i].getPolicy() );
				}
			}
		}
		catch ( Exception ex )
		{
			log( "HostServiceSystem error" );
		}

		try
		{
			HostSnmpSystem snmp = host.getHostSnmpSystem();
			if ( snmp != null )
			{
				log( "---- config HostSnmpSystem" );
				// Copies the captured SNMP spec into a new one: enabled flag, options, port,
				// read-only communities and trap targets. Only the SNMP system is null-checked, so
				// a null snmpConfig throws here and ends in the catch as HostSnmpSystem error.
				HostSnmpConfigSpec spec = new HostSnmpConfigSpec();
				spec.setEnabled( snmpConfig.getEnabled() );
				spec.setOption( snmpConfig.getOption() );
				spec.setPort( snmpConfig.getPort() );
				spec.setReadOnlyCommunities( snmpConfig.getReadOnlyCommunities() );
				spec.setTrapTargets( snmpConfig.getTrapTargets() );
				snmp.reconfigureSnmpAgent( spec );
			}
		}
		catch ( Exception ex )
		{
			log( "HostSnmpSystem error" );
		}

		try
		{
			if ( host.getHostStorageSystem() != null )
			{
				log( "---- missing config HostStorageSystem" );
			}
		}
		catch ( Exception ex )
		{
			log( "HostStorageSystem error" );
		}
	}

	/**
	 * Reads each section from the host and writes it straight away, in a fixed order. A failed
	 * query sets its field to null, and that null is still written: a zero length for arrays, or
	 * writePresent with null for objects. This keeps later sections at the positions a reader
	 * expects.
	 */
	@Override
	public void write( DataOutput dataOutput )
	{
		// When writePresent rejects the host, nothing after it is written for this node.
		if ( !writePresent( dataOutput, host ) )
			return;

		try
		{
			OptionManager oManager = host.getOptionManager();
			if ( oManager != null )
				options = oManager.getSetting();
		}
		catch ( Exception ex )
		{
			options = null;
		}

		// Settings are written as a count followed by each OptionValue. A failed query and an
		// empty result both produce a count of zero.
		if ( options == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, options.length );
			for ( OptionValue opValue : options )
			{
				writeOptionValue( dataOutput, opValue );
			}
		}

		try
		{
			HostAutoStartManager autoStartMgr = host.getHostAutoStartManager();
			if ( autoStartMgr != null )
				autoStartConfig = autoStartMgr.getConfig();
		}
		catch ( Exception ex )
		{
			autoStartConfig = null;
		}
		// Written whether or not a config was read; writeAutoStartConfig handles the null case
		// itself.
		writeAutoStartConfig( dataOutput, autoStartConfig );

		try
		{
			HostBootDeviceSystem bootDevice = host.getHostBootDeviceSystem();
			if ( bootDevice != null )
				bootDeviceInfo = bootDevice.queryBootDevices();
		}
		catch ( Exception ex )
		{
			bootDeviceInfo = null;
		}
		writeBootDeviceInfo( dataOutput, bootDeviceInfo );

		try
		{
			HostDateTimeSystem dateTime = host.getHostDateTimeSystem();
			if ( dateTime != null )
				dateTimeInfo = dateTime.getDateTimeInfo();
		}
		catch ( Exception ex )
		{
			dateTimeInfo = null;
		}
		writeDateTimeInfo( dataOutput, dateTimeInfo );

		try
		{
			HostDiagnosticSystem diagnostic = host.getHostDiagnosticSystem();
			if ( diagnostic != null )
				diagnosticPartition = diagnostic.getActivePartition();
		}
		catch ( Exception ex )
		{
			diagnosticPartition = null;
		}
		writeDiagnosticPartition( dataOutput, diagnosticPartition );

		try
		{
			HostEsxAgentHostManager esxAgent = host.getHostEsxAgentHostManager();
			if ( esxAgent != null )
				esxAgentConfig = esxAgent.getCacheConfigurationInfo();
		}
		catch ( Exception ex )
		{
			esxAgentConfig = null;
		}
		writeEsxAgentConfig( dataOutput, esxAgentConfig );

		try
		{
			HostCacheConfigurationManager cacheManager = host.getHostCacheConfigurationManager();
			if ( cacheManager != null )
				cacheConfigs = cacheManager.getCacheConfigurationInfo();
		}
		catch ( Exception ex )
		{
			cacheConfigs = null;
		}
		// Cache entries use the same count-then-entries pattern. For example, two caches write
		// length 2 followed by two cache records.
		if ( cacheConfigs == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, cacheConfigs.length );
			for ( HostCacheConfigurationInfo cache : cacheConfigs )
			{
				writeCacheConfig( dataOutput, cache );
			}
		}

		try
		{
			HostCpuSchedulerSystem cpuschedule = host.getHostCpuSchedulerSystem();
			if ( cpuschedule != null )
				hyperThreadInfo = cpuschedule.getHyperthreadInfo();
		}
		catch ( Exception ex )
		{
			hyperThreadInfo = null;
		}
		writeHyperThreadInfo( dataOutput, hyperThreadInfo );

		try
		{
			HostDatastoreSystem datastore = host.getHostDatastoreSystem();
			if ( datastore != null )
			{
				// Needs one extra query per datastore for getInfo(). If any single call throws,
				// the catch discards the whole array, so the section becomes zero-length instead
				// of partial.
				Datastore[] stores = datastore.getDatastores();
				if ( stores != null && stores.length > 0 )
				{
					datastoreInfos = new DatastoreInfo[stores.length];
					for ( int i = 0; i < stores.length; i++ )
					{
						datastoreInfos[i] = stores[i].getInfo();
					}
				}
			}
		}
		catch ( Exception ex )
		{
			datastoreInfos = null;
		}
		if ( datastoreInfos == null )
			writeLength( dataOutput, 0 );
		else
		{
			// Each entry goes through writeDatastoreInfo, which writes a subtype tag ahead of the
			// fields.
			writeLength( dataOutput, datastoreInfos.length );
			for ( DatastoreInfo store : datastoreInfos )
			{
				writeDatastoreInfo( dataOutput, store );
			}
		}

		try
		{
			HostFirmwareSystem fwSystem = host.getHostFirmwareSystem();
			if ( fwSystem != null )
				firmwareBackup = fwSystem.backupFirmwareConfiguration();
		}
		catch ( Exception ex )
		{
			firmwareBackup = null;
		}
		// The firmware backup result is written as a plain string. It is null when the call
		// throws, and writeString receives null elsewhere in this class too.
		writeString( dataOutput, firmwareBackup );

		try
		{
			HostKernelModuleSystem module = host.getHostKernelModuleSystem();
			if ( module != null )
				kernelModules = module.queryModules();
		}
		catch ( Exception ex )
		{
			kernelModules = null;
		}
		if ( kernelModules == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, kernelModules.length );
			for ( KernelModuleInfo module : kernelModules )
			{
				writeKernelModuleInfo( dataOutput, module );
			}
		}

		// A failure to obtain the manager is ignored, so the state object below is still built,
		// with a null manager, and its section stays in the stream.
		LicenseManager licenseManager = null;
		try
		{
			licenseManager = host.getLicenseManager();
		}
		catch ( Exception ex )
		{
			// ignore
		}
		// A new LicenseConfigState is created on every write(), replacing any earlier one. It
		// writes its own section at this point in the stream, and checksum() later reads its
		// licenses and assignments.
		licenseState = new LicenseConfigState( getContext(), licenseManager, host.getMOR().getVal() );
		licenseState.write( dataOutput );

		try
		{
			HostPciPassthruSystem passthru = host.getHostPciPassthruSystem();
			if ( passthru != null )
				pciPassthruInfos = passthru.getPciPassthruInfo();
		}
		catch ( Exception ex )
		{
			pciPassthruInfos = null;
		}
		if ( pciPassthruInfos == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, pciPassthruInfos.length );
			for ( HostPciPassthruInfo passthru : pciPassthruInfos )
			{
				writePciPassthruInfo( dataOutput, passthru );
			}
		}

		try
		{
			HostVirtualNicManager nicManager = host.getHostVirtualNicManager();
			if ( nicManager != null )
				virtualNicManagerInfo = nicManager.getInfo();
		}
		catch ( Exception ex )
		{
			virtualNicManagerInfo = null;
		}
		writeVirtualNicManagerInfo( dataOutput, virtualNicManagerInfo );

		try
		{
			HostFirewallSystem firewall = host.getHostFirewallSystem();
			if ( firewall != null )
				firewallInfo = firewall.getFirewallInfo();
		}
		catch ( Exception ex )
		{
			firewallInfo = null;
		}
		writeFirewallInfo( dataOutput, firewallInfo );

		try
		{
			HostImageConfigManager imageConfig = host.getHostImageConfigManager();
			if ( imageConfig != null )
				imageAcceptance = imageConfig.hostImageConfigGetAcceptance();
		}
		catch ( Exception ex )
		{
			imageAcceptance = null;
		}
		writeString( dataOutput, imageAcceptance );

		try
		{
			HostMemorySystem memory = host.getHostMemorySystem();
			if ( memory != null )
			{
				consoleReservation = memory.getConsoleReservationInfo();
				vmMemoryReservation = memory.getVirtualMachineReservationInfo();
			}
		}
		catch ( Exception ex )
		{
			consoleReservation = null;
			vmMemoryReservation = null;
		}
		writeServiceConsoleReservation( dataOutput, consoleReservation );
		// Both reservations are written back to back even when both are null, so a reader always
		// sees two entries here.
		writeVmMemoryReservation( dataOutput, vmMemoryReservation );

		try
		{
			HostNetworkSystem network = host.getHostNetworkSystem();
			if ( network != null )
			{
				dnsConfig = network.getDnsConfig();
				consoleIpRouteConfig = network.getConsoleIpRouteConfig();
				ipRouteConfig = network.getIpRouteConfig();
				networkConfig = network.getNetworkConfig();
				networkInfo = network.getNetworkInfo();
			}
		}
		catch ( Exception ex )
		{
			dnsConfig = null;
			consoleIpRouteConfig = null;
			ipRouteConfig = null;
			networkConfig = null;
			networkInfo = null;
		}
		// The write order is DNS, console route, route, network config, network info. Note that
		// consoleIpRouteConfig comes before ipRouteConfig, the reverse of the order checksum()
		// applies them.
		writeDnsConfig( dataOutput, dnsConfig );
		writeIpRouteConfig( dataOutput, consoleIpRouteConfig );
		writeIpRouteConfig( dataOutput, ipRouteConfig );
		writeNetworkConfig( dataOutput, networkConfig );
		writeNetworkInfo( dataOutput, networkInfo );

		try
		{
			HostServiceSystem service = host.getHostServiceSystem();
			if ( service != null )
				serviceInfo = service.getServiceInfo();
		}
		catch ( Exception ex )
		{
			serviceInfo = null;
		}
		writeServiceInfo( dataOutput, serviceInfo );

		try
		{
			HostSnmpSystem snmp = host.getHostSnmpSystem();
			if ( snmp != null )
				snmpConfig = snmp.getConfiguration();
		}
		catch ( Exception ex )
		{
			snmpConfig = null;
		}
		writeSnmpConfig( dataOutput, snmpConfig );
	}

	/**
	 * The value is written before the key. It is typed only as Object, so it goes through
	 * writeObject rather than one of the typed writers.
	 */
	private void writeOptionValue( DataOutput dataOutput, OptionValue opValue )
	{
		if ( !writePresent( dataOutput, opValue ) )
			return;

		writeObject( dataOutput, opValue.getValue() );
		writeString( dataOutput, opValue.getKey() );
	}

	/**
	 * Per-VM power infos are written as a counted list, followed by the host-wide defaults.
	 */
	private void writeAutoStartConfig( DataOutput dataOutput, HostAutoStartManagerConfig startConfig )
	{
		if ( !writePresent( dataOutput, startConfig ) )
			return;

		AutoStartPowerInfo[] infos = startConfig.getPowerInfo();
		if ( infos == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, infos.length );
			for ( AutoStartPowerInfo info : infos )
			{
				writeAutoStartPowerInfo( dataOutput, info );
			}
		}

		writeAutoStartDefaults( dataOutput, startConfig.getDefaults() );
	}

	private void writeAutoStartPowerInfo( DataOutput dataOutput, AutoStartPowerInfo powerInfo )
	{
		if ( !writePresent( dataOutput, powerInfo ) )
			return;

		writeInt( dataOutput, powerInfo.getStartOrder() );
		writeInt( dataOutput, powerInfo.getStartDelay() );
		// waitForHeartbeat is an enum here and goes through writeEnum, while the VM key at the end
		// is a managed object reference and goes through writeObject.
		writeEnum( dataOutput, powerInfo.getWaitForHeartbeat() );
		writeString( dataOutput, powerInfo.getStartAction() );
		writeInt( dataOutput, powerInfo.getStopDelay() );
		writeString( dataOutput, powerInfo.getStopAction() );
		writeObject( dataOutput, powerInfo.getKey() );
	}

	private void writeAutoStartDefaults( DataOutput dataOutput, AutoStartDefaults startDefaults )
	{
		if ( !writePresent( dataOutput, startDefaults ) )
			return;

		// Unlike the per-VM power info, the defaults hold waitForHeartbeat as a Boolean and carry
		// no start action or start order.
		writeBoolean( dataOutput, startDefaults.getEnabled() );
		writeInt( dataOutput, startDefaults.getStartDelay() );
		writeBoolean( dataOutput, startDefaults.getWaitForHeartbeat() );
		writeInt( dataOutput, startDefaults.getStopDelay() );
		writeString( dataOutput, startDefaults.getStopAction() );
	}

	private void writeBootDeviceInfo( DataOutput dataOutput, HostBootDeviceInfo info )
	{
		if ( !writePresent( dataOutput, info ) )
			return;

		// The whole device list comes first and the current key last, so a reader has every device
		// before it learns which one is current.
		HostBootDevice[] bootDevices = info.getBootDevices();
		if ( bootDevices == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, bootDevices.length );
			for ( HostBootDevice device : bootDevices )
			{
				writeBootDevice( dataOutput, device );
			}
		}

		writeString( dataOutput, info.getCurrentBootDeviceKey() );
	}

	private void writeBootDevice( DataOutput dataOutput, HostBootDevice device )
	{
		if ( !writePresent( dataOutput, device ) )
			return;

		writeString( dataOutput, device.getKey() );
		writeString( dataOutput, device.getDescription() );
	}

	private void writeDateTimeInfo( DataOutput dataOutput, HostDateTimeInfo info )
	{
		if ( !writePresent( dataOutput, info ) )
			return;

		// The NTP config and the time zone each have their own presence handling, so either can be
		// absent on its own.
		writeNtpConfig( dataOutput, info.getNtpConfig() );
		writeTimeZone( dataOutput, info.getTimeZone() );
	}

	private void writeNtpConfig( DataOutput dataOutput, HostNtpConfig ntpConfig )
	{
		if ( !writePresent( dataOutput, ntpConfig ) )
			return;

		// Only the server list is serialized. For example, two servers give a length of 2 followed
		// by two strings.
		String[] servers = ntpConfig.getServer();
		if ( servers == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, servers.length );
			for ( String serv : servers )
			{
				writeString( dataOutput, serv );
			}
		}
	}

	private void writeTimeZone( DataOutput dataOutput, HostDateTimeSystemTimeZone zone )
	{
		if ( !writePresent( dataOutput, zone ) )
			return;

		// The GMT offset is written as an int before the three strings. checksum() later uses only
		// the key from these fields.
		writeInt( dataOutput, zone.getGmtOffset() );
		writeString( dataOutput, zone.getName() );
		writeString( dataOutput, zone.getKey() );
		writeString( dataOutput, zone.getDescription() );
	}

	private void writeDiagnosticPartition( DataOutput dataOutput, HostDiagnosticPartition partition )
	{
		if ( !writePresent( dataOutput, partition ) )
			return;

		// The partition id is itself a nested object and is written last through
		// writeScsiDiskPartition, which VMFS extents also use.
		writeString( dataOutput, partition.getStorageType() );
		writeString( dataOutput, partition.getDiagnosticType() );
		writeInt( dataOutput, partition.getSlots() );
		writeScsiDiskPartition( dataOutput, partition.getId() );
	}

	private void writeScsiDiskPartition( DataOutput dataOutput, HostScsiDiskPartition partition )
	{
		if ( !writePresent( dataOutput, partition ) )
			return;

		// A disk name and a partition number. This shape serves both the diagnostic partition id
		// and each VMFS extent.
		writeString( dataOutput, partition.getDiskName() );
		writeInt( dataOutput, partition.getPartition() );
	}

	private void writeEsxAgentConfig( DataOutput dataOutput, HostEsxAgentHostManagerConfigInfo agentConfig )
	{
		if ( !writePresent( dataOutput, agentConfig ) )
			return;

		// Both values are managed object references and go through writeObject.
		writeObject( dataOutput, agentConfig.getAgentVmDatastore() );
		writeObject( dataOutput, agentConfig.getAgentVmNetwork() );
	}

	private void writeCacheConfig( DataOutput dataOutput, HostCacheConfigurationInfo cacheInfo )
	{
		if ( !writePresent( dataOutput, cacheInfo ) )
			return;

		// The swap size is written as a long before the datastore reference key.
		writeLong( dataOutput, cacheInfo.getSwapSize() );
		writeObject( dataOutput, cacheInfo.getKey() );
	}

	private void writeHyperThreadInfo( DataOutput dataOutput, HostHyperThreadScheduleInfo hyperThreadInfo )
	{
		if ( !writePresent( dataOutput, hyperThreadInfo ) )
			return;

		// Written in the order config, active, available. checksum() uses available and active.
		writeBoolean( dataOutput, hyperThreadInfo.isConfig() );
		writeBoolean( dataOutput, hyperThreadInfo.isActive() );
		writeBoolean( dataOutput, hyperThreadInfo.isAvailable() );
	}

	private void writeDatastoreInfo( DataOutput dataOutput, DatastoreInfo datastoreInfo )
	{
		// The type tag replaces the presence marker: Null writes only the tag. A known subclass
		// writes its tag, then goes through its own writer, which checks presence again on the
		// same object. For example, a NasDatastoreInfo writes tag Nas, a presence marker, the NAS
		// volume, then url, max file size, name and free space.
		if ( datastoreInfo == null )
		{
			writeEnum( dataOutput, DatastoreInfoType.Null );
		}
		else if ( datastoreInfo instanceof LocalDatastoreInfo )
		{
			writeEnum( dataOutput, DatastoreInfoType.Local );
			writeLocalDatastoreInfo( dataOutput, (LocalDatastoreInfo) datastoreInfo );
		}
		else if ( datastoreInfo instanceof NasDatastoreInfo )
		{
			writeEnum( dataOutput, DatastoreInfoType.Nas );
			writeNasDatastoreInfo( dataOutput, (NasDatastoreInfo) datastoreInfo );
		}
		else if ( datastoreInfo instanceof VmfsDatastoreInfo )
		{
			writeEnum( dataOutput, DatastoreInfoType.Vmfs );
			writeVmfsDatastoreInfo( dataOutput, (VmfsDatastoreInfo) datastoreInfo );
		}
		else
		{
			// Any DatastoreInfo that is none of the three listed subclasses gets only the four
			// shared base fields after its tag.
			writeEnum( dataOutput, DatastoreInfoType.Base );
			writeDatastoreBase( dataOutput, datastoreInfo );
		}
	}

	private void writeLocalDatastoreInfo( DataOutput dataOutput, LocalDatastoreInfo localDatastoreInfo )
	{
		if ( !writePresent( dataOutput, localDatastoreInfo ) )
			return;

		// The subclass part (here the path) comes before the shared base fields. The NAS and VMFS
		// writers follow the same order.
		writeString( dataOutput, localDatastoreInfo.getPath() );
		writeDatastoreBase( dataOutput, localDatastoreInfo );
	}

	private void writeDatastoreBase( DataOutput dataOutput, DatastoreInfo datastoreBase )
	{
		// Writes no marker of its own. Every caller passes an object already confirmed non-null,
		// by a writePresent check or by the tag branch.
		if ( datastoreBase == null )
			return;

		writeString( dataOutput, datastoreBase.getUrl() );
		writeLong( dataOutput, datastoreBase.getMaxFileSize() );
		writeString( dataOutput, datastoreBase.getName() );
		writeLong( dataOutput, datastoreBase.getFreeSpace() );
	}

	private void writeNasDatastoreInfo( DataOutput dataOutput, NasDatastoreInfo nasDatastoreInfo )
	{
		if ( !writePresent( dataOutput, nasDatastoreInfo ) )
			return;

		writeNasVolume( dataOutput, nasDatastoreInfo.getNas() );
		writeDatastoreBase( dataOutput, nasDatastoreInfo );
	}

	private void writeVmfsDatastoreInfo( DataOutput dataOutput, VmfsDatastoreInfo vmfsDatastoreInfo )
	{
		if ( !writePresent( dataOutput, vmfsDatastoreInfo ) )
			return;

		writeVmfsVolume( dataOutput, vmfsDatastoreInfo.getVmfs() );
		writeDatastoreBase( dataOutput, vmfsDatastoreInfo );
	}

	private void writeKernelModuleInfo( DataOutput dataOutput, KernelModuleInfo moduleInfo )
	{
		if ( !writePresent( dataOutput, moduleInfo ) )
			return;

		// Thirteen values in a fixed order, including five memory sections. checksum() later uses
		// only the name and option string.
		writeString( dataOutput, moduleInfo.getFilename() );
		writeString( dataOutput, moduleInfo.getOptionString() );
		writeInt( dataOutput, moduleInfo.getUseCount() );
		writeKernelModuleSection( dataOutput, moduleInfo.getReadOnlySection() );
		writeKernelModuleSection( dataOutput, moduleInfo.getWritableSection() );
		writeKernelModuleSection( dataOutput, moduleInfo.getTextSection() );
		writeKernelModuleSection( dataOutput, moduleInfo.getDataSection() );
		writeKernelModuleSection( dataOutput, moduleInfo.getBssSection() );
		writeString( dataOutput, moduleInfo.getName() );
		writeInt( dataOutput, moduleInfo.getId() );
		writeBoolean( dataOutput, moduleInfo.isEnabled() );
		writeString( dataOutput, moduleInfo.getVersion() );
		writeBoolean( dataOutput, moduleInfo.isLoaded() );
	}

	private void writeKernelModuleSection( DataOutput dataOutput, KernelModuleSectionInfo section )
	{
		if ( !writePresent( dataOutput, section ) )
			return;

		// The length is written as an int and the address as a long.
		writeInt( dataOutput, section.getLength() );
		writeLong( dataOutput, section.getAddress() );
	}

	private void writeKeyValue( DataOutput dataOutput, KeyValue keyValue )
	{
		if ( !writePresent( dataOutput, keyValue ) )
			return;

		// The value comes before the key, matching writeOptionValue. Proxy switch uplink ports and
		// SNMP options both use this helper.
		writeString( dataOutput, keyValue.getValue() );
		writeString( dataOutput, keyValue.getKey() );
	}

	private void writePciPassthruInfo( DataOutput dataOutput, HostPciPassthruInfo pciInfo )
	{
		if ( !writePresent( dataOutput, pciInfo ) )
			return;

		// The dependent device and id are strings around three passthrough flags. checksum() later
		// reads only id and enabled.
		writeString( dataOutput, pciInfo.getDependentDevice() );
		writeBoolean( dataOutput, pciInfo.isPassthruEnabled() );
		writeBoolean( dataOutput, pciInfo.isPassthruCapable() );
		writeBoolean( dataOutput, pciInfo.isPassthruActive() );
		writeString( dataOutput, pciInfo.getId() );
	}

	private void writeVirtualNicManagerInfo( DataOutput dataOutput, HostVirtualNicManagerInfo nicInfo )
	{
		if ( !writePresent( dataOutput, nicInfo ) )
			return;

		// NIC-type entries are written as a counted list; with no net configs, only a zero length
		// appears.
		VirtualNicManagerNetConfig[] netConfigs = nicInfo.getNetConfig();
		if ( netConfigs == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, netConfigs.length );
			for ( VirtualNicManagerNetConfig config : netConfigs )
			{
				writeVirtualNicManagerNetConfig( dataOutput, config );
			}
		}
	}

	private void writeVirtualNicManagerNetConfig( DataOutput dataOutput, VirtualNicManagerNetConfig netConfig )
	{
		if ( !writePresent( dataOutput, netConfig ) )
			return;

		// Candidates are full HostVirtualNic records, while the selected vNICs that follow are
		// only strings. The nic type and multi-select flag close the record.
		HostVirtualNic[] candidate = netConfig.getCandidateVnic();
		if ( candidate == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, candidate.length );
			for ( HostVirtualNic nic : candidate )
			{
				writeVirtualNic( dataOutput, nic );
			}
		}

		String[] selected = netConfig.getSelectedVnic();
		if ( selected == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, selected.length );
			for ( String vnic : selected )
			{
				writeString( dataOutput, vnic );
			}
		}

		writeString( dataOutput, netConfig.getNicType() );
		writeBoolean( dataOutput, netConfig.isMultiSelectAllowed() );
	}

	private void writeVirtualNic( DataOutput dataOutput, HostVirtualNic nic )
	{
		if ( !writePresent( dataOutput, nic ) )
			return;

		// Used for candidate vNICs, for the network info's vNIC list and for its console vNIC
		// list, so all three share one record layout.
		writeString( dataOutput, nic.getPortgroup() );
		writeVirtualNicSpec( dataOutput, nic.getSpec() );
		writeString( dataOutput, nic.getKey() );
		writeString( dataOutput, nic.getPort() );
		writeString( dataOutput, nic.getDevice() );
	}

	private void writeVirtualNicSpec( DataOutput dataOutput, HostVirtualNicSpec nicSpec )
	{
		if ( !writePresent( dataOutput, nicSpec ) )
			return;

		// The IP config and the distributed port connection are nested, each with its own presence
		// handling, between the portgroup and MAC strings.
		writeString( dataOutput, nicSpec.getPortgroup() );
		writeIpConfig( dataOutput, nicSpec.getIp() );
		writeString( dataOutput, nicSpec.getMac() );
		writePortConnection( dataOutput, nicSpec.getDistributedVirtualPort() );
		writeInt( dataOutput, nicSpec.getMtu() );
		writeBoolean( dataOutput, nicSpec.getTsoEnabled() );
	}

	private void writeIpConfig( DataOutput dataOutput, HostIpConfig ipConfig )
	{
		if ( !writePresent( dataOutput, ipConfig ) )
			return;

		// The DHCP flag, IPv4 address and mask come first, then the optional IPv6 block. Both vNIC
		// specs and physical NIC specs use this helper.
		writeBoolean( dataOutput, ipConfig.isDhcp() );
		writeString( dataOutput, ipConfig.getIpAddress() );
		writeString( dataOutput, ipConfig.getSubnetMask() );
		writeIpV6Configuration( dataOutput, ipConfig.getIpV6Config() );
	}

	private void writeIpV6Configuration( DataOutput dataOutput, HostIpConfigIpV6AddressConfiguration ipv6Config )
	{
		if ( !writePresent( dataOutput, ipv6Config ) )
			return;

		// IPv6 addresses are written as a counted list, followed by the autoconfiguration and
		// DHCPv6 flags.
		HostIpConfigIpV6Address[] ipv6Addr = ipv6Config.getIpV6Address();
		if ( ipv6Addr == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipv6Addr.length );
			for ( HostIpConfigIpV6Address addr : ipv6Addr )
			{
				writeIpV6Address( dataOutput, addr );
			}
		}

		writeBoolean( dataOutput, ipv6Config.getAutoConfigurationEnabled() );
		writeBoolean( dataOutput, ipv6Config.getDhcpV6Enabled() );
	}

	private void writeIpV6Address( DataOutput dataOutput, HostIpConfigIpV6Address ipv6Addr )
	{
		if ( !writePresent( dataOutput, ipv6Addr ) )
			return;

		// Four strings, then the prefix length as an int.
		writeString( dataOutput, ipv6Addr.getIpAddress() );
		writeString( dataOutput, ipv6Addr.getOrigin() );
		writeString( dataOutput, ipv6Addr.getDadState() );
		writeString( dataOutput, ipv6Addr.getOperation() );
		writeInt( dataOutput, ipv6Addr.getPrefixLength() );
	}

	private void writePortConnection( DataOutput dataOutput, DistributedVirtualSwitchPortConnection portConnection )
	{
		if ( !writePresent( dataOutput, portConnection ) )
			return;

		// Switch UUID, portgroup key and port key are strings; the connection cookie follows as an
		// int.
		writeString( dataOutput, portConnection.getSwitchUuid() );
		writeString( dataOutput, portConnection.getPortgroupKey() );
		writeString( dataOutput, portConnection.getPortKey() );
		writeInt( dataOutput, portConnection.getConnectionCookie() );
	}

	private void writeFirewallInfo( DataOutput dataOutput, HostFirewallInfo firewallInfo )
	{
		if ( !writePresent( dataOutput, firewallInfo ) )
			return;

		// The default policy comes before the counted list of rulesets.
		writeFirewallDefaultPolicy( dataOutput, firewallInfo.getDefaultPolicy() );
		HostFirewallRuleset[] ruleset = firewallInfo.getRuleset();
		if ( ruleset == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ruleset.length );
			for ( HostFirewallRuleset rulesets : ruleset )
			{
				writeFirewallRuleset( dataOutput, rulesets );
			}
		}
	}

	private void writeFirewallDefaultPolicy( DataOutput dataOutput, HostFirewallDefaultPolicy firewallPolicy )
	{
		if ( !writePresent( dataOutput, firewallPolicy ) )
			return;

		writeBoolean( dataOutput, firewallPolicy.getIncomingBlocked() );
		writeBoolean( dataOutput, firewallPolicy.getOutgoingBlocked() );
	}

	private void writeFirewallRuleset( DataOutput dataOutput, HostFirewallRuleset firewallRuleset )
	{
		if ( !writePresent( dataOutput, firewallRuleset ) )
			return;

		// The allowed-host list sits between the required flag and the key. It is the only part of
		// a ruleset that checksum() sends back.
		writeBoolean( dataOutput, firewallRuleset.isRequired() );
		writeFirewallIpList( dataOutput, firewallRuleset.getAllowedHosts() );
		writeString( dataOutput, firewallRuleset.getKey() );
		writeBoolean( dataOutput, firewallRuleset.isEnabled() );
		writeString( dataOutput, firewallRuleset.getLabel() );
		HostFirewallRule[] rules = firewallRuleset.getRule();

		if ( rules == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, rules.length );
			for ( HostFirewallRule rule : rules )
			{
				writeFirewallRule( dataOutput, rule );
			}
		}

		writeString( dataOutput, firewallRuleset.getService() );
	}

	private void writeFirewallIpList( DataOutput dataOutput, HostFirewallRulesetIpList ipList )
	{
		if ( !writePresent( dataOutput, ipList ) )
			return;

		// Explicit addresses and CIDR networks are written as two separate counted lists, followed
		// by the all-IP flag.
		String[] ipAddress = ipList.getIpAddress();
		if ( ipAddress == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipAddress.length );
			for ( String addr : ipAddress )
			{
				writeString( dataOutput, addr );
			}
		}

		HostFirewallRulesetIpNetwork[] ipNetwork = ipList.getIpNetwork();
		if ( ipNetwork == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipNetwork.length );
			for ( HostFirewallRulesetIpNetwork network : ipNetwork )
			{
				writeFirewallIpNetwork( dataOutput, network );
			}
		}

		writeBoolean( dataOutput, ipList.isAllIp() );
	}

	private void writeFirewallIpNetwork( DataOutput dataOutput, HostFirewallRulesetIpNetwork ipNetwork )
	{
		if ( !writePresent( dataOutput, ipNetwork ) )
			return;

		// The prefix length comes before the network string.
		writeInt( dataOutput, ipNetwork.getPrefixLength() );
		writeString( dataOutput, ipNetwork.getNetwork() );
	}

	private void writeFirewallRule( DataOutput dataOutput, HostFirewallRule firewallRule )
	{
		if ( !writePresent( dataOutput, firewallRule ) )
			return;

		writeInt( dataOutput, firewallRule.getEndPort() );
		// Port type and direction are enums but are written by name() as strings, with null passed
		// through as a null string, unlike waitForHeartbeat, which uses writeEnum.
		writeString( dataOutput, firewallRule.getPortType() == null ? null : firewallRule.getPortType().name() );
		writeString( dataOutput, firewallRule.getProtocol() );
		writeInt( dataOutput, firewallRule.getPort() );
		writeString( dataOutput, firewallRule.getDirection() == null ? null : firewallRule.getDirection().name() );
	}

	private void writeServiceConsoleReservation( DataOutput dataOutput, ServiceConsoleReservationInfo reservationInfo )
	{
		if ( !writePresent( dataOutput, reservationInfo ) )
			return;

		// Three longs: the configured console reservation, the reservation in effect, and the
		// unreserved amount.
		writeLong( dataOutput, reservationInfo.getServiceConsoleReservedCfg() );
		writeLong( dataOutput, reservationInfo.getServiceConsoleReserved() );
		writeLong( dataOutput, reservationInfo.getUnreserved() );
	}

	private void writeVmMemoryReservation( DataOutput dataOutput, VirtualMachineMemoryReservationInfo memoryReservation )
	{
		if ( !writePresent( dataOutput, memoryReservation ) )
			return;

		// Minimum, maximum and reserved amounts are written as longs, followed by the allocation
		// policy string.
		writeLong( dataOutput, memoryReservation.getVirtualMachineMin() );
		writeLong( dataOutput, memoryReservation.getVirtualMachineMax() );
		writeLong( dataOutput, memoryReservation.getVirtualMachineReserved() );
		writeString( dataOutput, memoryReservation.getAllocationPolicy() );
	}

	private void writeDnsConfig( DataOutput dataOutput, HostDnsConfig dnsConfig )
	{
		if ( !writePresent( dataOutput, dnsConfig ) )
			return;

		// Used for the host DNS config and again inside both the network config and the network
		// info. The search domains and addresses are two separate counted lists.
		writeBoolean( dataOutput, dnsConfig.isDhcp() );
		writeString( dataOutput, dnsConfig.getVirtualNicDevice() );
		writeString( dataOutput, dnsConfig.getDomainName() );
		String[] search = dnsConfig.getSearchDomain();
		if ( search == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, search.length );
			for ( String domain : search )
			{
				writeString( dataOutput, domain );
			}
		}

		String[] address = dnsConfig.getAddress();
		if ( address == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, address.length );
			for ( String addr : address )
			{
				writeString( dataOutput, addr );
			}
		}

		writeString( dataOutput, dnsConfig.getHostName() );
	}

	private void writeIpRouteConfig( DataOutput dataOutput, HostIpRouteConfig ipRouteConfig )
	{
		if ( !writePresent( dataOutput, ipRouteConfig ) )
			return;

		// Four gateway strings, IPv4 first and then IPv6. This helper runs three times per
		// write(): host-level config, network config and network info.
		writeString( dataOutput, ipRouteConfig.getDefaultGateway() );
		writeString( dataOutput, ipRouteConfig.getGatewayDevice() );
		writeString( dataOutput, ipRouteConfig.getIpV6DefaultGateway() );
		writeString( dataOutput, ipRouteConfig.getIpV6GatewayDevice() );
	}

	private void writeNetworkConfig( DataOutput dataOutput, HostNetworkConfig networkConfig )
	{
		if ( !writePresent( dataOutput, networkConfig ) )
			return;

		// Each array is written as a count followed by its entries. For example, two vSwitches, no
		// proxy switches and three port groups write 2, two switch records, 0, three, three port
		// group records, then the physical NIC count, and so on.
		HostVirtualSwitchConfig[] vswitch = networkConfig.getVswitch();
		if ( vswitch == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, vswitch.length );
			for ( HostVirtualSwitchConfig config : vswitch )
			{
				writeVirtualSwitchConfig( dataOutput, config );
			}
		}

		HostProxySwitchConfig[] proxySwitch = networkConfig.getProxySwitch();
		if ( proxySwitch == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, proxySwitch.length );
			for ( HostProxySwitchConfig proxy : proxySwitch )
			{
				writeProxySwitchConfig( dataOutput, proxy );
			}
		}

		HostPortGroupConfig[] portgroup = networkConfig.getPortgroup();
		if ( portgroup == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, portgroup.length );
			for ( HostPortGroupConfig config : portgroup )
			{
				writePortGroupConfig( dataOutput, config );
			}
		}

		PhysicalNicConfig[] pNic = networkConfig.getPnic();
		if ( pNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, pNic.length );
			for ( PhysicalNicConfig config : pNic )
			{
				writePhysicalNicConfig( dataOutput, config );
			}
		}

		HostVirtualNicConfig[] vNic = networkConfig.getVnic();
		if ( vNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, vNic.length );
			for ( HostVirtualNicConfig config : vNic )
			{
				writeVirtualNicConfig( dataOutput, config );
			}
		}

		// Console vNICs reuse the vNIC config writer, so both lists have the same record layout.
		HostVirtualNicConfig[] consoleVNic = networkConfig.getConsoleVnic();
		if ( consoleVNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, consoleVNic.length );
			for ( HostVirtualNicConfig config : consoleVNic )
			{
				writeVirtualNicConfig( dataOutput, config );
			}
		}

		// The config's route table operations are written among the route configs, unlike
		// writeNetworkInfo, which puts its runtime table after the IPv6 flag.
		writeDnsConfig( dataOutput, networkConfig.getDnsConfig() );
		writeIpRouteConfig( dataOutput, networkConfig.getIpRouteConfig() );
		writeIpRouteConfig( dataOutput, networkConfig.getConsoleIpRouteConfig() );
		writeIpRouteTableConfig( dataOutput, networkConfig.getRouteTableConfig() );
		HostDhcpServiceConfig[] dhcp = networkConfig.getDhcp();
		if ( dhcp == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, dhcp.length );
			for ( HostDhcpServiceConfig config : dhcp )
			{
				writeDhcpServiceConfig( dataOutput, config );
			}
		}

		HostNatServiceConfig[] nat = networkConfig.getNat();
		if ( nat == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, nat.length );
			for ( HostNatServiceConfig config : nat )
			{
				writeNatServiceConfig( dataOutput, config );
			}
		}

		writeBoolean( dataOutput, networkConfig.getIpV6Enabled() );
	}

	private void writeVirtualSwitchConfig( DataOutput dataOutput, HostVirtualSwitchConfig vSwitchConfig )
	{
		if ( !writePresent( dataOutput, vSwitchConfig ) )
			return;

		// The spec comes before the change operation and name strings.
		writeVirtualSwitchSpec( dataOutput, vSwitchConfig.getSpec() );
		writeString( dataOutput, vSwitchConfig.getChangeOperation() );
		writeString( dataOutput, vSwitchConfig.getName() );
	}

	private void writeVirtualSwitchSpec( DataOutput dataOutput, HostVirtualSwitchSpec vSpec )
	{
		if ( !writePresent( dataOutput, vSpec ) )
			return;

		// MTU and port count, then the bridge, which carries a subtype tag, then the network
		// policy.
		writeInt( dataOutput, vSpec.getMtu() );
		writeInt( dataOutput, vSpec.getNumPorts() );
		writeSwitchBridge( dataOutput, vSpec.getBridge() );
		writeNetworkPolicy( dataOutput, vSpec.getPolicy() );
	}

	private void writeSwitchBridge( DataOutput dataOutput, HostVirtualSwitchBridge bridge )
	{
		// Writes a type tag first, like writeDatastoreInfo. Auto, Bond and Simple are each checked
		// before falling back to Base.
		if ( bridge == null )
		{
			writeEnum( dataOutput, SwitchBridgeType.Null );
		}
		else if ( bridge instanceof HostVirtualSwitchAutoBridge )
		{
			writeEnum( dataOutput, SwitchBridgeType.Auto );
			writeAutoBridge( dataOutput, (HostVirtualSwitchAutoBridge) bridge );
		}
		else if ( bridge instanceof HostVirtualSwitchBondBridge )
		{
			writeEnum( dataOutput, SwitchBridgeType.Bond );
			writeBondBridge( dataOutput, (HostVirtualSwitchBondBridge) bridge );
		}
		else if ( bridge instanceof HostVirtualSwitchSimpleBridge )
		{
			writeEnum( dataOutput, SwitchBridgeType.Simple );
			writeSimpleBridge( dataOutput, (HostVirtualSwitchSimpleBridge) bridge );
		}
		else
		{
			writeEnum( dataOutput, SwitchBridgeType.Base );
			writeBridgeBase( dataOutput, bridge );
		}
	}

	private void writeAutoBridge( DataOutput dataOutput, HostVirtualSwitchAutoBridge autoBridge )
	{
		if ( !writePresent( dataOutput, autoBridge ) )
			return;

		// Excluded NIC device names are written as a counted list.
		String[] excluded = autoBridge.getExcludedNicDevice();
		if ( excluded == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, excluded.length );
			for ( String exclude : excluded )
			{
				writeString( dataOutput, exclude );
			}
		}

		writeBridgeBase( dataOutput, autoBridge );
	}

	private void writeBridgeBase( DataOutput dataOutput, HostVirtualSwitchBridge bridgeBase )
	{
		if ( bridgeBase == null )
			return;
	}

	private void writeBondBridge( DataOutput dataOutput, HostVirtualSwitchBondBridge bondBridge )
	{
		if ( !writePresent( dataOutput, bondBridge ) )
			return;

		// Bonded NIC device names are written as a counted list, followed by the beacon and link
		// discovery settings, each with its own presence handling.
		String[] nics = bondBridge.getNicDevice();
		if ( nics == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, nics.length );
			for ( String nic : nics )
			{
				writeString( dataOutput, nic );
			}
		}

		writeBeaconConfig( dataOutput, bondBridge.getBeacon() );
		writeLinkDiscoveryConfig( dataOutput, bondBridge.getLinkDiscoveryProtocolConfig() );
		writeBridgeBase( dataOutput, bondBridge );
	}

	private void writeBeaconConfig( DataOutput dataOutput, HostVirtualSwitchBeaconConfig beaconConfig )
	{
		if ( !writePresent( dataOutput, beaconConfig ) )
			return;

		// Only the beacon interval is written.
		writeInt( dataOutput, beaconConfig.getInterval() );
	}

	private void writeLinkDiscoveryConfig( DataOutput dataOutput, LinkDiscoveryProtocolConfig linkDiscoverConfig )
	{
		if ( !writePresent( dataOutput, linkDiscoverConfig ) )
			return;

		// Both the operation and the protocol are plain strings.
		writeString( dataOutput, linkDiscoverConfig.getOperation() );
		writeString( dataOutput, linkDiscoverConfig.getProtocol() );
	}

	private void writeSimpleBridge( DataOutput dataOutput, HostVirtualSwitchSimpleBridge simpleBridge )
	{
		if ( !writePresent( dataOutput, simpleBridge ) )
			return;

		// A simple bridge names exactly one NIC device, written as a single string.
		writeString( dataOutput, simpleBridge.getNicDevice() );
		writeBridgeBase( dataOutput, simpleBridge );
	}

	private void writeNetworkPolicy( DataOutput dataOutput, HostNetworkPolicy policy )
	{
		if ( !writePresent( dataOutput, policy ) )
			return;

		// Shared by vSwitch specs, port group specs and computed port group policies. Each of the
		// four nested parts can be absent on its own.
		writeNetworkSecurityPolicy( dataOutput, policy.getSecurity() );
		writeTeamingPolicy( dataOutput, policy.getNicTeaming() );
		writeOffloadCapabilities( dataOutput, policy.getOffloadPolicy() );
		writeShapingPolicy( dataOutput, policy.getShapingPolicy() );
	}

	private void writeNetworkSecurityPolicy( DataOutput dataOutput, HostNetworkSecurityPolicy securityPolicy )
	{
		if ( !writePresent( dataOutput, securityPolicy ) )
			return;

		// Three security flags: promiscuous mode, MAC changes, forged transmits.
		writeBoolean( dataOutput, securityPolicy.getAllowPromiscuous() );
		writeBoolean( dataOutput, securityPolicy.getMacChanges() );
		writeBoolean( dataOutput, securityPolicy.getForgedTransmits() );
	}

	private void writeTeamingPolicy( DataOutput dataOutput, HostNicTeamingPolicy teamingPolicy )
	{
		if ( !writePresent( dataOutput, teamingPolicy ) )
			return;

		// Three flags first, then the nested failure criteria and NIC order, and the policy name
		// last.
		writeBoolean( dataOutput, teamingPolicy.getReversePolicy() );
		writeBoolean( dataOutput, teamingPolicy.getNotifySwitches() );
		writeBoolean( dataOutput, teamingPolicy.getRollingOrder() );
		writeFailureCriteria( dataOutput, teamingPolicy.getFailureCriteria() );
		writeNicOrderPolicy( dataOutput, teamingPolicy.getNicOrder() );
		writeString( dataOutput, teamingPolicy.getPolicy() );
	}

	private void writeFailureCriteria( DataOutput dataOutput, HostNicFailureCriteria failureCriteria )
	{
		if ( !writePresent( dataOutput, failureCriteria ) )
			return;

		// The speed check mode is a string, the speed and error percentage are ints, and the
		// remaining checks are flags.
		writeString( dataOutput, failureCriteria.getCheckSpeed() );
		writeInt( dataOutput, failureCriteria.getSpeed() );
		writeBoolean( dataOutput, failureCriteria.getCheckDuplex() );
		writeBoolean( dataOutput, failureCriteria.getFullDuplex() );
		writeBoolean( dataOutput, failureCriteria.getCheckErrorPercent() );
		writeInt( dataOutput, failureCriteria.getPercentage() );
		writeBoolean( dataOutput, failureCriteria.getCheckBeacon() );
	}

	private void writeNicOrderPolicy( DataOutput dataOutput, HostNicOrderPolicy nicOrderPolicy )
	{
		if ( !writePresent( dataOutput, nicOrderPolicy ) )
			return;

		// The active list is written first, then the same variable is reused for the standby list,
		// giving two counted lists back to back.
		String[] nics = nicOrderPolicy.getActiveNic();
		if ( nics == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, nics.length );
			for ( String nic : nics )
			{
				writeString( dataOutput, nic );
			}
		}

		nics = nicOrderPolicy.getStandbyNic();
		if ( nics == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, nics.length );
			for ( String nic : nics )
			{
				writeString( dataOutput, nic );
			}
		}
	}

	private void writeOffloadCapabilities( DataOutput dataOutput, HostNetOffloadCapabilities offloadCapabilities )
	{
		if ( !writePresent( dataOutput, offloadCapabilities ) )
			return;

		// Three offload flags: checksum, TCP segmentation, zero-copy transmit.
		writeBoolean( dataOutput, offloadCapabilities.getCsumOffload() );
		writeBoolean( dataOutput, offloadCapabilities.getTcpSegmentation() );
		writeBoolean( dataOutput, offloadCapabilities.getZeroCopyXmit() );
	}

	private void writeShapingPolicy( DataOutput dataOutput, HostNetworkTrafficShapingPolicy shapingPolicy )
	{
		if ( !writePresent( dataOutput, shapingPolicy ) )
			return;

		// The enabled flag is followed by average bandwidth, peak bandwidth and burst size as
		// longs.
		writeBoolean( dataOutput, shapingPolicy.getEnabled() );
		writeLong( dataOutput, shapingPolicy.getAverageBandwidth() );
		writeLong( dataOutput, shapingPolicy.getPeakBandwidth() );
		writeLong( dataOutput, shapingPolicy.getBurstSize() );
	}

	private void writeProxySwitchConfig( DataOutput dataOutput, HostProxySwitchConfig proxyConfig )
	{
		if ( !writePresent( dataOutput, proxyConfig ) )
			return;

		// UUID, then spec, then change operation.
		writeString( dataOutput, proxyConfig.getUuid() );
		writeProxySwitchSpec( dataOutput, proxyConfig.getSpec() );
		writeString( dataOutput, proxyConfig.getChangeOperation() );
	}

	private void writeProxySwitchSpec( DataOutput dataOutput, HostProxySwitchSpec proxySpec )
	{
		if ( !writePresent( dataOutput, proxySpec ) )
			return;

		// The spec carries only its backing, which is written with a type tag.
		writeHostMemberBacking( dataOutput, proxySpec.getBacking() );
	}

	private void writeHostMemberBacking( DataOutput dataOutput,
																			 DistributedVirtualSwitchHostMemberBacking memberBacking )
	{
		// Same tagging scheme as the other variant writers: Null alone, Pnic followed by the
		// physical NIC backing, Base for any other backing type.
		if ( memberBacking == null )
		{
			writeEnum( dataOutput, MemberBackingType.Null );
		}
		else if ( memberBacking instanceof DistributedVirtualSwitchHostMemberPnicBacking )
		{
			writeEnum( dataOutput, MemberBackingType.Pnic );
			writePnicBacking( dataOutput, (DistributedVirtualSwitchHostMemberPnicBacking) memberBacking );
		}
		else
		{
			writeEnum( dataOutput, MemberBackingType.Base );
			writeMemberBackingBase( dataOutput, memberBacking );
		}
	}

	private void writePnicBacking( DataOutput dataOutput, DistributedVirtualSwitchHostMemberPnicBacking pnicBacking )
	{
		if ( !writePresent( dataOutput, pnicBacking ) )
			return;

		// Physical NIC specs are written as a counted list.
		DistributedVirtualSwitchHostMemberPnicSpec[] pnicSpecs = pnicBacking.getPnicSpec();
		if ( pnicSpecs == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, pnicSpecs.length );
			for ( DistributedVirtualSwitchHostMemberPnicSpec spec : pnicSpecs )
			{
				writePnicSpec( dataOutput, spec );
			}
		}

		writeMemberBackingBase( dataOutput, pnicBacking );
	}

	private void writeMemberBackingBase( DataOutput dataOutput, DistributedVirtualSwitchHostMemberBacking memberBacking )
	{
		if ( memberBacking == null )
			return;
	}

	private void writePnicSpec( DataOutput dataOutput, DistributedVirtualSwitchHostMemberPnicSpec pnicSpec )
	{
		if ( !writePresent( dataOutput, pnicSpec ) )
			return;

		// Three strings and the connection cookie as an int.
		writeString( dataOutput, pnicSpec.getPnicDevice() );
		writeString( dataOutput, pnicSpec.getUplinkPortKey() );
		writeString( dataOutput, pnicSpec.getUplinkPortgroupKey() );
		writeInt( dataOutput, pnicSpec.getConnectionCookie() );
	}

	private void writePortGroupConfig( DataOutput dataOutput, HostPortGroupConfig portGroup )
	{
		if ( !writePresent( dataOutput, portGroup ) )
			return;

		// The spec comes before the change operation.
		writePortGroupSpec( dataOutput, portGroup.getSpec() );
		writeString( dataOutput, portGroup.getChangeOperation() );
	}

	private void writePortGroupSpec( DataOutput dataOutput, HostPortGroupSpec portSpec )
	{
		if ( !writePresent( dataOutput, portSpec ) )
			return;

		// VLAN id as an int, then vSwitch name and group name, then the policy.
		// HostPortGroupConfig and the runtime HostPortGroup both use this layout.
		writeInt( dataOutput, portSpec.getVlanId() );
		writeString( dataOutput, portSpec.getVswitchName() );
		writeString( dataOutput, portSpec.getName() );
		writeNetworkPolicy( dataOutput, portSpec.getPolicy() );
	}

	private void writePhysicalNicConfig( DataOutput dataOutput, PhysicalNicConfig pNicConfig )
	{
		if ( !writePresent( dataOutput, pNicConfig ) )
			return;

		// The spec comes before the device name.
		writePhysicalNicSpec( dataOutput, pNicConfig.getSpec() );
		writeString( dataOutput, pNicConfig.getDevice() );
	}

	private void writePhysicalNicSpec( DataOutput dataOutput, PhysicalNicSpec physicalNicSpec )
	{
		if ( !writePresent( dataOutput, physicalNicSpec ) )
			return;

		// The IP config, then the configured link speed.
		writeIpConfig( dataOutput, physicalNicSpec.getIp() );
		writePhysicalNicLinkInfo( dataOutput, physicalNicSpec.getLinkSpeed() );
	}

	private void writePhysicalNicLinkInfo( DataOutput dataOutput, PhysicalNicLinkInfo linkInfo )
	{
		if ( !writePresent( dataOutput, linkInfo ) )
			return;

		// Speed in Mb as an int and the duplex flag. Used for the configured speed, the actual
		// speed and each valid link specification of a physical NIC.
		writeInt( dataOutput, linkInfo.getSpeedMb() );
		writeBoolean( dataOutput, linkInfo.isDuplex() );
	}

	private void writeVirtualNicConfig( DataOutput dataOutput, HostVirtualNicConfig nicConfig )
	{
		if ( !writePresent( dataOutput, nicConfig ) )
			return;

		// Portgroup, spec, change operation, device, in that order.
		writeString( dataOutput, nicConfig.getPortgroup() );
		writeVirtualNicSpec( dataOutput, nicConfig.getSpec() );
		writeString( dataOutput, nicConfig.getChangeOperation() );
		writeString( dataOutput, nicConfig.getDevice() );
	}

	private void writeIpRouteTableConfig( DataOutput dataOutput, HostIpRouteTableConfig routeConfig )
	{
		if ( !writePresent( dataOutput, routeConfig ) )
			return;

		// IPv4 operations then IPv6 operations, each counted. This is the config-side table of
		// operations, not the runtime entries that writeIpRouteTableInfo writes.
		HostIpRouteOp[] ipRouteOp = routeConfig.getIpRoute();
		if ( ipRouteOp == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipRouteOp.length );
			for ( HostIpRouteOp op : ipRouteOp )
			{
				writeIpRouteOp( dataOutput, op );
			}
		}

		ipRouteOp = routeConfig.getIpv6Route();
		if ( ipRouteOp == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipRouteOp.length );
			for ( HostIpRouteOp op : ipRouteOp )
			{
				writeIpRouteOp( dataOutput, op );
			}
		}
	}

	private void writeIpRouteOp( DataOutput dataOutput, HostIpRouteOp ipRouteOp )
	{
		if ( !writePresent( dataOutput, ipRouteOp ) )
			return;

		// The change operation string comes before the route entry.
		writeString( dataOutput, ipRouteOp.getChangeOperation() );
		writeIpRouteEntry( dataOutput, ipRouteOp.getRoute() );
	}

	private void writeIpRouteEntry( DataOutput dataOutput, HostIpRouteEntry routeEntry )
	{
		if ( !writePresent( dataOutput, routeEntry ) )
			return;

		// Device and gateway strings, the prefix length as an int, then the network. Route
		// operations and the runtime table both use this layout.
		writeString( dataOutput, routeEntry.getDeviceName() );
		writeString( dataOutput, routeEntry.getGateway() );
		writeInt( dataOutput, routeEntry.getPrefixLength() );
		writeString( dataOutput, routeEntry.getNetwork() );
	}

	private void writeDhcpServiceConfig( DataOutput dataOutput, HostDhcpServiceConfig dhcpConfig )
	{
		if ( !writePresent( dataOutput, dhcpConfig ) )
			return;

		// Spec, change operation, key.
		writeDhcpServiceSpec( dataOutput, dhcpConfig.getSpec() );
		writeString( dataOutput, dhcpConfig.getChangeOperation() );
		writeString( dataOutput, dhcpConfig.getKey() );
	}

	private void writeDhcpServiceSpec( DataOutput dataOutput, HostDhcpServiceSpec dhcpSpec )
	{
		if ( !writePresent( dataOutput, dhcpSpec ) )
			return;

		// Also used by runtime DHCP services. Lease durations are ints and the unlimited-lease
		// flag sits between them and the subnet strings.
		writeString( dataOutput, dhcpSpec.getVirtualSwitch() );
		writeInt( dataOutput, dhcpSpec.getDefaultLeaseDuration() );
		writeString( dataOutput, dhcpSpec.getLeaseBeginIp() );
		writeString( dataOutput, dhcpSpec.getLeaseEndIp() );
		writeInt( dataOutput, dhcpSpec.getMaxLeaseDuration() );
		writeBoolean( dataOutput, dhcpSpec.isUnlimitedLease() );
		writeString( dataOutput, dhcpSpec.getIpSubnetAddr() );
		writeString( dataOutput, dhcpSpec.getIpSubnetMask() );
	}

	private void writeNatServiceConfig( DataOutput dataOutput, HostNatServiceConfig natConfig )
	{
		if ( !writePresent( dataOutput, natConfig ) )
			return;

		// Spec, change operation, key.
		writeNatServiceSpec( dataOutput, natConfig.getSpec() );
		writeString( dataOutput, natConfig.getChangeOperation() );
		writeString( dataOutput, natConfig.getKey() );
	}

	private void writeNatServiceSpec( DataOutput dataOutput, HostNatServiceSpec natSpec )
	{
		if ( !writePresent( dataOutput, natSpec ) )
			return;

		// Three flags and the gateway address, the UDP timeout, a counted list of port forwards,
		// then the nested name service spec.
		writeString( dataOutput, natSpec.getVirtualSwitch() );
		writeBoolean( dataOutput, natSpec.isActiveFtp() );
		writeBoolean( dataOutput, natSpec.isAllowAnyOui() );
		writeBoolean( dataOutput, natSpec.isConfigPort() );
		writeString( dataOutput, natSpec.getIpGatewayAddress() );
		writeInt( dataOutput, natSpec.getUdpTimeout() );
		HostNatServicePortForwardSpec[] portForward = natSpec.getPortForward();
		if ( portForward == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, portForward.length );
			for ( HostNatServicePortForwardSpec forward : portForward )
			{
				writePortForwardSpec( dataOutput, forward );
			}
		}

		writeNameServiceSpec( dataOutput, natSpec.getNameService() );
	}

	private void writePortForwardSpec( DataOutput dataOutput, HostNatServicePortForwardSpec portForward )
	{
		if ( !writePresent( dataOutput, portForward ) )
			return;

		// Host port and guest port as ints, then guest address, name and type strings.
		writeInt( dataOutput, portForward.getHostPort() );
		writeInt( dataOutput, portForward.getGuestPort() );
		writeString( dataOutput, portForward.getGuestIpAddress() );
		writeString( dataOutput, portForward.getName() );
		writeString( dataOutput, portForward.getType() );
	}

	private void writeNameServiceSpec( DataOutput dataOutput, HostNatServiceNameServiceSpec nameServiceSpec )
	{
		if ( !writePresent( dataOutput, nameServiceSpec ) )
			return;

		// The DNS settings come first, including a counted name server list, followed by three
		// NetBIOS timing ints.
		writeBoolean( dataOutput, nameServiceSpec.isDnsAutoDetect() );
		writeString( dataOutput, nameServiceSpec.getDnsPolicy() );
		writeInt( dataOutput, nameServiceSpec.getDnsRetries() );
		writeInt( dataOutput, nameServiceSpec.getDnsTimeout() );
		String[] dnsNameServer = nameServiceSpec.getDnsNameServer();
		if ( dnsNameServer == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, dnsNameServer.length );
			for ( String name : dnsNameServer )
			{
				writeString( dataOutput, name );
			}
		}

		writeInt( dataOutput, nameServiceSpec.getNbdsTimeout() );
		writeInt( dataOutput, nameServiceSpec.getNbnsRetries() );
		writeInt( dataOutput, nameServiceSpec.getNbnsTimeout() );
	}

	private void writeNetworkInfo( DataOutput dataOutput, HostNetworkInfo networkInfo )
	{
		if ( !writePresent( dataOutput, networkInfo ) )
			return;

		// Runtime counterpart of writeNetworkConfig, with the same count-then-entries pattern for
		// each list. Live switches, port groups and NICs replace the change-operation records.
		HostVirtualSwitch[] vswitch = networkInfo.getVswitch();
		if ( vswitch == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, vswitch.length );
			for ( HostVirtualSwitch vss : vswitch )
			{
				writeVirtualSwitch( dataOutput, vss );
			}
		}

		HostProxySwitch[] proxySwitch = networkInfo.getProxySwitch();
		if ( proxySwitch == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, proxySwitch.length );
			for ( HostProxySwitch pss : proxySwitch )
			{
				writeProxySwitch( dataOutput, pss );
			}
		}

		HostPortGroup[] portgroup = networkInfo.getPortgroup();
		if ( portgroup == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, portgroup.length );
			for ( HostPortGroup group : portgroup )
			{
				writePortGroup( dataOutput, group );
			}
		}

		PhysicalNic[] pNic = networkInfo.getPnic();
		if ( pNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, pNic.length );
			for ( PhysicalNic nic : pNic )
			{
				writePhysicalNic( dataOutput, nic );
			}
		}

		HostVirtualNic[] vNic = networkInfo.getVnic();
		if ( vNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, vNic.length );
			for ( HostVirtualNic nic : vNic )
			{
				writeVirtualNic( dataOutput, nic );
			}
		}

		HostVirtualNic[] consoleNic = networkInfo.getConsoleVnic();
		if ( consoleNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, consoleNic.length );
			for ( HostVirtualNic nic : consoleNic )
			{
				writeVirtualNic( dataOutput, nic );
			}
		}

		writeDnsConfig( dataOutput, networkInfo.getDnsConfig() );
		writeIpRouteConfig( dataOutput, networkInfo.getIpRouteConfig() );
		writeIpRouteConfig( dataOutput, networkInfo.getConsoleIpRouteConfig() );
		HostDhcpService[] dhcp = networkInfo.getDhcp();
		if ( dhcp == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, dhcp.length );
			for ( HostDhcpService service : dhcp )
			{
				writeDhcpService( dataOutput, service );
			}
		}

		HostNatService[] nat = networkInfo.getNat();
		if ( nat == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, nat.length );
			for ( HostNatService service : nat )
			{
				writeNatService( dataOutput, service );
			}
		}

		// The IPv6 flag, then the runtime route table, then the at-boot IPv6 flag. This is the
		// point where checksum() finds the route table it turns into edit operations.
		writeBoolean( dataOutput, networkInfo.getIpV6Enabled() );
		writeIpRouteTableInfo( dataOutput, networkInfo.getRouteTableInfo() );
		writeBoolean( dataOutput, networkInfo.getAtBootIpV6Enabled() );
	}

	private void writeVirtualSwitch( DataOutput dataOutput, HostVirtualSwitch vs )
	{
		if ( !writePresent( dataOutput, vs ) )
			return;

		// Port group names and physical NIC names are written as two counted string lists before
		// the spec and the runtime port counts.
		String[] portgroup = vs.getPortgroup();
		if ( portgroup == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, portgroup.length );
			for ( String group : portgroup )
			{
				writeString( dataOutput, group );
			}
		}

		String[] pNic = vs.getPnic();
		if ( pNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, pNic.length );
			for ( String nic : pNic )
			{
				writeString( dataOutput, nic );
			}
		}

		writeVirtualSwitchSpec( dataOutput, vs.getSpec() );
		writeInt( dataOutput, vs.getMtu() );
		writeInt( dataOutput, vs.getNumPorts() );
		writeInt( dataOutput, vs.getNumPortsAvailable() );
		writeString( dataOutput, vs.getName() );
		writeString( dataOutput, vs.getKey() );
	}

	private void writeProxySwitch( DataOutput dataOutput, HostProxySwitch proxy )
	{
		if ( !writePresent( dataOutput, proxy ) )
			return;

		// The physical NIC names are followed by the spec, port counts, DVS identifiers and a
		// counted list of uplink key/value pairs.
		String[] pNic = proxy.getPnic();
		if ( pNic == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, pNic.length );
			for ( String nic : pNic )
			{
				writeString( dataOutput, nic );
			}
		}

		writeProxySwitchSpec( dataOutput, proxy.getSpec() );
		writeInt( dataOutput, proxy.getMtu() );
		writeInt( dataOutput, proxy.getNumPorts() );
		writeInt( dataOutput, proxy.getNumPortsAvailable() );
		writeString( dataOutput, proxy.getDvsUuid() );
		writeString( dataOutput, proxy.getDvsName() );
		writeInt( dataOutput, proxy.getConfigNumPorts() );
		KeyValue[] links = proxy.getUplinkPort();
		if ( links == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, links.length );
			for ( KeyValue link : links )
			{
				writeKeyValue( dataOutput, link );
			}
		}

		writeString( dataOutput, proxy.getKey() );
	}

	private void writePortGroup( DataOutput dataOutput, HostPortGroup portGroup )
	{
		if ( !writePresent( dataOutput, portGroup ) )
			return;

		// The vSwitch name, the configured spec, the computed policy and the key come before the
		// counted list of ports.
		writeString( dataOutput, portGroup.getVswitch() );
		writePortGroupSpec( dataOutput, portGroup.getSpec() );
		writeNetworkPolicy( dataOutput, portGroup.getComputedPolicy() );
		writeString( dataOutput, portGroup.getKey() );
		HostPortGroupPort[] ports = portGroup.getPort();
		if ( ports == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ports.length );
			for ( HostPortGroupPort port : ports )
			{
				writePortGroupPort( dataOutput, port );
			}
		}
	}

	private void writePortGroupPort( DataOutput dataOutput, HostPortGroupPort port )
	{
		if ( !writePresent( dataOutput, port ) )
			return;

		// Each port's MAC addresses are a counted list, followed by its key and type.
		String[] macs = port.getMac();
		if ( macs == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, macs.length );
			for ( String mac : macs )
			{
				writeString( dataOutput, mac );
			}
		}

		writeString( dataOutput, port.getKey() );
		writeString( dataOutput, port.getType() );
	}

	private void writePhysicalNic( DataOutput dataOutput, PhysicalNic nic )
	{
		if ( !writePresent( dataOutput, nic ) )
			return;

		// The configured spec and the actual link speed come first. Valid link specifications and
		// the disallowed-scheduler reasons are two separate counted lists.
		writePhysicalNicSpec( dataOutput, nic.getSpec() );
		writeString( dataOutput, nic.getMac() );
		writePhysicalNicLinkInfo( dataOutput, nic.getLinkSpeed() );
		writeString( dataOutput, nic.getPci() );
		writeString( dataOutput, nic.getDriver() );
		PhysicalNicLinkInfo[] linkInfos = nic.getValidLinkSpecification();
		if ( linkInfos == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, linkInfos.length );
			for ( PhysicalNicLinkInfo linkInfo : linkInfos )
			{
				writePhysicalNicLinkInfo( dataOutput, linkInfo );
			}
		}

		writeBoolean( dataOutput, nic.isWakeOnLanSupported() );
		writeFcoeConfig( dataOutput, nic.getFcoeConfiguration() );
		writeBoolean( dataOutput, nic.getVmDirectPathGen2Supported() );
		writeString( dataOutput, nic.getVmDirectPathGen2SupportedMode() );
		writeBoolean( dataOutput, nic.getResourcePoolSchedulerAllowed() );
		String[] disallowed = nic.getResourcePoolSchedulerDisallowedReason();
		if ( disallowed == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, disallowed.length );
			for ( String disallow : disallowed )
			{
				writeString( dataOutput, disallow );
			}
		}

		writeBoolean( dataOutput, nic.getAutoNegotiateSupported() );
		writeString( dataOutput, nic.getKey() );
		writeString( dataOutput, nic.getDevice() );
	}

	private void writeFcoeConfig( DataOutput dataOutput, FcoeConfig fcoeConfig )
	{
		if ( !writePresent( dataOutput, fcoeConfig ) )
			return;

		// Priority class as an int, source MAC, counted VLAN ranges, the active flag, then the
		// capabilities.
		writeInt( dataOutput, fcoeConfig.getPriorityClass() );
		writeString( dataOutput, fcoeConfig.getSourceMac() );
		FcoeConfigVlanRange[] vlanRanges = fcoeConfig.getVlanRange();
		if ( vlanRanges == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, vlanRanges.length );
			for ( FcoeConfigVlanRange range : vlanRanges )
			{
				writeFcoeVlanRange( dataOutput, range );
			}
		}

		writeBoolean( dataOutput, fcoeConfig.isFcoeActive() );
		writeFcoeCapabilities( dataOutput, fcoeConfig.getCapabilities() );
	}

	private void writeFcoeVlanRange( DataOutput dataOutput, FcoeConfigVlanRange vlanRange )
	{
		if ( !writePresent( dataOutput, vlanRange ) )
			return;

		// Low bound then high bound of the VLAN range, both ints.
		writeInt( dataOutput, vlanRange.getVlanLow() );
		writeInt( dataOutput, vlanRange.getVlanHigh() );
	}

	private void writeFcoeCapabilities( DataOutput dataOutput, FcoeConfigFcoeCapabilities capabilities )
	{
		if ( !writePresent( dataOutput, capabilities ) )
			return;

		// Three flags, in priority class, source MAC, VLAN range order.
		writeBoolean( dataOutput, capabilities.isPriorityClass() );
		writeBoolean( dataOutput, capabilities.isSourceMacAddress() );
		writeBoolean( dataOutput, capabilities.isVlanRange() );
	}

	private void writeDhcpService( DataOutput dataOutput, HostDhcpService dhcpService )
	{
		if ( !writePresent( dataOutput, dhcpService ) )
			return;

		// Reuses the DHCP spec layout of the config side, followed by the key.
		writeDhcpServiceSpec( dataOutput, dhcpService.getSpec() );
		writeString( dataOutput, dhcpService.getKey() );
	}

	private void writeNatService( DataOutput dataOutput, HostNatService natService )
	{
		if ( !writePresent( dataOutput, natService ) )
			return;

		// Reuses the NAT spec layout of the config side, followed by the key.
		writeNatServiceSpec( dataOutput, natService.getSpec() );
		writeString( dataOutput, natService.getKey() );
	}

	private void writeIpRouteTableInfo( DataOutput dataOutput, HostIpRouteTableInfo routeInfo )
	{
		if ( !writePresent( dataOutput, routeInfo ) )
			return;

		// Runtime IPv4 entries then IPv6 entries, each counted and written as plain route entries
		// without any change operation.
		HostIpRouteEntry[] ipRoutes = routeInfo.getIpRoute();
		if ( ipRoutes == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipRoutes.length );
			for ( HostIpRouteEntry entry : ipRoutes )
			{
				writeIpRouteEntry( dataOutput, entry );
			}
		}

		ipRoutes = routeInfo.getIpv6Route();
		if ( ipRoutes == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, ipRoutes.length );
			for ( HostIpRouteEntry entry : ipRoutes )
			{
				writeIpRouteEntry( dataOutput, entry );
			}
		}
	}

	private void writeServiceInfo( DataOutput dataOutput, HostServiceInfo serviceInfo )
	{
		if ( !writePresent( dataOutput, serviceInfo ) )
			return;

		// Services are written as a counted list. checksum() later reads back the key and policy
		// of each.
		HostService[] services = serviceInfo.getService();
		if ( services == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, services.length );
			for ( HostService service : services )
			{
				writeHostService( dataOutput, service );
			}
		}
	}

	private void writeHostService( DataOutput dataOutput, HostService hostService )
	{
		if ( !writePresent( dataOutput, hostService ) )
			return;

		// Firewall ruleset names are a counted list, followed by flags, the source package and
		// identifying strings.
		String[] rulesets = hostService.getRuleset();
		if ( rulesets == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, rulesets.length );
			for ( String ruleset : rulesets )
			{
				writeString( dataOutput, ruleset );
			}
		}

		writeBoolean( dataOutput, hostService.isRequired() );
		writeBoolean( dataOutput, hostService.isUninstallable() );
		writeServiceSourcePackage( dataOutput, hostService.getSourcePackage() );
		writeString( dataOutput, hostService.getKey() );
		writeString( dataOutput, hostService.getPolicy() );
		writeString( dataOutput, hostService.getLabel() );
		writeBoolean( dataOutput, hostService.isRunning() );
	}

	private void writeServiceSourcePackage( DataOutput dataOutput, HostServiceSourcePackage sourcePackage )
	{
		if ( !writePresent( dataOutput, sourcePackage ) )
			return;

		// Package name, then description.
		writeString( dataOutput, sourcePackage.getSourcePackageName() );
		writeString( dataOutput, sourcePackage.getDescription() );
	}

	private void writeSnmpConfig( DataOutput dataOutput, HostSnmpConfigSpec snmpConfig )
	{
		if ( !writePresent( dataOutput, snmpConfig ) )
			return;

		// The enabled flag, then counted read-only communities, counted trap targets, the port,
		// and counted key/value options.
		writeBoolean( dataOutput, snmpConfig.getEnabled() );
		String[] communities = snmpConfig.getReadOnlyCommunities();
		if ( communities == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, communities.length );
			for ( String community : communities )
			{
				writeString( dataOutput, community );
			}
		}

		HostSnmpDestination[] trapTargets = snmpConfig.getTrapTargets();
		if ( trapTargets == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, trapTargets.length );
			for ( HostSnmpDestination target : trapTargets )
			{
				writeSnmpDestination( dataOutput, target );
			}
		}

		writeInt( dataOutput, snmpConfig.getPort() );
		KeyValue[] options = snmpConfig.getOption();
		if ( options == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, options.length );
			for ( KeyValue opt : options )
			{
				writeKeyValue( dataOutput, opt );
			}
		}
	}

	private void writeSnmpDestination( DataOutput dataOutput, HostSnmpDestination snmpDestination )
	{
		if ( !writePresent( dataOutput, snmpDestination ) )
			return;

		// Community and host name strings, then the port as an int.
		writeString( dataOutput, snmpDestination.getCommunity() );
		writeString( dataOutput, snmpDestination.getHostName() );
		writeInt( dataOutput, snmpDestination.getPort() );
	}

	private void writeFileSystemVolume( DataOutput dataOutput, HostFileSystemVolume fileVolume )
	{
		// Writes no marker of its own. Both callers have already checked the same object with
		// writePresent.
		if ( fileVolume == null )
			return;

		writeLong( dataOutput, fileVolume.getCapacity() );
		writeString( dataOutput, fileVolume.getName() );
		writeString( dataOutput, fileVolume.getType() );
	}

	private void writeNasVolume( DataOutput dataOutput, HostNasVolume nasVolume )
	{
		if ( !writePresent( dataOutput, nasVolume ) )
			return;

		writeString( dataOutput, nasVolume.getRemoteHost() );
		writeString( dataOutput, nasVolume.getRemotePath() );
		writeString( dataOutput, nasVolume.getUserName() );
		// The cast is an upcast to the shared file-system volume fields, written after the three
		// NAS strings.
		writeFileSystemVolume( dataOutput, (HostFileSystemVolume) nasVolume );
	}

	private void writeVmfsVolume( DataOutput dataOutput, HostVmfsVolume vmfsVolume )
	{
		if ( !writePresent( dataOutput, vmfsVolume ) )
			return;

		// VMFS-specific fields and a counted list of extents come first, followed by the shared
		// file-system volume fields.
		writeInt( dataOutput, vmfsVolume.getBlockSizeMb() );
		writeInt( dataOutput, vmfsVolume.getMaxBlocks() );
		writeString( dataOutput, vmfsVolume.getUuid() );
		writeBoolean( dataOutput, vmfsVolume.isVmfsUpgradable() );
		writeForceMountedInfo( dataOutput, vmfsVolume.getForceMountedInfo() );
		writeBoolean( dataOutput, vmfsVolume.getSsd() );
		writeInt( dataOutput, vmfsVolume.getMajorVersion() );
		writeString( dataOutput, vmfsVolume.getVersion() );
		HostScsiDiskPartition[] partitions = vmfsVolume.getExtent();
		if ( partitions == null )
			writeLength( dataOutput, 0 );
		else
		{
			writeLength( dataOutput, partitions.length );
			for ( HostScsiDiskPartition part : partitions )
			{
				writeScsiDiskPartition( dataOutput, part );
			}
		}

		writeFileSystemVolume( dataOutput, vmfsVolume );
	}

	private void writeForceMountedInfo( DataOutput dataOutput, HostForceMountedInfo forceInfo )
	{
		if ( !writePresent( dataOutput, forceInfo ) )
			return;

		// Persist flag, then mounted flag.
		writeBoolean( dataOutput, forceInfo.isPersist() );
		writeBoolean( dataOutput, forceInfo.isMounted() );
	}
}
