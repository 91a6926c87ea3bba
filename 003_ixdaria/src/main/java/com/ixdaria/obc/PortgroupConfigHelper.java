package com.ixdaria.obc;

import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVPortgroupConfigSpec;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A distributed port group's configuration kept as the spec that recreates it. createSpec gives a
 * fresh copy each call, since callers set the name and version on it.
 */
public class PortgroupConfigHelper extends VimDataNode
{
	private DVPortgroupConfigInfo info;

	public PortgroupConfigHelper(ConnectionContext context, DVPortgroupConfigInfo info)
	{
		super(context);
		this.info = info;
	}

	public DVPortgroupConfigSpec createSpec()
	{
		if (info == null)
			return null;
		DVPortgroupConfigSpec spec = new DVPortgroupConfigSpec();
		spec.setConfigVersion(info.getConfigVersion());
		spec.setName(info.getName());
		spec.setNumPorts(info.getNumPorts());
		spec.setPortNameFormat(info.getPortNameFormat());
		spec.setDefaultPortConfig(info.getDefaultPortConfig());
		spec.setDescription(info.getDescription());
		spec.setType(info.getType());
		spec.setScope(info.getScope());
		spec.setPolicy(info.getPolicy());
		spec.setVendorSpecificConfig(info.getVendorSpecificConfig());
		spec.setAutoExpand(info.getAutoExpand());
		spec.setVmVnicNetworkResourcePoolKey(info.getVmVnicNetworkResourcePoolKey());
		return spec;
	}

	@Override
	public void write(DataOutput out)
	{
		writeData(out, info);
	}

	public void read(DataInput in)
	{
		info = (DVPortgroupConfigInfo) readData(in);
	}
}
