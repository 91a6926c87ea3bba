package com.ixdaria.obc;

import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.CustomFieldStringValue;
import com.vmware.vim25.PrivilegePolicyDef;
import com.vmware.vim25.mo.CustomFieldsManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Collections;

/*
 * A simple item with basic type properties
 */
public class CustomFieldItem extends SerialNode implements LinkSource
{
	/*
	 * Internal state data for object
	 */
	private CustomFieldStringValue stringValue;
	/**
	 * Holds the one definition whose key matches stringValue. When stringValue is null, write
	 * fills it with every definition from the manager, sorted.
	 */
	private CustomFieldDef[] defs;

	/**
	 * The definition is looked up by key when the item is built. If no key matches, or the lookup
	 * throws, defs stays null.
	 */
	public CustomFieldItem(ConnectionContext context, CustomFieldStringValue value)
	{
		/*
		 * Construct the item with the connection context
		 */
		super(context);

		/*
		 * We save all the data required
		 */
		stringValue = value;

		/*
		 * Check we have a value to recreate
		 */
		if (stringValue != null)
		{
			/*
			 * Protect ourselves
			 */
			try
			{
				/*
				 * Find the current item's definition
				 */
				for (CustomFieldDef item : getServiceInstance().getCustomFieldsManager().getField())
				{
					/*
					 * Check if we found the definition
					 */
					if (item.getKey() == stringValue.getKey())
					{
						/*
						 * Found the value, no need to continue
						 */
						defs = new CustomFieldDef[] { item };
						// Only the first definition with a matching key is kept.
						break;
					}
				}
			}
			catch (Exception e)	{ /* Oops, we can't get the definition */ }
		}
	}

	/**
	 * Collections.sort is stable, so sorting by type and then by name orders the result by name.
	 * Type only breaks ties: (VirtualMachine,"b"), (HostSystem,"a"), (null,"a") ends as
	 * (null,"a"), (HostSystem,"a"), (VirtualMachine,"b"). A null array is returned as null.
	 */
	private CustomFieldDef[] sortDefs(CustomFieldDef[] defs)
	{
		/*
		 * Check we have real data
		 */
		if (defs != null)
		{
			/*
			 * Create array list to hold unsorted items
			 */
			ArrayList entities = new ArrayList();

			/*
			 * Copy all the already collected definitions to the list
			 */
			for (CustomFieldDef item : defs)
			{
				/*
				 * Add the definition we have found
				 */
				entities.add(item);
			}

			/*
			 * First level sort should be on entity type
			 */
			sortByType(entities);

			/*
			 * Second level sort should be on entity name
			 */
			sortByName(entities);

			/*
			 * Create sorted array list to replace the already collected definitions
			 */
			defs = (CustomFieldDef[]) entities.toArray(new CustomFieldDef[entities.size()]);
		}

		/*
		 * Send back the sorted list
		 */
		return defs;
	}

	private void sortByName(ArrayList entities)
	{
		/*
		 * Sort the array list based on entity name
		 */
		Collections.sort(entities, new CustomFieldNameComparator(this));
	}

	private void sortByType(ArrayList entities)
	{
		/*
		 * Sort the array list based on entity type
		 */
		Collections.sort(entities, new CustomFieldTypeComparator(this));
	}

	/**
	 * Layout: manager presence flag, string value, definition count, then each definition with its
	 * own presence flag. A selected value always writes a count of 1 and defs[0]. Otherwise the
	 * manager's list is sorted, so the output order does not depend on the server's order, and
	 * that list replaces defs.
	 */
	@Override
	public void write(DataOutput output)
	{
		/*
		 * Get the customs fields manager
		 */
		CustomFieldsManager manager = getServiceInstance().getCustomFieldsManager();

		/*
		 * Write the presence flag for the manager
		 */
		if (!writePresent(output, manager))
		{
			/*
			 * No manager, so leave
			 */
			return;
		}

		/*
		 * Write the specific selected value, if any
		 */
		writeStringValue(output, stringValue);

		/*
		 * Check if we are saving the already collected value
		 */
		if (stringValue != null)
		{
			/*
			 * Save one of the value
			 */
			writeLength(output, 1);

			/*
			 * Write the one entry in the array, and we are done
			 */
			writeDef(output, defs == null ? null : defs[0]);
		}
		else
		{
			/*
			 * Get all current values
			 */
			CustomFieldDef[] items = sortDefs(manager.getField());

			/*
			 * Check if we have any values to send
			 */
			if (items == null)
			{
				/*
				 * Write ZERO entries
				 */
				writeLength(output, 0);
			}
			else
			{
				/*
				 * Store how many values are being sent
				 */
				writeLength(output, items.length);

				/*
				 * Save the collected values
				 */
				defs = items;

				/*
				 * Send over each collected value
				 */
				for (CustomFieldDef item : defs)
				{
					/*
					 * Write the value out
					 */
					writeDef(output, item);
				}
			}
		}
	}

	/**
	 * Mirrors write. If the manager flag is absent, or the count is zero or less, the existing
	 * stringValue and defs are left as they were.
	 */
	public void read(DataInput input)
	{
		/*
		 * Check if we have a real object to recreate and process
		 */
		if (!readPresent(input))
		{
			/*
			 * No manager, so leave
			 */
			return;
		}

		/*
		 * Read in the string value
		 */
		stringValue = readStringValue(input, null);

		/*
		 * Read how many items we will read
		 */
		short load = readLength(input);

		/*
		 * Check we have data to read
		 */
		if (load > 0)
		{
			/*
			 * Allocate the defs array to receive
			 */
			defs = new CustomFieldDef[load];

			/*
			 * Read all the expected definitions
			 */
			for (int i = 0; i < load; i++)
			{
				/*
				 * Read in the current definition
				 */
				defs[i] = readDef(input, null);
			}
		}
	}

	/**
	 * Only the string value is returned; the definitions play no part.
	 */
	public CustomFieldStringValue checksum()
	{
		/*
		 * A custom field item only has one item property, a string value of a field
		 */
		return stringValue;
	}

	public CustomFieldDef[] getDefs()
	{
		return defs;
	}

	/**
	 * Only the value text is stored. The value's key is not written, so a value that is read back
	 * does not carry its original key.
	 */
	private void writeStringValue(DataOutput output, CustomFieldStringValue val)
	{
		/*
		 * Check if we have a value to write
		 */
		if (!writePresent(output, val))
		{
			/*
			 * Don't write anything else
			 */
			return;
		}

		/*
		 * Write all the string properties first
		 */
		writeString(output, val.getValue());
	}

	private CustomFieldStringValue readStringValue(DataInput input, CustomFieldStringValue val)
	{
		/*
		 * Check if we have a value to read
		 */
		if (!readPresent(input))
		{
			/*
			 * Nothing else to read
			 */
			return null;
		}

		/*
		 * Create the value object we are about to restore the static data into
		 */
		CustomFieldStringValue entry = new CustomFieldStringValue();

		/*
		 * Restore the value from the static string data
		 */
		entry.setValue(readString(input, null));

		/*
		 * Return the created item
		 */
		return entry;
	}

	/**
	 * The order is object type, definition privileges, instance privileges, name, then type;
	 * readDef reads them in the same order. The definition key is not written.
	 */
	private void writeDef(DataOutput output, CustomFieldDef val)
	{
		/*
		 * Check if we have a value to write
		 */
		if (!writePresent(output, val))
		{
			/*
			 * Don't write anything else
			 */
			return;
		}

		/*
		 * Write all the properties
		 */
		writeString(output, val.getManagedObjectType());
		writePrivileges(output, val.getFieldDefPrivileges());
		writePrivileges(output, val.getFieldInstancePrivileges());
		writeString(output, val.getName());
		writeString(output, val.getType());
	}

	private CustomFieldDef readDef(DataInput input, CustomFieldDef val)
	{
		/*
		 * Check if we have a value to read
		 */
		if (!readPresent(input))
		{
			/*
			 * Nothing else to read
			 */
			return null;
		}

		/*
		 * Create the value object we are about to restore the static data into
		 */
		CustomFieldDef entry = new CustomFieldDef();

		/*
		 * Restore the value from the static data
		 */
		entry.setManagedObjectType(readString(input, null));
		entry.setFieldDefPrivileges(readPrivileges(input, null));
		entry.setFieldInstancePrivileges(readPrivileges(input, null));
		entry.setName(readString(input, null));
		entry.setType(readString(input, null));

		/*
		 * Return the created item
		 */
		return entry;
	}

	/**
	 * Each privilege policy is written as a presence flag and then the create, read, update and
	 * delete strings, in that order. readPrivileges must match this order.
	 */
	private void writePrivileges(DataOutput output, PrivilegePolicyDef val)
	{
		/*
		 * Check if we have a value to write
		 */
		if (!writePresent(output, val))
		{
			/*
			 * Don't write anything else
			 */
			return;
		}

		/*
		 * Write all the string properties
		 */
		writeString(output, val.getCreatePrivilege());
		writeString(output, val.getReadPrivilege());
		writeString(output, val.getUpdatePrivilege());
		writeString(output, val.getDeletePrivilege());
	}

	private PrivilegePolicyDef readPrivileges(DataInput input, PrivilegePolicyDef val)
	{
		/*
		 * Check if we have a value to read
		 */
		if (!readPresent(input))
		{
			/*
			 * Nothing else to read
			 */
			return null;
		}

		/*
		 * Create the value object we are about to restore the static data into
		 */
		PrivilegePolicyDef entry = new PrivilegePolicyDef();

		/*
		 * Restore the value from the static string data
		 */
		entry.setCreatePrivilege(readString(input, null));
		entry.setReadPrivilege(readString(input, null));
		entry.setUpdatePrivilege(readString(input, null));
		entry.setDeletePrivilege(readString(input, null));

		/*
		 * Return the created item
		 */
		return entry;
	}

	/*
	 * Checks a definition against the existing ones: "match", "conflict" (with a suggested new name) or "notfound"
	 */
	private static MatchResult checkConflict(ConnectionContext context,CustomFieldDef key,CustomFieldDef[] defs)
	{
		/*
		 * Check we have real data we need to process
		 */
		if (key == null)
		{
			/*
			 * Send back the null status
			 */
			return null;
		}

		/*
		 * We create a conflict match result holder object
		 */
		MatchResult result = null;

		/*
		 * Set a rename tag name - if we find our item with a conflict name
		 */
		String newName = key.getName();
		// The original name is kept so that every suggested rename is derived from it rather than
		// from an earlier suggestion. Rules: same name with the same type (null counts as "") is a
		// "match" and stops the loop. Same name where either type is empty is a "conflict", and
		// the scan goes on, so a later exact match still wins. Same name with two different
		// non-empty types, such as "VirtualMachine" and "HostSystem", counts as "notfound".
		String origName = newName;

		/*
		 * The conflicting definition, if any
		 */
		CustomFieldDef match = null;

		/*
		 * Check if we have items to compare against
		 */
		if (defs != null)
		{
			/*
			 * Convert the possible NULL to a matchable value
			 */
			String managedObjectType = key.getManagedObjectType() == null ? "" : key.getManagedObjectType();

			/*
			 * Check if this custom field value exists already
			 */
			for (CustomFieldDef item : defs)
			{
				/*
				 * Check if we have a matching name type
				 */
				if (item.getName().equals(origName))
				{
					/*
					 * Convert the possible NULL to a matchable value
					 */
					String managedObjectTypeName = item.getManagedObjectType() == null ? "" : item.getManagedObjectType();

					/*
					 * Check if the type matches
					 */
					if (managedObjectTypeName.equals(managedObjectType))
					{
						/*
						 * We have already a suitable match
						 */
						result = MatchResult.of("match", item, null);

						/*
						 * Found the value, no need to continue
						 */
						break;
					}

					/*
					 * Check if the type is empty
					 */
					if (managedObjectTypeName.equals("") || managedObjectType.equals(""))
					{
						/*
						 * We found a conflict item
						 */
						match = item;

						/*
						 * Rename with a possible new name
						 */
						newName = context.getNameResolver().createUniqueName(origName);
					}
				}
			}
		}

		/*
		 * Check if we found data already
		 */
		if (result == null)
		{
			/*
			 * We have not found an existing entry/no entry matching
			 */
			result = MatchResult.of(match == null ? "notfound" : "conflict", match, newName);
		}

		/*
		 * Send back the result of the match
		 */
		return result;
	}

	/**
	 * A null entity name gives "Custom Attributes (Global)"; "HostSystem" gives "Custom Attributes
	 * (HostSystem)".
	 */
	public static String getCategoryLabel(String entityName)
	{
		/*
		 * Set a category for the entity being;
		 */
		if (entityName == null)
		{
			/*
			 * Use a global name
			 */
			entityName = "Global";
		}

		/*
		 * Build an entity category name
		 */
		return "Custom Attributes (" + entityName + ")";
	}

	/**
	 * Renames the key in place, so the later add uses the new name. The old name is registered and
	 * logged. Does nothing when the context, key or name is null, or the name is empty.
	 */
	private static void renameField(ConnectionContext context, CustomFieldDef key, String name)
	{
		/*
		 * Check if we have a context to rename for, or no new name to set
		 */
		if (context == null || key == null || name == null || name.length() == 0)
		{
			/*
			 * Nothing to do
			 */
			return;
		}

		/*
		 * Get the old name of the item
		 */
		String oldName = key.getName();

		/*
		 * Set the new name of the object
		 */
		key.setName(name);

		/*
		 * Bind the object to the new name
		 */
		context.registerRenamedField(oldName,key);

		/*
		 * Notify the UI of the process
		 */
		context.logAction("rename",context.buildPath(getCategoryLabel(key.getManagedObjectType()),oldName),oldName,null,name);
	}

	/**
	 * A "match" returns the existing definition and adds nothing. On a "conflict" the user
	 * chooses: "rename" adds the field under the suggested name, "overwrite" removes the existing
	 * field and then adds, and any other answer skips and returns null. Faults are logged and give
	 * null.
	 */
	public static CustomFieldDef addField(ConnectionContext context,CustomFieldsManager manager,CustomFieldDef key)
	{
		/*
		 * Protect the lookup and the add
		 */
		try
		{
			/*
			 * Check if we can accept this key, or it causes a conflict
			 */
			MatchResult result = checkConflict(context,key,manager.getField());

			/*
			 * Check if we got a result at all
			 */
			if (result == null)
			{
				/*
				 * Send back a null
				 */
				return null;
			}

			/*
			 * Check if this object matches with an item in the current system
			 */
			if ("match".equals(result.getStatus()))
			{
				/*
				 * Send back the matched item we found already
				 */
				return (CustomFieldDef) result.getItem();
			}

			/*
			 * Check if the name of the item was in conflict
			 */
			if ("conflict".equals(result.getStatus()))
			{
				/*
				 * Get the current conflicting custom field
				 */
				CustomFieldDef current = (CustomFieldDef) result.getItem();

				/*
				 * Ask the user to resolve this item
				 */
				String option = context.askConflictOption(context.buildPath(getCategoryLabel(current.getManagedObjectType()),current.getName()),current.getName(),null,true,result.getNewName());

				/*
				 * Check if the user decided to rename the item
				 */
				if ("rename".equals(option))
				{
					/*
					 * Set the new field name
					 */
					renameField(context,key,result.getNewName());
				}
				else
				{
					/*
					 * If we overwrite then we remove the existing field
					 */
					if ("overwrite".equals(option))
					{
						/*
						 * If we overwrite then we remove the existing field
						 */
						manager.removeCustomFieldDef(current.getKey());
					}
					else
					{
						/*
						 * If we skip then we return nothing, and we are done
						 */
						return null;
					}
				}
			}
			else
			{
				/*
				 * If we did not find the item, then we can continue
				 */
				if (!"notfound".equals(result.getStatus()))
				{
					/*
					 * Else we have an unknown status, so we better die gracefully
					 */
					return null;
				}
			}

			/*
			 * Debug out we are adding a definition
			 */
			context.logDebug("add CustomFieldsDef : " + key.getName());

			/*
			 * Add the new field, based on the setup loaded
			 */
			return manager.addCustomFieldDef(key.getName(),key.getManagedObjectType(),key.getFieldDefPrivileges(),key.getFieldInstancePrivileges());
		}
		catch (Exception e)
		{
			/*
			 * Log the fault of the action
			 */
			context.logFault(e,"fault",context.buildPath(getCategoryLabel(key.getManagedObjectType()),key.getName()),key.getName(),new String[] { "getTarget", "CustomAttributeSpecConfig" });
		}

		/*
		 * Send back no definition
		 */
		return null;
	}

}
