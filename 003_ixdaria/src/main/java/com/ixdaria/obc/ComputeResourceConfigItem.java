package com.ixdaria.obc;

import com.vmware.vim25.ComputeResourceConfigInfo;
import com.vmware.vim25.ComputeResourceConfigSpec;

import java.io.DataInput;
import java.io.DataOutput;

/*
 * A simple item with basic type properties
 */
public class ComputeResourceConfigItem extends SerialNode implements LinkSource
{

	/*
	 * Internal state data for object - the compute resource configuration spec
	 */
	private ComputeResourceConfigSpec spec;

	/**
	 * The info is turned into a spec here; a null info leaves spec null, and write then records
	 * only the absent flag.
	 */
	public ComputeResourceConfigItem(ConnectionContext context, ComputeResourceConfigInfo info)
	{
		/*
		 * Construct the item with the connection context
		 */
		super(context);

		/*
		 * Load the local spec item from the source data
		 */
		spec = fromInfo(info);
	}

	/**
	 * Returns the spec object itself, not a copy. It is null when no info was given or when a null
	 * spec was read back.
	 */
	public ComputeResourceConfigSpec checksum()
	{
		/*
		 * A simple item configuration spec only has one item property, a configuration spec value
		 */
		return spec;
	}

	@Override
	public void write(DataOutput output)
	{
		/*
		 * Write the configuration spec
		 */
		writeSpec(output, spec);
	}

	public void read(DataInput input)
	{
		/*
		 * Read the configuration spec
		 */
		spec = readSpec(input, null);
	}

	/**
	 * Only the SPBM flag and the swap placement are copied. Any other field of the info is never
	 * written or restored.
	 */
	private ComputeResourceConfigSpec fromInfo(ComputeResourceConfigInfo data)
	{
		/*
		 * Check we got real data
		 */
		if (data == null)
		{
			/*
			 * Oops, no data
			 */
			return null;
		}

		/*
		 * Create the spec we are to load
		 */
		ComputeResourceConfigSpec spec = new ComputeResourceConfigSpec();

		/*
		 * Copy across all the data
		 */
		spec.setSpbmEnabled(data.getSpbmEnabled());
		spec.setVmSwapPlacement(data.getVmSwapPlacement());

		/*
		 * Send back the spec we have created
		 */
		return spec;
	}

	/**
	 * Stream layout is a presence flag, then the swap placement string, then the SPBM Boolean.
	 * readSpec must read the fields in this same order, or every later field in the stream shifts.
	 */
	private void writeSpec(DataOutput output, ComputeResourceConfigSpec data)
	{
		/*
		 * Check we got real data to send over
		 */
		if (!writePresent(output, data))
		{
			/*
			 * We got a NULL spec object, only the <NULL> flag is written
			 */
			return;
		}

		/*
		 * Write all the string properties first
		 */
		writeString(output, data.getVmSwapPlacement());

		/*
		 * Write all the Boolean properties next
		 */
		writeBoolean(output, data.getSpbmEnabled());
	}

	/**
	 * The spec2 argument is not used; a new spec is always built, or null is returned when the
	 * presence flag is absent.
	 */
	private ComputeResourceConfigSpec readSpec(DataInput input, ComputeResourceConfigSpec spec2)
	{
		/*
		 * Check we have a real spec to read
		 */
		if (!readPresent(input))
		{
			/*
			 * We received a NULL spec, so leave the spec as null
			 */
			return null;
		}

		/*
		 * Create the spec we are to load
		 */
		ComputeResourceConfigSpec data = new ComputeResourceConfigSpec();

		/*
		 * Read all the string properties, matching the writing order
		 */
		data.setVmSwapPlacement(readString(input, null));

		/*
		 * Read the Boolean properties
		 */
		data.setSpbmEnabled(readBoolean(input, null));

		/*
		 * Send back the spec we have created
		 */
		return data;
	}

}
