package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Lists the MAC addresses of this machine. getMacLister picks the way that works on the current
 * OS: ifconfig output where an ifconfig exists, else (or on Windows) the JVM's network interfaces.
 */
public abstract class MacLister
{
	public static final String[] IFCONFIG_PATHS = { "/sbin/ifconfig", "/usr/sbin/ifconfig", "/bin/ifconfig", "/usr/bin/ifconfig", "/etc/ifconfig" };

	/**
	 * Prefixes (vendor parts) of virtual adapters, written with '-': VMware, VirtualBox, Hyper-V,
	 * Virtual PC, Xen, QEMU/KVM, Parallels.
	 */
	public static final String[] UNUSUAL_MAC_PREFIXES = { "00-50-56", "00-0C-29", "00-05-69", "00-1C-14", "08-00-27", "0A-00-27", "00-15-5D", "00-03-FF", "00-16-3E", "52-54-00", "00-1C-42" };

	public abstract ArrayList getMacAddresses();

	public static MacLister getMacLister()
	{
		if (!FilterFlags.IS_WINDOWS && hasIfconfig())
		{
			if (FilterFlags.IS_LINUX)
				return new IfconfigMacLister();
			if (FilterFlags.IS_SUNOS)
				return new NetworkNameMacLister();
			return new PlainIfconfigMacLister();
		}
		return new InterfaceMacLister();
	}

	private static boolean hasIfconfig()
	{
		for (int i = 0; i < IFCONFIG_PATHS.length; i++)
		{
			if (new File(IFCONFIG_PATHS[i]).exists())
				return true;
		}
		return false;
	}

	/** Reads the hardware addresses of the JVM's network interfaces, as xx-xx-xx-xx-xx-xx. */
	static class InterfaceMacLister extends MacLister
	{
		public ArrayList getMacAddresses()
		{
			ArrayList all = new ArrayList();
			ArrayList usual = new ArrayList();
			try
			{
				Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
				while (e != null && e.hasMoreElements())
				{
					NetworkInterface ni = e.nextElement();
					byte[] hw = ni.isLoopback() ? null : ni.getHardwareAddress();
					if (hw == null || hw.length != 6)
						continue;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < hw.length; i++)
					{
						if (i > 0)
							sb.append('-');
						sb.append(String.format("%02x", hw[i] & 0xFF));
					}
					String mac = sb.toString();
					if (all.contains(mac))
						continue;
					all.add(mac);
					boolean unusual = false;
					for (int i = 0; i < UNUSUAL_MAC_PREFIXES.length; i++)
					{
						if (mac.startsWith(UNUSUAL_MAC_PREFIXES[i].toLowerCase()))
							unusual = true;
					}
					if (!unusual)
						usual.add(mac);
				}
			}
			catch (Exception ex)
			{
				// no interface could be read: the list stays empty
			}
			return usual.isEmpty() ? all : usual;
		}
	}
}
