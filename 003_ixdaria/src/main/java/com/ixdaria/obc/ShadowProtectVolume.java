package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.File;
import java.util.ArrayList;

/**
 * <b>Backup Volume for ShadowProtect</b> the base directory which all backup makes
 * should be hosted. Any directory being assigned to a volume is said to belong to the volume.
 * 
 *
 */
public class ShadowProtectVolume
{
    /**
     * The format version of the ShadowProtect backup files.
     */
    public final static String formatVersion = Integer.toString(3) ;

    /**
     * This is a resource file object for using messages
     * that are shared by all packages
     */
    private final static ObcRes res = AppConfig.getObcRes();

    /**
     * Static, so one instance is shared by all callers of the static helpers.
     */
    private static PathUtil pathUtil = new PathUtil();

    private int counter = 0;

    /**
     * The base directory assigned to the volume
     */
    private String baseDir;

    /**
     * The sequential number of this volume.
     */
    protected long volumeNumber;

    /**
     * Parameterized constructor.
     * 
     * @param baseDir <code>String</code> the base directory assigned to the volume
     * @param volumeNumber <code>long</code> the sequential number of this volume
     * @param backupSet <code>BackupSet</code> the backup set
     * @throws TimeoutException if sbrun.exe cannot be found
     */
    public ShadowProtectVolume(String baseDir, long volumeNumber, BackupSet backupSet) throws TimeoutException{

        // Checked before any field is set, so no volume is built without sbrun.exe in the
        // ShadowProtect path.
        if (!hasSbrun(backupSet.getShadowProtectPath())) {
            throw new TimeoutException(res.getMessage("BS_SHADOW_PROTECT_NO_PLATFORM"));
        }
        this.baseDir = baseDir;
        this.volumeNumber = volumeNumber;
    }


    
    /**
     * @return <code>String</code> this backup volume folder
     */
    public String getBaseDir() {
        
        return baseDir;
    }
    
    
    /**
     * This method generates a spf file name for this volume
     *
     * @return <code>String</code> the name for the volume file
     */
    public String getVolumeFileName() {
            
        // The name starts with the extension: ".spf" followed by the suffix pathUtil derives from
        // volumeNumber.
        return new StringBuffer().append(".spf").append(pathUtil.toSuffix(volumeNumber)).toString();
    }
   
    
    public static boolean isBareMetalProduct(String product) {

        // Exact, case-sensitive match on the product name.
        return "ShadowProtect Bare Metal".equals(product);
    }

    
    public static boolean isMatchingVolume(String product, File f) {

        // Only bare-metal volume files match, and only when the drive letter equals the containing
        // folder's name, ignoring case.
        if (isBareMetalProduct(product)) {
            // If product is ShadowProtect Bare Metal, match the drive letter with the containing folder name
            if (isVolumeFile(f)) {
                String cname = f.getParentFile().getName();
                String dl = getVolumeLetter(f);
                return cname.toUpperCase().equals(dl.toUpperCase());
            } else {
                return false;
            }
        } else {
            // Any other product never matches
            return false;
        }
    }
    
    
    /**
     * Deletes the parent directory of the given file, but leaves the file
     * and returns the file object that refers to the file in the 
     * grand parent directory.
     * @param f the file to remove the parent for
     * @return new instance of the input file, but pointing to grand parent directory
     */
    public static File deleteParentDir(File f) {
        
        String name = f.getName();
        File p = f.getParentFile();
        File gp = p.getParentFile();
        // Only the returned path changes; the file itself is not moved.
        p.delete();
        return new File(gp, name);
    }
        
    
    /**
     * Returns a value indicating if a file is a volume file.
     * @param f <code>File</code> the file to be tested
     * @return <code>boolean</code> true if the file is an spf or spi file, false otherwise
     */
    public static boolean isVolumeFile(File f) {
        
        String sn = f.getName();
        // A segment suffix is ignored, so segmented .spf and .spi files count too.
        if (pathUtil.isSegmented(sn)) {
            sn = pathUtil.parse(sn).getBaseName();
        }
        return sn.startsWith("") && (sn.endsWith(".spf") || sn.endsWith(".spi"));
    }


    /**
     * Gets the drive letter from the name of an spf file object.
     * @param f <code>File</code> the file to get the drive letter from
     * @return <code>String</code> the drive letter, or null if it cannot be found
     */
    public static String getVolumeLetter(File f) {
        if (isVolumeFile(f)) {
            String sn = f.getName();
            int dn = sn.indexOf("");
            if (dn != 0) {
                return null;
            } else {
                // The drive letter is the first character of the file name.
                return sn.substring(dn, dn + 1);
            }
        } else {
            return null;
        }
    }


    /**
     * Returns true if the given folder contains sbrun.exe, which is required for making backups using ShadowProtect
     * @param installPath <code>String</code> the path to install ShadowProtect
     * @return <code>boolean</code> true if the folder contains sbrun.exe, returns false otherwise
     */
    public static boolean hasSbrun(String installPath) {

        // Only checks that the file exists.
        File f = new File(installPath, "sbrun.exe");
        return FileUtil.exists(f);
    }


    /**
     * Returns a value indicating if the given file is on the backup set volume list
     * @param f <code>File</code> the file to look for
     * @param backupSet <code>BackupSet</code> the backup set containing the volume list
     * @return <code>boolean</code> true if the file is on the backup set volume list, false otherwise
     */
    public static boolean isOnVolumeList(File f, BackupSet backupSet) {
        
        String dl = getVolumeLetter(f);
        if (dl == null) {
            // return false if drive letter analysis failed
            return false;
        }
        // Compared ignoring case, after stripping a trailing separator and then a colon. So list
        // entries C:\, C: and c all match C.
        dl = dl.toUpperCase();
        boolean found = false;
        ArrayList vlist = backupSet.getVolumeList();
        for (int i = 0; i < vlist.size(); i++) {
            String vname = (String) backupSet.getVolumeList().get(i);
            if (vname.endsWith(File.separator)) {
                vname = vname.substring(0, vname.length() - 1);
            }
            if (vname.endsWith(":")) {
                vname = vname.substring(0, vname.length() - 1);
            }
            if (vname.toUpperCase().equals(dl)) {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * @return <code>String</code> the bare metal directory of this backup volume
     */
    public String getBaremetalDir() {

        // Ends with a separator, so a file name can be appended directly.
        return new StringBuffer()
            .append(baseDir)
            .append(File.separator)
            .append("baremetal")
            .append(File.separator)
            .toString();
    }

}
