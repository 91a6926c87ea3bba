/*
 * Holds one client's configuration. It resolves the base and work directories, loads custom.xml,
 * the base config.ini and the user's config.sys, and derives the server address, language and
 * product constants from them. The constructor runs these loads in a fixed order, applies option
 * files to the system properties for the first instance only, and sets up platform file-system
 * helpers kept in static fields. Later calls read files under the work dir's config folder and
 * build the HTTP server address on demand. They also fetch and cache plugin templates, and compare
 * the live backup set catalog with a saved snapshot to detect unsaved changes.
 */
package com.ixdaria.obc.core;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.ani.util.MacUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.ani.fsutil.FileSystemStat;
import com.ixdaria.ani.util.TokenUtil;
import com.ixdaria.ani.util.nix.NixUtil;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.ConfigException;
import com.ixdaria.obc.DebugFlags;
import com.ixdaria.obc.FilterFlags;
import com.ixdaria.obc.HypervisorType;
import com.ixdaria.obc.LanguageSupport;
import com.ixdaria.obc.ObcException;
import com.ixdaria.obc.DefaultBackupSetFetcher;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetHelper;
import com.ixdaria.obc.ConfigFile;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.BackupSetManager;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.EncryptionSettings;
import com.ixdaria.obc.ObcRequest;
import com.ixdaria.obc.ServerAddress;
import com.ixdaria.obc.core.bset.file.FileBackupEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AppConfig
{
   /**
    * Set by loadOptionFiles from the internal.spoolPermission system property; only the text true,
    * in any letter case, turns it on.
    */
   public static boolean spoolPermission = false;

	/**
	 * Fixed when the class loads from the platform check, so it is true on every Windows run and
	 * false elsewhere.
	 */
	public static final boolean debugMode = Platform.IS_WINDOWS;
	
	public static final ObcRes res = new ObcRes("ObcCoreRes");
   
   /**
    * This field and the event bus below are static and created once with the class, so all
    * instances share them.
    */
   public final static FileBackupEngine fileStorage = new FileBackupEngine();
   
   public final static GeneralEvent eventBus = new GeneralEvent();
   
   /**
    * Read by isReady, which initFsHelpers checks to decide whether to skip its work; the private
    * constructor sets it false and clone copies it.
    */
   private boolean stateFlag;

   /** True once obc has logged in to the backup server and loaded the profile from it. */
   private boolean serverConnected;

	private String baseDir;
	private String workDir;
	
	private ServerInfo userConfig;
	private ConfigFile sysConfig;
	private CustomConfig customConfig;
	
	private String language;
   
   private BackupSetCatalog backupSet;

   private ServerAddress httpSettings;

   /**
    * Filled on the first getPlugin call; null means the templates have not been fetched yet for
    * this instance.
    */
   private BackupSetManager pluginCache;

   private boolean enabled = true;

   /**
    * Starts empty and is replaced by setToken; checkToken and getTransferSettings compare against
    * it.
    */
   private String token;

   /**
    * Chosen by setProduct from the product name; being static, the last constructor or reload to
    * run decides it for all instances.
    */
   public static ObcConstants product = null;

   /**
    * Private copy of the catalog taken by setSavedBackupSet; hasChanges compares the live catalog
    * against it.
    */
   private BackupSetCatalog savedBackupSet = null;

   //////////////////////////////////////////////////////
   // Constructor
   //////////////////////////////////////////////////////

   private AppConfig()
   {
   	// Gives the fields a known starting value; the public constructor and clone both start here.
   	baseDir = null;
   	httpSettings = null;
   	token = "";
      this.stateFlag = false;
      this.pluginCache = null;
   }
   
   public AppConfig( String baseDir ) 
   throws IOException, ParserConfigurationException, SAXException
   {
      this( baseDir, null);
   }
   
   public AppConfig( String baseDir, String workDir )
      throws IOException, ParserConfigurationException, SAXException
   {
		this();
   	
      // The canonical form is stored, so getBaseDir returns a resolved path; getCanonicalPath may
      // throw IOException.
      File baseDirFile = new File( baseDir);
		this.baseDir = baseDirFile.getCanonicalPath();
		
		File customFile = new File(baseDirFile, "custom.xml");
		customConfig = new CustomConfig(customFile);
		// custom.xml is optional; without it customConfig keeps whatever its constructor set.
		if(customFile.exists())
			customConfig.load();
		
		// Load config.ini from the base directory, or fall back to default values
		File baseConfigIni = getBaseConfigIniFile();
		sysConfig = new ConfigFile(baseConfigIni);
		if(baseConfigIni.exists())
			sysConfig.load();
		else
		{
			// Without config.ini the VmXms and VmXmx settings get 32 and 384, so later readers
			// still find values.
			sysConfig.setVmXms("32");
			sysConfig.setVmXmx("384");
		}
		// Must run before getDefaultHome, which reads the static product to name the home folder.
		setProduct(sysConfig.getProductName());
		
		if( (workDir == null) || ("".equals(workDir)) )
		{
			// For example, user.home /home/u and product name obm give /home/u/.obm. If that
			// folder cannot be created, the work dir falls back to the baseDir argument as passed,
			// not its canonical form.
			String defaultHome = getDefaultHome();
			File homeFile = new File(defaultHome).getCanonicalFile();
			workDir = homeFile.getAbsolutePath();
			if( ! homeFile.exists() )
			{
				FileUtil.mkdirs( homeFile, true);
				if( ! homeFile.exists() )
					workDir = baseDir;
			}
		}
			
		// Assigned before loadOptionFiles and the config file lookups, since getWorkDir reads this
		// field.
		this.workDir = workDir;
		
		// Load the optional property files
      loadOptionFiles();
		
		File sysConfigFile = getSysConfigFile();
		File iniFile = getIniFile();
		
		userConfig = new ServerInfo(sysConfigFile);
		// This if governs the whole try statement below, so load runs only when config.sys exists;
		// a load error is printed and the constructor carries on.
		if(sysConfigFile.exists())
			
		try
		{
			userConfig.load();
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		
		// With no server address yet, a config.ini in the config folder is imported if present;
		// otherwise the address is built from custom.xml.
		if(userConfig.getProtocol() == null || userConfig.getHost() == null)
		{
			if(iniFile.exists())
			{
				try
				{
					userConfig.importIni(iniFile);
					// After a successful import the ini is deleted and the result written to
					// config.sys, so the import is not repeated on the next start.
					iniFile.delete();
					userConfig.save();
				}
				catch(Exception e)
				{
					System.out.println(e);
				}
			}
			else
			{
		   	String proto = "http";
		   	if("https".equalsIgnoreCase(customConfig.getProtocol()))
		   		proto = "https";
				userConfig.setProtocol(proto);
				String domain = customConfig.getHost();
				String port = customConfig.getPort();
				// The port is appended only when a domain is set and the port is not the
				// protocol's default. For example, https, host and 8443 give host:8443, while http
				// with 80 gives just host.
				if( ("http".equals(proto) && "80".equals(port)) ||
					 ("https".equals(proto) && "443".equals(port)) ||
					 (domain == null)	|| "".equals(domain) )
					; //use default port
				else
					domain = domain + ":" + port; 
				userConfig.setHost(domain);
			
				userConfig.setLanguage(customConfig.getDefaultLanguage());
				userConfig.setProperty("SET_VERSION_52_SCHEDULE_TAG", "Y");
			}
		}
		language = userConfig.getLanguage();
		// ObcRes takes the language statically, so every resource lookup follows the most recently
		// loaded user config.
		ObcRes.setLanguage(language);
		
		initFsHelpers();
		
      // Runs last so the helper receives a fully loaded configuration.
      BackupSetHelper.init(this);
   }
   
   /**
    * Static, so only the first instance applies the option files to the JVM's system properties;
    * later instances return at once.
    */
   private static boolean initialized = false;
   
   private synchronized void loadOptionFiles()
   {
   	if (initialized)
   		return;
   	initialized = true;

		Properties props = System.getProperties();
   	File workDir = getWorkDir();
   	File baseDir = getBaseDir();
		
		// For each of afc.opt and obc.opt, the work dir copy wins and the base dir copy is read
		// only when the work dir has none. Both merge into the system properties, obc.opt after
		// afc.opt.
		File afcOptFile = new File(workDir, "afc.opt");
		if(afcOptFile.exists())
			FilterFlags.loadOptions(props, afcOptFile);
		else
		{
			afcOptFile = new File(baseDir, "afc.opt");
			if(afcOptFile.exists())
				FilterFlags.loadOptions(props, afcOptFile);
		}
		
		File obcOptFile = new File(workDir, "obc.opt");
		if(obcOptFile.exists())
			FilterFlags.loadOptions(props, obcOptFile);
		else
		{
			obcOptFile = new File(baseDir, "obc.opt");
			if(obcOptFile.exists())
				FilterFlags.loadOptions(props, obcOptFile);
		}
		
		// Read after the option files are loaded, so a value set in afc.opt or obc.opt takes
		// effect here.
		if( "true".equalsIgnoreCase(
				      System.getProperty("internal.spoolPermission") ) )
		   spoolPermission = true;
		else spoolPermission = false;
      
      if( "true".equalsIgnoreCase(
            System.getProperty("internal.printSystemProperties") ) )
      {
	      System.out.println( "[System Property] os.name = "+ 
	                                       Platform.OS_NAME);
	      System.out.println( "[System Property] os.version = "+ 
				                              Platform.OS_VERSION);
      }
   }
   
   public boolean isStandalone()
   {
   	return false;
   }
   
   /**
    * These helpers are static and shared by all instances; each stays null when creation fails or
    * the platform branch does not create it, so callers of the getters must expect null.
    */
   private static FileSystemStat fsStat = null;

   private static WindowsUtil sharedFolders = null;
   private static MacUtil folderIterator = null;

   private static NixUtil nixUtil = null;

	/**
	 * Each creation sits in a try that catches Throwable, so a failure leaves that static field
	 * unchanged and prints the trace only when debug logging is on.
	 */
	private void initFsHelpers() {
		if(isReady())
			return;
				
		try
		{
			fsStat = FileSystemStat.getInstance();
		}
		catch (Throwable tw)
		{
			if(BackupLogger.debug)
				tw.printStackTrace();
		}
		
		try
		{
			// At most one helper is created: WindowsUtil on Windows, otherwise MacUtil when the
			// Java iterator is chosen, otherwise NixUtil unless it is skipped.
			if (Platform.IS_WINDOWS)
			{
	         if (WindowsUtil.available == true)
	            sharedFolders = new WindowsUtil();
			}
			else if (Platform.USE_JAVA_FOLDER_ITERATOR)
			{
			   System.setProperty("com.ixdaria.ani.fsutil.FolderIterator.javaOnly", "true");
	         if (MacUtil.available == true)
	         	folderIterator = new MacUtil();
			}
			else if (!Platform.SKIP_NIX_UTIL)
			{
	         nixUtil = NixUtil.getInstance();
			}
		}
		catch (Throwable tw)
		{
			if(BackupLogger.debug)
				tw.printStackTrace();
		}
	}
    
    
    public FileSystemStat getFileSystemStat()
    {
        return fsStat;
    }
    
    public WindowsUtil getSharedFolders()
    {
        return sharedFolders;
    }

   public MacUtil getFolderIterator()
   {
      return folderIterator;
   }

   public NixUtil getNixUtil()
   {
      return nixUtil;
   }

    
    /**
     * Builds a copy with its own ServerInfo, cloned catalog and cloned HTTP settings. backupSet
     * and httpSettings must be non-null, as both are cloned without a check. sysConfig and
     * customConfig are fresh, unloaded objects, and pluginCache is cleared so the copy fetches its
     * own templates.
     */
    public Object clone() {
      AppConfig that = new AppConfig();
      
      that.baseDir = this.baseDir;
      that.workDir = this.workDir;
      
      that.userConfig = new ServerInfo(
               this.userConfig.getLoginName(), 
               this.userConfig.getPassword(), 
               this.userConfig.getHomeDir(),
               this.userConfig.getLanguage(),
               this.userConfig.getHost(),
               this.userConfig.getProtocol());
      that.sysConfig = new ConfigFile(product.getProductName());
      that.customConfig = new CustomConfig();

      that.backupSet = (BackupSetCatalog)this.backupSet.clone();
      // Replaces the static product with a new instance of the same name, which every instance
      // sees, not only the copy.
      AppConfig.setProduct( product.getProductName());
      that.language = this.language;
      that.httpSettings = (ServerAddress)this.httpSettings.clone();
      that.token = this.token;
      that.stateFlag = this.stateFlag;
      that.pluginCache = null;
      
      return that;
   }
   
   /**
    * Needs product to be set first; the folder is user.home plus a dot and the product name.
    */
   public String getDefaultHome()
   {
   	String userHome = System.getProperty("user.home");
   	String productName = AppConfig.product.getProductName();
      return userHome+File.separator+"."+productName;
   }
   
   public static ObcRes getObcRes()
   {
   	return res;
   }
   
   public final File getBaseDir() 
   {
      // Null only before the constructor has set baseDir.
      if( baseDir == null) 
      	return null;
      return new File( baseDir);
   }
   
   /**
    * With WindowsUtil available, this is the common application data folder plus the base dir's
    * last name, e.g. "C:\ProgramData" and base "App" give "C:\ProgramData\App". Otherwise it is
    * the base dir itself.
    */
   public File getBackupDir()
   {
       String sBackupDir = "";
       if (sharedFolders != null)
       {
           // 35 = CSIDL_COMMON_APPDATA
           sBackupDir = sharedFolders.getSHfolderPath((short) 35);
           if (!"".equals(sBackupDir))
           {
               String sBaseDir = getBaseDir().getName();
               return new File(sBackupDir + File.separator + sBaseDir);
           }
       }
       return getBaseDir();
   }
   
   public final File getWorkDir()
   {
      return new File( workDir);
   }

   /** The setting home (SETTING_HOME), where ipc, config and temp live. */
   public final File getHomeDir()
   {
      return getWorkDir();
   }
   
   /**
    * All the config file getters below resolve inside this folder under the work dir.
    */
   private final File getConfigDir()
   {
      return new File( getWorkDir(), "config");
   }
   
   public final File getSysConfigFile()
   {
	  return new File( getConfigDir(), "config.sys");
   }
   
   private final File getIniFile()
   {
      return new File( getConfigDir(), "config.ini");
   }
   
   public final File getProfileFile()
   {
      return new File( getConfigDir(), "Profile.sys");
   }

   public final File getBsListFile()
   {
      return new File( getConfigDir(), "BsList.ini");
   }

	public final File getLogoutBsetFile()
	{
		return new File( new File(this.getWorkDir(), "config"), "LogoutBset.ini");
	}
   
   public final File getOfflineBsetFile()
   {
      return new File( getConfigDir(), "OfflineBset.ini");
   }

   public final File getOfflineDisabledBsetFile()
   {
   	return new File( getConfigDir(), "OfflineDisabledBset.ini"); 
   }
   
   public final File getLogDir()
   {
      return new File( getWorkDir(), "log");
   }

   public final ServerInfo getUserConfig()
   {
      return this.userConfig;
   }

   public final BackupSetCatalog getBackupSetList() 
   {
      return this.backupSet;
   }

	public final CustomConfig getCustomConfig()
	{
		return this.customConfig;
	}
   
   public final void setBackupSetList( BackupSetCatalog backupSet)
   {
      // Stores the catalog, then prepares each set whose enabled flag is set. A Throwable from one
      // set is swallowed so the rest are still prepared, and a null set list leaves only the
      // catalog stored. The argument must be non-null.
      this.backupSet = backupSet;
      
      // let each enabled plugin initialize itself
      ArrayList plugins = backupSet.getBackupSets();
      if (plugins == null)
         return;
         
      for (int i = 0; i < plugins.size(); i++)
      {
         try
         {
            BackupSet bs = (BackupSet)plugins.get(i);
            if (bs.isEnabledFlagSet())
            {
               BackupSetHelper.prepareBackupSet(bs);
            }
         } 
         catch (Throwable th)
         {
         }
      }
   }
   
   public final static File getConfigIniFile( File baseDirFile) throws IOException
   {
		// Canonicalizes the given dir, which throws IOException if the path cannot be resolved.
		String baseDir = baseDirFile.getCanonicalPath();
   	return new File( baseDir, "config.ini");
   }
   
   private final File getBaseConfigIniFile() throws IOException { return AppConfig.getConfigIniFile( getBaseDir()); }
   
   public final ConfigFile getSysConfig()
   {
      return this.sysConfig;
   }
   
   public static void setProduct(String p) 
   {
      // Only the exact name obm selects ObmConstants; any other value, null included, selects
      // StandardConstants.
      if("obm".equals(p))
		product = new ObmConstants();
	  else
		product = new StandardConstants();
   }
   
   public static ObcConstants getProduct()
   {
      return product;
   }
   
   public boolean isCustomEnabled()
   {
      return customConfig.isEnabled();
   }
   
   public boolean isObm()
   {
      return "obm".equals(product.getProductName());
   }

   /**
    * Compares the version of the backup server that sent the profile with v, number by number
    * ("6.9.2.3"). A server that did not say its version is taken to be as new as this client.
    */
   public boolean isServerVersionAtLeast(String v)
   {
      // A missing or empty server version falls back to product.getVersion. Parts are compared in
      // order, with missing parts counting as 0: 6.9.2 against 6.10 stops at 9 versus 10 and
      // returns false, while 6.9 against 6.9.0 ties and returns true. A non-numeric part makes
      // Integer.parseInt throw NumberFormatException.
      String server = (backupSet != null ? backupSet.getServerVersion() : null);
      if (server == null || "".equals(server))
         server = product.getVersion();
      String[] a = server.split("\\.");
      String[] b = v.split("\\.");
      for (int i = 0; i < Math.max(a.length, b.length); i++)
      {
         int x = (i < a.length ? Integer.parseInt(a[i].trim()) : 0);
         int y = (i < b.length ? Integer.parseInt(b[i].trim()) : 0);
         if (x != y)
            return x > y;
      }
      return true;
   }
   
   public String getLanguage()
   {
   	return this.language;
   }
   
	/**
	 * Reloads the configs in the constructor's order and reapplies product and language; the work
	 * dir, option files and helpers are left as they are. A null userConfig raises ObcException,
	 * and a load error on it is only printed.
	 */
	public void reload() 
	throws ObcException, IOException, ParserConfigurationException, SAXException
	{
		
// reload custom config
      if( customConfig != null )
	      customConfig.load();

// reload
      if( sysConfig != null )
			sysConfig.load();
		else 
		{
			sysConfig.setVmXms("32");
			sysConfig.setVmXmx("384");
      }
      
		setProduct(sysConfig.getProductName());

// user config

		if(userConfig == null)
			throw new ObcException("User not found");
		try
      {
			userConfig.load();
      }
      catch(Exception e)
      {
			System.out.println(e);
      }
      language = userConfig.getLanguage();
      ObcRes.setLanguage(language);
	}

	public File getTempDir()
	{
		File workDir = getWorkDir();
		return new File( workDir, "temp");
	}
    
   /**
    * Built from the user config on first use and kept until setHttpSettings replaces it.
    */
   public ServerAddress getHttpSettings()
   {
   	if(this.httpSettings != null)
   		return this.httpSettings;
	   else setHttpSettings(loadHttpSettings());
   	return this.httpSettings;
   }
   
	public ServerAddress loadHttpSettings()
	{
		return toHttpSettings(getUserConfig());
	}
	
	/**
	 * Protocol and host must be non-null, as both are trimmed without a check. The port defaults
	 * to 80, or 443 when the protocol is exactly https, and a numeric suffix after the last colon
	 * overrides it. For example, https with host:8443 gives host and 8443, while host:abc keeps
	 * 443 but still drops :abc.
	 */
	public static ServerAddress toHttpSettings(ServerInfo userConfig)
	{
		if (userConfig == null) return null;

		String protocol = userConfig.getProtocol().trim();
   	String address = userConfig.getHost().trim();

		int port = 80;
		if("https".equals(protocol))
			port = 443;
		int pos = address.lastIndexOf(":");
		if(pos != -1)
		{
			String portStr = address.substring(pos+1);
			try
			{
				port = Integer.parseInt(portStr);
			}
			catch(Exception e)
			{
				/* keep the default port */
			}
			address = address.substring(0, pos).trim();
		}

		ServerAddress config = new ServerAddress(
												protocol,
												address,
												Integer.toString(port));
		return config;	
	}	
	
   public void setHttpSettings(ServerAddress settings)
   {
   	// ObcRequest's HTTP state is reset every time the settings are replaced, before the new value
   	// is stored.
   	ObcRequest.resetHttp();
   	this.httpSettings = settings;
   }

   public boolean isReady()
   {
   	return this.stateFlag;
   }

   public boolean isServerConnected()
   {
   	return this.serverConnected;
   }

   public void setServerConnected(boolean connected)
   {
   	this.serverConnected = connected;
   }
   
   public boolean checkToken(String token) 
   {
      // The matching rule is TokenUtil's, with the stored token passed first.
      return TokenUtil.matches( this.token, token);
   }

   /**
    * True when transfers keep the settings from before token 6.8 (legacy encryption and
    * compression), the rule BackupSet.setCrypto applies.
    */
   public boolean getTransferSettings()
   {
      return !checkToken("6.8");
   }

   /**
    * One per instance, created with the object and never replaced; the storage handle below
    * follows the same rule.
    */
   private final com.ixdaria.afc.util.IoManager ioManager = new com.ixdaria.afc.util.IoManager();

   /** The file I/O helper shared by the backup tasks of this client. */
   public com.ixdaria.afc.util.IoManager getIoManager()
   {
      return ioManager;
   }

   private final com.ixdaria.afc.util.StorageHandle storageHandle = new com.ixdaria.afc.util.StorageHandle();

   public com.ixdaria.afc.util.StorageHandle getStorageHandle()
   {
      return storageHandle;
   }
   
   public String getToken()
   {
   	return token;
   }
   
   public void setToken(String token)
   {
      this.token = token;
   }

   /**
    * The template catalog is fetched once per instance and cached. For VMware Virtualization,
    * defaults are written into the cached entry itself before cloning, so later calls see them
    * too. A found set is always returned as a clone the caller may edit; an unknown name gives
    * null.
    */
   public BackupSet getPlugin(String name)
   {
      BackupSet plugin = null;

      if(this.pluginCache == null)
         this.pluginCache = 
           new DefaultBackupSetFetcher(this).getSettings();
      
      plugin = pluginCache.getBackupSet(name);
      
      if (plugin != null){
    	  if("VMware Virtualization".equals(name)){
    	    applyVmwareDefaults(plugin);
    	  }
    	  
    	return (BackupSet)plugin.clone();
      }
      else {
    	 return null;
      }
   }
   

   
   /**
    * Does nothing unless the set's type is VMware Virtualization. An empty hypervisor type selects
    * index 0 and blanks the local host, user and port copies, so defaults apply over any existing
    * values; a name fromName rejects leaves the set unchanged. Host and SSH port are filled only
    * where DebugFlags marks them required for that type, user whenever empty, and the SSH port
    * default is 22.
    */
   protected static void applyVmwareDefaults(BackupSet vmwareBs) {
	   if(vmwareBs == null || !"VMware Virtualization".equals(vmwareBs.getType())){
		   return;
	   }
	   
	   String h_type = vmwareBs.getHypervisorType();  
	   String h_host = vmwareBs.getHost();
	   String h_user = vmwareBs.getUser();
	   String h_pwd  = vmwareBs.getSshPort();
	   int typeIdx = 0;
	   
	   if("".equals(h_type)) {           
		   vmwareBs.setHypervisorType(DebugFlags.HYPERVISOR_TYPES[typeIdx].getName()); 
		   h_host = "";
		   h_user = "";
		   h_pwd  = "";
	   }else{
		   try{
			   typeIdx = HypervisorType.fromName(h_type).ordinal();
		   }
		   catch(ConfigException ce){
			   return;
		   }
	   }
	   if (DebugFlags.HOST_REQUIRED[typeIdx] && "".equals(h_host)){ h_host = DebugFlags.DEFAULT_HOSTS[typeIdx];     vmwareBs.setHost(h_host); }
	   if ("".equals(h_user)) {         h_user = DebugFlags.DEFAULT_USERS[typeIdx]; vmwareBs.setUser(h_user); }
	   if (DebugFlags.SSH_PORT_REQUIRED[typeIdx] && "".equals(h_pwd)) { h_pwd  = Integer.toString(22);           vmwareBs.setSshPort(h_pwd); }
	     
   } 


    public void setSavedBackupSet(BackupSetCatalog sbs){
    	// Stores a clone so later edits to the live catalog do not alter the snapshot; null clears
    	// it.
    	savedBackupSet=(null==sbs) ? null : (BackupSetCatalog)sbs.clone();
    }
    
	/**
	 * Both catalogs null means no change, and exactly one null means changed. Equal catalogs still
	 * count as changed when any non-temporary set's encryption settings differ from the user
	 * config's crypto settings under the same id. A null user config or set list ends the check
	 * with false.
	 */
	public boolean hasChanges(){
		if(this.backupSet==null){
			return (null!=savedBackupSet);
		}else if(savedBackupSet==null){
			return true;
		}
		
		//backup sets are different
		if(!this.backupSet.equals(savedBackupSet))
			return true;	
		ServerInfo userConfig= this.getUserConfig();
		ArrayList plugins= this.backupSet.getBackupSets();
		if(userConfig==null || plugins==null) return false;
		//backup sets are same, check if any backup set's encryption settings differ
		for(Iterator i=plugins.iterator(); i.hasNext();){
			BackupSet plugin= (BackupSet)i.next();
			if(plugin.isTemporary())
				continue;
			
			EncryptionSettings es= plugin.getEncryptionSettings();		
			CryptoSettings cy= userConfig.getCryptoSettings(plugin.getId());
			if(differsByName(es, cy))
				return true;
		} //for plugins
		return false;
	}
	
	/**
	 * A missing crypto entry is never a difference, while a missing encryption entry differs only
	 * when a crypto entry exists. Fields are checked in order: display name, key, domain, type.
	 * The type check compares the int as text, so 2 matches "2".
	 */
	private boolean differsByName(EncryptionSettings es, CryptoSettings cy){
		if(es==null){
			return (cy!=null);
		}else if(cy==null){
			return false;
		}
		
		if(!StringUtil.isEqual(es.getDisplayName(), cy.getDisplayName()))
			return true; //different
		else
			if(!StringUtil.isEqual(es.getKey(), cy.getKey()))
				return true;
			else
				if(differsByDomain(es, cy))
					return true;
				else
					if(!StringUtil.isEqual(Integer.toString(es.getType()), cy.getType()))
						return true; //different
					else
						return false;
	}
	
	/**
	 * Only the crypto side is normalized before comparing; the encryption side is compared as
	 * stored.
	 */
	private boolean differsByDomain(EncryptionSettings es, CryptoSettings cy){
		String a= es.getDomain();
		String b= cy.getDomain();
		if(b!=null)
			b= StringUtil.normalize(b);
		
		if(!StringUtil.isEqual(a, b))
			return true; //different
		else 
			return false;
	}

	public boolean isEnabled()
   {
   	return this.enabled;
   }

	/* Other names the callers use for the members above. */
	public static final boolean caseInsensitive = Platform.caseInsensitive;
	public static final boolean lowerCasePaths = Platform.caseInsensitive;
	public ServerInfo getServerInfo() { return getUserConfig(); }
	public boolean isActive() { return isEnabled(); }
	/** The add-on modules the server granted, from the profile. */
	public BackupSetCatalog getLicense() { return getBackupSetList(); }
	public BackupSetCatalog getBackupConfig() { return getBackupSetList(); }
	public BackupSetCatalog getModuleSettings() { return getBackupSetList(); }
	/**
	 * Unlike the catalog aliases around it, this one calls into the catalog, so it needs a catalog
	 * to be set.
	 */
	public boolean isLicensed() { return getBackupSetList().isLicensed(); }
	public BackupSetCatalog getOptions() { return getBackupSetList(); }
	public BackupSetCatalog getFileSystem() { return getBackupSetList(); }
	public WindowsUtil getWindowsUtil() { return getSharedFolders(); }
	public static ObcConstants getBrandInfo() { return product; }
	public BackupSetCatalog getCatalog() { return getBackupSetList(); }
	public ServerInfo getUserInfo() { return getUserConfig(); }
	/** The session of this client, one per instance. */
	public com.ixdaria.afc.util.Session getSession() { return session; }
	private final com.ixdaria.afc.util.Session session = new com.ixdaria.afc.util.Session();
	/**
	 * A new IoSettings is made on each call, so changes made to a returned object are not kept.
	 */
	public com.ixdaria.afc.util.IoSettings getIoSettings() { return new com.ixdaria.afc.util.IoSettings(); }
	/** The helper that trims restored Mac resource forks; null elsewhere. */
	public com.ixdaria.afc.util.Logger getLogger() { return Platform.isMac ? new com.ixdaria.afc.util.Logger() : null; }
	/** Folders are listed without native links when running as an applet. */
	public boolean isApplet() { return com.ixdaria.obc.AppletEnv.isApplet; }
	/** When set, a scheduled backup whose user impersonation fails is stopped. */
	public boolean isStopOnImpersonationFailure() { return "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.stopOnImpersonationFailure")); }
	/**
	 * Same value as isApplet.
	 */
	public boolean getFolderOption() { return isApplet(); }
	public static ObcConstants getProductInfo() { return product; }

	/**
	 * Walks LanguageSupport's list in order. When a catalog is loaded, languages it does not
	 * support are skipped, and then those custom.xml hides. Hebrew and Thai are dropped only when
	 * both hidden and disabled. The name is looked up by loop index, so it relies on the same list
	 * order. With no custom config, or nothing left, the result is English alone.
	 */
	public com.ixdaria.obc.BackupSkipResult[] getSupportedLanguages( boolean localized)
	{
		ArrayList als = new ArrayList();
		CustomConfig custom = getCustomConfig();
		if( custom != null)
		{
			String[] langList = LanguageSupport.getSupportLanguages();
			for( int i=0; i<langList.length; i++){
				String l= langList[i];
				if( backupSet != null)
				{
					if( !backupSet.supportsLanguage( l) )
						continue;
				}
				boolean flag = true;
				if( "bg".equals( l))
					flag = !custom.isBulgarianHidden();
				else if("ca".equals( l))
					flag = !custom.isCatalanHidden();
				else if("cs".equals( l))
					flag = !custom.isCzechHidden();
				else if("da".equals( l))
					flag = !custom.isDanishHidden();
				else if("en".equals( l))
					flag = !custom.isEnglishHidden();
				else if("de".equals( l))
					flag = !custom.isGermanHidden();
				else if("el".equals( l))
					flag = !custom.isGreekHidden();
				else if("es".equals( l))
					flag = !custom.isSpanishHidden();
				else if("eu".equals( l))
					flag = !custom.isBasqueHidden();
				else if("fi".equals( l))
					flag = !custom.isFinnishHidden();
				else if("fr".equals( l))
					flag = !custom.isFrenchHidden();
				else if("iw".equals( l))
				    flag = !custom.isHebrewHidden() || !custom.isHebrewDisabled();
				else if("hu".equals( l))
					flag = !custom.isHungarianHidden();
				else if("is".equals( l))
					flag = !custom.isIcelandicHidden();
				else if("it".equals( l))
					flag = !custom.isItalianHidden();
				else if("ja".equals( l))
					flag = !custom.isJapaneseHidden();
				else if("ko".equals( l))
					flag = !custom.isKoreanHidden();
				else if("lt".equals( l))
					flag = !custom.isLithuanianHidden();
				else if("nl".equals( l))
					flag = !custom.isDutchHidden();
				else if("no".equals( l))
					flag = !custom.isNorwegianHidden();
				else if("pl".equals( l))
					flag = !custom.isPolishHidden();
				else if("pt_BR".equals( l))
					flag = !custom.isBrazilianPortugueseHidden();
				else if("pt_PT".equals( l))
					flag = !custom.isPortugueseHidden();
				else if("ro".equals( l))
					flag = !custom.isRomanianHidden();
				else if("ru".equals( l))
					flag = !custom.isRussianHidden();	
				else if("sl".equals( l))
					flag = !custom.isSlovenianHidden();	
				else if("sv".equals( l))
					flag = !custom.isSwedishHidden();
				else if("th_TH".equals( l))
					flag = !custom.isThaiHidden() || !custom.isThaiDisabled();
				else if("tr".equals( l))
					flag = !custom.isTurkishHidden();
				else if("uk".equals( l))
					flag = !custom.isUkrainianHidden();
				else if("zh_CN".equals( l))
					flag = !custom.isSimplifiedChineseHidden();
				else if("zh_TW".equals( l))
					flag = !custom.isTraditionalChineseHidden();
				if(flag)
				{
					String name = ( localized) ? LanguageSupport.getLanguageNativeName( i) : LanguageSupport.getLanguageName( i);
					als.add( new com.ixdaria.obc.BackupSkipResult( l, name ));
				}
			}
		}
		if( als.isEmpty())
		{
			String l = "en";
			String name = ( localized) ? LanguageSupport.getLanguageNativeName( l) : LanguageSupport.getLanguageName( l);
			als.add( new com.ixdaria.obc.BackupSkipResult( l, name ));
		}
		return (com.ixdaria.obc.BackupSkipResult[]) als.toArray( new com.ixdaria.obc.BackupSkipResult[ als.size()]);
	}

	/**
	 * Reads one set name per line from OfflineDisabledBset.ini, trimmed, with blank lines skipped.
	 * A missing file gives an empty list, and a read error returns the lines read so far.
	 */
	public ArrayList readDisabledBsets()
	{
		ArrayList list = new ArrayList();
		
		File disabledBsetFile = getOfflineDisabledBsetFile();
		if( !disabledBsetFile.exists())
			return list;
	
		BufferedReader br = null;
		try
		{
			br = new BufferedReader( new FileReader( disabledBsetFile));
			String line = br.readLine();
			while( line != null) 
			{
				line = line.trim();
				if( !"".equals( line))
					list.add( line);
				line = br.readLine();
			}
		}
		catch( Throwable t)
		{
			// return what has been read so far
		}
		finally
		{
			if( br != null)
			{
				try
				{
					br.close();
				}
				catch( Throwable t)
				{
				}
			}
		}
		return list;
	}
}
