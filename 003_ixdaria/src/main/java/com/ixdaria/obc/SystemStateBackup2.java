package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.SystemStateExpt;
import com.ixdaria.afc.microsoft.SystemStateExpt.SystemStateNotAvailable;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;

public class SystemStateBackup2
{
    /**
     * This is a resource file object for using messages
     * that are shared by all packages
     */
    private final static ObcRes res = AppConfig.getObcRes();

    private PathUtil pathUtil = new PathUtil();

    private int retryCount = 0;
    
    private String path;
    
    protected long interval;

    /**
     * Helper used to locate ntbackup.exe.
     */
    protected WindowsUtil sysStateHelper = null;

    public static String defaultFileName = "SystemState.bkf";
    
    /**
     * Parameterized constructor
     * 
     * @param appConfig <code>AppConfig</code> the config object of this software<br>
     * @throws SystemStateExpt.SystemStateNotAvailable if this OS does not support backing up SystemState
     */
    public SystemStateBackup2(AppConfig appConfig) throws SystemStateExpt.SystemStateNotAvailable {
      
        // A null appConfig leaves no helper, so isNtBackupAvailable returns false and construction
        // always fails.
        if(appConfig != null) {
            
            sysStateHelper = appConfig.getSharedFolders();
        }else {
            
            sysStateHelper = null;
        }
        
        // The platform check comes first, so an unsupported OS gets the default message rather
        // than the module-not-found one.
        if(!isAvailable()) {
            throw new SystemStateExpt.SystemStateNotAvailable();
        }
        
        if(!isNtBackupAvailable()) {
            throw new SystemStateExpt.SystemStateNotAvailable(res.getMessage("BS_SYSTEMSTATE_MODULE_NOT_FOUND"));
        }
    }
    
    /**
     * Parameterized constructor
     * 
     * @param appConfig <code>AppConfig</code> the config object of this software<br>
     * @throws SystemStateExpt.SystemStateNotAvailable if this OS does not support backing up SystemState
     */
    public SystemStateBackup2(AppConfig appConfig, String path, long interval) throws SystemStateExpt.SystemStateNotAvailable {
        // The availability checks run before path and interval are set.
        this(appConfig);
        this.path = path;
        this.interval = interval;
    }
    
  
    /**
     * For internal use only, cleans the target directory.
     * @param period <code>long</code> not used
     */
    public void cleanPath(long period) {
        // period is ignored. Nothing is deleted when path is null or empty, which is always the
        // case after the one-argument constructor.
        if(path != null && !"".equals(path)) {
            
            File folder = new File(path);
            
            pathUtil.delete(folder, true);
        }
    }
    
    
    /**
     * For internal use only, determines whether this instance of of SystemState 
     * is available for use on the current platform.
     * 
     * @return <code>boolean</code> true if this instance of SystemState is available,
     *    false otherwise.
     */
    public boolean isAvailable() {
        
        // Only Windows 2000, XP and 2003 qualify.
        if(!Platform.isWin2000 && !Platform.isWinXP && !Platform.isWin2003) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Determines whether ntbackup is available for use.
     * 
     * @return <code>boolean</code> true if ntbackup is present, false otherwise.
     */ 
    public boolean isNtBackupAvailable() {
        
        boolean bTurnOn = false;
        
        if(sysStateHelper != null) {
            if(sysStateHelper.isEnabled()) {
                // The helper is switched off for the search. It is switched back on only if it was
                // on and setEnabled(false) returned true.
                bTurnOn = sysStateHelper.setEnabled(false);
            }
            
            String path = sysStateHelper.searchPathFromLibrary("ntbackup.exe");
            
            if(bTurnOn) {
                sysStateHelper.setEnabled(true);
            }
            
            // An empty search result means ntbackup.exe was not found.
            if("".equals(path)) {
                return false;
            }else {
                return true;
            }
        }else {
            return false;
        }
    }
    
    
    /**
     * Appends the suffix derived from the interval to the filename.
     * @param filename
     * @return the filename with the suffix appended
     */
    public String appendSuffix(String filename) {
        
        // interval is 0 unless the three-argument constructor set it.
        String subFolder = pathUtil.toSuffix(interval);
        
        return new StringBuffer()
                .append(filename).append(subFolder).toString();
    }

}
