/*
 * Gathers a description of the host machine (OS name and architecture, system model, CPU model,
 * RAM size and time zone) by asking the native helper for the current platform, picked once from
 * the FilterFlags platform flags. The protected constructor loads the Windows, Mac or Unix helper
 * into static fields that every instance and the static helpers share, so the per-platform getters
 * return "" or -1 until such an instance exists. Each per-platform getter catches the helper's
 * failure and falls back to "" or -1, and the string results pass through validateInfo. On
 * Windows, CPU and memory details build up in instance lists through the add methods and are then
 * merged by getWindowsCpuModel and getWindowsRamSize.
 */
package com.ixdaria.ani.util;

import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.ani.util.nix.NixUtil;
import com.ixdaria.obc.FilterFlags;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Holds and collects information about the computer, using the native utilities of the current platform.
 */
public class ComputerInfo2
{
	/**
	 * DEBUG mode. If it is enabled, the getter functions, such as getOSArch(), getOSName(), getCpuModel() and etc,
	 * prefix their original content with the local host addresses, like following:<br>
	 * 10.0.0.1/192.168.56.1/<br>
	 * and getRamSize() returns the first non-loopback address as a number when no RAM size is known.
	 */
	public static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.ComputerInfo.debug"));
	
	public static final boolean SKIP = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.ComputerInfo.skip"));
	
	protected String id = null;
	protected String osName = null;
	public String systemModel = null;
	protected String cpuModel = null;
	/**
	 * Windows processor entries, filled by addCpuInfo or by the placeholder in setWinCpuInfo and
	 * joined by getWindowsCpuModel; stays empty until one of those runs.
	 */
	protected ArrayList cpuInfoList = new ArrayList();
	protected long ramSize = 0;
	protected String timezone = null;
	
	/**
	 * Static and shared by all instances; at most one of the three helpers is set, and null means
	 * that platform's helper could not be loaded.
	 */
	private static WindowsUtil windowsUtil = null;
	private static MacUtil macUtil = null;
	private static NixUtil nixUtil = null;
	/**
	 * Windows memory modules whose capacities getWindowsRamSize adds up; filled only through
	 * addMemoryInfo or the placeholder in setWinMemoryInfo.
	 */
	private ArrayList memoryInfoList = new ArrayList();
	/**
	 * Static, so the addresses are collected by the first DEBUG-mode instance and reused by later
	 * ones; each address is followed by "/".
	 */
	private static String hostAddresses = "";
	/**
	 * Stays -1 unless the debug address lookup finds a usable first address.
	 */
	private static long localIp = -1;
	
	/**
	 * Picks and loads the native helper for the current platform, then in DEBUG mode records the
	 * local addresses once.
	 */
	protected ComputerInfo2()
	{
		try
		{
			// The branches exclude each other; on any other platform all three helpers stay null.
			if (FilterFlags.IS_WINDOWS)
			{
				if (WindowsUtil.IS_AVAILABLE)
				{
					windowsUtil = new WindowsUtil();
				}
			}
			else if (FilterFlags.IS_MAC)
			{
				// make FolderIterator use its Java-only implementation
				System.setProperty("com.ixdaria.ani.fsutil.FolderIterator.javaOnly", "true");
				if (MacUtil.IS_AVAILABLE)
				{
					macUtil = new MacUtil();
				}
			}
			else if (FilterFlags.IS_LINUX || FilterFlags.IS_BSD)
			{
				nixUtil = NixUtil.getInstance();
			}
		}
		catch (Throwable e)
		{
			// Catching Throwable also covers linkage errors from loading native code, so a missing
			// library only leaves the helper null.
			if (DEBUG)
			{
				e.printStackTrace();
			}
		}
		// collect the local host addresses used as prefix in DEBUG mode
		if (DEBUG && hostAddresses.length() == 0)
		{
			try
			{
				// Resolves every address registered for the local host name, not only the one
				// getLocalHost returns.
				InetAddress[] addresses = Inet4Address.getAllByName(Inet4Address.getLocalHost().getHostName());
				for (int i = 0; i < addresses.length; i++)
				{
					String hostname = addresses[i].getHostAddress();
					// hostAddresses grows with each address, so only the first address can set
					// localIp, and only when it is not 127.0.0.1.
					if (hostAddresses.length() == 0 && !"127.0.0.1".equals(hostname))
					{
						localIp = ipToLong(hostname);
					}
					hostAddresses += hostname + "/";
				}
			}
			catch (Throwable e2)
			{
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets only the stored values; unlike the protected constructor it loads no native helper.
	 */
	public ComputerInfo2(String id, String osName, String systemModel, String cpuModel, long ramSize, String timezone)
	{
		this.id = id;
		this.osName = osName;
		this.systemModel = systemModel;
		this.cpuModel = cpuModel;
		this.ramSize = ramSize;
		this.timezone = timezone;
	}
	
	public void setID(String id)
	{
		this.id = id;
	}
	
	public String getID()
	{
		return id;
	}
	
	public String getOSArch()
	{
		if (DEBUG)
		{
			return hostAddresses + FilterFlags.OS_ARCH;
		}
		return FilterFlags.OS_ARCH;
	}
	
	public void setOSName(String osName)
	{
		this.osName = osName;
	}
	
	public String getOSName()
	{
		if (DEBUG)
		{
			return hostAddresses + osName;
		}
		return osName;
	}
	
	public String getOSNameWithArch()
	{
		String osName = this.osName;
		String osArch = FilterFlags.OS_ARCH;
		
		// A null or blank name is returned unchanged, without the architecture or the DEBUG
		// prefix.
		if (osName == null || "".equals(osName.trim()))
		{
			return osName;
		}
		osName = osName.trim();
		
		// The architecture is appended only when it is non-blank, e.g. "Linux " and "amd64" give
		// "Linux amd64".
		if (osArch != null && !"".equals(osArch = osArch.trim()))
		{
			osName += " " + osArch;
		}
		if (DEBUG)
		{
			return hostAddresses + osName;
		}
		else
		{
			return osName;
		}
	}
	
	public void setSystemModel(String systemModel)
	{
		this.systemModel = systemModel;
	}
	
	public String getSystemModel()
	{
		if (DEBUG)
		{
			return hostAddresses + systemModel;
		}
		return systemModel;
	}
	
	public void setCpuModel(String cpuModel)
	{
		this.cpuModel = cpuModel;
	}
	
	public String getCpuModel()
	{
		if (DEBUG)
		{
			return hostAddresses + cpuModel;
		}
		return cpuModel;
	}
	
	public void setRamSize(long ramSize)
	{
		this.ramSize = ramSize;
	}
	
	public long getRamSize()
	{
		if (DEBUG && ramSize <= 0)
		{
			return localIp;
		}
		return ramSize;
	}
	
	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}
	
	public String getTimezone()
	{
		if (DEBUG)
		{
			return hostAddresses + timezone;
		}
		return timezone;
	}

	/**
	 * This method returns the Linux distribution and version.
	 * 
	 * @return the trimmed distribution and version, or an empty string if not available
	 */
	protected static String getLinuxDistroVersion()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String version = "";
		try
		{
			// A null result from the helper makes trim throw a NullPointerException, which the
			// handler below catches, so the result stays "".
			version = nixUtil.getLinuxDistroVersion().trim();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Linux Distribution and Version. Reason=" + e.getMessage());
			}
		}
		
		return version;
	}
	
	protected static String getBsdVersion()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String version = "";
		try
		{
			if (false)
			{
				// never thrown; keeps the IOException handler legal
				throw new IOException();
			}
			
			version = nixUtil.getBsdVersion();
		}
		catch (IOException e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Bsd Version. Reason=" + e.getMessage());
			}
		}
		
		return version;
	}
	
	protected static String getUBSVersion()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String version = "";
		try
		{
			if (false)
			{
				// never thrown; keeps the IOException handler legal
				throw new IOException();
			}
			
			version = nixUtil.getUBSVersion();
		}
		catch (IOException e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting UBS Version. Reason=" + e.getMessage());
			}
		}
		
		return version;
	}
	
	protected static String getSosVersion()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String version = "";
		try
		{
			if (false)
			{
				// never thrown; keeps the IOException handler legal
				throw new IOException();
			}
			
			version = nixUtil.getSosVersion();
		}
		catch (IOException e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Sos Version. Reason=" + e.getMessage());
			}
		}
		
		return version;
	}
	
	protected static String getMacVersion()
	{
		if (macUtil == null)
		{
			return "";
		}
		
		String version = "";
		try
		{
			if (false)
			{
				// never thrown; keeps the IOException handler legal
				throw new IOException();
			}
			
			version = macUtil.getVersion();
		}
		catch (IOException e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Mac Version. Reason=" + e.getMessage());
			}
		}
		
		return version;
	}
	
	public String getWindowsSystemModel()
	{
		if (windowsUtil == null)
		{
			return "";
		}
		
		String model = "";
		try
		{
			model = windowsUtil.getSystemModel().trim();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Windows System Model. Reason=" + e.getMessage());
			}
		}
		
		// validateInfo turns a null or blank model into "".
		return validateInfo(model);
	}
	
	public String getMacSystemModel()
	{
		if (macUtil == null)
		{
			return "";
		}
		
		String result = "";
		try
		{
			result = macUtil.getSystemModel();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Mac System Model. Reason=" + e.getMessage());
			}
		}
		
		return validateInfo(result);
	}
	
	/**
	 * This method returns the PC model for a Linux environment.
	 * 
	 * @return a string containing the model, or an empty string if not found
	 */
	public String getLinuxSystemModel()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String model = "";
		try
		{
			model = nixUtil.getLinuxSystemModel();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Linux System Model. Reason=" + e.getMessage());
			}
		}
		
		return validateInfo(model);
	}
	
	public String getBsdSystemModel()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String model = "";
		try
		{
			model = nixUtil.getBsdSystemModel();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting BSD System Model. Reason=" + e.getMessage());
			}
		}
		
		return validateInfo(model);
	}
	
	public String getSosSystemModel()
	{
		if (nixUtil == null)
		{
			return "";
		}
		
		String model = "";
		try
		{
			model = nixUtil.getSosSystemModel();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting SOS System Model. Reason=" + e.getMessage());
			}
		}
		
		return validateInfo(model);
	}
	
	public String getWindowsCpuModel(String current)
	{
		String result = "";
		String model = null;
		// Reads cpuInfoList as it stands, so setWinCpuInfo or addCpuInfo must run first; with no
		// entries the result is "" before the prefix.
		for (int i = 0; i < cpuInfoList.size(); i++)
		{
			model = ((CpuInfo) cpuInfoList.get(i)).getModel();
			model = validateInfo(model);
			// Models are joined by commas, e.g. "A" and "B" give "A,B"; while the result is still
			// empty no comma is added, so a blank first model leaves no leading comma.
			result += (("".equals(result)) ? "" : ",") + model;
		}
		// current is the system model, which addPrefix requires to be non-null.
		return addPrefix(current, result);
	}
	
	public String getNixCpuModel(String current)
	{
		if (nixUtil == null)
		{
			// Without the Unix helper the result is "" and no VMware or Microsoft prefix is added.
			return "";
		}
		
		String model = "";
		try
		{
			model = nixUtil.getCpuModel();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Nix Cpu Model. Reason=" + e.getMessage());
			}
		}
		
		return addPrefix(current, validateInfo(model));
	}
	
	public String getMacCpuModel(String current)
	{
		if (macUtil == null)
		{
			return "";
		}
		
		String model = "";
		try
		{
			model = macUtil.getCpuModel();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Mac Cpu Model. Reason=" + e.getMessage());
			}
		}
		
		return addPrefix(current, validateInfo(model));
	}
	
	protected long getWindowsRamSize()
	{
		// Capacities are summed, then divided by 1024 twice with truncation, e.g. two modules of
		// 4294967296 give 8589934592 / 1048576 = 8192.
		long result = 0;
		for (int i = 0; i < memoryInfoList.size(); i++)
		{
			result += ((MemoryInfo) memoryInfoList.get(i)).getCapacity();
		}
		result = result / 1024 / 1024; // Convert the unit of memory to MB
		return result;
	}
	
	protected static long getLinuxRamSize()
	{
		if (nixUtil == null)
		{
			// -1 marks both a missing helper and a failed query, since ram keeps its initial value
			// when the call throws.
			return -1;
		}
		
		long ram = -1;
		
		try
		{
			ram = nixUtil.getLinuxRam();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Linux Ram Size. Reason=" + e.getMessage());
			}
		}
		
		return ram;
	}
	
	protected static long getBsdRamSize()
	{
		if (nixUtil == null)
		{
			return -1;
		}
		
		long ram = -1;
		
		try
		{
			ram = nixUtil.getBsdRam();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Bsd Ram Size. Reason=" + e.getMessage());
			}
		}
		
		return ram;
	}
	
	protected static long getSosRamSize()
	{
		if (nixUtil == null)
		{
			return -1;
		}
		
		long ram = -1;
		
		try
		{
			ram = nixUtil.getSosRam();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Sos Ram Size. Reason=" + e.getMessage());
			}
		}
		
		return ram;
	}
	
	protected static long getMacRamSize()
	{
		if (macUtil == null)
		{
			return -1;
		}
		
		long ram = -1;
		
		try
		{
			ram = macUtil.getRam();
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Mac Ram Size. Reason=" + e.getMessage());
			}
		}
		
		return ram;
	}
	
	public String getOSTimezone()
	{
		// Reads the JVM's current default zone each time, unlike getTimezone, which returns the
		// stored value.
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * Does nothing without windowsUtil. Only IOException is handled here, and only that case adds
	 * the placeholder processor.
	 */
	protected void setWinCpuInfo()
	{
		if (windowsUtil == null)
			return;
		try
		{
			if (false)
			{
				// never thrown; keeps the IOException handler legal
				throw new IOException();
			}
			
			// On success no placeholder is added, so the processor list depends entirely on what
			// the helper supplies.
			windowsUtil.getProcessorInfo(this);
		}
		catch (IOException e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Windows CPU Info. Reason=" + e.getMessage());
			}
			
			// Add the default value for processor
			cpuInfoList.add(new CpuInfo("CPU0", "Unknown", "Unknown", "Unknown", 0, "Unknown"));
		}
	}
	
	public ArrayList getWinCpuInfo()
	{
		return cpuInfoList;
	}
	
	public void addCpuInfo(String deviceId, String name, String manufacturer, String model, long clockSpeed, String version)
	{
		CpuInfo info = new CpuInfo(deviceId, name, manufacturer, model, clockSpeed, version);
		// Duplicates are found through contains, so CpuInfo's equals decides which entries count
		// as the same processor.
		if (!cpuInfoList.contains(info))
		{
			cpuInfoList.add(info);
		}
	}
	
	protected void setWinMemoryInfo()
	{
		if (windowsUtil == null)
			return;
		try
		{
			if (false)
			{
				// never thrown; keeps the IOException handler legal
				throw new IOException();
			}
			
			windowsUtil.getMemoryInfo(this);
		}
		catch (IOException e)
		{
			if (DEBUG)
			{
				e.printStackTrace();
				System.out.println("Error in getting Windows Memory Info. Reason=" + e.getMessage());
			}
			
			// A placeholder slot with capacity 0 adds nothing to getWindowsRamSize.
			memoryInfoList.add(new MemoryInfo("Slot0", 0, 0));
		}
	}
	
	public ArrayList getMemoryCpuInfo()
	{
		return memoryInfoList;
	}
	
	public void addMemoryInfo(String slot, int type, long capacity)
	{
		MemoryInfo info = new MemoryInfo(slot, type, capacity);
		// As with processors, MemoryInfo's equals decides which entries are duplicates and are
		// dropped.
		if (!memoryInfoList.contains(info))
		{
			memoryInfoList.add(info);
		}
	}
	
	public String addPrefix(String systemModel, String model)
	{
		// systemModel must not be null. "VMware" is checked first, so a value naming both gets only
		// "VMware-", e.g. "VMware Virtual Platform" and "Xeon" give "VMware-Xeon".
		if (systemModel.lastIndexOf("VMware") != -1)
		{
			model = "VMware-" + model;
		}
		else if (systemModel.lastIndexOf("Microsoft") != -1)
		{
			model = "Microsoft-" + model;
		}
		return model;
	}
	
	public String validateInfo(String info)
	{
		// Non-blank input is returned untrimmed; only null, empty or all-whitespace input becomes
		// "".
		return (info == null || "".equals(info.trim())) ? "" : info;
	}
	
	public static final long ipToLong(String ipAddr)
	{
		// The dot is escaped because split takes a regular expression.
		String[] tokens = ipAddr.split("\\.");
		
		long ip = 0;
		
		// Input without exactly four parts, such as an IPv6 address, gives 0; a part that is not a
		// number makes Short.parseShort throw NumberFormatException.
		if (tokens.length == 4)
		{
			for (int i = 0; i < tokens.length; ++i)
			{
				short b = Short.parseShort(tokens[i]);
				ip = (ip << 8) + (numToBytes(b, false)[0] & 0xFF);
			}
		}
		
		return ip;
	}
	
	/**
	 * With bigEnding false the low byte comes first, e.g. 258 gives {2, 1}; with true it gives {1,
	 * 2}.
	 */
	public static final byte[] numToBytes(short s, boolean bigEnding)
	{
		byte[] buf = new byte[2];
		if (bigEnding)
		{
			buf[0 + 1] = (byte) s;
			buf[0] = (byte) (s >> 8);
		}
		else
		{
			buf[0 + 0] = (byte) s;
			buf[0 + 1] = (byte) (s >> 8);
		}
		return buf;
	}
}
