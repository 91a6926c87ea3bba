/*
 * Carries a vSphere IpPool through a binary stream. write emits the pool's fields in a fixed
 * order, and read builds a fresh IpPool from that same order, so the two methods must change
 * together. The IPv4 and IPv6 configurations both go through the writeConfig and readConfig pair.
 * The pool and each configuration are preceded by a presence mark.
 */
package com.ixdaria.obc;

import com.vmware.vim25.IpPool;
import com.vmware.vim25.IpPoolAssociation;
import com.vmware.vim25.IpPoolIpPoolConfigInfo;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * An IP pool of a datacenter: its name, IPv4 and IPv6 ranges, DNS and proxy settings and the
 * networks it is associated with. The server's counters of used addresses are not kept.
 */
public class IpPoolItem extends SerialNode implements LinkSource
{
	private IpPool pool;

	public IpPoolItem(ConnectionContext context, IpPool pool)
	{
		super(context);
		this.pool = pool;
	}

	/**
	 * Returns the held pool as is.
	 */
	public IpPool checksum()
	{
		return pool;
	}

	@Override
	public void write(DataOutput output)
	{
		// For a null pool only the presence mark is written, and read then sets pool to null.
		if (!writePresent(output, pool)) return;
		writeInt(output, pool.getId());
		writeString(output, pool.getName());
		writeConfig(output, pool.getIpv4Config());
		writeConfig(output, pool.getIpv6Config());
		writeString(output, pool.getDnsDomain());
		writeString(output, pool.getDnsSearchPath());
		writeString(output, pool.getHostPrefix());
		writeString(output, pool.getHttpProxy());
		IpPoolAssociation[] networks = pool.getNetworkAssociation();
		// A null association array is written as length 0, the same as an empty one.
		writeLength(output, networks == null ? 0 : networks.length);
		for (int i = 0; networks != null && i < networks.length; i++)
		{
			writeReference(output, networks[i].getNetwork());
			writeString(output, networks[i].getNetworkName());
		}
	}

	public void read(DataInput input)
	{
		if (!readPresent(input))
		{
			pool = null;
			return;
		}
		pool = new IpPool();
		// The casts pick the boxed-default overloads, and the reads must follow write's order
		// exactly or every later field shifts.
		pool.setId(readInt(input, (Integer) null));
		pool.setName(readString(input, null));
		pool.setIpv4Config(readConfig(input));
		pool.setIpv6Config(readConfig(input));
		pool.setDnsDomain(readString(input, null));
		pool.setDnsSearchPath(readString(input, null));
		pool.setHostPrefix(readString(input, null));
		pool.setHttpProxy(readString(input, null));
		int count = readLength(input);
		// With a count of 0 the association array is left unset (null), so an empty array written
		// out reads back as null.
		if (count > 0)
		{
			IpPoolAssociation[] networks = new IpPoolAssociation[count];
			for (int i = 0; i < count; i++)
			{
				networks[i] = new IpPoolAssociation();
				networks[i].setNetwork(readReference(input, null));
				networks[i].setNetworkName(readString(input, null));
			}
			pool.setNetworkAssociation(networks);
		}
	}

	/**
	 * A configuration's layout is subnet, netmask, gateway, range, the DNS count and its servers,
	 * then the DHCP and enabled flags.
	 */
	private void writeConfig(DataOutput output, IpPoolIpPoolConfigInfo config)
	{
		if (!writePresent(output, config)) return;
		writeString(output, config.getSubnetAddress());
		writeString(output, config.getNetmask());
		writeString(output, config.getGateway());
		writeString(output, config.getRange());
		String[] dns = config.getDns();
		writeLength(output, dns == null ? 0 : dns.length);
		for (int i = 0; dns != null && i < dns.length; i++)
		{
			writeString(output, dns[i]);
		}
		writeBoolean(output, config.getDhcpServerAvailable());
		writeBoolean(output, config.getIpPoolEnabled());
	}

	private IpPoolIpPoolConfigInfo readConfig(DataInput input)
	{
		if (!readPresent(input)) return null;
		IpPoolIpPoolConfigInfo config = new IpPoolIpPoolConfigInfo();
		config.setSubnetAddress(readString(input, null));
		config.setNetmask(readString(input, null));
		config.setGateway(readString(input, null));
		config.setRange(readString(input, null));
		int count = readLength(input);
		// As with associations, a DNS count of 0 leaves the array null rather than empty.
		if (count > 0)
		{
			String[] dns = new String[count];
			for (int i = 0; i < count; i++)
			{
				dns[i] = readString(input, null);
			}
			config.setDns(dns);
		}
		config.setDhcpServerAvailable(readBoolean(input, (Boolean) null));
		config.setIpPoolEnabled(readBoolean(input, (Boolean) null));
		return config;
	}
}
