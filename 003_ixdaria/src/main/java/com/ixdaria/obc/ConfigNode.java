/*
 * Captures the custom field values of a vSphere managed object into a data stream and puts them
 * back onto an entity on restore. serialize reads the live values, sorts them and writes a count
 * followed by each item. deserialize reads the same layout back, and both leave the items in
 * customFields, which applyCustomFields then replays through the server's custom fields manager.
 * Subclasses supply the managed object, and every protected read and write helper routes to the
 * codec of the shared connection context, so a subclass must read its fields in the order it wrote
 * them.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.CustomFieldStringValue;
import com.vmware.vim25.CustomFieldValue;
import com.vmware.vim25.mo.CustomFieldsManager;
import com.vmware.vim25.mo.ExtensibleManagedObject;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import lombok.SneakyThrows;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

abstract public class ConfigNode implements ConfigItem, LinkSource
{
	/**
	 * Shared connection state: the service instance, the codec, logging, definition lookup and the
	 * abort flag all come from here.
	 */
	private ConnectionContext context;

	/**
	 * Null until serialize, or a deserialize with a positive count, fills it; applyCustomFields
	 * treats null as nothing to restore.
	 */
	private CustomFieldItem[] customFields;

	/**
	 * Only deserialize appends to it, one entry per item read, and nothing here clears it, so a
	 * second deserialize adds to the earlier entries.
	 */
	protected ArrayList loadedFields = new ArrayList();

	protected ConfigNode(ConnectionContext context)
	{
		this.context = context;
	}

	abstract public ExtensibleManagedObject getManagedObject();

	protected ServiceInstance getServiceInstance()
	{
		return context.getServiceInstance();
	}

	protected ConnectionContext getContext()
	{
		return context;
	}

	protected DataCodec getSerializer()
	{
		return context.getCodec();
	}

	private void sortByName(ArrayList list)
	{
		Collections.sort(list, new NameComparator(this));
	}

	public void sortByManagedObjectType(ArrayList list)
	{
		Collections.sort(list, new ManagedObjectTypeComparator(this));
	}

	@SneakyThrows
	public void serialize(DataOutput output)
	{
		ExtensibleManagedObject entity = getManagedObject();
		// A node without a managed object still writes a zero count, so deserialize finds the
		// layout it expects.
		if(entity == null)
		{
			writeCount(output, 0);
			return;
		}
		CustomFieldValue[] extension;
		try
		{
			extension = entity.getValues();
		}
		catch(Exception e)
		{
			// A failure while reading the values is treated as having none, which gives the same
			// zero count as a null array.
			extension = null;
		}
		if(extension == null)
		{
			writeCount(output, 0);
			return;
		}
		ArrayList list = new ArrayList();
		for(int i = 0; i < extension.length; ++i)
		{
			if(!(extension[i] instanceof CustomFieldStringValue))
			{
				// Any value that is not a string value stops serialization with an exception
				// before anything is written for this node.
				String message = "[ExtensibleManagedObjectConfig.serialize] Unexpected non CustomFieldStringValue. Class=" + extension[i].getClass().getName(); 
				throw new ConfigException(message);
			}
			list.add(new CustomFieldItem(getContext() , (CustomFieldStringValue) extension[i]));
		}
		// Collections.sort is stable, so sorting by type first and then by name leaves the list
		// ordered by name, with items of equal name kept in managed object type order.
		sortByManagedObjectType(list);
		sortByName(list);
		writeCount(output, list.size());
		// The sorted items are kept so that applyCustomFields can replay them from this node
		// without a deserialize.
		customFields = (CustomFieldItem[]) list.toArray(new CustomFieldItem[list.size()]);
		for(CustomFieldItem field: customFields)
		{
			field.write(output);
		}
	}

	public void deserialize(DataInput input)
	{
		short count = readCount(input);
		// A count of zero or less leaves customFields as it was.
		if(count > 0)
		{
			customFields = new CustomFieldItem[count];
			for(int i = 0; i < count; ++i)
			{
				// Each item starts without a value and gets its definition and value from the
				// stream.
				customFields[i] = new CustomFieldItem(getContext() , null);
				customFields[i].read(input);
				loadedFields.add(customFields[i]);
			}
		}
	}

	@SneakyThrows
	public boolean applyCustomFields()
	{
		if(customFields == null)
		{
			return true;
		}
		ExtensibleManagedObject managedObject = getManagedObject();
		// Only a ManagedEntity can receive values through setField; a missing managed object or
		// any other kind is skipped and still reported as success.
		if(managedObject != null && managedObject instanceof ManagedEntity)
		{
			ManagedEntity managedEntity = (ManagedEntity) managedObject;
			ServiceInstance serviceInstance = getServiceInstance();
			CustomFieldsManager customFieldsManager = serviceInstance.getCustomFieldsManager();
			if((customFieldsManager != null) && (customFields != null) && (customFields.length > 0))
			{
				for(CustomFieldItem item: customFields)
				{
					CustomFieldStringValue value = item.checksum();
					CustomFieldDef[] defs = item.getDefs();
					// Items that do not carry exactly one definition are skipped.
					if(defs != null && defs.length == 1)
					{
						CustomFieldDef def = getContext().resolveDef(defs[0]);
						// The definition is resolved against the context and then added through
						// the manager; the returned definition carries the server's key, which
						// replaces the key in the value before setField.
						CustomFieldDef addedDef = CustomFieldItem.addField(getContext() , customFieldsManager, def);
						// Checked after addField and before setField, so on abort the current
						// item's value is not set, while values already set for earlier items stay
						// on the entity; this is the only path that returns false.
						if(getContext().isAborted())
						{
							getContext().log("abort", getContext().formatMessage(CustomFieldItem.getCategoryLabel(def.getManagedObjectType()), def.getName()), def.getName(), null);
							return false;
						}
						if(addedDef != null)
						{
							value.setKey(addedDef.getKey());
							customFieldsManager.setField(managedEntity, value.getKey(), value.getValue());
							getContext().logInfo("set CustomFields : " + value.getValue());
						}
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Appends text shaped " (restored at yyyy-MM-dd HH:mm:ss)", using the local clock at the
	 * moment of the call.
	 */
	public static String getRestoredAtSuffix()
	{
		return " (restored at " + DebugUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + ")";
	}

	protected void writeBoolean(DataOutput output, boolean value)
	{
		getSerializer().writeBoolean(output, value);
	}

	protected boolean readBoolean(DataInput input, boolean boolNullValue)
	{
		// The second argument of each read helper is passed to the codec unchanged.
		return getSerializer().readBoolean(input, boolNullValue);
	}

	protected void writeInt(DataOutput output, int value)
	{
		getSerializer().writeInt(output, value);
	}

	protected int readInt(DataInput input, int intNullValue)
	{
		return getSerializer().readInt(input, intNullValue);
	}

	protected void writeInteger(DataOutput output, Integer value)
	{
		getSerializer().writeInteger(output, value);
	}

	protected Integer readInteger(DataInput input, Integer intNullValue)
	{
		return getSerializer().readInteger(input, intNullValue);
	}

	protected void writeString(DataOutput output, String value)
	{
		getSerializer().writeString(output, value);
	}

	protected String readString(DataInput input, String stringNullValue)
	{
		return getSerializer().readString(input, stringNullValue);
	}

	protected void writeObject(DataOutput output, Object value)
	{
		getSerializer().writeObject(output, value);
	}

	protected Object readObject(DataInput input, Object objectNullValue)
	{
		return getSerializer().readObject(input, objectNullValue);
	}

	protected void writeCount(DataOutput output, int count)
	{
		getSerializer().writeCount(output, count);
	}

	protected short readCount(DataInput input)
	{
		return getSerializer().readCount(input);
	}

	/**
	 * writeNullableObject and writePresent both go to the codec's writePresent, and readPresent
	 * and readNullableObject both go to its readPresent, so either name can be used on each side.
	 */
	protected boolean writeNullableObject(DataOutput output, Object object)
	{
		return getSerializer().writePresent(output, object);
	}

	protected void writeLength(DataOutput output, int length)
	{
		getSerializer().writeLength(output, length);
	}

	protected short readLength(DataInput input)
	{
		return getSerializer().readLength(input);
	}

	protected boolean writePresent(DataOutput output, Object object)
	{
		return writeNullableObject(output, object);
	}

	protected boolean readPresent(DataInput input)
	{
		return readNullableObject(input);
	}

	protected boolean readNullableObject(DataInput input)
	{
		return getSerializer().readPresent(input);
	}

	protected void writeEnum(DataOutput output, Enum value)
	{
		getSerializer().writeEnum(output, value);
	}

	/**
	 * Reads back what writeEnum wrote as a number; callers map it to a constant themselves, as
	 * InventoryItem does with FileType.fromOrdinal.
	 */
	protected short readEnumCount(DataInput input)
	{
		return getSerializer().readEnumCount(input);
	}
}
