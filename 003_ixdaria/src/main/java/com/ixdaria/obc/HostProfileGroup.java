/*
 * Represents the whole set of vCenter host profiles as one inventory container. serialize reads
 * every profile from the server's HostProfileManager, sorts them by name, keeps them as
 * HostProfileEntry objects in profiles and writes them after the base fields; deserialize restores
 * those entries. checkEntity and applyToEntity compare each stored entry with the server profile
 * of the same name, using the entry's processed and verified flags so the export comparison runs
 * once per entry. applyToEntity then recreates missing or differing profiles, asking the user
 * whether to rename, overwrite or skip.
 */
package com.ixdaria.obc;

import com.vmware.vim25.HostProfileSerializedHostProfileSpec;
import com.vmware.vim25.mo.HostProfile;
import com.vmware.vim25.mo.HostProfileManager;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Profile;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class HostProfileGroup extends InventoryObject
{
	private static final ObjectType TYPE = ObjectType.VCenterHostProfiles;
	private String path;
	/**
	 * Null until serialize or deserialize fills it; isConfigured and every loop over entries
	 * depend on that.
	 */
	private HostProfileEntry[] profiles;

	/**
	 * Starts from placeholder base values, stores path, then hands exeContext to init.
	 */
	private HostProfileGroup(ConnectionContext context, ListPair exeContext, String path)
	{
		this(context, (short)0, 0, 0, "<INIT>", emptyBytes);
		this.path = path;
		init(exeContext);
	}

	HostProfileGroup(ConnectionContext context, short flags, int size, int checksum, String entityKey, byte[] nameReserved)
	{
		super(context, flags, size, checksum, entityKey, nameReserved);
	}

	public static HostProfileGroup create(ConnectionContext context, ListPair exeContext, String path)
	{
		if ((context == null) || (exeContext == null))
		{
			return null;
		}
		return new HostProfileGroup(context, exeContext, path);
	}

	@Override
	public ObjectType getType2()
	{
		return TYPE;
	}

	@Override
	public String getContainerPath()
	{
		return VSphereObjectKind.VCenterHostProfiles.toString();	
	}

	@Override
	public String getSearchPath()
	{
		return "";
	}

	@Override
	public ManagedEntity getManagedObject()
	{
		return null;
	}

	@Override
	public ManagedEntity getEntity2()
	{
		return getManagedObject();
	}

	/**
	 * The group has no managed object of its own, so it resolves to the root folder.
	 */
	@Override
	public ManagedEntity findEntity()
	{
		return getServiceInstance().getRootFolder();
	}

	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		// Passes when every entry with exported config has a same-named server profile that
		// matches it by checksum and exports the same config; entries without config are skipped.
		// For example, stored config A against a server export B leaves verified false and the
		// result false.
		boolean checkOK = true;
		HostProfileManager manager = getServiceInstance().getHostProfileManager();
		if ((manager == null) || (profiles == null))
		{
			return checkOK;
		}
		Profile[] serverProfiles;
		Profile sProfile;
		HostProfile hProfile;
		boolean match;
		String name, config;
		HostProfileEntry entry, clientEntry;
		for (int i = 0; i < profiles.length; i++)
		{
			entry = profiles[i];
			name = entry.checksum();
			config = entry.getExportedConfig();
			if ((config == null) || (config.length() == 0))
			{
				continue;
			}
			try
			{
				serverProfiles = manager.getProfile();
				for (int j = 0; (serverProfiles != null) && (j < serverProfiles.length); j++)
				{
					sProfile = serverProfiles[j];
					if (!sProfile.getName().equals(name))
					{
						continue;
					}
					// An entry already verified passes again without exporting; the comparison
					// runs only on the first visit, because processed is set before it.
					match = entry.isVerified();
					if (!entry.isProcessed())
					{
						entry.setProcessed(true);
						hProfile = toHostProfile(sProfile);
						clientEntry = new HostProfileEntry(getContext(), hProfile);
						match = entry.equalsByChecksum(clientEntry);
						if (match && config.equals(clientEntry.getExportedConfig()))
						{
							match = true;
						}
						else
						{
							match = false;
						}
					}
					if (match)
					{
						entry.setVerified(true);
					}
					break;
				}
				// Also fails when no server profile has this name, since verified is then never
				// set.
				if (!entry.isVerified())
				{
					checkOK = false;
				}
			}
			catch (Exception e)
			{
				if ((profiles != null) && (profiles.length > 0))
				{
					checkOK = false;
				}
			}
		}
		return checkOK;
	}

	@Override
	public ArrayList getChildren(boolean includeHeader)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; (profiles != null) && (i < profiles.length); i++)
		{
			try
			{
				// An entry whose file child cannot be created is left out; the rest are sorted by
				// name, and an empty result becomes null.
				list.add(HostProfileFile.create(getContext(), profiles[i], null, getDisplayName(), "", this));
			}
			catch (Exception e)
			{
			}
		}
		if (list.size() > 0)
		{
			sortByName(list);
			return list;
		}
		return null;
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean isIncrRes, boolean applyVM)
	{
		// Always returns true; faults are logged per profile so one failure does not stop the
		// remaining profiles.
		try
		{
			HostProfileManager manager = getServiceInstance().getHostProfileManager();
			if ((manager == null) || (profiles == null))
			{
				return true;
			}
			HostProfileEntry entry;
			Profile[] serverProfiles;
			Profile sProfile;
			HostProfile hProfile;
			HostProfileEntry clientEntry;
			boolean match, create;
			String name, config;
			ManagedEntity[] targets;
			for (int i = 0; i < profiles.length; i++)
			{
				// the profile is created unless an identical one exists or the user skips it
				create = true;
				entry = profiles[i];
				name = entry.checksum();
				config = entry.getExportedConfig();
				targets = entry.getEntities();
				if ((config == null) || (config.length() == 0))
				{
					continue;
				}
				// An entry whose links cannot be resolved is logged as broken and skipped.
				if (!entry.isValid())
				{
					getContext().logEvent("brokenLink", getEntityKey(), getName2(), null);
					continue;
				}
				try
				{
					serverProfiles = manager.getProfile();
					for (int j = 0; (serverProfiles != null) && (j < serverProfiles.length); j++)
					{
						sProfile = serverProfiles[j];
						if (sProfile.getName().equals(name))
						{
							match = entry.isVerified();
							if (!entry.isProcessed())
							{
								entry.setProcessed(true);
								hProfile = toHostProfile(sProfile);
								clientEntry = new HostProfileEntry(getContext(), hProfile);
								match = entry.equalsByChecksum(clientEntry);
								if (match && config.equals(clientEntry.getExportedConfig()))
								{
									match = true;
								}
								else
								{
									match = false;
								}
							}
							// An identical profile already on the server means nothing is created.
							if (match)
							{
								create = false;
								break;
							}
							// For a same-named but differing profile the user chooses: rename
							// creates under a unique new name, overwrite destroys the server
							// profile first, anything else skips it.
							String newName = getContext().getClient().getUniqueName(name);
							String result = getContext().promptAction(getContext().buildPath(getName2(), name), name, null, true, newName);
							if ("rename".equals(result))
							{
								getContext().logAction("rename", getContext().buildPath(getName2(), name), name, null, newName);
								name = newName;
							}
							else if ("overwrite".equals(result))
							{
								try
								{
									sProfile.destroyProfile();
								}
								catch (Exception e)
								{
									logConfigFault(e, "del host profile : \"" + name + "\"");
								}
							}
							else
							{
								create = false;
							}
							break;
						}
					}
				}
				catch (Exception e)
				{
				}
				// A failure while listing server profiles leaves create true, so the profile is
				// still created.
				if (!create)
				{
					continue;
				}
				try
				{
					// The reference host, when present, validates the config and afterwards
					// becomes the new profile's reference host; targets are associated only when
					// at least one link resolved.
					HostSystem host = (HostSystem)entry.getReferenceHost();
					HostProfileSerializedHostProfileSpec spec = new HostProfileSerializedHostProfileSpec();
					spec.setName(name);
					spec.setProfileConfigString(config);
					if (host != null)
					{
						spec.setValidatorHost(host.getMOR());
					}
					Profile profile = manager.createProfile(spec);
					if (targets != null)
					{
						profile.associateProfile(targets);
					}
					if (host != null)
					{
						hProfile = toHostProfile(profile);
						hProfile.updateReferenceHost(host);
					}
				}
				catch (Exception e)
				{
					logConfigFault(e, "");
				}
			}
		}
		catch (Exception e1)
		{
			logConfigFault(e1, "");
		}
		return true;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public void serialize(DataOutput out)
	{
		super.serialize(out);
		HostProfileManager manager = getServiceInstance().getHostProfileManager();
		if (manager != null)
		{
			try
			{
				Profile[] profiles = manager.getProfile();
				if (profiles == null)
				{
					writeLength(out, 0);
				}
				else
				{
					ArrayList list = new ArrayList();
					for (Profile profile : profiles)
					{
						// Sorting by name makes the written order independent of the order the
						// server returns.
						list.add(toHostProfile(profile));
					}
					sortAlarmList(list);
					// The entries are written to a buffer first, so a failure leaves no partial
					// entry behind the count.
					HostProfileEntry[] entries = new HostProfileEntry[list.size()];
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					for (int i = 0; i < list.size(); i++)
					{
						entries[i] = new HostProfileEntry(getContext(), (HostProfile)list.get(i));
						entries[i].write(new DataOutputStream(buffer));
					}
					// Serializing also replaces the entries that checkEntity, applyToEntity and
					// getChildren work from.
					this.profiles = entries;
					writeLength(out, list.size());
					out.write(buffer.toByteArray());
				}
			}
			catch (Exception e)
			{
				writeLength(out, 0);
			}
		}
		else
		{
			writeLength(out, 0);
		}
	}

	@Override
	public void deserialize(DataInput in)
	{
		super.deserialize(in);
		// A zero count leaves profiles null, so isConfigured stays false.
		short length = readLength(in);
		if (length > 0)
		{
			profiles = new HostProfileEntry[length];
			for (int i = 0; i < length; i++)
			{
				profiles[i] = new HostProfileEntry(getContext(), null);
				profiles[i].read(in);
			}
		}
	}

	@Override
	public boolean isContainer()
	{
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj instanceof HostProfileGroup == false)
		{
			return false;
		}
		HostProfileGroup other = (HostProfileGroup)obj;
		// Equality rests only on the checksum inherited from the base class.
		if (checksum == other.checksum)
		{
			return true;
		}
		return false;
	}

	@Override
	protected String computeEntityKey()
	{
		// With path Root/Settings and name Host Profiles, the key is Root/Settings/Host Profiles.
		if (path != null)
		{
			return path + "/" + getName2();
		}
		return getName2();
	}

	public void updateProfileConfig(String fileName, String config)
	{
		if ((fileName == null) || (config == null))
		{
			return;
		}
		for (int i = 0; (profiles != null) && (i < profiles.length); i++)
		{
			// Compares against the encoded file path, not the plain name, and updates only the
			// first match; an unknown name changes nothing.
			if (profiles[i].getFilePath().equals(fileName))
			{
				profiles[i].setExportedConfig(config);
				break;
			}
		}
	}

	private HostProfile toHostProfile(Profile profile)
	{
		// Rebinds a plain Profile reference as a HostProfile on the same server connection so
		// host-profile calls can be made on it.
		return new HostProfile(getServiceInstance().getServerConnection(), profile.getMOR());
	}

	private void sortAlarmList(ArrayList list)
	{
		Collections.sort(list, new HostProfileNameComparator(this));
	}

	/**
	 * Configured once it holds its host profiles, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return profiles != null;
	}
}
