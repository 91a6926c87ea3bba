package com.ixdaria.afc.event;

/**
 * One file moved by a job: its kind ("new", "upd", "del", "mov", "cpy"), a label for the log, the
 * source path, the target path (moves and copies) and a percentage (-1 when unknown).
 */
public class TransferEvent
{
	public String type;
	public String label;
	public String path;
	public String target;
	public int percentage;
	public long transferred = 0;
	public long total = 0;
	public long rate = 0;
	public int count = 0;

	public TransferEvent(String type, String label, String path, String target, int percentage)
	{
		this.type = type;
		this.label = label;
		this.path = path;
		this.target = target;
		this.percentage = percentage;
	}

	public String getType()
	{
		return type;
	}

	public String getLabel()
	{
		return label;
	}

	public String getName()
	{
		return path;
	}

	public String getSource()
	{
		return path;
	}

	public String getTarget()
	{
		return target;
	}

	public int getCount()
	{
		return count;
	}

	public long getTotal()
	{
		return total;
	}

	public long getTransferred()
	{
		return transferred;
	}

	public long getRate()
	{
		return rate;
	}

	public String toString()
	{
		return label + " " + path + ("".equals(target) || target == null ? "" : " -> " + target);
	}
}
