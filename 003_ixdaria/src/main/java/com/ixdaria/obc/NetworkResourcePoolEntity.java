/*
 * Holds one network resource pool of a distributed switch as a pool config spec and writes or
 * reads it as nested records, each preceded by a presence flag. The constructor converts a live
 * pool into the spec, write emits it, and readFrom replaces it from a stream. checksum() hands the
 * spec itself to DistributedSwitchEntity, which matches pools by key. Written order is allocation
 * info (limit, shares as count and level, priority tag), name, key, description. configVersion is
 * not written, so a spec read back has none until isReady copies it from the matching remote pool.
 */
package com.ixdaria.obc;

import com.vmware.vim25.DVSNetworkResourcePool;
import com.vmware.vim25.DVSNetworkResourcePoolAllocationInfo;
import com.vmware.vim25.DVSNetworkResourcePoolConfigSpec;
import com.vmware.vim25.SharesInfo;

import java.io.DataInput;
import java.io.DataOutput;

public class NetworkResourcePoolEntity extends SerialNode implements LinkSource
{
    /**
     * Null when built from a null pool or when the stream marks the record as absent.
     */
    private DVSNetworkResourcePoolConfigSpec spec;
    
    public NetworkResourcePoolEntity(ConnectionContext context, DVSNetworkResourcePool pool)
    {
        super(context);
        spec = fromPool(pool);
    }

    /**
     * Returns the spec object itself, so a caller's changes, such as isReady setting
     * configVersion, apply to this entity's spec.
     */
    public DVSNetworkResourcePoolConfigSpec checksum()
    {
        return (spec);
    }

    @Override
    public void write(DataOutput output)
    {
        writeSpec(output, spec);
    }

    /**
     * Replaces the current spec, with null when the presence flag is off.
     */
    public void readFrom(DataInput input)
    {
        spec = readSpec(input, null);
    }

    // builds the spec container from the management pool
    private DVSNetworkResourcePoolConfigSpec fromPool(DVSNetworkResourcePool object)
    {
        if (object == null)
            return (null);
        DVSNetworkResourcePoolConfigSpec spec = new DVSNetworkResourcePoolConfigSpec();
        spec.setAllocationInfo(object.getAllocationInfo());
        // Kept in memory only; writeSpec does not emit it.
        spec.setConfigVersion(object.getConfigVersion());
        spec.setDescription(object.getDescription());
        spec.setKey(object.getKey());
        spec.setName(object.getName());
        return (spec);
    }

    private void writeSpec(DataOutput output, DVSNetworkResourcePoolConfigSpec data)
    {
        // A null spec writes only the absent flag, and readSpec then returns null without reading
        // further fields.
        if (writePresent(output, data)) {
            writeAllocationInfo(output, data.getAllocationInfo());
            writeString(output, data.getName());
            writeString(output, data.getKey());
            writeString(output, data.getDescription());
        }
    }

    private DVSNetworkResourcePoolConfigSpec readSpec(DataInput input, DVSNetworkResourcePoolConfigSpec data)
    {
        if (readPresent(input)) {
            DVSNetworkResourcePoolConfigSpec spec = new DVSNetworkResourcePoolConfigSpec();
            spec.setAllocationInfo(readAllocationInfo(input, null));
            spec.setName(readString(input, null));
            spec.setKey(readString(input, null));
            spec.setDescription(readString(input, null));
            return (spec);
        } else
            return (null);
    }

    private void writeAllocationInfo(DataOutput output, DVSNetworkResourcePoolAllocationInfo data)
    {
        if (writePresent(output, data)) {
            writeLong(output, data.getLimit());
            writeSharesInfo(output, data.getShares());
            writeInt(output, data.getPriorityTag());
        }
    }

    private DVSNetworkResourcePoolAllocationInfo readAllocationInfo(DataInput input, DVSNetworkResourcePoolAllocationInfo data)
    {
        // Mirrors writeAllocationInfo field for field; limit and priority tag default to null.
        if (readPresent(input)) {
            DVSNetworkResourcePoolAllocationInfo info = new DVSNetworkResourcePoolAllocationInfo();
            info.setLimit(readLong(input, null));
            info.setShares(readSharesInfo(input, null));
            info.setPriorityTag(readInt(input, null));
            return (info);
        } else
            return (null);
    }

    private void writeSharesInfo(DataOutput output, SharesInfo data)
    {
        if (writePresent(output, data)) {
            writeInt(output, data.getShares());
            writeEnum(output, data.getLevel());
        }
    }

    private SharesInfo readSharesInfo(DataInput input, SharesInfo data)
    {
        if (readPresent(input)) {
            SharesInfo info = new SharesInfo();
            // Share count defaults to 0.
            info.setShares(readInt(input, 0));
            short type = readOrdinal(input);
            // A negative ordinal means no level and gives null; otherwise it indexes sharesLevels.
            info.setLevel((type < 0 ? null : sharesLevels[type]));
            return (info);
        } else
            return (null);
    }
}
