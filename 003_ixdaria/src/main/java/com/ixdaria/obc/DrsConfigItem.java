/*
 * Turns a storage DRS config info into a StorageDrsConfigSpec that can apply the same settings
 * again, and serializes that spec through writeData and readData. Pod fields are copied one by
 * one. Options become add-operation specs here, while rules and VM settings go through addSpecs
 * with their spec class.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ClusterRuleSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.StorageDrsConfigInfo;
import com.vmware.vim25.StorageDrsConfigSpec;
import com.vmware.vim25.StorageDrsOptionSpec;
import com.vmware.vim25.StorageDrsPodConfigInfo;
import com.vmware.vim25.StorageDrsPodConfigSpec;
import com.vmware.vim25.StorageDrsVmConfigSpec;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A datastore cluster's storage DRS configuration kept as the spec that sets it again: the pod
 * settings with their rules and options, and the per-VM settings (each list entry an "add").
 */
public class DrsConfigItem extends VimDataNode
{
	private StorageDrsConfigSpec spec;

	public DrsConfigItem(ConnectionContext context, StorageDrsConfigInfo info)
	{
		super(context);
		// With no info the spec stays null, and toConfigSpec and write pass that null on.
		if (info == null)
			return;
		spec = new StorageDrsConfigSpec();
		StorageDrsPodConfigInfo pod = info.getPodConfig();
		if (pod != null)
		{
			StorageDrsPodConfigSpec podSpec = new StorageDrsPodConfigSpec();
			podSpec.setEnabled(pod.isEnabled());
			podSpec.setIoLoadBalanceEnabled(pod.isIoLoadBalanceEnabled());
			podSpec.setDefaultVmBehavior(pod.getDefaultVmBehavior());
			podSpec.setLoadBalanceInterval(pod.getLoadBalanceInterval());
			podSpec.setDefaultIntraVmAffinity(pod.getDefaultIntraVmAffinity());
			podSpec.setSpaceLoadBalanceConfig(pod.getSpaceLoadBalanceConfig());
			podSpec.setIoLoadBalanceConfig(pod.getIoLoadBalanceConfig());
			podSpec.setAutomationOverrides(pod.getAutomationOverrides());
			podSpec.setRule(addSpecs(pod.getRule(), ClusterRuleSpec.class));
			OptionValue[] options = pod.getOption();
			// A null or empty option array leaves the pod spec's option unset rather than setting
			// an empty array.
			if (options != null && options.length > 0)
			{
				StorageDrsOptionSpec[] optionSpecs = new StorageDrsOptionSpec[options.length];
				for (int i = 0; i < options.length; i++)
				{
					optionSpecs[i] = new StorageDrsOptionSpec();
					// Each option is wrapped as an add, because the spec lists changes to apply;
					// for example, three options give three add entries in the same order.
					optionSpecs[i].setOperation(ArrayUpdateOperation.add);
					optionSpecs[i].setOption(options[i]);
				}
				podSpec.setOption(optionSpecs);
			}
			spec.setPodConfigSpec(podSpec);
		}
		spec.setVmConfigSpec(addSpecs(info.getVmConfig(), StorageDrsVmConfigSpec.class));
	}

	public StorageDrsConfigSpec toConfigSpec()
	{
		return spec;
	}

	@Override
	public void write(DataOutput out)
	{
		writeData(out, spec);
	}

	/**
	 * Reads back what write wrote: the single spec.
	 */
	public void read(DataInput in)
	{
		spec = (StorageDrsConfigSpec) readData(in);
	}
}
