/*
 * Builds a switch config spec from a distributed switch's config info so the switch can be
 * recreated, and stores it with the product spec. For a VMware switch info, a VMwareDVSConfigSpec
 * is made first and its extra settings are copied. The common fields are then set on whichever
 * spec was chosen. PVLAN entries, VSPAN sessions and host members each become spec entries with
 * operation "add". write and read use writeData and readData, spec before product.
 */
package com.ixdaria.obc;

import com.vmware.vim25.DVSConfigInfo;
import com.vmware.vim25.DVSConfigSpec;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberConfigSpec;
import com.vmware.vim25.DistributedVirtualSwitchProductSpec;
import com.vmware.vim25.VMwareDVSConfigInfo;
import com.vmware.vim25.VMwareDVSConfigSpec;
import com.vmware.vim25.VMwareDVSPvlanConfigSpec;
import com.vmware.vim25.VMwareDVSPvlanMapEntry;
import com.vmware.vim25.VMwareDVSVspanConfigSpec;
import com.vmware.vim25.VMwareVspanSession;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A distributed switch's configuration kept as the spec that recreates it (a VMware switch keeps
 * its PVLAN map, VSPAN sessions, MTU, discovery and IPFIX settings too), with the product it runs.
 * Layout: spec, product.
 */
public class DvsConfigEntity extends VimDataNode
{
	private DVSConfigSpec spec;
	private DistributedVirtualSwitchProductSpec product;

	public DvsConfigEntity(ConnectionContext context, DVSConfigInfo info)
	{
		super(context);
		// A null info leaves both spec and product null.
		if (info == null)
			return;
		// The subclass test picks the spec type: a VMware info yields a VMwareDVSConfigSpec, any
		// other info a plain DVSConfigSpec without the VMware fields.
		if (info instanceof VMwareDVSConfigInfo)
		{
			VMwareDVSConfigInfo from = (VMwareDVSConfigInfo) info;
			VMwareDVSConfigSpec to = new VMwareDVSConfigSpec();
			to.setMaxMtu(from.getMaxMtu());
			to.setLinkDiscoveryProtocolConfig(from.getLinkDiscoveryProtocolConfig());
			to.setIpfixConfig(from.getIpfixConfig());
			to.setLacpApiVersion(from.getLacpApiVersion());
			to.setMulticastFilteringMode(from.getMulticastFilteringMode());
			VMwareDVSPvlanMapEntry[] pvlans = from.getPvlanConfig();
			// A null or empty PVLAN map leaves pvlanConfigSpec unset.
			if (pvlans != null && pvlans.length > 0)
			{
				VMwareDVSPvlanConfigSpec[] pvlanSpecs = new VMwareDVSPvlanConfigSpec[pvlans.length];
				for (int i = 0; i < pvlans.length; i++)
				{
					pvlanSpecs[i] = new VMwareDVSPvlanConfigSpec();
					pvlanSpecs[i].setPvlanEntry(pvlans[i]);
					// Each entry is an add, so applying the spec to a new switch recreates the map
					// entry by entry; two map entries give two add specs.
					pvlanSpecs[i].setOperation("add");
				}
				to.setPvlanConfigSpec(pvlanSpecs);
			}
			VMwareVspanSession[] sessions = from.getVspanSession();
			if (sessions != null && sessions.length > 0)
			{
				VMwareDVSVspanConfigSpec[] sessionSpecs = new VMwareDVSVspanConfigSpec[sessions.length];
				for (int i = 0; i < sessions.length; i++)
				{
					sessionSpecs[i] = new VMwareDVSVspanConfigSpec();
					sessionSpecs[i].setVspanSession(sessions[i]);
					sessionSpecs[i].setOperation("add");
				}
				to.setVspanConfigSpec(sessionSpecs);
			}
			spec = to;
		}
		else
			spec = new DVSConfigSpec();
		// The common fields are set after the branch so that both spec types get them.
		spec.setConfigVersion(info.getConfigVersion());
		spec.setName(info.getName());
		spec.setNumStandalonePorts(info.getNumStandalonePorts());
		spec.setMaxPorts(info.getMaxPorts());
		spec.setUplinkPortPolicy(info.getUplinkPortPolicy());
		spec.setUplinkPortgroup(info.getUplinkPortgroup());
		spec.setDefaultPortConfig(info.getDefaultPortConfig());
		spec.setExtensionKey(info.getExtensionKey());
		spec.setDescription(info.getDescription());
		spec.setPolicy(info.getPolicy());
		spec.setVendorSpecificConfig(info.getVendorSpecificConfig());
		spec.setContact(info.getContact());
		spec.setSwitchIpAddress(info.getSwitchIpAddress());
		spec.setDefaultProxySwitchMaxNumPorts(info.getDefaultProxySwitchMaxNumPorts());
		// Host members become add specs built from their config part only: host, backing, proxy
		// port limit and vendor config. The member's other fields are not kept.
		DistributedVirtualSwitchHostMember[] members = info.getHost();
		if (members != null && members.length > 0)
		{
			DistributedVirtualSwitchHostMemberConfigSpec[] hosts = new DistributedVirtualSwitchHostMemberConfigSpec[members.length];
			for (int i = 0; i < members.length; i++)
			{
				DistributedVirtualSwitchHostMemberConfigInfo config = members[i].getConfig();
				hosts[i] = new DistributedVirtualSwitchHostMemberConfigSpec();
				hosts[i].setOperation("add");
				hosts[i].setHost(config.getHost());
				hosts[i].setBacking(config.getBacking());
				hosts[i].setMaxProxySwitchPorts(config.getMaxProxySwitchPorts());
				hosts[i].setVendorSpecificConfig(config.getVendorSpecificConfig());
			}
			spec.setHost(hosts);
		}
		// The product spec is kept apart from the config spec and is written after it.
		product = info.getProductInfo();
	}

	public DVSConfigSpec getConfigSpec()
	{
		return spec;
	}

	public DistributedVirtualSwitchProductSpec getProductSpec()
	{
		return product;
	}

	@Override
	public void write(DataOutput out)
	{
		writeData(out, spec);
		writeData(out, product);
	}

	/**
	 * Must read in write's order, spec then product; a stream with another order or count fails
	 * the casts.
	 */
	public void read(DataInput in)
	{
		spec = (DVSConfigSpec) readData(in);
		product = (DistributedVirtualSwitchProductSpec) readData(in);
	}
}
