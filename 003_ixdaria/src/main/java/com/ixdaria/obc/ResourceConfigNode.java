/*
 * Serializes a pool's resource configuration spec as a presence marker, a change-version slot, and
 * then the CPU and memory allocations, each with reservation, expandable flag, limit and shares.
 * Every write method has a read counterpart that consumes the same fields in the same order, and
 * any nested object may be absent behind its own presence marker.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ResourceAllocationInfo;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.SharesInfo;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Contains resource limits for cpu and memory
 */
public class ResourceConfigNode extends SerialNode implements VimEnumConstants {
	private ResourceConfigSpec spec;

	public ResourceConfigNode(ConnectionContext context, ResourceConfigSpec spec)
	{
		super(context);
		this.spec = spec;
	}

	public ResourceConfigSpec getSpec()
	{
		return spec;
	}

	@Override
	public void write(DataOutput output)
	{
		writeSpec(output, spec);
	}

	public void read(DataInput input)
	{
		spec = readSpec(input, null);
	}

	private void writeSpec(DataOutput output, ResourceConfigSpec spec)
	{
		if (writeNullableObject(output, spec))
		{
			// The slot is still written so the layout stays fixed, and readSpec reads it back into
			// changeVersion.
			writeString(output, null); // change version is not stored
			writeAllocation(output, spec.getCpuAllocation());
			writeAllocation(output, spec.getMemoryAllocation());
		}
	}

	private ResourceConfigSpec readSpec(DataInput input, ResourceConfigSpec key)
	{
		if (readPresent(input))
		{
			ResourceConfigSpec spec = new ResourceConfigSpec();
			spec.setChangeVersion(readString(input, null));
			spec.setCpuAllocation(readAllocation(input, null));
			spec.setMemoryAllocation(readAllocation(input, null));
			return spec;
		}
		return null;
	}

	private void writeAllocation(DataOutput output, ResourceAllocationInfo info)
	{
		if (writeNullableObject(output, info))
		{
			// Field order must stay in step with readAllocation, since nothing in the stream
			// labels the fields.
			writeLong(output, info.getReservation());
			writeBoolean(output, info.getExpandableReservation());
			writeLong(output, info.getLimit());
			writeShares(output, info.getShares());
		}
	}

	private ResourceAllocationInfo readAllocation(DataInput input, ResourceAllocationInfo key)
	{
		if (readPresent(input))
		{
			ResourceAllocationInfo info = new ResourceAllocationInfo();
			info.setReservation(readLong(input, null));
			info.setExpandableReservation(readBoolean(input, null));
			info.setLimit(readLong(input, null));
			info.setShares(readShares(input, null));
			return info;
		}
		return null;
	}

	private void writeShares(DataOutput output, SharesInfo info)
	{
		if (writeNullableObject(output, info))
		{
			writeInt(output, info.getShares());
			writeEnum(output, info.getLevel());
		}
	}

	private SharesInfo readShares(DataInput input, SharesInfo key)
	{
		if (readPresent(input))
		{
			SharesInfo info = new SharesInfo();
			info.setShares(readInt(input, 0));
			// The shares level is stored as an enum ordinal and mapped back through sharesLevels.
			// A negative ordinal means no level was set; for example, -1 gives null.
			short ordinal = readOrdinal(input);
			info.setLevel(ordinal < 0 ? null : sharesLevels[ordinal]);
			return info;
		}
		return null;
	}
}
