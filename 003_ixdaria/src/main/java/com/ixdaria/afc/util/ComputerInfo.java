/*
 * Gathers a snapshot of the host into inherited fields: an ID taken from the MAC address list, OS
 * name, system model, CPU model, RAM size and timezone. One platform-specific collector is chosen
 * from FilterFlags. getInstance is the entry point: it sets the ID and runs the collector. It
 * falls back to a blank instance (empty strings, RAM -1) when SKIP is on, when the platform is
 * unsupported, or when an exception is thrown. The getEncrypted* methods pass non-blank values
 * through StringEncryptor.encrypt and return an empty string for blank ones.
 */
package com.ixdaria.afc.util;

import com.ixdaria.ani.util.ComputerInfo2;
import com.ixdaria.obc.CommandEventSource;
import com.ixdaria.obc.FilterFlags;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ProcessRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ComputerInfo extends ComputerInfo2
{    
    /**
     * Read by getSolarisCpuModel, which runs psrinfo only while this text is still empty.
     */
    String cpuInfoText = "";
    
    /**
     * Used by getInstance, which then fills every field through setters.
     */
    private ComputerInfo()
    {
    	
    }
    
    /** 
     * Set parameters into instance. 
     * 
     * @param id
     * @param osName
     * @param systemModel
     * @param cpuModel
     * @param ramSize
     * @param timezone
     */
    public ComputerInfo(String id, String osName, String systemModel, String cpuModel, long ramSize, String timezone)
    {
      super(id, osName, systemModel, cpuModel, ramSize, timezone);
    }
    
    /**
     * Get instance of ComputerInfo after setting it. 
     * If there is any error, it will return an 
     * instance with empty values.
     */
    public static ComputerInfo getInstance()
    {
        // SKIP avoids running any command and returns the same blank shape that failures produce.
        if(SKIP)
        {
            return new ComputerInfo("", "", "", "", -1, "");
        }
        
        ComputerInfo computerInfo = new ComputerInfo();
      
    try {
        // The ID is computed before platform detection, but an unsupported platform still returns
        // a fresh blank instance, not this one.
        computerInfo.setID(genUniqueID());
            
          // The flags are checked in this order, so a host that matches several flags gets the
          // first matching collector. BSD derivatives share the BSD collector.
          if (FilterFlags.IS_WINDOWS)
            computerInfo.getWindowsInfo();
            else if (FilterFlags.IS_LINUX)
            computerInfo.getLinuxInfo();
            else if (FilterFlags.IS_BSD || FilterFlags.IS_BSD_DERIVATIVE)
            computerInfo.getBSDInfo();
            else if (FilterFlags.IS_SUNOS)
            computerInfo.getSunOSInfo();
            else if (FilterFlags.IS_MAC)
            computerInfo.getMacInfo();
        else
        {
          // do not support this os, so return blank computerinfo
          return new ComputerInfo("", "", "", "", -1, "");
        }
      }
    catch (Exception e)
      {
        if(DEBUG)
        {
            e.printStackTrace();
            System.out.println("Error in getting ComputerInfo instance. Reason=" + e.getMessage());
        }
        // Any exception from genUniqueID or a collector discards the partial results and returns
        // the blank instance.
        return new ComputerInfo("", "", "", "", -1, "");
    }
    
        // Printed only on success, because every blank-instance path has already returned.
        if(DEBUG)
        {
            String debugStat = 
                                                 "[Debug ComputerInfo] "+ "\n" +                                            
                                                 "UID = " +  computerInfo.getID() + "\n" +                                           
                                                 "OS_NAME = " + computerInfo.getOSName() + "\n" +                                            
                                                 "SYSTEM_MODEL = " + computerInfo.getSystemModel() + "\n" +                                          
                                                 "CPU_MODEL = " + computerInfo.getCpuModel() + "\n" +                                        
                                                 "RAM_SIZE = " + computerInfo.getRamSize() + "\n" +
                                                 "TIMEZONE = " + computerInfo.getTimezone() + "\n"; 
            System.out.println(debugStat);
        }

      
        return computerInfo;
    }
    
    /**
     * Get UID and encrypt it.
     */
    public String getEncryptedID()
    {
        // Returns the ID in encrypted form, or an empty string when genUniqueID found no address.
        return "".equals(this.id)? "" : StringEncryptor.encrypt(this.id);
    }
    
    /**
     * Get OS Name with architecture and encrypt it.
     */
    public String getEncryptedOSNameWithArch()
    {
        String localOSNameWithArch = this.getOSNameWithArch();
        // The trimmed value is assigned back inside the condition. So "  Linux x64 " is encrypted
        // as "Linux x64", and a name made only of whitespace yields an empty string.
        if (localOSNameWithArch == null || "".equals(localOSNameWithArch = localOSNameWithArch.trim())){
            return "";
        }
        
        return  StringEncryptor.encrypt(localOSNameWithArch);
    }
    
    /**
     * Get CPU Model and encrypt it.
     */
    public String getEncryptedCpuModel()
    {
        // Like the other string getters here, this tests only for the empty string, the value that
        // blank instances carry.
        return "".equals(this.cpuModel)? "" : StringEncryptor.encrypt(this.cpuModel);
    }
    
    /**
     * Get RAM Size and encrypt it.
     */
    public String getEncryptedRamSize()
    {
        // -1 marks an unknown size, matching the blank instances. For example, 8192 is encrypted
        // as the string "8192".
        return this.ramSize == -1? "" : StringEncryptor.encrypt(Long.toString(this.ramSize));
    }
    
    /**
     * Get Timezone and encrypt it.
     */
    public String getEncryptedTimezone()
    {
        return "".equals(this.timezone)? "" : StringEncryptor.encrypt(this.timezone);
    }
   
    /**
     * Get System Model and encrypt it.
     */
    public String getEncryptedSystemModel()
    {
        return "".equals(this.systemModel)? "" : StringEncryptor.encrypt(this.systemModel);
    }
    
    /**
     * Generate unique id from the first of the sorted mac addresses.
     */
    public static String genUniqueID()
    {
       String computerId = "";
       try
        {
            // Sorts whatever list the lister returns, in place; the lexically smallest address
            // becomes the ID. For example, 00:1a:... comes before 0a:11:...
            ArrayList arrayList = MacLister.getMacLister().getMacAddresses();
            Collections.sort(arrayList);
               
            // An empty list makes get(0) throw IndexOutOfBoundsException, which is caught below
            // and leaves the ID empty. A null first entry also leaves it empty.
            if (arrayList.get(0) != null)
                computerId = (String) arrayList.get(0);
        }
        catch (Exception e)
        {
            if(DEBUG)
            {
                e.printStackTrace();
                    System.out.println("Error in getting Mac Address. Reason=" + e.getMessage());
            }
        }   
       // On any failure this returns an empty string rather than throwing.
       return computerId;
    }
    
    public void getWindowsInfo()
    {
        //OS Information
        String OS_NAME = Platform.Os_Name + 
        (Platform.Win_Name.equals("") ? "" : " ") + Platform.Win_Name;
        this.setOSName(OS_NAME);
        
        //System Information
        String systemModel = this.getWindowsSystemModel();
        this.setSystemModel(systemModel);
            
        // setWinCpuInfo runs just before the CPU model is read, and setWinMemoryInfo just before
        // the RAM size. The system model found above is passed to the CPU helper.
        setWinCpuInfo();
        String CPU_MODEL = this.getWindowsCpuModel(systemModel);
        this.setCpuModel(CPU_MODEL);
            
        setWinMemoryInfo();
        long RAM_SIZE = this.getWindowsRamSize();
        this.setRamSize(RAM_SIZE);
            
        //Timezone
        String TIMEZONE = this.getOSTimezone(); 
        // Every platform collector gets the timezone from the same getOSTimezone helper.
        this.setTimezone(TIMEZONE);
    }

    public void getLinuxInfo()
    {
        //OS Information
        String linuxName = getLinuxDistroVersion();
        // The distro version is appended after a space, or Os_Name is used alone when the version
        // is empty.
        String OS_NAME = Platform.Os_Name + 
                         (linuxName.equals("") ? "" : " ") + linuxName;
        this.setOSName(OS_NAME);
         
        //System Information
        String SYSTEM_MODEL = this.getLinuxSystemModel();
        this.setSystemModel(SYSTEM_MODEL);

        //CPU Information
        String CPU_MODEL    = this.getNixCpuModel(SYSTEM_MODEL);
        this.setCpuModel(CPU_MODEL);
        
        //RAM Information
        long RAM_SIZE       = this.getLinuxRamSize(); 
        this.setRamSize(RAM_SIZE);
        
        //Timezone
        String TIMEZONE = this.getOSTimezone(); 
        this.setTimezone(TIMEZONE);
    }

    public void getBSDInfo()
    {
      //OS Information
      String bsdVersion = getBsdVersion();
      String OS_NAME = Platform.Os_Name + 
                       (bsdVersion.equals("") ? "" : " ") + bsdVersion;
      // On UBS the BSD name is replaced entirely. For example, version 2 gives "UBS 2", and an
      // empty version gives just "UBS".
      if (Platform.Is_UBS)
      {
        String ubsversion = getUBSVersion();
        OS_NAME = "UBS" + (ubsversion.equals("") ? "" : " ") + ubsversion;
      }
  
      this.setOSName(OS_NAME);
      
      //System Information
      String SYSTEM_MODEL = this.getBsdSystemModel();
      this.setSystemModel(SYSTEM_MODEL);

      //CPU Information
      String CPU_MODEL    = this.getNixCpuModel(SYSTEM_MODEL);
      this.setCpuModel(CPU_MODEL);
      
      //RAM Information
      long RAM_SIZE       = this.getBsdRamSize(); 
      this.setRamSize(RAM_SIZE);
      
      //Timezone
      String TIMEZONE = this.getOSTimezone(); 
      this.setTimezone(TIMEZONE);
  }
  
  public void getSunOSInfo()
  {
      //OS Information
      String sosVersion = getSosVersion();
      String OS_NAME = Platform.Os_Name + 
                       (sosVersion.equals("")  ? "" : " ") + sosVersion;         
      this.setOSName(OS_NAME);
      
      // Solaris hosts use the prtdiag and psrinfo readers in this class; other SunOS hosts use the
      // Sos and Nix helpers.
      String SYSTEM_MODEL = Platform.Is_Solaris ? this.getSolarisSystemModel() : this.getSosSystemModel();
      this.setSystemModel(SYSTEM_MODEL);
  
      String CPU_MODEL = Platform.Is_Solaris ? this.getSolarisCpuModel(SYSTEM_MODEL) : this.getNixCpuModel(SYSTEM_MODEL);
      this.setCpuModel(CPU_MODEL);
      
      long RAM_SIZE = this.getSosRamSize();
      this.setRamSize(RAM_SIZE);
      
      String TIMEZONE = this.getOSTimezone(); 
      this.setTimezone(TIMEZONE);
  }

    public void getMacInfo()
    {
        //OS Information
        String macName = getMacVersion();
        String OS_NAME = Platform.Os_Name + 
                          (macName.equals("") ? "" : " ") + macName;
        this.setOSName(OS_NAME);

        //System Information
        String SYSTEM_MODEL = this.getMacSystemModel();
        this.setSystemModel(SYSTEM_MODEL);
        
       //CPU Information
        String CPU_MODEL    = this.getMacCpuModel(SYSTEM_MODEL);
        this.setCpuModel(CPU_MODEL);
        
        //RAM Information
        long RAM_SIZE       = this.getMacRamSize(); 
        this.setRamSize(RAM_SIZE);
        
        //Timezone
        String TIMEZONE = this.getOSTimezone(); 
        this.setTimezone(TIMEZONE);
    }
    
    private String getSolarisCpuModel(String systemModel)
    {
        // psrinfo -pv runs only while cpuInfoText is empty. The listener is bound to this instance
        // and is detached in finally even if the command fails.
        if(cpuInfoText.length() == 0)
        {
            // collect the physical processor info from psrinfo
            ConsoleEventListener listener = new ConsoleEventListener(this);

            CommandEventSource source = new CommandEventSource();
            source.addListener(listener);
            
            try
            {
                Runtime runtime=Runtime.getRuntime();
      
                File dir=new File("/");
      
                // Runs from the root directory. Failures are printed only in DEBUG mode, and the
                // method carries on with whatever cpuInfoText holds.
                ProcessRunner.execute(new String[] {"/usr/sbin/psrinfo","-pv"}, null, dir, source);  
            }
            catch(Exception e)
            {
                if(DEBUG)
                e.printStackTrace();
            }
            finally
            {
                source.removeListener(listener);
            }
        }
        //System Information
        String SYSTEM_MODEL = systemModel;
        
        //CPU Information
        String CPU_MODEL    = cpuInfoText;
        // The raw text goes through validateInfo, then through addPrefix together with the system
        // model.
        CPU_MODEL = validateInfo(CPU_MODEL);
        
        CPU_MODEL = this.addPrefix(SYSTEM_MODEL, CPU_MODEL);
        
        return CPU_MODEL;
    }
    
    private String getSolarisSystemModel()
    {
        // prtdiag runs only while the inherited systemModel is empty. The method returns that
        // field, so a value that is already set is reused without running the command again.
        if(systemModel.length() == 0)
        {
            // read the system model from prtdiag
            SystemModelListener listener = new SystemModelListener(this);

            CommandEventSource source = new CommandEventSource();
            source.addListener(listener);
            
            try
            {
                Runtime runtime=Runtime.getRuntime();
      
                File dir=new File("/");
      
                ProcessRunner.execute(new String[] {"/usr/sbin/prtdiag",""}, null, dir, source);  
            }
            catch(Exception e)
            {
                if(ComputerInfo.DEBUG)
                e.printStackTrace();
            }
            finally
            {
                source.removeListener(listener);
            }
        }
        return systemModel;
    }

    public static void main(String args[])
    {
    try{
        
        // With DEBUG on, getInstance has already printed the same block, so it appears twice.
        ComputerInfo computerInfo = getInstance();
       
        String debugStat = 
                                             "[Debug ComputerInfo] "+ "\n" +                                            
                                             "UID = " +  computerInfo.getID() + "\n" +                                           
                                             "OS_NAME = " + computerInfo.getOSName() + "\n" +                                            
                                             "SYSTEM_MODEL = " + computerInfo.getSystemModel() + "\n" +                                          
                                             "CPU_MODEL = " + computerInfo.getCpuModel() + "\n" +                                        
                                             "RAM_SIZE = " + computerInfo.getRamSize() + "\n" +
                                             "TIMEZONE = " + computerInfo.getTimezone() + "\n"; 
        System.out.println(debugStat);
        }catch(Exception ex){
        ex.printStackTrace();
            System.out.println("[ComputerInfo main] Error in getting ComputerInfo instance. Reason=" + ex.getMessage());  
        }
    }//end of main

}
