/*
 * Captures one inventory entity into a binary record and restores its settings onto a live entity.
 * A record is a 128-byte header (version, type code, body length, CRC32 checksum, name) followed
 * by a body. encode fills the body through serialize and then patches the header;
 * deserializeFromInput reads the header, picks the subclass from the type code and replays the
 * body through deserialize. Restoring runs applyConfig, which applies the captured permissions and
 * then the alarms, so these must first be gathered by a write or a read. Parent paths and
 * addresses are pushed down to children as they are listed, and removeConflicting walks an entity
 * tree to clear objects that occupy a target key.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;
import com.vmware.vim25.AlarmInfo;
import com.vmware.vim25.AlarmSpec;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.Permission;
import com.vmware.vim25.mo.Alarm;
import com.vmware.vim25.mo.AlarmManager;
import com.vmware.vim25.mo.AuthorizationManager;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import lombok.SneakyThrows;

public abstract class InventoryObject extends ConfigNode implements ConfigItem
{
	protected static final byte[] emptyBytes = new byte[0];

	/**
	 * Written at the start of every encoded stream so the body starts at offset 128. encode later
	 * overwrites these bytes in rawData with the real header, but the CRC32 is taken while they
	 * are still zero.
	 */
	protected static final byte[] zeroHeader = new byte[128];

	static
	{
		for (int i = 0; i < 128; i++)
		{
			InventoryObject.zeroHeader[i] = 0;
		}
	}

	/**
	 * Header fields as last read or encoded. encode always sets version to 1 and dataLength to the
	 * body size, rawData.length - 128.
	 */
	protected short version;

	protected int checksum;

	protected int dataLength;

	protected String name;

	protected String entityPath;

	protected String entityKey;

	protected String parentPath;

	protected String parentAddress;

	/**
	 * The full record, header included; the body begins at byte 128.
	 */
	protected byte[] rawData;

	/**
	 * Set only by encode, after serialize succeeds. syncAlarms applies nothing while it is false.
	 */
	protected boolean saved = false;

	/**
	 * Written and read as one boolean. syncAlarms pushes it to the entity only when the live value
	 * differs.
	 */
	private boolean alarmActionsEnabled;

	/**
	 * Set by writePermissions when the entity has at least one permission, and by readPermissions
	 * when the count is positive. null means applyPermissions has nothing to do.
	 */
	private PermissionNode[] permissionConfigs;

	/**
	 * Set by writeAlarms whenever the alarm lookup returned an array, possibly empty, and by
	 * readAlarms when the count is positive. null makes applyAlarms succeed without changes.
	 */
	private AlarmSpecConfig[] alarmConfigs;

	/**
	 * Link to the parent of the captured entity. getRefKey joins it with the display name to look
	 * the entity up again.
	 */
	protected ManagedEntityLink entityRef;

	protected InventoryObject(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData)
	{
		super(context);
		this.version = version;
		this.checksum = checksum;
		this.dataLength = dataLen;
		this.name = name;
		this.rawData = rawData;
	}

	public abstract ObjectType getType2();

	public String getName2()
	{
		return name;
	}

	protected void setName2(String name)
	{
		this.name = name;
	}

	/**
	 * Prefers the entity path set by encode; an entry whose path is null or empty falls back to
	 * its stored name.
	 */
	public String getDisplayName()
	{
		if (entityPath != null && entityPath.length() != 0)
		{
			return entityPath;
		}

		return getName2();
	}

	public String getEntityPath()
	{
		return entityPath;
	}

	public void setEntityPath(String path)
	{
		entityPath = path;
	}

	/**
	 * Text form of the whole record, header included; deserializeFromString accepts it back
	 * through AniUtilBase.fromText.
	 */
	public String getRawDataString()
	{
		return AniUtilBase.toText(rawData);
	}

	public static InventoryObject deserializeFromString(ConnectionContext context, String dataStr) throws ConfigException, IOException
	{
		return InventoryObject.deserializeFromBytes(context, AniUtilBase.fromText(dataStr));
	}

	public static InventoryObject deserializeFromBytes(ConnectionContext context, byte[] data) throws ConfigException, IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			return InventoryObject.deserializeFromInput(context, in);
		}
		finally
		{
			in.close();
		}
	}

	public static InventoryObject deserializeFromInput(ConnectionContext context, DataInput in) throws ConfigException, IOException
	{
		// The header is always exactly 128 bytes, and readFully fails if the input ends sooner.
		byte[] bytes = new byte[128];
		in.readFully(bytes);

		int pos = 0;
		// Offsets follow the layout encode writes: version at 0, type code at 2, body length at 4,
		// checksum at 8 and name from 12. Each is read with the same flag encode passes.
		short version = ByteUtil.readShort(bytes, pos, true);
		pos += 2;

		short typeCode = ByteUtil.readShort(bytes, pos, true);
		pos += 2;
		// The type code is the enum ordinal written by encode, so reordering ObjectType changes
		// how stored records are decoded.
		ObjectType type = ObjectType.fromOrdinal(typeCode);

		int dataLen = ByteUtil.readInt(bytes, pos, true);
		pos += 4;

		int checksum = ByteUtil.readInt(bytes, pos, true);
		pos += 4;

		StringBuffer sb = new StringBuffer(64);
		StringUtil.readString(bytes, pos, true, "UTF8", sb);
		String name = sb.toString();

		// Keeps 128 + dataLen within int range. The largest accepted length, Integer.MAX_VALUE -
		// 128, makes the record exactly Integer.MAX_VALUE bytes.
		if (dataLen < 0 || dataLen > Integer.MAX_VALUE - 128)
		{
			throw new IOException("[ManagedEntityConfig.getInstance] Invalid data length, " + dataLen);
		}

		// The returned array holds the header followed by the body, so rawData has the same layout
		// encode produces.
		byte rawData[] = InventoryObject.readRawData(in, bytes, dataLen);

		InventoryObject entry;
		// Each type code maps to one subclass, which receives the header values. A type with no
		// branch raises ConfigException before any body is parsed.
		if (type == ObjectType.DataCenter)
		{
			entry = new DatacenterItem(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.ResourcePool)
		{
			entry = new ResourcePoolNode(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VirtualApp)
		{
			entry = new VirtualAppNode(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.ClusterComputeRes)
		{
			entry = new ClusterComputeResourceItem(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.Folder)
		{
			entry = new VCenterFolder(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.HostSystem)
		{
			entry = new HostEntity(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VirtualMachine)
		{
			entry = new VmConfig(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.Datastore)
		{
			entry = new DatastoreItem(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.Network)
		{
			entry = new NetworkObject(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.DistributedVirtualSwitch)
		{
			entry = new DistributedSwitchEntity(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.DistributedVirtualPortGroup)
		{
			entry = new VdsPortGroup(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.StoragePod)
		{
			entry = new StoragePodItem(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterServerSettings)
		{
			entry = new VCenterSettingsItem(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterCustomAttributes)
		{
			entry = new CustomAttributesConfig(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterMessageOfTheDay)
		{
			entry = new VCenterMessageOfTheDay(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterLicensing)
		{
			entry = new VCenterLicensing(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterRoles)
		{
			entry = new VCenterRoles(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterScheduledTasks)
		{
			entry = new VCenterScheduledTasks(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VCenterHostProfiles)
		{
			entry = new HostProfileGroup(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VmDrive)
		{
			entry = new VmDiskDrive(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.File)
		{
			entry = new InventoryItem(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.FileHostProfile)
		{
			entry = new HostProfileFile(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.FileVm)
		{
			entry = new VmDiskFile(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.FileVmVddkDisk)
		{
			entry = new FileVmVddkDiskConfig(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.FileVmVddkDelta)
		{
			entry = new FileVmVddkDeltaConfig(context, version, checksum, dataLen, name, rawData);
		}
		else if (type == ObjectType.VirtualMachineVddk)
		{
			entry = new VddkVm(context, version, checksum, dataLen, name, rawData);
		}
		else
		{
			String errMsg = "[ManagedEntityConfig.getInstance] Type, " + type + ", not supported";
			throw new ConfigException(errMsg);
		}

		// The body is parsed from offset 128 for dataLen bytes. The header fields were consumed
		// above, and deserialize does not read them again.
		ByteArrayInputStream bis = new ByteArrayInputStream(rawData, 128, rawData.length - 128);
		try
		{
			DataInputStream stream = new DataInputStream(bis);
			try
			{
				entry.deserialize(stream);
			}
			finally
			{
				stream.close();
			}
		}
		finally
		{
			bis.close();
		}

		return entry;
	}

	/**
	 * Copies the header, then reads exactly dataLen body bytes in blocks of at most 8192, for
	 * example 20000 as 8192, 8192 and 3616. The initial buffer is capped at 128 + 65536, so a
	 * large declared length grows the buffer as bytes arrive. A short input makes readFully throw.
	 */
	private static byte[] readRawData(DataInput in, byte[] header, int dataLen) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(128 + Math.min(dataLen, 65536));
		bos.write(header, 0, 128);
		byte[] buf = new byte[8192];
		int remaining = dataLen;
		while (remaining > 0)
		{
			int n = Math.min(remaining, buf.length);
			in.readFully(buf, 0, n);
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Builds the record for a live entry. Failures while serializing are logged and leave saved
	 * false, while failures on close escape unchecked through SneakyThrows.
	 */
	@SneakyThrows
	protected static void encode(InventoryObject entry)
	{
		// Cleared first, so a failed serialize leaves the entry marked unsaved.
		entry.saved = false;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
		try
		{
			// Every byte passes through the CRC32, the zero header included. The checksum
			// therefore covers the zeroed header plus the body, not the final header.
			CheckedOutputStream cos = new CheckedOutputStream(bos, new CRC32());
			try
			{
				DataOutputStream stream = new DataOutputStream(cos);
				try
				{
					stream.write(InventoryObject.zeroHeader);

					try
					{
						// Refreshes the path and, when no name was given, derives the name from
						// it. This happens before the key is computed, so the header name and
						// entity key reflect the current entity.
						if (entry.getEntity2() != null)
						{
							entry.entityPath = entry.getContext().getEntityPath(entry.getEntity2());
						}

						if (entry.name == null || entry.name.length() == 0)
						{
							entry.name = ConnectionContext.getNameFromPath(entry.entityPath);
						}

						// computeEntityKey uses includeList and excludeList, which init fills
						// before it calls encode.
						entry.entityKey = entry.computeEntityKey();

						if (entry.needsSerialization())
						{
							entry.serialize(stream);
							entry.saved = true;
						}
					}
					catch (Exception e)
					{
						// A failure here is only reported. The body may be partly written and
						// saved stays false, but the record and checksum are still produced.
						entry.logFault(e, "getInstance", null);
						if (e.getCause() != null)
						{
							e.getCause().printStackTrace();
						}
					}
				}
				finally
				{
					stream.close();
				}
			}
			finally
			{
				cos.close();
			}
			// Read after the streams are closed, so every buffered byte has reached the checksum.
			entry.checksum = (int) cos.getChecksum().getValue();
		}
		finally
		{
			bos.close();
		}

		// The header is patched in place over the zero bytes, after the checksum has been fixed.
		entry.version = 1;
		entry.rawData = bos.toByteArray();
		// For example, a 128-byte header plus 500 body bytes gives dataLength 500.
		entry.dataLength = entry.rawData.length - 128;

		// header: version, type, data length, checksum, name
		int pos = 0;
		pos = ByteUtil.writeShort(entry.version, entry.rawData, pos, true);
		// The ordinal is narrowed to short to fit the 2-byte type field that deserializeFromInput
		// reads.
		pos = ByteUtil.writeShort((short) entry.getType2().ordinal(), entry.rawData, pos, true);
		pos = ByteUtil.writeInt(entry.dataLength, entry.rawData, pos, true);
		pos = ByteUtil.writeInt(entry.checksum, entry.rawData, pos, true);
		StringUtil.writeString(entry.name, "UTF8", entry.rawData, pos, true);
	}

	@Override
	public void serialize(DataOutput out)
	{
		// Uses the same entity as the parent source, the alarm source and the permission source.
		// Subclasses can pass different entities to writeEntity.
		ManagedEntity keyEntity = getEntity2();
		writeEntity(out, keyEntity, keyEntity, keyEntity);
	}

	/**
	 * The field order here is the record format: entity path, entity key, a presence flag with the
	 * parent link, the alarm-actions flag, the inherited fields, alarms, then permissions.
	 * deserialize must read the fields in exactly this order.
	 */
	protected void writeEntity(DataOutput out, ManagedEntity mainEntity, ManagedEntity altEntity, ManagedEntity altEntity2)
	{
		writeString(out, entityPath);
		writeString(out, entityKey);

		if (writePresent(out, mainEntity))
		{
			// The stored link is to the parent of mainEntity, not to the entity itself, and the
			// link is also kept on this object.
			entityRef = new ManagedEntityLink(getContext(), getContext().getParentEntity(mainEntity));
			entityRef.write(out);
		}

		// Defaults to false, so a failed query or a null altEntity writes false.
		alarmActionsEnabled = false;

		Alarm[] alarms = null;

		Permission[] perms = null;

		if (altEntity != null)
		{
			try
			{
				alarmActionsEnabled = altEntity.getAlarmActionEabled();
			}
			catch (Exception e)
			{

			}

			AlarmManager alarmManager = getServiceInstance().getAlarmManager();

			try
			{
				alarms = alarmManager.getAlarm(altEntity);
			}
			catch (Exception e)
			{
				// A failed lookup makes writeAlarms write an alarm count of zero.
				alarms = null;
			}
		}

		if (altEntity2 != null)
		{
			perms = altEntity2.getPermission();
		}

		writeBoolean(out, alarmActionsEnabled);

		super.serialize(out);

		writeAlarms(out, alarms);

		writePermissions(out, perms);
	}

	@Override
	public void deserialize(DataInput in)
	{
		// Mirrors writeEntity field by field. A missing presence flag leaves entityRef unchanged.
		entityPath = readString(in, (String) null);

		entityKey = readString(in, (String) null);

		if (readPresent(in))
		{
			entityRef = new ManagedEntityLink(getContext(), (ManagedEntity) null);
			entityRef.read(in);
			// Each loaded sub-record is tracked in loadedFields so that allKeysValid can check it.
			loadedFields.add(entityRef);
		}

		alarmActionsEnabled = readBoolean(in, false);

		super.deserialize(in);

		readAlarms(in, (Alarm[]) null);

		readPermissions(in, (Permission[]) null);
	}

	public boolean applyConfig()
	{
		// The same entity serves for both alarms and permissions; subclasses can call syncAlarms
		// with two different entities.
		ManagedEntity entity = getEntity2();

		return syncAlarms(entity, entity);
	}

	private void writeAlarms(DataOutput out, Alarm[] alarms)
	{
		if (alarms == null)
		{
			writeCount(out, 0);
		}
		else
		{
			// Sorting with AlarmSortComparator gives a fixed stored order, whatever order the
			// server returns.
			alarms = sortAlarms(alarms);

			writeCount(out, alarms.length);

			// The written specs are also kept, so an entry that was just encoded can be applied
			// without reading it back.
			alarmConfigs = new AlarmSpecConfig[alarms.length];

			for (int i = 0; i < alarms.length; i++)
			{
				Alarm alarm = alarms[i];

				AlarmSpecConfig spec = new AlarmSpecConfig(getContext(), alarm.getAlarmInfo());

				spec.write(out);

				alarmConfigs[i] = spec;
			}
		}
	}

	private void readAlarms(DataInput in, Alarm[] alarms)
	{
		// A count of zero or less leaves alarmConfigs as it was, which is null on an entry just
		// built by deserializeFromInput.
		short numAlarms = readCount(in);

		if (numAlarms > 0)
		{
			alarmConfigs = new AlarmSpecConfig[numAlarms];

			for (int i = 0; i < numAlarms; i++)
			{
				alarmConfigs[i] = new AlarmSpecConfig(getContext(), null);
				alarmConfigs[i].read(in);
				loadedFields.add(alarmConfigs[i]);
			}
		}
	}

	protected boolean syncAlarms(ManagedEntity entity, ManagedEntity permEntity)
	{
		AlarmManager alarmManager = getServiceInstance().getAlarmManager();

		try
		{
			// Alarm actions are switched only when the stored flag differs from the live one. A
			// failure here is ignored and does not affect the result.
			if (alarmActionsEnabled != entity.getAlarmActionEabled())
			{
				alarmManager.enableAlarmActions(entity, alarmActionsEnabled);
			}
		}
		catch (Exception e)
		{
		}

		// Nothing else is applied unless encode set saved. Permissions go first, and alarms run
		// only if the permissions succeeded.
		boolean ok = isSaved();

		if (ok)
		{
			ok = applyPermissions(permEntity);
		}

		if (ok)
		{
			ok = applyAlarms(entity);
		}

		return ok;
	}

	/**
	 * Copies the alarms into a list, sorts it and returns a new array; a null input is returned as
	 * null.
	 */
	private Alarm[] sortAlarms(Alarm[] alarms)
	{
		if (alarms != null)
		{
			ArrayList list = new ArrayList();
			for (Alarm alarm : alarms)
			{
				list.add(alarm);
			}

			sortAlarmList(list);
			alarms = (Alarm[]) list.toArray(new Alarm[list.size()]);
		}

		return alarms;
	}

	private void sortAlarmList(ArrayList list)
	{
		Collections.sort(list, new AlarmSortComparator(this));
	}

	/**
	 * Failures on single alarms are logged and do not stop the loop. A declined conflict
	 * resolution, or a failure outside the single-alarm steps, returns false.
	 */
	private boolean applyAlarms(ManagedEntity entity)
	{
		// No captured alarms means there is nothing to apply, which counts as success.
		if (alarmConfigs == null)
		{
			return true;
		}

		try
		{
			AlarmManager alarmManager = getServiceInstance().getAlarmManager();

			// Fetched once before the loop and checked only for names not found on the entity.
			Alarm[] systemAlarms = alarmManager.getAlarm(null);

			for (AlarmSpecConfig alarmConfig : alarmConfigs)
			{
				// Fetched again for each config, so alarms created or renamed by earlier
				// iterations are seen.
				Alarm[] alarms = alarmManager.getAlarm(entity);

				// The AlarmSpec held by the config; a rename below changes the name of what gets
				// created.
				AlarmSpec spec = alarmConfig.checksum();

				String alarmName = spec.getName();

				boolean found = false;

				for (Alarm alarm : alarms)
				{
					AlarmInfo alarmInfo = alarm.getAlarmInfo();

					// Example: a stored alarm named X whose checksum equals that of the live X is
					// left alone; if the checksums differ, the user is asked.
					if (alarmInfo.getName().equals(alarmName))
					{
						found = true;

						// When the checksums differ, an alarm with the same name already exists on
						// the entity. The user chooses to rename (create a copy under a new name),
						// overwrite (reconfigure in place), or stop.
						if (!alarmConfig.equalsByChecksum((new AlarmSpecConfig(getContext(), alarmInfo))))
						{
							String oldName = spec.getName();

							String newName = getContext().getRestoreSettings().generateNewName(oldName);

							String resolution = getContext().resolveConflict(getContext().getItemLabel("Alarm", oldName), oldName, null, true, newName);

							if ("rename".equals(resolution))
							{
								spec.setName(newName);

								getContext().reportResolution("rename", getContext().getItemLabel("Alarm", oldName), oldName, null, newName);

								try
								{
									alarmManager.createAlarm(entity, spec);
								}
								catch (Exception e)
								{
									logWarning(e, "createAlarm", spec.getName());
								}
							}
							else if ("overwrite".equals(resolution))
							{
								try
								{
									// Carries over the live alarm's system name before the alarm
									// is reconfigured in place.
									spec.setSystemName(alarmInfo.getSystemName());
									alarm.reconfigureAlarm(spec);
								}
								catch (Exception e)
								{
									logWarning(e, "reconfigAlarm", alarmName);
								}
							}
							else
							{
								// Any other resolution stops the whole apply and reports failure.
								return false;
							}
						}

						// Only the first alarm with a matching name is considered.
						break;
					}
				}

				// Not found on the entity: a name clash with one of the alarms fetched for a null
				// entity is resolved the same way, except that overwrite removes that alarm and
				// then creates the stored one on the entity.
				if (!found)
				{
					for (Alarm alarm : systemAlarms)
					{
						AlarmInfo alarmInfo = alarm.getAlarmInfo();

						if (alarmInfo.getName().equals(alarmName))
						{
							found = true;

							String oldName = spec.getName();

							String newName = getContext().getRestoreSettings().generateNewName(oldName);

							String resolution = getContext().resolveConflict(getContext().getItemLabel("Alarm", oldName), oldName, null, true, newName);

							if ("rename".equals(resolution))
							{
								spec.setName(newName);

								getContext().reportResolution("rename", getContext().getItemLabel("Alarm", oldName), oldName, null, newName);
							}
							else if ("overwrite".equals(resolution))
							{
								try
								{
									alarm.removeAlarm();
								}
								catch (Exception e)
								{
									logWarning(e, "removeAlarm", alarmInfo.getName());
									// If the clashing alarm cannot be removed, the stored alarm is
									// not created.
									break;
								}
							}
							else
							{
								return false;
							}

							try
							{
								alarmManager.createAlarm(entity, spec);
							}
							catch (Exception e)
							{
								logWarning(e, "createAlarm", spec.getName());
							}

							break;
						}
					}

					// With no clash anywhere, the stored alarm is created as is, and a failure is
					// only logged.
					if (!found)
					{
						try
						{
							alarmManager.createAlarm(entity, spec);
						}
						catch (Exception e)
						{
							logWarning(e, "createAlarm", spec.getName());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logWarning(e, "applyAlarms", getName2());
			return false;
		}

		return true;
	}

	/**
	 * A null or empty array writes count zero and leaves permissionConfigs unchanged.
	 */
	private void writePermissions(DataOutput out, Permission[] perms)
	{
		if (perms == null)
		{
			writeCount(out, 0);
		}
		else
		{
			writeCount(out, perms.length);

			if (perms.length > 0)
			{
				permissionConfigs = new PermissionNode[perms.length];

				for (int i = 0; i < perms.length; i++)
				{
					Permission perm = perms[i];

					permissionConfigs[i] = new PermissionNode(getContext(), perm);
					permissionConfigs[i].write(out);
				}
			}
		}
	}

	/**
	 * Mirrors writePermissions, and each loaded permission is also added to loadedFields.
	 */
	private void readPermissions(DataInput in, Permission[] perms)
	{
		short numPerms = readCount(in);

		if (numPerms > 0)
		{
			permissionConfigs = new PermissionNode[numPerms];

			for (int i = 0; i < numPerms; i++)
			{
				permissionConfigs[i] = new PermissionNode(getContext(), null);
				permissionConfigs[i].read(in);
				loadedFields.add(permissionConfigs[i]);
			}
		}
	}

	private boolean applyPermissions(ManagedEntity entity)
	{
		// No captured permissions counts as success.
		if (permissionConfigs == null)
		{
			return true;
		}

		AuthorizationManager authManager = getServiceInstance().getAuthorizationManager();

		ArrayList list = new ArrayList();

		// Every role is resolved before any permission is set, so an abort during role resolution
		// changes no permission on the entity.
		for (PermissionNode config : permissionConfigs)
		{
			if (!resolveRole(authManager, config))
			{
				return false;
			}

			// Configs that resolveRole marked unmodified, such as those with no resolved role id,
			// are skipped.
			if (config.isModified())
			{
				list.add(config.checksum());
			}
		}

		// Set admin permissions first

		Permission[] perms = entity.getPermission();

		// Permissions are set one at a time, so a failure is logged and does not block the rest.
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			Permission perm = (Permission) iter.next();

			// This first pass handles role id -1 only; the second pass below handles every other
			// role id.
			if (perm.getRoleId() == -1)
			{
				boolean found = true;

				for (int i = 0; perms != null && i < perms.length; i++)
				{
					if (perm.getPrincipal().equals(perms[i].getPrincipal()) && perm.getRoleId() == perms[i].getRoleId())
					{
						found = false;
						break;
					}
				}

				// Skip principals that already hold this role on the entity.

				if (found)
				{
					try
					{
						authManager.setEntityPermissions(entity, new Permission[] { perm });
					}
					catch (Exception e)
					{
						logWarning(e, "setEntityPermission (Admin)", "");
					}
				}
			}
		}

		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			Permission perm = (Permission) iter.next();

			if (perm.getRoleId() != -1)
			{
				try
				{
					authManager.setEntityPermissions(entity, new Permission[] { perm });
				}
				catch (Exception e)
				{
					logWarning(e, "setEntityPermission", "");
				}
			}
		}

		return true;
	}

	private boolean resolveRole(AuthorizationManager authManager, PermissionNode permConfig)
	{
		// checksum() yields the stored Permission. Without one, or without exactly one stored
		// role, the config is left as it is.
		Permission permission = permConfig.checksum();

		if (permission == null)
		{
			return true;
		}

		AuthorizationRole[] roles = permConfig.getRoles();

		if (roles == null || roles.length != 1)
		{
			return true;
		}

		// The stored role is mapped through the context and passed to PermissionNode.addRole. If
		// the context is aborted during that call, the whole permission apply stops.
		AuthorizationRole role = getContext().mapRole(roles[0]);

		Integer roleId = PermissionNode.addRole(getContext(), authManager, role);
		if (getContext().isAborted())
		{
			getContext().reportAction("abort", getContext().getItemLabel("Roles", role.getName()), role.getName(), null);
			return false;
		}

		// A resolved id is written into the stored permission and marks it for applying; a null id
		// marks it to be skipped.
		if (roleId != null)
		{
			permission.setRoleId(roleId.intValue());
			permConfig.setModified(true);
		}
		else
		{
			permConfig.setModified(false);
		}

		return true;
	}

	public String getParentPath()
	{
		return parentPath;
	}

	/**
	 * Also resets parentAddress to the new path, so setParentAddress must be called after this one
	 * to give a different address.
	 */
	public void setParentPath(String parentPath)
	{
		this.parentPath = parentPath;
		setParentAddress(null);
	}

	/**
	 * Example: a parent path of A gives the child A/ followed by the child's buildPath. An empty
	 * or null parent path gives just the child's buildPath.
	 */
	protected void assignParentPath(InventoryObject entry)
	{
		if (entry != null)
		{
			String parentPath = getParentPath();
			String parentPre = (parentPath != null && parentPath.length() > 0) ? parentPath + "/" : "";

			entry.setParentPath(parentPre + entry.buildPath());
		}
	}

	public String getLabel3()
	{
		return getDisplayName();
	}

	/**
	 * The last "/" segment of the display name: "a/b/c" gives "c".
	 */
	public String getShortName()
	{
		String name = getDisplayName();
		return name == null ? null : name.substring(name.lastIndexOf('/') + 1);
	}

	protected String getParentAddress()
	{
		return parentAddress;
	}

	/**
	 * A null argument makes the address equal to the parent path.
	 */
	protected void setParentAddress(String parentAddress)
	{
		if (parentAddress == null)
		{
			this.parentAddress = getParentPath();
		}
		else
		{
			this.parentAddress = parentAddress;
		}
	}

	protected void assignParentAddress(InventoryObject entry)
	{
		if (entry != null)
		{
			String parentAddr = getParentAddress();
			String parentPre = (parentAddr != null && parentAddr.length() > 0) ? parentAddr + "/" : "";

			entry.setParentAddress(parentPre + entry.buildPath());
		}
	}

	/**
	 * Uses getLabel3, which subclasses may override, while buildDisplayPath always uses the
	 * display name.
	 */
	private String buildPath()
	{
		return ConnectionContext.combinePath(getContainerPath(), getLabel3());
	}

	public String buildDisplayPath()
	{
		return ConnectionContext.combinePath(getContainerPath(), getDisplayName());
	}

	/**
	 * Each child gets its path and address from this entry before sorting, so this entry's own
	 * path should already be set.
	 */
	public Collection getSortedChildren()
	{
		ArrayList children = getChildren(true);
		if (children != null)
		{
			InventoryObject inventory;
			for (Iterator it = children.iterator(); it.hasNext();)
			{
				inventory = (InventoryObject) it.next();
				assignParentPath(inventory);
				assignParentAddress(inventory);
			}

			sortByName(children);
		}
		return children;
	}

	/**
	 * An excluded entry adds nothing. An expanded one is replaced by the leaves of its children;
	 * otherwise the entry itself is added. deep is passed to getChildren at every level.
	 */
	public void collectLeaves(ArrayList list, boolean deep)
	{
		if (getContext().getRestoreSettings().isExcluded(this))
		{
			return;
		}

		if (getContext().getRestoreSettings().shouldExpand(this))
		{
			ArrayList children = getChildren(deep);
			if (children != null)
			{
				for (Iterator it = children.iterator(); it.hasNext();)
				{
					((InventoryObject) it.next()).collectLeaves(list, deep);
				}
			}
		}
		else
		{
			list.add(this);
		}
	}

	protected void sortByName(ArrayList list)
	{
		Collections.sort(list, new OwnerNameComparator(this));
	}

	public boolean hasChildren()
	{
		return !hasNoChildren();
	}

	public boolean hasNoChildren()
	{
		// Checks only the immediate children, through getChildren(false).
		Collection children = getChildren(false);
		return (children == null || children.size() == 0) ? true : false;
	}

	public abstract String getContainerPath();

	public abstract String getSearchPath();

	public boolean isContainer()
	{
		return true;
	}

	public abstract ManagedEntity getEntity2();

	public abstract boolean checkEntity(ManagedEntity entity);

	public boolean isSupported()
	{
		return true;
	}

	public boolean isSelectable()
	{
		return isEnabled();
	}

	public abstract ArrayList getChildren(boolean deep);

	public abstract boolean isReady();

	public abstract boolean isConfigured();

	/**
	 * Accepts the entity only when its inventory path equals this entry's display name; any other
	 * entity, or null, yields null.
	 */
	public ManagedEntity matchEntity(ManagedEntity mutInventory)
	{
		if (mutInventory != null && getContext().getEntityPath(mutInventory).equals(getDisplayName()))
		{
			return mutInventory;
		}

		return null;
	}

	public abstract boolean applyToEntity(ManagedEntity mutInventory, boolean rename, boolean create);

	public ManagedEntity findEntity()
	{
		return matchEntity(getContext().findEntityByKey(getRefKey()));
	}

	/**
	 * Returns the entity found under this entry's key only when its path differs from the display
	 * name, that is, when a different object holds the key.
	 */
	protected ManagedEntity findUnclaimedEntity()
	{
		ManagedEntity mutTemp = getContext().findEntityByKey(getRefKey());

		if (mutTemp != null && matchEntity(mutTemp) == null)
		{
			return mutTemp;
		}

		return null;
	}

	/**
	 * A failed search is treated as not found, and a found entity still has to pass matchEntity.
	 */
	protected ManagedEntity findChildEntity(ManagedEntity parentInventory, String name)
	{
		ManagedEntity inventory;
		try
		{
			InventoryNavigator navigator = new InventoryNavigator(parentInventory);
			inventory = navigator.searchManagedEntity(getSearchPath(), name);
		}
		catch (Exception e)
		{
			inventory = null;
		}

		return matchEntity(inventory);
	}

	protected ManagedEntity resolveEntityRef()
	{
		return (entityRef != null) ? entityRef.checksum() : null;
	}

	/**
	 * Null until entityRef has been written or read.
	 */
	public String getRefKey()
	{
		return (entityRef != null) ? entityRef.joinPath(getDisplayName()) : null;
	}

	public String getEntityKey()
	{
		return entityKey;
	}

	/**
	 * Null when there is no live entity. The key depends on the include and exclude lists that
	 * init sets.
	 */
	protected String computeEntityKey()
	{
		ManagedEntity entity = getEntity2();
		if (entity != null)
		{
			return getContext().buildEntityKey(entity, includeList, excludeList);
		}

		return null;
	}

	public boolean existsInInventory()
	{
		return getContext().findEntityByKey(getRefKey()) != null;
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean hasUnclaimed()
	{
		return findUnclaimedEntity() != null;
	}

	public boolean removeConflicts()
	{
		return removeConflicting(findUnclaimedEntity(), true);
	}

	/**
	 * Clears an entity that holds this entry's key. The top call passes unregister true; children
	 * found along the way are handled with false and their results ignored, before the container
	 * itself is destroyed. Returns false for a protected VM, a failed destroy or a task that
	 * waitForTask reports as failed.
	 */
	protected boolean removeConflicting(ManagedEntity mutTemp, boolean unregister)
	{
		if (mutTemp == null)
		{
			return true;
		}

		// A datacenter's four root folders are each cleared; a failure on one folder is logged and
		// the others are still tried.
		if (mutTemp instanceof Datacenter)
		{
			try
			{
				ManagedEntity[] children = ((Datacenter) mutTemp).getHostFolder().getChildEntity();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Datacenter Host Folder");
			}

			try
			{
				ManagedEntity[] children = ((Datacenter) mutTemp).getVmFolder().getChildEntity();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Datacenter Vm Folder");
			}

			try
			{
				ManagedEntity[] children = ((Datacenter) mutTemp).getDatastoreFolder().getChildEntity();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Datacenter Datastore Folder");
			}

			try
			{
				ManagedEntity[] children = ((Datacenter) mutTemp).getNetworkFolder().getChildEntity();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Datacenter Network Folder");
			}
		}
		else if (mutTemp instanceof Folder)
		{
			try
			{
				ManagedEntity[] children = ((Folder) mutTemp).getChildEntity();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Folder");
			}
		}
		else if (mutTemp instanceof ClusterComputeResource)
		{
			// ClusterComputeResource is tested before ComputeResource because it is a subclass.
			// Clusters therefore clear resource pools and hosts, while a plain compute resource
			// only disconnects its hosts.
			try
			{
				ResourcePool[] children = ((ClusterComputeResource) mutTemp).getResourcePool().getResourcePools();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Cluster ResPool");
			}

			try
			{
				HostSystem[] children = ((ClusterComputeResource) mutTemp).getHosts();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Cluster Host");
			}
		}
		else if (mutTemp instanceof ComputeResource)
		{
			try
			{
				HostSystem[] children = ((ComputeResource) mutTemp).getHosts();
				for (int i = 0; children != null && i < children.length; i++)
				{
					Task task = ((HostSystem) children[i]).disconnectHost();
					getContext().waitForTask(task);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "ComputeResource Disconnect Host");
			}
		}
		else if (mutTemp instanceof HostSystem)
		{
			try
			{
				// The host is disconnected and then, like the containers, falls through to the
				// destroy below.
				Task task = ((HostSystem) mutTemp).disconnectHost();
				getContext().waitForTask(task);
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "Disconnect Host");
			}
		}
		else if (mutTemp instanceof ResourcePool)
		{
			try
			{
				ResourcePool[] children = ((ResourcePool) mutTemp).getResourcePools();
				for (int i = 0; children != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "ResourcePool ResPool");
			}

			try
			{
				VirtualMachine[] children = ((ResourcePool) mutTemp).getVMs();
				for (int i = 0; (children) != null && i < children.length; i++)
				{
					removeConflicting(children[i], false);
				}
			}
			catch (Exception e)
			{
				logWarning(e, "removeChildConflict", "ResourcePool Vm");
			}
		}
		else if (mutTemp instanceof VirtualMachine)
		{
			try
			{
				VirtualMachine vm = (VirtualMachine) mutTemp;

				String mKey = getContext().getVmKey(vm);
				String mEntityPath = ConnectionContext.getNameFromPath(getContext().getEntityPath(vm));

				// A protected VM is never removed, and it makes the call return false.
				if (getContext().getRestoreSettings().isProtected(vm, mKey, mEntityPath))
				{
					return false;
				}
				else if (unregister)
				{
					if (getContext().getRestoreSettings().isManaged(vm))
					{
						getContext().getRestoreSettings().releaseManaged(vm, mKey, mEntityPath);
					}

					// Only a VM at the top call is unregistered, after any managed record for it
					// has been released.
					vm.unregisterVM();
				}
				else
				{
					// VMs found inside a container being removed are moved into the root resource
					// pool of their compute resource instead of being unregistered.
					getContext().getComputeResource(mutTemp).getResourcePool().moveIntoResourcePool(new ManagedEntity[] {mutTemp});
				}
			}
			catch (Exception e)
			{

			}
			// A VM always reports success here, even when the steps above threw.
			return true;
		}
		else if (mutTemp instanceof Datastore || mutTemp instanceof Network)
		{
			// Datastores and networks are left in place.
			return true;
		}

		try
		{
			// Any other type, once its children have been handled above, is destroyed, and the
			// task result is returned.
			return getContext().waitForTask(mutTemp.destroy_Task());
		}
		catch (Exception e)
		{
			logWarning(e, "removeConflict", getContext().getEntityPath(mutTemp));
			return false;
		}
	}

	public boolean isCompound()
	{
		return false;
	}

	public ConnectionState getDefaultMode()
	{
		return ConnectionState.Unknown;
	}

	public String getTypeLabel()
	{
		return "";
	}

	public boolean isHidden()
	{
		return false;
	}

	/** Whether the entry keeps its name: a locked entry is not offered for renaming. */
	public boolean isLocked()
	{
		return false;
	}

	/** The recursion flag of the context the entry was made in. */
	public boolean isRecursive()
	{
		return recursive;
	}

	/**
	 * Subclasses return false to skip the body in encode, which then leaves saved false.
	 */
	public boolean needsSerialization()
	{
		return true;
	}

	public String getTitle()
	{
		return getLabel3();
	}

	/**
	 * Works like getSortedChildren but for items from loadItems, sorted by OwnerKeyComparator; the
	 * base class returns null.
	 */
	public ArrayList getSortedItems()
	{
		ArrayList items = loadItems();
		if (items != null)
		{
			InventoryItem item;
			for (Iterator it = items.iterator(); it.hasNext();)
			{
				item = (InventoryItem) it.next();
				assignParentPath(item);
				assignParentAddress(item);
			}

			sortItems(items);
		}
		return items;
	}

	protected ArrayList loadItems()
	{
		return null;
	}

	protected void sortItems(ArrayList list)
	{
		Collections.sort(list, new OwnerKeyComparator(this));
	}

	public boolean applyFilter(boolean filterList)
	{
		return filterList;
	}

	public String getParentLink()
	{
		return getParentPath();
	}

	/**
	 * Null when the address matches the path, so callers see a value only after the address has
	 * diverged.
	 */
	public String getAddressIfChanged()
	{
		return !getParentPath().equals(getParentAddress()) ? getParentAddress() : null;
	}

	/**
	 * Combines isValid of every sub-record added during deserialize; after the first false, the
	 * remaining ones are not asked.
	 */
	public boolean allKeysValid()
	{
		boolean valid = true;
		SerialNode fk;
		for (Iterator it = loadedFields.iterator(); it.hasNext();)
		{
			fk = (SerialNode) it.next();
			valid = valid && fk.isValid();
		}
		return valid;
	}

	public boolean isSaved()
	{
		return saved;
	}

	/**
	 * Copies both fields directly, so parentAddress is not reset to the path as setParentPath
	 * would do.
	 */
	public void copyPathsFrom(InventoryObject temp)
	{
		parentPath = temp.parentPath;
		parentAddress = temp.parentAddress;
	}

	/**
	 * Filter lists that init copies from the ListPair; both stay null when it has no filters.
	 */
	protected ArrayList includeList = null;

	protected ArrayList excludeList = null;

	private boolean recursive = true;

	/**
	 * An inactive context leaves the entry untouched, not even encoded. Otherwise the order
	 * matters: the name and lists are set first, encode then uses them for the name fallback and
	 * the entity key, and the parent path is built last from the entity path encode set. A null
	 * context gives a null name, which encode derives from the entity path.
	 */
	protected void init(ListPair eCtx)
	{
		if (eCtx != null && !eCtx.isActive())
		{
			return;
		}

		String name = null;
		if (eCtx != null)
		{
			if (eCtx.hasFilters())
			{
				includeList = new ArrayList();
				excludeList = new ArrayList();

				eCtx.copyLists(includeList, excludeList);
			}

			name = eCtx.getName();
			recursive = eCtx.isRecursive();
		}

		setName2(name);

		InventoryObject.encode(this);

		setParentPath(buildPath());
	}

	/**
	 * Writes back the name and filter lists, the values init reads.
	 */
	public void exportTo(ListPair eCtx)
	{
		if (eCtx != null)
		{
			eCtx.setName(getName2());

			eCtx.setLists(includeList, excludeList);
		}
	}

	protected void logListFault(Exception e, String subject)
	{
		logFault(e, "list", subject);
	}

	protected void logCreateFault(Exception e, String subject)
	{
		logWarning(e, "createEntity", subject);
	}

	protected void logConfigFault(Exception e, String subject)
	{
		logWarning(e, "configEntity", subject);
	}

	/**
	 * Errors and warnings carry the same arguments: operation, concrete class name and subject,
	 * tagged with the entry's key and name.
	 */
	protected void logFault(Exception e, String op, String subject)
	{
		getContext().reportError(e, "fault", getEntityKey(), getName2(), new String[] {op, getClass().getName(), subject});
	}

	protected void logWarning(Exception e, String op, String subject)
	{
		getContext().reportWarning(e, "fault", getEntityKey(), getName2(), new String[] {op, getClass().getName(), subject});
	}

}
