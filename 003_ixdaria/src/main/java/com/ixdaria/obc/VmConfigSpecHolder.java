/*
 * Holds one VirtualMachineConfigSpec and passes it, or a single device backing, through the
 * writeData and readData pair it inherits from VimDataNode.
 */
package com.ixdaria.obc;

import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * A virtual machine config spec, and the device backings written in the same form.
 */
public class VmConfigSpecHolder extends VimDataNode
{
	private VirtualMachineConfigSpec spec;

	public VmConfigSpecHolder(ConnectionContext context, VirtualMachineConfigSpec spec)
	{
		super(context);
		this.spec = spec;
	}

	@Override
	public void write(DataOutput out)
	{
		writeData(out, spec);
	}

	public void writeBackingInfo(DataOutput out, VirtualDeviceBackingInfo backing)
	{
		writeData(out, backing);
	}

	public VirtualDeviceBackingInfo readBackingInfo(DataInput in)
	{
		// The cast fails with ClassCastException when the next stored object is not a device
		// backing.
		return (VirtualDeviceBackingInfo) readData(in);
	}
}
