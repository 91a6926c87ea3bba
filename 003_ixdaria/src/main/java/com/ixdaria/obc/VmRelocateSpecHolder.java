/*
 * Holds a vSphere relocate spec and serializes it field by field through the SerialNode helpers.
 * writeSpec and readSpec must mirror each other: a presence flag, datastore, disk move type, disk
 * count and locators, host, pool and transform ordinal. Each disk locator's backing info is
 * encoded through a temporary VmConfigSpecHolder; on reads those holders are kept as children.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator;

import java.io.DataInput;
import java.io.DataOutput;

public class VmRelocateSpecHolder extends SerialNode implements LinkSource
{
	private VirtualMachineRelocateSpec spec;

	public VmRelocateSpecHolder(ConnectionContext context, VirtualMachineRelocateSpec spec)
	{
		super(context);
		this.spec = spec;
	}

	/**
	 * Returns the held spec itself, not a computed value.
	 */
	public VirtualMachineRelocateSpec checksum()
	{
		return spec;
	}

	@Override
	public void write(DataOutput out)
	{
		writeSpec(out, spec);
	}

	public void readSpec(DataInput in)
	{
		// Replaces the held spec; an absent presence flag leaves it null.
		spec = readSpec(in, (VirtualMachineRelocateSpec)null);
	}

	private void writeSpec(DataOutput out, VirtualMachineRelocateSpec spec)
	{
		if (!writePresent(out, spec)) return;
		writeReference(out, spec.getDatastore());
		writeString(out, spec.getDiskMoveType());
		VirtualMachineRelocateSpecDiskLocator[] disks = spec.getDisk();
		if (disks == null)
		{
			// A null disk array is written as length 0, and reads only set disks when the length
			// is positive, so null and empty both read back as null.
			writeLength(out, 0);
		}
		else
		{
			writeLength(out, disks.length);
			for (VirtualMachineRelocateSpecDiskLocator disk : disks)
				writeDiskLocator(out, disk);
		}
		writeReference(out, spec.getHost());
		writeReference(out, spec.getPool());
		writeEnum(out, spec.getTransform());
	}

	private VirtualMachineRelocateSpec readSpec(DataInput in, VirtualMachineRelocateSpec spec)
	{
		if (!readPresent(in)) return null;
		VirtualMachineRelocateSpec o = new VirtualMachineRelocateSpec();
		o.setDatastore(readReference(in, (ManagedObjectReference)null));
		o.setDiskMoveType(readString(in, (String)null));
		o.setDisk(null);
		short len = readLength(in);
		if (len > 0)
		{
			VirtualMachineRelocateSpecDiskLocator[] disk = new VirtualMachineRelocateSpecDiskLocator[len];
			for (int i = 0; i < len; i++)
				disk[i] = readDiskLocator(in, (VirtualMachineRelocateSpecDiskLocator)null);
			o.setDisk(disk);
		}
		o.setHost(readReference(in, (ManagedObjectReference)null));
		o.setPool(readReference(in, (ManagedObjectReference)null));
		// A negative ordinal stands for no transform; otherwise it indexes
		// relocateTransformations.
		short st = readOrdinal(in);
		o.setTransform(
			st < 0 ? null : relocateTransformations[st]);
		return o;
	}

	private void writeDiskLocator(DataOutput out, VirtualMachineRelocateSpecDiskLocator spec)
	{
		// Locator order is presence flag, datastore, disk move type, disk ID, backing info;
		// readDiskLocator reads the same order.
		if (!writePresent(out, spec)) return;
		writeReference(out, spec.getDatastore());
		writeString(out, spec.getDiskMoveType());
		writeInt(out, spec.getDiskId());
		writeBackingInfo(out, spec.getDiskBackingInfo());
	}

	private VirtualMachineRelocateSpecDiskLocator readDiskLocator(DataInput in, VirtualMachineRelocateSpecDiskLocator spec)
	{
		if (!readPresent(in)) return null;
		VirtualMachineRelocateSpecDiskLocator o = new VirtualMachineRelocateSpecDiskLocator();
		o.setDatastore(readReference(in, (ManagedObjectReference)null));
		o.setDiskMoveType(readString(in, (String)null));
		o.setDiskId(readInt(in, 0));
		o.setDiskBackingInfo(readBackingInfo(in, (VirtualDeviceBackingInfo)null));
		return o;
	}

	private void writeBackingInfo(DataOutput out, VirtualDeviceBackingInfo spec)
	{
		// Backing encoding is delegated to a holder with no spec, built only for its writer.
		VmConfigSpecHolder o = new VmConfigSpecHolder(getContext(), (VirtualMachineConfigSpec)null);
		o.writeBackingInfo(out, spec);
	}

	private VirtualDeviceBackingInfo readBackingInfo(DataInput in, VirtualDeviceBackingInfo spec)
	{
		VmConfigSpecHolder o = new VmConfigSpecHolder(getContext(), (VirtualMachineConfigSpec)null);
		VirtualDeviceBackingInfo s = o.readBackingInfo(in);
		// The read-side holder is kept in children, which the write side never does.
		children.add(o);
		return s;
	}
}
