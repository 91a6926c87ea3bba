/*
 * Captures one host profile as its name, a link to its reference host and links to the entities it
 * is attached to, in a form that can be written and read back. Built from a live HostProfile, it
 * keeps that profile so the exported configuration can be fetched on demand. Built with null and
 * then filled by read, it has only the links, which read also registers as children. The processed
 * and verified flags are set by the owning group while it compares entries with the server.
 */
package com.ixdaria.obc;

import com.vmware.vim25.mo.HostProfile;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class HostProfileEntry extends SerialNode implements LinkSource
{
	private HostProfile hostProfile;
	private String profileName, exportedConfig;
	private boolean processed = false, verified = false;
	private ManagedEntityLink referenceHost;
	private ManagedEntityLink[] entities;

	/**
	 * A null profile leaves every field unset; HostProfileGroup.deserialize then fills the entry
	 * through read.
	 */
	public HostProfileEntry(ConnectionContext context, HostProfile profile)
	{
		super(context);
		if (profile != null)
		{
			exportedConfig = null;
			hostProfile = profile;
			profileName = profile.getName();
			referenceHost = new ManagedEntityLink(context, profile.getReferenceHost());
			ManagedEntity[] mes = profile.getEntity();
			if ((mes != null) && (mes.length > 0))
			{
				entities = new ManagedEntityLink[mes.length];
				for (int i = 0; i < mes.length; i++)
				{
					entities[i] = new ManagedEntityLink(context, mes[i]);
				}
			}
		}
	}

	public String checksum()
	{
		return profileName;
	}

	public ManagedEntity getReferenceHost()
	{
		return referenceHost.checksum();
	}

	/**
	 * Resolves each link, drops links that resolve to null and returns null rather than an empty
	 * array when none remain.
	 */
	public ManagedEntity[] getEntities()
	{
		ArrayList list = new ArrayList();
		for (int i = 0; (entities != null) && (i < entities.length); i++)
		{
			ManagedEntity entity = entities[i].checksum();
			if (entity != null)
			{
				list.add(entity);
			}
		}
		if (list.size() > 0)
		{
			return (ManagedEntity[]) list.toArray(new ManagedEntity[list.size()]);
		}
		return null;
	}

	/**
	 * Exports once and caches the text; a failed export leaves the cache null, so the next call
	 * tries again. An entry read from a stream has no live profile and returns only what
	 * setExportedConfig stored.
	 */
	public String getExportedConfig()
	{
		if ((exportedConfig == null) && (hostProfile != null))
		{
			try
			{
				exportedConfig = hostProfile.exportProfile();
			}
			catch (Exception e)
			{
				exportedConfig = null;
			}
		}
		return exportedConfig;
	}

	public void setExportedConfig(String config)
	{
		exportedConfig = config;
	}

	/**
	 * For a profile named web the file name is web.vpf.
	 */
	public String getFileName()
	{
		return checksum() + ".vpf";
	}

	public String getFilePath()
	{
		return ConnectionContext.encodeFileName(getFileName());
	}

	public void setProcessed(boolean processed)
	{
		this.processed = processed;
	}

	public boolean isProcessed()
	{
		return processed;
	}

	public void setVerified(boolean verified)
	{
		this.verified = verified;
	}

	public boolean isVerified()
	{
		return verified;
	}

	@Override
	public void write(DataOutput out)
	{
		// Order is name, reference host, entity count, entity links, which read follows; a null
		// entity array is written as a zero count.
		writeString(out, profileName);
		referenceHost.write(out);
		if (entities == null)
		{
			writeLength(out, 0);
		}
		else
		{
			writeLength(out, entities.length);
			for (ManagedEntityLink link : entities)
			{
				link.write(out);
			}
		}
	}

	public void read(DataInput in)
	{
		profileName = readString(in, (String)null);
		referenceHost = new ManagedEntityLink(getContext(), (ManagedEntity)null);
		referenceHost.read(in);
		children.add(referenceHost);
		// A zero or negative count leaves entities null, matching an entry built from a profile
		// with no entities.
		short length = readLength(in);
		if (length > 0)
		{
			entities = new ManagedEntityLink[length];
			for (int i = 0; i < length; i++)
			{
				entities[i] = new ManagedEntityLink(getContext(), (ManagedEntity)null);
				entities[i].read(in);
				children.add(entities[i]);
			}
		}
	}
}
