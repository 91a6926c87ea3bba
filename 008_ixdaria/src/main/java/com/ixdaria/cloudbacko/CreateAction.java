package com.ixdaria.cloudbacko;

/** Creates a volume of the given name on a disk, sized as the item it restores. */
public class CreateAction extends LayoutAction
{
	private final String name;
	private final StorageItem item;

	CreateAction(Disk disk, String name, StorageItem item)
	{
		super(disk);
		this.name = name;
		this.item = item;
	}

	public String getName()
	{
		return name;
	}

	public StorageItem getItem()
	{
		return item;
	}
}
