/*
 * Round-trips a distributed switch capability through the serial stream. write emits a presence
 * flag, three operation-support booleans and a length-prefixed list of host product specs.
 * readCapability rebuilds a fresh DVSCapability by reading the same fields in the same order. Each
 * spec is itself presence-flagged and carries a product line id and a version string.
 */
package com.ixdaria.obc;

import com.vmware.vim25.DVSCapability;
import com.vmware.vim25.DistributedVirtualSwitchHostProductSpec;

import java.io.DataInput;
import java.io.DataOutput;

public class DvsCapabilityRecord extends SerialNode implements LinkSource
{
	/**
	 * Replaced, not mutated, on each readCapability call; checksum() hands out this same instance.
	 */
	private DVSCapability capability;

	public DvsCapabilityRecord(ConnectionContext context, DVSCapability capability)
	{
		super (context);
		this.capability = capability;
	}

	public DVSCapability checksum()
	{
		return capability;
	}

	@Override
	public void write(DataOutput dos)
	{
		writeCapability(dos, capability);
	}

	public void readCapability(DataInput dis)
	{
		capability = parseCapability(dis, null);
	}

	private void writeCapability(DataOutput dos, DVSCapability capability)
	{
		// A null capability writes only the absent flag, which parseCapability turns back into
		// null; the field order below must match the read order exactly or later fields misalign.
		if (!writePresent(dos, capability)) return;

		writeBoolean(dos, capability.getDvsOperationSupported());
		writeBoolean(dos, capability.getDvPortGroupOperationSupported());
		writeBoolean(dos, capability.getDvPortOperationSupported());

		DistributedVirtualSwitchHostProductSpec[] compatibleHostComponentProductInfo = capability.getCompatibleHostComponentProductInfo();
		// A null array and an empty array both write a count of 0, and both read back as null,
		// since parseCapability only builds an array for a positive count.
		if (compatibleHostComponentProductInfo == null)
			writeLength(dos, 0);
		else
		{
			writeLength(dos, compatibleHostComponentProductInfo.length);
			for (DistributedVirtualSwitchHostProductSpec spec : compatibleHostComponentProductInfo)
				writeHostProductSpec(dos, spec);
		}
	}

	/**
	 * The capability argument is overwritten before use, so callers pass null. A count of 3, for
	 * example, yields a three-element array whose entries may be null where a spec was written as
	 * absent.
	 */
	private DVSCapability parseCapability(DataInput dis, DVSCapability capability)
	{
		if (!readPresent(dis)) return null;

		capability = new DVSCapability();

		capability.setDvsOperationSupported(readBoolean(dis, null));
		capability.setDvPortGroupOperationSupported(readBoolean(dis, null));
		capability.setDvPortOperationSupported(readBoolean(dis, null));

		capability.setCompatibleHostComponentProductInfo(null);
		short productCount = readLength(dis);
		if (productCount > 0)
		{
			DistributedVirtualSwitchHostProductSpec[] compatibleHostComponentProductInfo = new DistributedVirtualSwitchHostProductSpec[productCount];
			for (int i = 0; i < productCount; i++)
				compatibleHostComponentProductInfo[i] = readHostProductSpec(dis, null);

			capability.setCompatibleHostComponentProductInfo(compatibleHostComponentProductInfo);
		}
		return capability;
	}

	private void writeHostProductSpec(DataOutput dos, DistributedVirtualSwitchHostProductSpec spec)
	{
		if (!writePresent(dos, spec)) return;

		writeString(dos, spec.getProductLineId());
		writeString(dos, spec.getVersion());
	}

	private DistributedVirtualSwitchHostProductSpec readHostProductSpec(DataInput dis, DistributedVirtualSwitchHostProductSpec spec)
	{
		if (!readPresent(dis)) return null;

		spec = new DistributedVirtualSwitchHostProductSpec();
		spec.setProductLineId(readString(dis, null));
		spec.setVersion(readString(dis, null));
		return spec;
	}
}
