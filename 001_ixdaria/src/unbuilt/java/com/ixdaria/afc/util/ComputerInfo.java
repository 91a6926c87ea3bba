/*
 * Gathers a snapshot of the host: OS name, version, patch and architecture, hardware model, CPU
 * list, speed and model, and time zone. collect builds an instance through the private
 * constructor, which loads a platform helper into static fields; it then stamps the time and fills
 * the rest through populate, but only on Windows. The public constructor rebuilds an instance from
 * stored values without touching any helper. Every Windows-specific reader returns a default when
 * windowsUtil is null.
 */
package com.ixdaria.afc.util;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obcs.GlobalConfig;

import java.io.IOException;
import java.util.TimeZone;

public class ComputerInfo
{
    /**
     * Set through a system property; prints helper load failures and a field dump at the end of
     * collect.
     */
    public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obs.core.util.ComputerInfo.debug"));
    
    // When set to "true", collect() returns an empty ComputerInfo without populating it
    public static final boolean skip = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obs.core.util.ComputerInfo.skip"));

    /**
     * Static, so each private construction may replace the helpers shared by every instance; a
     * failed load leaves the previous value.
     */
    private static WindowsUtil windowsUtil = null;
    private static MacUtil macUtil = null;
    private static NixUtil nixUtil = null;

    private String computerId;
    private long lastUpdate;
    
    //OBS, OBM, ACB
    private String type;
   
    private String osType;
    private String osVersion;
    private String osArch;
    private int cpuNumber;
    private long cpuSpeed;
    private long ramSpeed;
    /**
     * Hours, not milliseconds; a +5:30 zone is stored as 5.5.
     */
    private double timezoneOffset;  // timezon offset in hours
    
    private String osDistribution;
    private String osPatch;
    private boolean dst;

    private String cpuModel;
    private String hardwareVendor;
    
    /**
     * Filled by readCpuInfo; cpuNumber is derived from its size.
     */
    private java.util.ArrayList cpus = new java.util.ArrayList();
    
    //c'str
    private ComputerInfo(String type)
    {
        // Any other value, null included, becomes "OBS"; for example "XYZ" is stored as "OBS".
        if ("OBS".equals(type) ||
            "OBM".equals(type) ||
            "ACB".equals(type))
            this.type = type;
        else //default to OBS
            this.type = "OBS";
            
        initPlatformUtil();
    }
    
    private void initPlatformUtil()
    {
        try
        {
            // Only one helper is loaded per call. A Throwable from a missing native library is
            // swallowed, so construction still succeeds with that helper left null.
            if (GlobalConfig.isWindows)
            {
                if (WindowsUtil.isAvailable)
                    ComputerInfo.windowsUtil = new WindowsUtil();
            }
            else if (GlobalConfig.isMac)
            {
                // The property is set before MacUtil loads, and also on Mac versions below 10.2.
                System.setProperty("com.ixdaria.ani.fsutil.FolderIterator.javaOnly", "true");

                if(GlobalConfig.isMac && SystemInfo.compareVersionNumber(System.getProperty("os.version"), "10.2") >= 0)
                    ComputerInfo.macUtil = new MacUtil();
            }
            else if (GlobalConfig.isLinux || GlobalConfig.isUnix)
            {
                nixUtil = NixUtil.getInstance();
            }
        }
        catch(Throwable t)
        {
            if (debug)
                t.printStackTrace();
        }        
    }
    
    /**
     * Stores every value as given: the type is not normalized, no helper is loaded and cpus starts
     * empty.
     */
    public ComputerInfo(String computerId,
                        long lastUpdate,
                        String type,
                        String osType,
                        String osVersion,
                        String osArch,
                        String hardwareVendor,
                        int cpuNumber,
                        String cpuModel,
                        long cpuSpeed,
                        long ramSpeed,
                        double timezoneOffset,
                        String osDistribution,
                        String osPatch,
                        boolean dst)
    {
        this.computerId = computerId;
        this.lastUpdate = lastUpdate;
        this.type = type;
        
        this.osType = osType;
        this.osVersion = osVersion;
        this.osArch = osArch;
        this.hardwareVendor = hardwareVendor;
        this.cpuNumber = cpuNumber;
        this.cpuModel = cpuModel;
        this.cpuSpeed = cpuSpeed;
        this.ramSpeed = ramSpeed;
        this.timezoneOffset = timezoneOffset;

        this.osDistribution = osDistribution;
        this.osPatch = osPatch;
        this.dst = dst;
    }

    public static ComputerInfo collect(String type)
    {
    	// Placeholder instance: empty strings, -1 for the numbers and false for DST.
    	if (skip) return new ComputerInfo("", -1, "", "", "", "", "", -1, "", -1, -1, -1, "", "", false);
    	
        ComputerInfo ci = new ComputerInfo(type);
        
        try
        {
            // Always empty here; setComputerId is the only way to give it a value later.
            ci.setComputerId("");

            ci.setLastUpdate(System.currentTimeMillis());

            // On other systems only type, computerId and lastUpdate are set; the remaining strings
            // stay null and the numbers 0.
            if (GlobalConfig.isWindows) // currently only support collection of info in Windows
            {
                ci.populate();
            }
            
        }
        catch(Exception e)
        {
            // A failure part way through populate keeps the fields already set and returns the
            // partly filled instance.
            System.out.println("Error getting ComputerInfo instance.");
        }

        if (debug)
        {
            String s = "[Debug:ComputerInfo]";
            
            s += "  parsed ComputerInfo ID=" + ci.getComputerId() +
                        " lastUpdate=" + ci.getLastUpdate() +
                        " type=" + ci.getType() +
                        " os-type=" + ci.getOsType() +
                        " os-version=" + ci.getOsVersion() +
                        " os-arch=" + ci.getOsArch() +
                        " hardware-vendor=" + ci.getHardwareVendor() +
                        " cpu-number=" + ci.getCpuNumber() +
                        " cpu-model=" + ci.getCpuModel() +
                        " cpu-speed=" + ci.getCpuSpeed() +
                        " ram-speed=" + ci.getRamSpeed() +
                        " timezone-offset=" + ci.getTimezoneOffset() +
                        " os-distribution=" + ci.getOsDistribution() +
                        " os-patch=" + ci.getOsPatch() +
                        " DST=" + ci.isDst();
            
            System.out.println(s);
        }
        
        return ci;
    }
    
    public void setComputerId(String computerId)
    {
        this.computerId = computerId;
    }
    
    public void populate()
    {
        // populate all fields instantiated by this class instance
        String[] osInfo = System.getProperty("os.name").split(" ");
        
        // update ObsComputerInfo@this.osType
        setOsType(osInfo[0]);
        
        // update ObsComputerInfo@this.osVersion
        String osVersion = osInfo[1];
        // os.name is split on spaces, so "Windows Server 2019" gives type "Windows" and version
        // "Server". A name with no space makes osInfo[1] throw, and collect catches that.
        setOsVersion(osVersion);
        
        // update ObsComputerInfo@this.osPatch
        String osPatch = ComputerInfo.readOsPatchLevel();
        // Null when the JVM does not define sun.os.patch.level.
        setOsPatch(osPatch);
        
        // update ObsComputerInfo@this.osDistribution
        String osDistribution = "";
        // Always empty; no distribution is read.
        setOsDistribution(osDistribution);
        
        // update ObsComputerInfo@this.osArch
        String osArch = System.getProperty("os.arch");
        setOsArch(osArch);
        
        // update ObsComputerInfo@this.hardwareVendor
        String hardwareVendor = readSystemModel();
        setHardwareVendor(hardwareVendor);
        
        // Must run before setCpuNumber, because getCpuCount is the size of the list this call
        // fills.
        readCpuInfo();
         
        // update ObsComputerInfo@this.cpuNumber
        setCpuNumber(getCpuCount());

        // update ObsComputerInfo@this.timezoneOffset
        setTimezoneOffset(readTimezoneOffset());

        // update ObsComputerInfo@this.dst
        setDst(observesDst());

        // update ObsComputerInfo@this.cpuModel
        String cpuModel = readCpuModel();
        setCpuModel(cpuModel);
        
        // update ObsComputerInfo@this.cpuSpeed
        long cpuSpeed = ComputerInfo.readCpuSpeed();
        setCpuSpeed(cpuSpeed);
    }
    
    public String readSystemModel()
    {
        String model = "";
        
        if (windowsUtil == null)
            return model;
        
        try
        {
            // Trimmed so stray padding around the model text is not stored.
            model = windowsUtil.getSystemModel().trim();
        }
        catch(Exception e)
        {
            // On failure the empty string set above is returned.
            System.out.println("Error in getting Windows System Model");
        }
        
        return model;
    }

    public int getCpuCount()
    {
        // 0 until readCpuInfo has added entries.
        return this.cpus.size(); 
    }
    
    /**
     * Uses the raw offset, so daylight saving time is ignored. Example: +5:30 is 19800000 ms,
     * which becomes 5.5 hours.
     */
    public double readTimezoneOffset()
    {
        int msec = TimeZone.getDefault().getRawOffset();
        
        return msec / 3600000.0;
    }

    public boolean observesDst()
    {
        // True when the zone has daylight saving rules at all, even if they are not in effect
        // today.
        return TimeZone.getDefault().useDaylightTime();
    }
    
    public String readCpuModel()
    {
        if (windowsUtil == null)
            return "";
        
        // Reads only processor 0, so the model describes the first CPU.
        return windowsUtil.getRegistryString("HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0\\ProcessorNameString");
    }

    public String getComputerId()
    {
        return this.computerId;
    }

    public long getLastUpdate()
    {
        return this.lastUpdate;
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public void setOsType(String osType)
    {
        this.osType = osType;
    }
    
    public String getOsType()
    {
        return this.osType;
    }
    
    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public String getOsVersion()
    {
        return this.osVersion;
    }

    public void setOsArch(String osArch)
    {
        this.osArch = osArch;
    }
    
    public String getOsArch()
    {
        return this.osArch;
    }
        
    public void setHardwareVendor(String hardwareVendor)
    {
        this.hardwareVendor = hardwareVendor;
    }
    
    public String getHardwareVendor()
    {
        return this.hardwareVendor;
    }
        
    public void setCpuNumber(int cpuNumber)
    {
        this.cpuNumber = cpuNumber;
    }
    
    public int getCpuNumber()
    {
        return this.cpuNumber;
    }

    public void setCpuModel(String cpuModel)
    {
        this.cpuModel = cpuModel;
    }
    
    public String getCpuModel()
    {
        return this.cpuModel;
    }
    
    public void setCpuSpeed(long cpuSpeed)
    {
        this.cpuSpeed = cpuSpeed;
    }

    public long getCpuSpeed()
    {
        return this.cpuSpeed;
    }

    public long getRamSpeed()
    {
        return this.ramSpeed;
    }
    
    public void setTimezoneOffset(double timezoneOffset)
    {
        this.timezoneOffset = timezoneOffset;
    }

    public double getTimezoneOffset()
    {
        return this.timezoneOffset;
    }
    
    public void setOsDistribution(String osDistribution)
    {
        this.osDistribution = osDistribution;
    }
    
    public String getOsDistribution()
    {
        return this.osDistribution;
    }

    public void setOsPatch(String osPatch)
    {
        this.osPatch = osPatch;
    }
    
    public String getOsPatch()
    {
        return this.osPatch;
    }
    
    public void setDst(boolean dst)
    {
        this.dst = dst;
    }

    public boolean isDst()
    {
        return this.dst;
    }

    private static long readCpuSpeed()
    {
        // -1 marks that no Windows helper was loaded.
        if (windowsUtil == null)
            return -1;
        
        //HKEY_LOCAL_MACHINE\HARDWARE\DESCRIPTION\System\CentralProcessor\0\~MHz,REG_DWORD,1862.0,
        return windowsUtil.getRegistryDWORD("HKEY_LOCAL_MACHINE\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0\\~MHz");
    }

    private static String readOsPatchLevel()
    {
        return System.getProperties().getProperty("sun.os.patch.level");
    }
    
    private void readCpuInfo()
    {
        try
        {
            if (windowsUtil == null)
                return;

            // The helper appends to the list passed in, which is this instance's own list.
            windowsUtil.getProcessorInfo(this.cpus);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            System.out.println("Error in getting Windows CPU Info");
            // The placeholder entry makes an empty list count one CPU instead of zero.
            this.cpus.add(new ProcessorInfo("CPU0", "Unknown", "Unknown", "Unknown", 0, "Unknown"));
        }

    }

    public java.util.ArrayList getCpus()
    {
        // Returns the list itself, so changes through it also change getCpuCount.
        return this.cpus;
    }
}
