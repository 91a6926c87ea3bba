/*
 * Builds a StorageDrsConfigInfo with pod settings only, writes it through DrsConfigItem to bytes,
 * reads it into a fresh item and turns that into a StorageDrsConfigSpec. The checks cover values
 * copied across, a value supplied for the unset I/O balancing flag, rules and options wrapped for
 * the spec, and a missing VM part.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ClusterRuleInfo;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.StorageDrsConfigInfo;
import com.vmware.vim25.StorageDrsConfigSpec;
import com.vmware.vim25.StorageDrsPodConfigInfo;

/**
 * A datastore cluster's storage DRS settings as a backup keeps them: turned into the spec that
 * sets them again, written, and read back field for field.
 */
class VimDataNodeTest
{
	@Test
	void drsSettingsComeBackAsTheSpecThatRestoresThem() throws Exception
	{
		StorageDrsPodConfigInfo pod = new StorageDrsPodConfigInfo();
		pod.setEnabled(true);
		pod.setDefaultVmBehavior("automated");
		pod.setLoadBalanceInterval(480);
		ClusterRuleInfo rule = new ClusterRuleInfo();
		rule.setName("keep apart");
		rule.setStatus(ManagedEntityStatus.green);
		pod.setRule(new ClusterRuleInfo[] { rule });
		OptionValue option = new OptionValue();
		option.setKey("IgnoreAffinityRulesForMaintenance");
		option.setValue("1");
		pod.setOption(new OptionValue[] { option });
		StorageDrsConfigInfo info = new StorageDrsConfigInfo();
		info.setPodConfig(pod);

		// Both items share one context, built here without a host.
		ConnectionContext context = ConnectionContext.create(null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		new DrsConfigItem(context, info).write(out);
		// Closing flushes the stream before its bytes are taken.
		out.close();
		// The item starts with no info, so every value in the spec comes from the bytes read.
		DrsConfigItem read = new DrsConfigItem(context, null);
		read.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		StorageDrsConfigSpec spec = read.toConfigSpec();
		assertEquals(Boolean.TRUE, spec.getPodConfigSpec().getEnabled());
		// I/O load balancing was never set, yet the spec carries FALSE rather than null.
		assertEquals(Boolean.FALSE, spec.getPodConfigSpec().getIoLoadBalanceEnabled());
		assertEquals("automated", spec.getPodConfigSpec().getDefaultVmBehavior());
		assertEquals(Integer.valueOf(480), spec.getPodConfigSpec().getLoadBalanceInterval());
		// Each rule becomes a spec entry with the add operation, so applying the spec creates the
		// rule again with its name and status.
		assertEquals(ArrayUpdateOperation.add, spec.getPodConfigSpec().getRule()[0].getOperation());
		assertEquals("keep apart", spec.getPodConfigSpec().getRule()[0].getInfo().getName());
		assertEquals(ManagedEntityStatus.green, spec.getPodConfigSpec().getRule()[0].getInfo().getStatus());
		// Options are wrapped as well, keeping the value "1" as a string.
		assertEquals("1", spec.getPodConfigSpec().getOption()[0].getOption().getValue());
		// No VM settings were given, so the spec has no VM part.
		assertNull(spec.getVmConfigSpec());
	}
}
