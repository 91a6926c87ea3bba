package com.ixdaria.obc;

import com.vmware.vim25.ClusterConfigInfoEx;
import com.vmware.vim25.ClusterConfigSpecEx;
import com.vmware.vim25.ClusterDasVmConfigSpec;
import com.vmware.vim25.ClusterDpmHostConfigSpec;
import com.vmware.vim25.ClusterDrsVmConfigSpec;
import com.vmware.vim25.ClusterGroupSpec;
import com.vmware.vim25.ClusterRuleSpec;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A cluster's configuration kept as the spec that recreates it: HA, DRS and DPM settings, the
 * per-VM and per-host overrides, groups and rules (each list entry an "add"), swap placement and
 * SPBM flag.
 */
public class ClusterConfig extends VimDataNode
{
	private ClusterConfigSpecEx spec;

	public ClusterConfig(ConnectionContext context, ClusterConfigInfoEx info)
	{
		super(context);
		if (info == null)
			return;
		spec = new ClusterConfigSpecEx();
		spec.setDasConfig(info.getDasConfig());
		spec.setDrsConfig(info.getDrsConfig());
		spec.setDpmConfig(info.getDpmConfigInfo());
		spec.setDasVmConfigSpec(addSpecs(info.getDasVmConfig(), ClusterDasVmConfigSpec.class));
		spec.setDrsVmConfigSpec(addSpecs(info.getDrsVmConfig(), ClusterDrsVmConfigSpec.class));
		spec.setDpmHostConfigSpec(addSpecs(info.getDpmHostConfig(), ClusterDpmHostConfigSpec.class));
		spec.setGroupSpec(addSpecs(info.getGroup(), ClusterGroupSpec.class));
		spec.setRulesSpec(addSpecs(info.getRule(), ClusterRuleSpec.class));
		spec.setVmSwapPlacement(info.getVmSwapPlacement());
		spec.setSpbmEnabled(info.getSpbmEnabled());
	}

	public ClusterConfigSpecEx getSpec()
	{
		return spec;
	}

	@Override
	public void write(DataOutput out)
	{
		writeData(out, spec);
	}

	public void read(DataInput in)
	{
		spec = (ClusterConfigSpecEx) readData(in);
	}
}
