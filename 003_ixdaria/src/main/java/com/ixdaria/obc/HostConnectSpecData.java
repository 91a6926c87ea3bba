/*
 * Wraps a HostConnectSpec so it can be written to a binary stream and rebuilt from one. write
 * hands the spec to writeSpec, which emits a presence marker and then ten fields in a fixed order;
 * deserialize calls readSpec, which reads them back in that same order into a new spec. The two
 * sequences must be changed together, or every field after the first difference is read into the
 * wrong setter.
 */
package com.ixdaria.obc;

import com.vmware.vim25.HostConnectSpec;
import com.vmware.vim25.ManagedObjectReference;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Serializable holder for a HostConnectSpec.
 */
public class HostConnectSpecData extends SerialNode implements LinkSource
{
	private HostConnectSpec spec;

	public HostConnectSpecData(ConnectionContext ctx, HostConnectSpec spec)
	{
		super(ctx);
		this.spec = spec;
	}

	/**
	 * Returns the held spec itself; it is null after deserialize reads an absent marker.
	 */
	public HostConnectSpec checksum()
	{
		return spec;
	}

	@Override
	public void write(DataOutput out)
	{
		writeSpec(out, spec);
	}

	public void deserialize(DataInput in)
	{
		spec = readSpec(in, null);
	}
	
	private void writeSpec(DataOutput out, HostConnectSpec spec)
	{
		// An absent spec writes only the marker, which readSpec mirrors by returning null before
		// reading any field.
		if (!writePresent(out, spec))
		{
			return;
		}
		writeString(out, spec.getSslThumbprint());
		writeReference(out, spec.getVmFolder());
		writeBoolean(out, spec.isForce());
		writeString(out, spec.getVimAccountName());
		writeString(out, spec.getVimAccountPassword());
		writeString(out, spec.getManagementIp());
		writeString(out, spec.getHostName());
		writeInt(out, spec.getPort());
		writeString(out, spec.getPassword());
		writeString(out, spec.getUserName());
	}

	private HostConnectSpec readSpec(DataInput in, HostConnectSpec spec)
	{
		if (!readPresent(in))
		{
			return null;
		}
		// A fresh spec is always built, so the spec argument plays no part in the result.
		HostConnectSpec newSpec = new HostConnectSpec();
		newSpec.setSslThumbprint(readString(in, (String)null));
		newSpec.setVmFolder(readReference(in, (ManagedObjectReference)null));
		newSpec.setForce(readBoolean(in, false));
		newSpec.setVimAccountName(readString(in, (String)null));
		newSpec.setVimAccountPassword(readString(in, (String)null));
		newSpec.setManagementIp(readString(in, (String)null));
		newSpec.setHostName(readString(in, (String)null));
		newSpec.setPort(readInt(in, (Integer)null));
		newSpec.setPassword(readString(in, (String)null));
		newSpec.setUserName(readString(in, (String)null));
		return newSpec;
	}
}
