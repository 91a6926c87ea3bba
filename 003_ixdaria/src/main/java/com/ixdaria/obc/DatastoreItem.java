package com.ixdaria.obc;

import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/*
 * Inventory item for a VMware datastore
 */
public class DatastoreItem extends InventoryObject
{

	/*
	 * Static data used to describe identify an object of this type
	 */
	private final static ObjectType entityType = ObjectType.Datastore;

	/*
	 * Encoded name of the Datastore, used to find it again on restore
	 */
	private String folderName;

	/*
	 * Link to the parent entity of the datastore
	 */
	private ManagedEntityLink entityRef2;

  /*
   * Generic handle for a datastore
   */
	private Datastore datastore;

	/**
	 * The datastore is stored before init(cwd) so that it is already set when init runs.
	 */
	private DatastoreItem(ConnectionContext context,Datastore o,ListPair cwd)
	{
		/*
		 * Initialize the object
		 */
		this(context,(short)0,0,0,"<INIT>",emptyBytes);

		/*
		 * Keep the datastore
		 */
		datastore = o;

		/*
		 * Complete the object build
		 */
		init(cwd);
	}

	public static DatastoreItem create(ConnectionContext context,Datastore o,ListPair cwd)
	{
		/*
		 * Check if we have proper initialized data to process
		 */
		if (context == null || o == null)
		{
			/*
			 * No data, cannot continue
			 */
			return null;
		}

		/*
		 * Create the DatastoreItem object
		 */
		return new DatastoreItem(context,o,cwd);
	}

	DatastoreItem(ConnectionContext context,short mode,int flag,int kind,String name,byte[] data)
	{
		/*
		 * Pass the item data on to the base inventory object
		 */
		super(context,mode,flag,kind,name,data);
	}

	@Override
	public ObjectType getType2()
	{
		/*
		 * Return the object type to the caller
		 */
		return entityType;
	}

	@Override
	public String getContainerPath()
	{
		/*
		 * Return the object kind to the caller
		 */
		return VSphereObjectKind.Datastore.toString();
	}

	@Override
	public String getSearchPath()
	{
		/*
		 * Return the search type to the caller
		 */
		return "Datastore";
	}

	@Override
	public Datastore getManagedObject()
	{
		/*
		 * Just return the collected managed object
		 */
		return datastore;
	}

	@Override
	public Datastore getEntity2()
	{
		return getManagedObject();
	}

	/**
	 * folderName is stored encoded, so the entity name is encoded before the compare. A null
	 * folderName never matches.
	 */
	@Override
	public ManagedEntity matchEntity(ManagedEntity entity)
	{
		/*
		 * Check we got the correct type
		 */
		if (entity == null || !(entity instanceof Datastore))
		{
			/*
			 * Nope, get out
			 */
			return null;
		}

		/*
		 * Check that the encoded name is the same as the one we are to match
		 */
		if (!getContext().encodeName(getContext().getEntityName(entity)).equals(folderName))
		{
			return null;
		}

		/*
		 * Send back the reference to the entity
		 */
		return entity;
	}

	/**
	 * Needs entityRef2, which only serialize or deserialize sets; before either has run,
	 * entityRef2 is null.
	 */
	@Override
	public ManagedEntity findEntity()
	{
		/*
		 * Get the datastore by searching for the correct name under the parent
		 */
		return findChildEntity(entityRef2.checksum(),getContext().decodeName(folderName));
	}

	@Override
	public boolean checkEntity(ManagedEntity entity)
	{
		/*
		 * Check we have collected the correct type
		 */
		if (!(entity instanceof Datastore))
		{
			/*
			 * Nope, wrong type, so reject the entity
			 */
			return false;
		}

		/*
		 * Protect ourselves
		 */
		try
		{
			/*
			 * We create an execution context
			 */
			ListPair cwd = ListPair.create();

			/*
			 * We save the current item
			 */
			exportTo(cwd);

			/*
			 * Compare the checksums of the item
			 */
			return equals(create(getContext(),(Datastore)entity,cwd));
		}
		catch (Exception e) { /* A NULL is as good as anything else */ }

		/*
		 * Send back NO match to the caller
		 */
		return false;
	}

	@Override
	public ArrayList getChildren(boolean recursive)
	{
		/*
		 * Datastores do not have any listable children - return NO items
		 */
		return null;
	}

	@Override
	public boolean isSupported()
	{
		/*
		 * Datastores are not supported
		 */
		return false;
	}

	@Override
	public boolean isReady()
	{
		/*
		 * No steps are required to add a datastore
		 */
		return true;
	}

	/**
	 * Returns false for a null moref, a failed move or rename task, or a thrown fault, which is
	 * logged. The move happens only when the parent resolves to a Folder. The rename
	 * runs only when the current name differs. Config is applied only after the placement steps
	 * have passed.
	 */
	public boolean applyDatastore(Datastore moref,boolean placement,boolean config)
	{
		/*
		 * Check we got a reference to apply
		 */
		if (moref == null)
		{
			/*
			 * Nothing to apply
			 */
			return false;
		}

		/*
		 * Save the managed object first
		 */
		datastore = moref;

		/*
		 * Protect the block
		 */
		try
		{
			/*
			 * Check if we are to configure for placement
			 */
			if (placement)
			{
				/*
				 * Create a managed object reference from the entity info we already have
				 */
				ManagedEntity obj = resolveEntityRef();

				/*
				 * Only move the datastore if the parent is a folder
				 */
				if (obj != null && obj instanceof Folder)
				{
					/*
					 * We try to move the datastore into the correct position in the inventory
					 */
					Task task = ((Folder)obj).moveIntoFolder_Task(new ManagedEntity[] { datastore });

					/*
					 * Check if we have error in running the task
					 */
					if (!getContext().waitForTask(task))
					{
						/*
						 * Oops, log the error and leave with an error to the caller
						 */
						logConfigFault(task.getTaskInfo().error.fault,"");

						/*
						 * Send back a failed status
						 */
						return false;
					}
				}

				/*
				 * Check that we have the correct name for the Datastore
				 */
				if (!getDisplayName().equals(getContext().getEntityName(datastore)))
				{
					/*
					 * We try to rename the datastore
					 */
					Task task = datastore.rename_Task(getDisplayName());

					/*
					 * Check if we have error in running the task
					 */
					if (!getContext().waitForTask(task))
					{
						/*
						 * Oops, log the error and leave with an error to the caller
						 */
						logConfigFault(task.getTaskInfo().error.fault,"");

						/*
						 * Send back a failed status
						 */
						return false;
					}
				}
			}

			/*
			 * Check if we are to config after the datastore is OK
			 */
			if (config)
			{
				/*
				 * Apply remaining configuration settings
				 */
				super.applyConfig();
			}
		}
		catch (Exception e)
		{
			/*
			 * Log the datastore apply fault
			 */
			logConfigFault(e,"");
			return false;
		}

		/*
		 * Indicate success
		 */
		return true;
	}

	@Override
	public boolean isEnabled()
	{
		/*
		 * We allow this object to be selected
		 */
		return true;
	}

	/**
	 * Layout is the base data, then the encoded name, then the parent link. Writing also sets
	 * folderName and entityRef2, so matchEntity and findEntity work after a serialize.
	 */
	@Override
	public void serialize(DataOutput to)
	{
		/*
		 * Let the standard inventory handler record over the data part first
		 */
		super.serialize(to);

		/*
		 * Save the encoded name of the datastore
		 */
		folderName = getContext().encodeName(getDisplayName());

		/*
		 * Serialize the static data first
		 */
		writeString(to,folderName);

		/*
		 * Create a new link to the parent of the datastore
		 */
		entityRef2 = new ManagedEntityLink(getContext(),getContext().getParentEntity(datastore));

		/*
		 * Serialize the link to the parent
		 */
		entityRef2.write(to);
	}

	/**
	 * Reads in the same order as serialize: name first, then the parent link. The link is added to
	 * links.
	 */
	@Override
	public void deserialize(DataInput from)
	{
		/*
		 * Let the standard inventory handler restore over the data part first
		 */
		super.deserialize(from);

		/*
		 * Restore the encoded name FIRST
		 */
		folderName = readString(from,null);

		/*
		 * Restore the link to the parent
		 */
		entityRef2 = new ManagedEntityLink(getContext(),(ManagedEntity)null);

		/*
		 * Read in the entity reference
		 */
		entityRef2.read(from);

		/*
		 * Register the link with this item
		 */
		loadedFields.add(entityRef2);
	}

	@Override
	public boolean isSelectable()
	{
		/*
		 * A datastore cannot be selected
		 */
		return false;
	}

	/**
	 * An inaccessible datastore reports InActive. With no datastore, the base class default
	 * applies.
	 */
	@Override
	public ConnectionState getDefaultMode()
	{
		/*
		 * Do we have a datastore to check?
		 */
		if (datastore != null)
		{
			/*
			 * Is the datastore accessible?
			 */
			if (datastore.getSummary().isAccessible())
			{
				/*
				 * Yup, it is connected
				 */
				return ConnectionState.Connected;
			}

			/*
			 * The DATASTORE is not accessible
			 */
			return ConnectionState.InActive;
		}

		/*
		 * Fall back to the default behaviour
		 */
		return super.getDefaultMode();
	}

	/**
	 * Only datastores whose mode is Connected, that is, accessible ones, are serialized.
	 */
	@Override
	public boolean needsSerialization()
	{
		/*
		 * Only connected datastores are serialized
		 */
		return (getDefaultMode() == ConnectionState.Connected) ? true : false;
	}

	@Override
	public boolean equals(Object obj)
	{
		/*
		 * Check if the argument is null
		 */
		if (obj == null)
		{
			/*
			 * The argument is null, we cannot compare with null, hence we indicate that they are not equal
			 */
			return false;
		}

		/*
		 * Check if the argument is of this class
		 */
		if (!(obj instanceof DatastoreItem))
		{
			/*
			 * The passed argument is not an instance of this class
			 */
			return false;
		}

		/*
		 * Both objects are of the same type
		 */
		DatastoreItem other = (DatastoreItem)obj;

		/*
		 * Compare the check-sums of the two objects
		 */
		return checksum == other.checksum;
	}

	/**
	 * The entity is cast to Datastore, so any other type throws ClassCastException. A null entity
	 * gives false.
	 */
	@Override
	public boolean applyToEntity(ManagedEntity entity, boolean placement, boolean config)
	{
		/*
		 * Apply the datastore based on the managed object
		 */
		return applyDatastore((Datastore)entity,placement,config);
	}

	/**
	 * Configured once it holds its folder name, taken from the entity or read back.
	 */
	@Override
	public boolean isConfigured()
	{
		return folderName != null;
	}
}
