/*
 * Copies a VAppConfigInfo into a VAppConfigSpec when the node is built. VimDataNode's writeData
 * stores that spec and readData loads it back. The spec is the node's only state, and getSpec
 * returns it as it is, so callers see whatever a later read put there.
 */
package com.ixdaria.obc;

import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VAppOvfSectionSpec;
import com.vmware.vim25.VAppProductSpec;
import com.vmware.vim25.VAppPropertySpec;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A vApp's own configuration (OVF products, properties, sections, IP assignment, start order of
 * its entities...) kept as the spec that sets it again, each list entry an "add".
 */
public class AppOvfConfigNode extends VimDataNode
{
	private VAppConfigSpec spec;

	public AppOvfConfigNode(ConnectionContext context, VAppConfigInfo info)
	{
		super(context);
		// With no info the spec stays null, so write and getSpec then deal in null.
		if (info == null)
			return;
		spec = new VAppConfigSpec();
		spec.setEntityConfig(info.getEntityConfig());
		spec.setAnnotation(info.getAnnotation());
		spec.setInstanceUuid(info.getInstanceUuid());
		spec.setManagedBy(info.getManagedBy());
		spec.setProduct(addSpecs(info.getProduct(), VAppProductSpec.class));
		spec.setProperty(addSpecs(info.getProperty(), VAppPropertySpec.class));
		spec.setIpAssignment(info.getIpAssignment());
		spec.setEula(info.getEula());
		spec.setOvfSection(addSpecs(info.getOvfSection(), VAppOvfSectionSpec.class));
		spec.setOvfEnvironmentTransport(info.getOvfEnvironmentTransport());
		spec.setInstallBootRequired(info.isInstallBootRequired());
		spec.setInstallBootStopDelay(info.getInstallBootStopDelay());
	}

	public VAppConfigSpec getSpec()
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
		// Replaces the spec built in the constructor. A stored object of another type fails the
		// cast with ClassCastException.
		spec = (VAppConfigSpec) readData(in);
	}
}
