/*
 * Drives a VMware command-line tool from Java by building argument arrays and running them as
 * external processes. The constructor checks the platform and port, then settles installDir, which
 * is passed to ProcessRunner.execute with every command, plus commandPrefix and, when a helper
 * executable exists beside the library found on the class path, vmcmdPath. Each VM operation
 * prepares several argument variants, picks one by hypervisorType, and retries with another
 * variant when the failure message contains a known phrase. Every run goes through executeCmd,
 * which treats a non-zero mode as failure and raises ConfigException through sneakyThrow.
 */
package com.ixdaria.obc;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.WindowsUtil;

/**
 * A java wrapper for the VmRun command
 */
public class Vmrun implements Hypervisor {
	public static final String systemProperty = System.getProperty("");
	/**
	 * Read once at class load; executeCmd and getCommandException log when DEBUG is set or the
	 * property value equals "true", ignoring case, while the constructor's own output depends on
	 * DEBUG alone.
	 */
	public static final boolean debugEnabled = (DEBUG || "true".equalsIgnoreCase(systemProperty));
    /**
     * The constructor checks this first and throws UnsupportedPlatformException on any other
     * operating system.
     */
    public static final boolean supported = (Platform.IS_WINDOWS || Platform.IS_LINUX || Platform.IS_MAC_OS_X);

	/**
	 * Built by the constructor from the loopback address and the given port; the service-URL
	 * argument arrays used for VM_SERVER2 and VM_WORKSTATION8 carry it.
	 */
	private String serviceUrl;
	private String userName;
	private String password;
	private String port;
        
    /**
     * Stays empty unless the constructor found an existing helper executable; operations compare
     * it with the empty string to choose between the helper and the plain-tool argument arrays.
     */
    private String vmcmdPath = "";
    /**
     * First element of every plain-tool argument array; on non-Windows systems it begins with a
     * dot and the file separator, which marks a path relative to the current directory.
     */
    private String commandPrefix;
    /**
     * Assigned on every path through the constructor that does not throw, and handed to
     * ProcessRunner.execute along with each command.
     */
    private File installDir = null;
    private HypervisorType hypervisorType = null;

    public Vmrun(HypervisorType hypervisorType, String port, String userName, String password) throws InvalidConfigException, UnsupportedPlatformException {
        
		if (!supported) {
            throw new UnsupportedPlatformException(Platform.OS_NAME + " not supported");
        }

        this.hypervisorType = hypervisorType;

        try {
            // Example: "8333" parses and passes, "70000" fails the range test and "abc" raises
            // NumberFormatException; both failures surface as InvalidConfigException.
            int iPort = Integer.parseInt(port);

            if (iPort > 65535 || iPort < 0) {
                throw new InvalidConfigException("iPort=" + iPort + " must be >0 and <=65535");
            }
        } catch (NumberFormatException nfe) {
            throw new InvalidConfigException("sPort must be a valid integer.");
        }

        // The port string goes into this URL and into the credential argument arrays exactly as
        // given.
        serviceUrl = "https://" + "127.0.0.1" +  ":" + port + "/sdk";
		this.userName = userName;
		this.password = password;
		this.port = port;

        File cmdFile = null;
        // Find the library directory from the class path
		String classPath = System.getProperty("java.class.path");

        if (DEBUG)  {
            System.out.println("Class path: " + classPath);
        }
          
		String pathSeparator = Platform.IS_WINDOWS ? ";" : ":";
		// Walks the class path in order and stops at the first entry that passes the suffix test;
		// libDir becomes that entry's parent directory, which is where locateVmcmd looks later,
		// and it stays empty if no entry matches.
		StringTokenizer tk = new StringTokenizer(classPath, pathSeparator);
		String libDir = "";
		
		while (tk.hasMoreTokens()) {
			String cplibPathName = tk.nextToken();
			
			if (DEBUG) {
				System.out.println("Token: " + cplibPathName); 
			}
			
			if (cplibPathName.endsWith("")) {
				libDir = FileUtil.getParent(cplibPathName);
				
				break;
			}
		}

        if( Platform.IS_WINDOWS )
        {  
            WindowsUtil registry = new WindowsUtil();
            String vmwareRegistryHive = "";
            String vmwarePathName = "";
            String fullRegistryPathName = "";
            
            // Each listed type selects its own registry key; any other type, including the Fusion
            // types, is rejected on Windows before the registry is read.
            if (hypervisorType == HypervisorType.VM_SERVER1)
            {
                vmwarePathName = "";
                fullRegistryPathName = vmwareRegistryHive + vmwarePathName;
            }
            else if (hypervisorType == HypervisorType.VM_SERVER2)
            { 
                vmwarePathName = "";
                fullRegistryPathName = vmwareRegistryHive + vmwarePathName;
            }
            else if (hypervisorType == HypervisorType.VM_WORKSTATION)
            {
                vmwarePathName = "";
                fullRegistryPathName = vmwareRegistryHive + vmwarePathName;
            }
            else if (hypervisorType == HypervisorType.VM_WORKSTATION8)
            {
                vmwarePathName = "";
                fullRegistryPathName = vmwareRegistryHive + vmwarePathName;
            }
            else if (hypervisorType == HypervisorType.VM_PLAYER)
            { 
                vmwarePathName = "";
                fullRegistryPathName = vmwareRegistryHive + vmwarePathName;
            }
            else
            {
                throw new UnsupportedPlatformException(hypervisorType.toString() + " not supported"); 
            }
            
            // readRegistryValue can return null or an empty string, so both mean the product is
            // not installed.
            String vmwarePath = readRegistryValue(registry, fullRegistryPathName);
            
            if (vmwarePath == null || "".equals(vmwarePath)) {
                throw new InvalidConfigException(hypervisorType.toString() + " not found on this machine");
            }
            
            // Need VIX Library for VMWare ESX Player
            if (hypervisorType == HypervisorType.VM_PLAYER)
            {
                // For VMware Player, installDir is the VIX install path. This branch never calls
                // locateVmcmd, so cmdFile stays null and vmcmdPath stays empty for Player.
                String VIXPath = readRegistryValue(registry, "HKEY_LOCAL_MACHINE\\SOFTWARE\\VMware, Inc.\\VMware VIX\\InstallPath");
                
                if( VIXPath == null )
                    throw new InvalidConfigException("Please install VMware VIX on this machine to backup " + hypervisorType.toString());
                
                this.installDir = new File(VIXPath);
            }
            else
            {
                // For VMware Server 1 the install directory is taken relative to the parent of the registered path
                if (hypervisorType == HypervisorType.VM_SERVER1)    
                    this.installDir = new File(new File(vmwarePath).getParentFile(), "");
                else
                    this.installDir = new File(vmwarePath);

                // When the expected file is missing from the registered directory, the VIX install
                // path is preferred, otherwise a subdirectory of the registered path; the second
                // existence check throws if that choice fails too.
                if (!new File(this.installDir, "").exists())
                {                
                    String VIXPath = readRegistryValue(registry, "HKEY_LOCAL_MACHINE\\SOFTWARE\\VMware, Inc.\\VMware VIX\\InstallPath");
                    
                    if( VIXPath == null )
                        this.installDir = new File(new File(vmwarePath), "");
                    else
                        this.installDir = new File(VIXPath);
                        
                    if (!new File(this.installDir, "").exists())
                    {   
                        String err =  "" + vmwarePath + "" + this.installDir.getPath() + "'";
                        throw new InvalidConfigException(err);
                    }
                }

                // Reached only for types other than Player; the helper path depends on the libDir
                // found by the class path scan.
                cmdFile = locateVmcmd(libDir);
            }
        }
        else if (Platform.IS_LINUX)
        { 
            // Fusion types are rejected on Linux; every other type shares the same fixed install
            // directory and existence check.
            if (hypervisorType == HypervisorType.VM_FUSION || hypervisorType == HypervisorType.VM_FUSION5)
            {
                throw new UnsupportedPlatformException(hypervisorType.toString() + " not supported");
            }
            
            String fusionPath = "";
            
            this.installDir = new File(fusionPath);

            if (!new File(this.installDir, "").exists())
            {
                String err =  "Unable to find vmrun in '" + fusionPath + "'";
                throw new InvalidConfigException(err);
            } 

            cmdFile = locateVmcmd(libDir);
        }
        else if (Platform.IS_MAC_OS_X)
        {
            // Mac OS X accepts only the two Fusion types, and falls back to the standard
            // application bundle library when the first directory lacks the expected file.
            if (hypervisorType != HypervisorType.VM_FUSION && hypervisorType != HypervisorType.VM_FUSION5)
            {
                String err = hypervisorType.getTypeName() + " not supported on Mac OS X. Only VM_FUSION is supported";
                throw new InvalidConfigException(err);
            }
            
            String fusionPath = "";
            String defaultPath = "/Applications/VMware Fusion.app/Contents/Library";
            this.installDir = new File(fusionPath);

            if (!new File(this.installDir, "").exists())
            {
                this.installDir = new File(defaultPath);
               
                if (!new File(this.installDir, "").exists())
                {
                    String err =  "" + fusionPath + "'";
                    throw new InvalidConfigException(err);
                }
            }

            cmdFile = locateVmcmd(libDir);
        }

        this.commandPrefix = Platform.IS_WINDOWS ? "" : "." + File.separator + "";
        if (DEBUG) System.out.println("VMCmd path: " + (cmdFile != null ? cmdFile.getAbsolutePath() : null));
        // A helper that was located but does not exist on disk is ignored, which leaves vmcmdPath
        // empty so that operations use the plain tool.
        if (cmdFile != null && cmdFile.exists()) {
            this.vmcmdPath = cmdFile.getAbsolutePath();
        }
	}

    private File locateVmcmd(String location)
    {
        // Windows looks for a single name in location; other systems choose VMCmd64 or VMCmd32
        // according to Platform.IS_64_BIT.
        if (Platform.IS_WINDOWS)
        {
            return new File(location, "");
        }
        else
        {
            if (Platform.IS_64_BIT)
                return new File(location, "VMCmd64");
            else
                return new File(location, "VMCmd32");
        }   
    }
	
    /**
     * Creates a snapshot
     * 
     * @param vmxPath full path of VM xml file
     * @param snapshotName name of snapshot
     */
    public PathCollector createSnapshot(String vmxPath, String snapshotName, String description, boolean dumpMemory, boolean turnOnCompression) throws ConfigException {
    	String cmdName = "snapshot";
    	
		String[] sacmd = {this.commandPrefix, cmdName, vmxPath, snapshotName};
    	String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
    			cmdName, vmxPath, snapshotName};
    	String[] vmcmd = {this.vmcmdPath, hypervisorType.getTypeName(), 
                cmdName, vmxPath, snapshotName, (dumpMemory) ? "" : ""};

		// If logging in to server instead of locally, these are the commands to run
		String[] sacmd3 = {this.commandPrefix, "", "", "",
				port, "", userName, "", password,
				cmdName, vmxPath, snapshotName};
    	String[] sacmd4 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
			"", "","",
			port, "", userName, "", password,
			cmdName, vmxPath, snapshotName};
    	String[] sacmd5 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
    			"", serviceUrl, "",
    			userName, "", password,
				cmdName, vmxPath, snapshotName};
    	String[] vmcmd2 = {this.vmcmdPath, hypervisorType.getTypeName(), 
                cmdName, vmxPath, snapshotName, (dumpMemory) ? "" : "",
                serviceUrl, userName, password};
    	
    	
		// Server 1 first tries the port-and-credentials form. It retries with the form that also
		// names the hypervisor type only when the output reports "Unable to connect to host", and
		// rethrows any other failure.
		if (hypervisorType == HypervisorType.VM_SERVER1)
		{
			try {
				return runCommand(sacmd3, cmdName);
			}
			catch (ConfigException hve) {
				// The message checked here is the wrapper text from executeCmd, which embeds the
				// joined command output, so this matches what the tool printed.
				if (hve.getMessage().indexOf("Unable to connect to host") > -1) {
					return runCommand(sacmd4, cmdName);
				}
				throw hve;
			}
		}
		else if (hypervisorType == HypervisorType.VM_SERVER2)
		{
			return runCommand(sacmd5, cmdName);
		}
		else if (hypervisorType == HypervisorType.VM_WORKSTATION8)
		{
			
			// Workstation 8 without a helper clears dumpMemory before running sacmd5, so a failure
			// is rethrown rather than retried. With the helper, a failure while dumping memory
			// retries the whole call once with dumpMemory false, and that second call cannot
			// recurse again.
			try {
				if ("".equals(this.vmcmdPath)) // Not using vmcmd.exe
				{
					dumpMemory = false;
					return runCommand(sacmd5, cmdName);
				}
				else
	        		return runCommand(vmcmd2, cmdName);				
			}
			catch (ConfigException hve) {
				if (dumpMemory) 
					return createSnapshot(vmxPath, snapshotName, description, false, turnOnCompression);
		        throw hve;
			}			
		}
    	// Remaining types make the same helper-or-plain choice. Example: helper present,
    	// dumpMemory true, and the call fails, so createSnapshot reruns with dumpMemory false; if
    	// that also fails and the output says "Invalid switch T", it retries with sacmd, which
    	// drops the type argument.
    	try {
    		if ("".equals(this.vmcmdPath)) // Not using vmcmd.exe
    		{
    			dumpMemory = false;
    			return runCommand(sacmd2, cmdName);
    		}
    		else
    			return runCommand(vmcmd, cmdName);
    	}
    	catch (ConfigException hve) {
    		if (DEBUG) System.out.println("HypervisorException " + hve.getMessage() + " dumpMemory=" + dumpMemory);
    		if (dumpMemory) 
    			return createSnapshot(vmxPath, snapshotName, description, false, turnOnCompression);
    		else
    		{
    			if (hve.getMessage().indexOf("Invalid switch T") > -1)
    			{
    				// Make another attempt without the -T flag
    	        	return runCommand(sacmd, cmdName);
    			}
    			else
    				throw hve;
    		}
    	}
    }


    /**
     * Remove a snapshot
     * 
     * @param vmxPath full path of VM xml file
     * @param snapshotName name of snapshot
     */
    public PathCollector deleteSnapshot(String vmxPath, String snapshotName) throws ConfigException {
    	String cmdName = "";
    	
    	String[] sacmd = {this.commandPrefix, cmdName, vmxPath, snapshotName};
    	String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
    			cmdName, vmxPath, snapshotName};
    	
		String[] sacmd3 = {this.commandPrefix, "", "", "",
				port, "", userName, "", password,
				cmdName, vmxPath, snapshotName};
    	String[] sacmd4 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
    			"", "","",
    			port, "", userName, "", password,
				cmdName, vmxPath, snapshotName};
    	String[] sacmd5 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
    			"", serviceUrl, "",
    			userName, "", password,
				cmdName, vmxPath, snapshotName};
    	
        // The outer try turns a failure whose cause message contains "does not exist" into a null
        // result, so removing an absent snapshot is not an error. The inner branches follow
        // createSnapshot's retry rules, with Workstation 8 sharing the service-URL form of Server
        // 2.
        try {
    		if (hypervisorType == HypervisorType.VM_SERVER1)
    		{
    			try {
    				return runCommand(sacmd3, cmdName);
    			}
    			catch (ConfigException hve) {
    				if (hve.getMessage().indexOf("Unable to connect to host") > -1) {
    					return runCommand(sacmd4, cmdName);
    				}
    				throw hve;
    			}
    		}
    		else if (hypervisorType == HypervisorType.VM_SERVER2 || hypervisorType == HypervisorType.VM_WORKSTATION8)
    		{
    			return runCommand(sacmd5, cmdName);
    		}
    		
    		try {
    			return runCommand(sacmd2, cmdName);
    		}
    		catch (ConfigException hve) {
    			if (hve.getMessage().indexOf("Invalid switch T") > -1)
    			{
    				// Make another attempt without the -T flag
    	        	return runCommand(sacmd, cmdName);
    			}
    			else
    				throw hve;
    		}
        }
        catch (ConfigException hve) {
            for (String expectedMsg : new String[]{"does not exist"}) {
                // The cause is the exception that executeCmd wrapped, which for a non-zero exit
                // holds the tool's joined output.
                if (hve.getCause().getMessage().indexOf(expectedMsg) > -1) {
                    return null;
                }
            }
            throw hve;
        }
    }

    /**
     * Stops a VM, a hard shutdown.
     * 
     * @param vmxPath full path of VM xml file
     */
    public PathCollector stop(String vmxPath) throws ConfigException {
    	String cmdName = "stop";
    	String[] sacmd = {this.commandPrefix, cmdName, vmxPath, "hard"};
    	String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
    			cmdName, vmxPath, "hard"};
    	
		String[] sacmd3 = {this.commandPrefix, "", "", "",
				port, "", userName, "", password,
				cmdName, vmxPath};
    	String[] sacmd4 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", "","",
					 port, "", userName, "", password,
					 cmdName, vmxPath, ""};
    	String[] sacmd5 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", serviceUrl, "",
				 userName, "", password,
					 cmdName, vmxPath, ""};
    	    	
		// The branch choice matches deleteSnapshot: Server 1 with a connection fallback, Server 2
		// and Workstation 8 through serviceUrl, and every other type with the type-naming form
		// plus a fallback without it on "Invalid switch T".
		if (hypervisorType == HypervisorType.VM_SERVER1)
		{
			try {
				return runCommand(sacmd3, cmdName);
			}
			catch (ConfigException hve) {
				if (hve.getMessage().indexOf("Unable to connect to host") > -1) {
					return runCommand(sacmd4, cmdName);
				}
				throw hve;
			}
		}
		else if (hypervisorType == HypervisorType.VM_SERVER2 || hypervisorType == HypervisorType.VM_WORKSTATION8)
		{
			return runCommand(sacmd5, cmdName);
		}
		
    	try {
    		return runCommand(sacmd2, cmdName);
    	}
    	catch (ConfigException hve) {
    		if (hve.getMessage().indexOf("Invalid switch T") > -1)
    		{
    			// Make another attempt without the -T flag
				return runCommand(sacmd, cmdName);
    		}
    		else
    			throw hve;
    	}
    }

    /**
     * Starts a VM.
     *
     * @param vmxPath full path of VM xml file
     */
    public PathCollector start(String vmxPath) throws ConfigException {
        String cmdName = "start";
        
        String[] sacmd = {this.commandPrefix, cmdName, vmxPath, ""};
        String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), cmdName, vmxPath, ""};
        String[] sacmd3Special = {this.commandPrefix, cmdName, vmxPath, ""};
    	String[] sacmd4Special = {this.commandPrefix, "", hypervisorType.getTypeName(), cmdName, vmxPath, ""};
        String[] sacmd5 = {this.commandPrefix, "", "", "",
                port, "", userName, "", password,
                cmdName, vmxPath};
        String[] sacmd6 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
                "", "","",
                port, "", userName, "", password,
                cmdName, vmxPath, ""};
        String[] sacmd7 = {this.commandPrefix, "", hypervisorType.getTypeName(), 
                "", serviceUrl, "",
                userName, "", password,
                cmdName, vmxPath, ""};

		if (hypervisorType == HypervisorType.VM_SERVER1)
		{
			try {
				return runCommand(sacmd5, cmdName);
			}
			catch (ConfigException hve) {
				if (hve.getMessage().indexOf("Unable to connect to host") > -1) {
					return runCommand(sacmd6, cmdName);
				}
				throw hve;
			}
		}
		else if (hypervisorType == HypervisorType.VM_SERVER2 || hypervisorType == HypervisorType.VM_WORKSTATION8)
		{
			return runCommand(sacmd7, cmdName);
		}
    	else if (hypervisorType == HypervisorType.VM_PLAYER && Platform.IS_WINDOWS)
    	{
	        try {
	        	return runCommandNoCheck(sacmd4Special, cmdName);
	        }
	        catch (ConfigException hve) {
	            if (hve.getMessage().indexOf("Invalid switch T") > -1)
	            {
					// Make another attempt without the -T flag
	                return runCommand(sacmd3Special, cmdName);
	            }
	            else
	                throw hve;
	        }
    	}
		else
		{
	        try {
	        	return runCommandNoCheck(sacmd2, cmdName);
	        }
	        catch (ConfigException hve) {
	            if (hve.getMessage().indexOf("Invalid switch T") > -1)
	            {
					// Make another attempt without the -T flag
	                return runCommand(sacmd, cmdName);
	            }
	            else
	                throw hve;
	        }
		}    	
    }

    public PathCollector register(String vmxPath) throws ConfigException {

    	String cmdName = "register";
    	String[] sacmd = {this.commandPrefix, cmdName, vmxPath};
    	String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), cmdName, vmxPath};
		String[] sacmd3 = {this.commandPrefix, "", "", "",
				port, "", userName, "", password,
				cmdName, vmxPath};
    	String[] sacmd4 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", "", "",
					port, "", userName, "", password,
					cmdName, vmxPath};
    	String[] sacmd5 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", serviceUrl, "",
				 userName, "", password,
					cmdName, vmxPath};

		// Server 1 retries with sacmd4 only on a connection failure, Server 2 and Workstation 8 go
		// through the service URL, and the rest try the type-naming form and fall back when the
		// tool rejects it with "Invalid switch T".
		if (hypervisorType == HypervisorType.VM_SERVER1)
		{
			try {
				return runCommand(sacmd3, cmdName);
			}
			catch (ConfigException hve) {
				if (hve.getMessage().indexOf("Unable to connect to host") > -1) {
					return runCommand(sacmd4, cmdName);
				}
				throw hve;
			}
		}
		else if (hypervisorType == HypervisorType.VM_SERVER2 || hypervisorType == HypervisorType.VM_WORKSTATION8)
		{
			return runCommand(sacmd5, cmdName);
		}
		
    	try {
    		return runCommand(sacmd2, cmdName);
    	}
    	catch (ConfigException hve) {
    		if (hve.getMessage().indexOf("Invalid switch T") > -1)
    		{
    			// Make another attempt without the -T flag
    	        return runCommand(sacmd, cmdName);
    		}
    		else
    			throw hve;
    	}
    }

    public PathCollector unregister(String vmxPath) throws ConfigException {

    	String cmdName = "unregister";
    	String[] sacmd = {this.commandPrefix, cmdName, vmxPath};
    	String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), cmdName, vmxPath};
		String[] sacmd3 = {this.commandPrefix, "", "", "",
				port, "", userName, "", password,
				cmdName, vmxPath};
    	String[] sacmd4 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", "", "",
					port, "", userName, "", password,
					cmdName, vmxPath};
    	String[] sacmd5 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", serviceUrl, "",
				 userName, "", password,
					cmdName, vmxPath};

		// Follows the same branch and fallback order as register, using the unregister command.
		if (hypervisorType == HypervisorType.VM_SERVER1)
		{
			try {
				return runCommand(sacmd3, cmdName);
			}
			catch (ConfigException hve) {
				if (hve.getMessage().indexOf("Unable to connect to host") > -1) {
					return runCommand(sacmd4, cmdName);
				}
				throw hve;
			}
		}
		else if (hypervisorType == HypervisorType.VM_SERVER2 || hypervisorType == HypervisorType.VM_WORKSTATION8)
		{
			return runCommand(sacmd5, cmdName);
		}
		
    	try {
    		return runCommand(sacmd2, cmdName);
    	}
    	catch (ConfigException hve) {
    		if (hve.getMessage().indexOf("Invalid switch T") > -1)
    		{
    			// Make another attempt without the -T flag
    	        return runCommand(sacmd, cmdName);
    		}
    		else
    			throw hve;
    	}
    }
    
	/**
	 * List all the running VM.
	 * 
	 * @return A array of ASCII path of the virtual machine XML file.
	 */
	public ArrayList<String> listRunningVMs() 
    { 
        String cmdName = "list";
        
        String[] sacmd = {this.commandPrefix, cmdName};
        String[] sacmd2 = {this.commandPrefix, "", hypervisorType.getTypeName(), cmdName};
		String[] sacmd3 = {this.commandPrefix, "", "", "",
				port, "", userName, "", password,
                cmdName};
        String[] sacmd4 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", "", "",
                    port, "", userName, "", password,
                    cmdName};
        String[] sacmd5 = {this.commandPrefix, "", hypervisorType.getTypeName(), "", serviceUrl, "",
                 userName, "", password,
                    cmdName};

        // No checked exception is declared, yet failures are rethrown through sneakyThrow as a
        // ConfigException that wraps the original, so callers must still be prepared for it.
        PathCollector list;
        
        try 
        {
            if ( hypervisorType == HypervisorType.VM_SERVER1 )
            {
                try {
                    list = runCommand( sacmd3, cmdName );
                }
                catch (ConfigException hve) 
                {
                    if (hve.getMessage().indexOf( "Unable to connect to host" ) == -1) 
                        throw hve;

                    list = runCommand( sacmd4, cmdName );
                }
            }
            else if ( hypervisorType == HypervisorType.VM_SERVER2 || hypervisorType == HypervisorType.VM_WORKSTATION8 )
            {
                list = runCommand( sacmd5, cmdName );
            }
            else
            {
                try {
                    list = runCommand( sacmd2, cmdName );
                }
                catch (ConfigException hve) {
                    if( hve.getMessage().indexOf( "Invalid switch T" ) == -1 )
                        throw hve;

                    // Make another attempt without the -T flag
                    list = runCommand( sacmd, cmdName );
                }
            }

            ArrayList<String> filters = new ArrayList<String>( 64 );

            String infoStart = "Total running VMs:";
            // the first line of the output is a header and is skipped
            boolean isVMListStart = false;

            // Example: output lines "Total running VMs: 2", "/vm/a.vmx", "/vm/b.vmx" give the list
            // [/vm/a.vmx, /vm/b.vmx]; any later line starting with the total marker is also
            // dropped.
            for (Object entry : list.getAllPaths()) {
                String line = (String) entry;
                if (isVMListStart && !line.startsWith(infoStart)) {
                    filters.add(line);
                }
                isVMListStart = true;
            }

            return filters;
        } 
        catch (ConfigException hve) 
        {
            String errorMsg = "[Vmrun.listRunningVMs] Failed to list running VMs on this host. Error=" + hve.getMessage();
            ConfigException ce = new ConfigException( errorMsg );
            ce.initCause( hve );
            throw sneakyThrow( ce );
        }
	}
    
    /**
     * The version number of vmrun.
     */
    public String getVersion()
    {
        // Stays "0" when the type does not support a version query or when no output line starts
        // with the version marker.
        String ver = "0";

        String cmdName = "version";

        String[] sacmdVer = {this.commandPrefix};

        if( hypervisorType.isVersionSupported() )
        {
            // The exit code is ignored, so output is parsed even when the tool exits non-zero; a
            // failure to run the process still ends in an exception from executeCmd.
            PathCollector rt = runCommandWithExitFlag( sacmdVer, cmdName, true );

            String verSign = "";
            String strBuild = " build-";

            for ( Object entry : rt.getAllPaths() )
            {
                String l = (String) entry;
                if ( l.startsWith( verSign ) )
                {
                    // Example: if the text after the marker is "abc build-42", the result is
                    // "abc"; when " build-" is absent, the whole remainder is kept.
                    ver = StringUtil.substringAfter( l, verSign );
                    int idx = ver.indexOf( strBuild );
                    if ( idx != -1 )
                        ver = ver.substring( 0, idx );
                    break;
                }
            }

        }

        return ver;
    }
    
    /**
     * Executes the given command.
     */
    private PathCollector runCommand( String[] cmd, String name ) throws ConfigException
    {
        // Respects the exit code and turns on ProcessRunner's error check; it makes every first
        // attempt except in the local branches of start and in getVersion.
        return executeCmd( cmd, name, false, true );
    }

    /**
     * Executes the given command.
     */
    private PathCollector runCommandWithExitFlag( String[] cmd, String name, boolean ignoreExit )
    {
        // Has no throws clause; with ignoreExit true, only a failure to run the process ends in an
        // exception.
        return executeCmd( cmd, name, ignoreExit, true );
    }

    private PathCollector runCommandNoCheck( String[] cmd, String name ) throws ConfigException
    {
        return executeCmd( cmd, name, false, false );
    }

    /**
     * Executes the given command.
     */
    private PathCollector executeCmd( String[] cmd, String name, boolean ignoreExitCode, boolean bCheckDetectedError )
    {
        if( debugEnabled )
        {
            String sArg = "";
            // keep the password out of the log
            for( String s : cmd )
                sArg += ( s != null && !"".equals( s ) && s.equals( password ) ? "********" : s ) + " ";
            
            System.out.println( DebugUtil.getLogPrefix() + "[Vmrun.executeCmd] " + "sCommandName='" + name + "' " + "sCmdLine='" + sArg + "' " + "bIgnoreExitCode=" + ignoreExitCode );
        }

        try
        {
            PathCollector rt = ProcessRunner.execute( cmd, null, installDir, bCheckDetectedError );

            // A non-zero mode becomes a ConfigException built from the output. It is caught just
            // below and wrapped again, so callers see a message that still contains the output
            // text and a cause that holds the bare output.
            if ( !ignoreExitCode && rt.getMode() != 0 ) {
                throw getCommandException( rt );
            }

            return rt;
        }
        catch ( Throwable t )
        {
            // cmd[0] is commandPrefix or vmcmdPath, so the message names the executable; every
            // Throwable, checked or not, leaves this method as a ConfigException.
            String errorMsg = "[Vmrun.executeCmd \"" + cmd[0] + "\"] " + "Unexpected LineCommand exception while executing '" + name + "'. " + "Error=" + t.getMessage();
            throw sneakyThrow( new ConfigException( errorMsg, t ) );
        }
    }
    
    /**
     * Joins every output entry with a trailing space; for example, the entries "Error:" and "VM
     * not found" give "Error: VM not found ".
     */
    public static ConfigException getCommandException(PathCollector rt) {
        String msg = "";
        for (Iterator i = rt.getAllPaths().iterator() ; i.hasNext() ; ) {
            msg += i.next().toString() + " ";
        }
        
        if ( debugEnabled )
            System.out.println( DebugUtil.getLogPrefix() + "[Vmrun.getCommandException] sMsg=" + msg );
        
        return new ConfigException(msg);
    }

    /**
     * On a 32-bit platform an empty first result is returned unchanged, which is why callers
     * compare the result with both null and the empty string; on 64-bit an empty second result
     * becomes null.
     */
    private static String readRegistryValue(WindowsUtil reg, String key) {
        String valueAsString = reg.getRegistryValue(key, 0, 1); 

        // on a 64-bit platform retry in the other registry view
        if ((valueAsString == null || "".equals(valueAsString)) && Platform.IS_64_BIT) {
            valueAsString = reg.getRegistryValue(key, 512, 1);
            if(valueAsString == null || "".equals(valueAsString))
                return null;
        }
        return valueAsString;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
