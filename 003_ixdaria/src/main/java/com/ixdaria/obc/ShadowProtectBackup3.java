/*
 * Plans one ShadowProtect backup of a single drive. It reads the drive's existing chain of full,
 * differential and incremental image files in the backup directory and turns it into an sbrun.exe
 * argument list. The constructor lists the drive's files and sorts them by depth. prepare then
 * derives flags from that list in a fixed order, decides whether a full or differential must be
 * forced, deletes the files the new backup supersedes, and snapshots what remains into fileArray.
 * buildCommand reads the state prepare leaves behind (enforcedType, diffNumber, nextIncr,
 * brokenChain, fileArray), so the calls must come in that order.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <b>ShadowProtectBackup</b> performs the backup operation
 * of a single backup transaction.
 *
 */
public class ShadowProtectBackup3
{
    // This is a resource file object for using messages
    // that are shared by all packages
    private ObcRes res = AppConfig.getObcRes();
    
    /**
     * Inputs stored by init; driveName is driveLetter without a trailing colon and is the key for
     * every file-name match below.
     */
    private BackupSet backupSet;
    private String backupType;
    private String driveLetter;
    private String driveName;
    private File backupDir;
    private File backupFile;
    private BackupSetEvent event;
    /**
     * For driveName "C" these become "C_Vol-b001" and "C_Vol-b001-d00"; files are matched by
     * substring, so the digit after d00 selects the differential number.
     */
    private String baseName;
    private String diffBaseName;
    /**
     * Snapshot of fileNames taken at the end of prepare; buildCommand places these paths after
     * sbset.
     */
    private String fileArray[];
    private int backupLevel = -1;
    // 1 enforces a full backup, 3 enforces a differential backup
    private int enforcedType = -1;
    /**
     * Set by selectLogFiles when a gap in the incremental numbering was found; buildCommand only
     * uses it to log where the restarted chain begins.
     */
    private boolean brokenChain;

    /**
     * Absolute paths of this drive's volume files, kept sorted by depth; deleteFiles removes
     * entries, so later steps see only the surviving chain.
     */
    private List fileNames;
    private String outputPath;
    /**
     * Null until buildCommand assigns the argument array for sbrun.exe.
     */
    private String command[];
    private ShadowCopy shadowCopy;
    private PathUtil pathUtil = new PathUtil();
    
    // details of backup type computed from specified backup type and backup directory
    private String backupTypeName = "";
    
    /**
     * The flags below are recomputed by prepare's steps, and each step reads flags set by earlier
     * ones.
     */
    private boolean consistentVolumes = false;
    private boolean hasSpfFile = false;
    /**
     * Filled by buildFileDepths with path to depth, in the order of the sorted list.
     */
    private Map fileDepths = new LinkedHashMap();
    private boolean hasDiffFile = false;
    /**
     * Stays -1 until findDiffVolume finds a differential; isIncrFile embeds it in its pattern, so
     * file depths change once it is set.
     */
    private int diffNumber = -1;
    private boolean reachedMaxIncr = false;
    private boolean firstDiff = false;
    private List selectedFiles = new LinkedList();
    private boolean hasIncrBase = false;
    private int maxIncr = -1;
    /**
     * Number of the incremental to write next, set only on the LOG path of prepare.
     */
    private int nextIncr = -1;

    /**
     * constructor
     * initial construction and listing of the existing backup files of the volume.
     * No backup command can be used until the prepare method is called.
     * 
     * @param backupSet <code>BackupSet</code> the backup set
     * @param backupType <code>String</code> the backup type keyword
     * @param driveLetter <code>String</code> the letter of volume to be backed up. It can end with ":".
     * @param backupDir <code>File</code> the directory holding the backup files
     * @param backupFile <code>File</code> the requested backup file
     * @param event <code>BackupSetEvent</code> a reference of event 
     *    occurred during the backup
     * @param shadowCopy <code>ShadowCopy</code> the shadow copy of the volume, may be null
     * @param backupLevel <code>int</code> the requested backup level
     */
    public ShadowProtectBackup3(BackupSet backupSet, String backupType, String driveLetter, File backupDir, File backupFile, BackupSetEvent event, ShadowCopy shadowCopy, int backupLevel) {
        // init must run first because listMatchingFiles filters on driveName, which init derives
        // from driveLetter.
        init(backupSet, backupType, driveLetter, backupDir, backupFile, event, shadowCopy, backupLevel);
        fileNames = listMatchingFiles(backupDir, driveName);        
    }



    private void init(BackupSet backupSet, String backupType, String driveLetter, File backupDir, File backupFile, BackupSetEvent event, ShadowCopy shadowCopy, int backupLevel) {
        this.backupSet = backupSet;
        this.backupType = backupType;
        this.driveLetter = driveLetter;
        // "C:" becomes "C"; a letter without a colon is kept as is.
        driveName = driveLetter.endsWith(":") ? driveLetter.substring(0, driveLetter.length() - 1) : driveLetter;
        this.backupDir = backupDir;
        this.backupFile = backupFile;
        this.event = event;

        brokenChain = false;
        enforcedType = -1;
        this.backupLevel = backupLevel;
        // outputPath and command start cleared and are filled only by buildCommand.
        outputPath = null;
        command = null;
        baseName = new StringBuffer()
            .append(driveName)
            .append("_Vol-b001")
            .toString();
        diffBaseName = new StringBuffer()
            .append(driveName)
            .append("_Vol-b001-d00")
            .toString();
        this.shadowCopy = shadowCopy;
    }
    

    /**
     * Returns the path with the given suffix inserted right after the last occurrence of the drive name.
     * A segment suffix of the path is kept at the end when the drive name is found.
     * If the path does not contain the drive name, the path without its segment suffix is returned.
     *
     * @param suffix <code>String</code> the suffix to go after the drive letter
     * @param path <code>String</code> the path to replace
     * @return <code>String</code> the path constructed from the given original path and the given information
     */
    private String replaceBaseName(String suffix, String path) {
        String deviceExtension = "";
        String deviceName = path;
        // The segment suffix is split off first so the drive suffix is inserted into the base
        // name, and the segment suffix is reattached at the end.
        if (pathUtil.isSegmented(deviceName)) {
            deviceName = pathUtil.parse(deviceName).getBaseName();
            deviceExtension = path.substring(deviceName.length());
        }
        // Uses the last, case-sensitive occurrence: with driveName "C", suffix "_Vol-b001" and
        // path "D:\bk\C.spf", basePos is 6 and the result is "D:\bk\C_Vol-b001.spf".
        int basePos = deviceName.lastIndexOf(driveName);
        if (basePos > -1) {
            deviceName = new StringBuffer()
                .append(deviceName.substring(0, basePos))
                .append(driveName)
                .append(suffix)
                .append(deviceName.substring(basePos + driveName.length()))
                .append(deviceExtension)
                .toString();
        }
        return deviceName;
    }
    
    
    /**
    * Prepares the backup of a single transaction: works out the backup type
    * from the existing file chain, deletes the files the new backup replaces
    * and lists the remaining files.
    */
    public void prepare() {

        // logic to distinguish the requested (relative) backup type
        resolveTypeName();
        
        // The order of these steps matters: findDiffVolume sets diffNumber and re-sorts, and every
        // later step reads flags set before it.
        checkVolumeConsistency();

        findDiffVolume();
        
        detectSpfFile();
                
        detectIncrLimit();
        
        computeFirstDiff();
        
        computeIncrBase();

        // decideEnforcedType may force a full; checkMissingDiff runs afterwards and, for LOG,
        // overwrites enforcedType with 3 when its condition holds.
        decideEnforcedType();
        
        checkMissingDiff();
        
        // Runs after findDiffVolume so the recorded depths use the final diffNumber.
        buildFileDepths();

        // An enforced type takes precedence over the requested keyword; a forced full deletes
        // every listed file, and a forced differential deletes every file containing the
        // differential name, which includes its incrementals.
        if (enforcedType == 1) {
            selectFullFiles();
            deleteFiles(selectedFiles);
            logMessage(res.getMessage("BS_SHADOW_PROTECT_ENFORCE_GENFULL"));
        } else if (enforcedType == 3) {
            selectDiffFiles();
            deleteFiles(selectedFiles);
            logMessage(res.getMessage("BS_SHADOW_PROTECT_ENFORCE_DIFF"));
        } else if ("DATABASE".equals(backupType)) {
            selectFullFiles();
            deleteFiles(selectedFiles);
        } else if ("DIFFERENTIAL".equals(backupType)) {
            selectDiffFiles();
            deleteFiles(selectedFiles);
        } else if ("LOG".equals(backupType)) {
            // Only the broken tail of the incremental chain is deleted; the next number is then
            // computed from the files that remain.
            selectLogFiles();
            deleteFiles(selectedFiles);
            computeMaxIncr();
            computeNextIncr();
        }
        
        // buildCommand reads this array, so prepare has to finish before buildCommand is called.
        fileArray = new String[fileNames.size()];
        for (int i = 0; i < fileArray.length; i++) {
            fileArray[i] = (String) fileNames.get(i);
        }
    }



    /**
     * Maps the keyword to a short type name; any other keyword leaves backupTypeName empty.
     */
    private void resolveTypeName() {

        if("DATABASE".equals(backupType)) {
            backupTypeName = "FULL";
        }
        if ("DIFFERENTIAL".equals(backupType)) {
            backupTypeName = "DIFF";
        }
        if ("LOG".equals(backupType)) {
            backupTypeName = "INCR";
        }
    }



    /**
     * Compares the one character after "_Vol-b001-d00" across all files that have it:
     * "C_Vol-b001-d001-i002.spi" and "C_Vol-b001-d002.spi" give 1 and 2, so the set is
     * inconsistent. A list with no such files stays consistent.
     */
    private void checkVolumeConsistency() {
        String volNumber = null;
        consistentVolumes = true;
        
        for (int i = 0; i < fileNames.size(); i++) {
            String fn = (String) fileNames.get(i);
            int dot = fn.indexOf("_Vol-b001-d00");
            if (dot > -1) {
                String newNumber = fn.substring(dot + "_Vol-b001-d00".length(), dot + "_Vol-b001-d00".length() + 1);
                if (volNumber == null) {
                    volNumber = newNumber;
                } else {
                    if (!newNumber.equals(volNumber)) {
                        consistentVolumes = false;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Looks for the full image name, for example "C_Vol-b001.spf", anywhere in the list.
     */
    private void detectSpfFile() {
        int basePos = indexOfContaining(fileNames, new StringBuffer().append(baseName).append(".spf").toString());
        hasSpfFile = basePos > -1;
    }


    private void findDiffVolume() {
        int diffPos = indexOfContaining(fileNames, diffBaseName);
        if (diffPos == -1) {
            hasDiffFile = false;
            diffNumber = -1;
        } else {
            hasDiffFile = true;
            String fn = (String) fileNames.get(diffPos);
            int basePos = fn.indexOf(diffBaseName);
            // The substring starts two characters before the end of diffBaseName, so it reads "00"
            // plus the next digit: "C_Vol-b001-d001-i003.spi" gives "001", which parses to 1.
            diffNumber = Integer.parseInt(fn.substring(basePos + diffBaseName.length() - 2, basePos + diffBaseName.length() + 1));
        }
        // Re-sorts because getFileDepth depends on diffNumber: while it was -1, incrementals
        // scored depth 2 like the differential, and now they sort after it by their number.
        Collections.sort(fileNames, new VolumeFileComparator(this));
    }


    private void detectIncrLimit() {
        // Any file whose name contains "-i999" counts as reaching the incremental limit.
        reachedMaxIncr = indexOfContaining(fileNames, "-i999") > -1;
    }
    
    
    /**
     * The checks run in priority order and only the first match sets 1 and logs. Level 3 needs no
     * message, and a missing full image matters only for DIFFERENTIAL or LOG.
     */
    private void decideEnforcedType() {

        // Backup type evaluation main body
        enforcedType = -1;
        if (backupLevel != -1 && backupLevel == 3) {
            enforcedType = 1;
        } else if (!consistentVolumes) {
            enforcedType = 1;
        } else if (reachedMaxIncr) {
            enforcedType = 1;
            logMessage(res.getMessage("BS_SHADOW_PROTECT_INCFILE_REACH_MAX"));
        } else if (!hasSpfFile && ("DIFFERENTIAL".equals(backupType) || "LOG".equals(backupType))) {
            enforcedType = 1;
            logMessage(res.getMessage("BS_SHADOW_PROTECT_MISSING_FULLFILE", getVolumeBaseName(backupFile)));
        }
    }


    private void checkMissingDiff() {
        if ("LOG".equals(backupType)) {
            // An incremental requested on differential 1 without its "-i000" base forces a new
            // differential instead.
            if (firstDiff && !hasIncrBase) {
                    enforcedType = 3;
                    logMessage(res.getMessage("BS_SHADOW_PROTECT_MISSING_DIFFFILE", getDiffSpiName(backupFile)));
            }
        }
    }

    
    private void computeFirstDiff() {
        if (hasDiffFile) {
            // True only when the differential found has number 1.
            firstDiff = diffNumber == 1;
        } else {
            firstDiff = false;
        }
    }


    private void computeIncrBase() {
        hasIncrBase = false;
        // When differential 1 exists, its incremental base "_Vol-b001-d001-i000" must be present
        // too; in every other case the base is treated as present.
        if (firstDiff) {
            for (int i = 0; i < fileNames.size(); i++) {
                if (((String) fileNames.get(i)).indexOf("_Vol-b001-d001-i000") > -1) {
                    hasIncrBase = true;
                    break;
                }
            }
        } else {
            hasIncrBase = true;
        }
    }
    
    
    private void selectFullFiles() {
        // A copy is needed because deleteFiles removes each entry from fileNames while walking
        // selectedFiles; walking the same list would skip entries.
        selectedFiles = new LinkedList(fileNames);
    }
    

    private void selectDiffFiles() {
        selectedFiles = new LinkedList();
        for (int i = 0; i < fileNames.size(); i++) {
            String fn = (String) fileNames.get(i);
            // Selects the differential and every incremental under it, since all their names
            // contain this text.
            if (fn.indexOf("_Vol-b001-d00") > -1) {
                selectedFiles.add(fn);
            }
        }
    }
    

    private void selectLogFiles() {
        selectedFiles = new LinkedList();

        // Note that fileNames is already sorted in order of record depth in ascending order
        int nextIncrIndex = 3;
        String fn;
        for (int i = 0; i < fileNames.size(); i++) {
            fn = (String) fileNames.get(i);
            if (isIncrFile(fn)) {
                // With i001, i002 and i004 the depths are 3, 4 and 6; at i004, 6 is not 5, so i004
                // and every later file are selected.
                if (getFileDepth(fn) != nextIncrIndex) {
                    // broken log chain was detected, log files from the current one onwards
                    for (int j = i; j < fileNames.size(); j++) {
                        selectedFiles.add(fileNames.get(j));
                    }
                    brokenChain = true;
                    return;
                }
                nextIncrIndex++;
            }
        }
        brokenChain = false;
    }
    

    private void buildFileDepths() {
        for (int i = 0; i < fileNames.size(); i++) {
            String fn = (String) fileNames.get(i);
            fileDepths.put(fn, new Integer(getFileDepth(fn)));
        }
    }
    

    /**
     * Matches only incrementals of the current differential, such as "_Vol-b001-d001-i" when
     * diffNumber is 1. With diffNumber -1 the pattern contains "d00-1-i" and matches nothing.
     */
    private boolean isIncrFile(String fn) {
        if (fn.indexOf(new StringBuffer().append("_Vol-b001-d00")
                        .append(diffNumber)
                        .append("-i")
                        .toString()) > -1) {
            // Reads the three digits after the last "-i"; "000" marks the chain's base and is not
            // counted as an incremental.
            String si = fn.substring(fn.lastIndexOf("-i") + 2, fn.lastIndexOf("-i") + 2 + 3);
            if (si.equals("000")) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Depth is 1 for the full image, 2 for a differential or an "-i000" base, the incremental
     * number plus 2 for incrementals, and -1 for any other name.
     */
    private int getFileDepth(String fn) {
        if (isIncrFile(fn)) {
            String si = fn.substring(fn.lastIndexOf("-i") + 2, fn.lastIndexOf("-i") + 2 + 3);
            // Leading zeros are stripped before parsing: "...-i005.spi" gives "005", then "5", so
            // the depth is 7. "000" never reaches here because isIncrFile rejects it.
            while (si.startsWith("0")) {
                si = si.substring(1);
            }
            return Integer.parseInt(si) + 2;
        } else if (fn.indexOf("_Vol-b001-d00") > -1) {
            return 2;
        } else if (fn.indexOf("_Vol-b001") > -1) {
            return 1;
        } else {
            return -1;
        }
    }


    private void computeMaxIncr() {
        // Highest incremental depth left after deletion, or -100 when none remain; computeNextIncr
        // reads any negative value as "start at 1".
        int max = -100;
        for (int i = 0; i < fileNames.size(); i++) {
            String fn = (String) fileNames.get(i);
            if (isIncrFile(fn)) {
                int d = getFileDepth(fn);
                if (d > max) {
                    max = d;
                }
            }
        }
        maxIncr = max;
    }


    private void computeNextIncr() {
        if (maxIncr < 0) {
            nextIncr = 1;
        } else {
            // Depth d stands for incremental d - 2, so the next one is d - 1: surviving i001 and
            // i002 give maxIncr 4 and nextIncr 3.
            nextIncr = (maxIncr + 1) - 2; // minus 2 is to compensate for files regarding volume and diff
        }
    }
    
    
    protected String getVolumeBaseName(File bdir) {
        // Path of the full image: "D:\bk\C.spf" becomes "D:\bk\C_Vol-b001.spf".
        return replaceBaseName("_Vol-b001", bdir.getAbsolutePath());
    }


    protected String getDiffSpiName(File bdir) {
        // Path of the incremental base of differential 1 with .spi in place of .spf: "D:\bk\C.spf"
        // becomes "D:\bk\C_Vol-b001-d001-i000.spi".
        return replaceBaseName("_Vol-b001-d001-i000", bdir.getAbsolutePath()).replaceFirst(".spf", ".spi");
    }




    /**
     * Builds the sbrun.exe arguments for a full, differential or incremental run, chosen by
     * enforcedType first and backupType second; an unknown keyword leaves command null.
     */
    public void buildCommand() {

        // Read from the shadow copy device when a snapshot was created,
        // otherwise read from the volume itself
        boolean useShadowCopy = shadowCopy != null && shadowCopy.IsSnapShotCreated();
        String inputPath = null;
        if (useShadowCopy) {
            // With a snapshot, the volume is read through its shadow path with any trailing
            // separator removed.
            inputPath = shadowCopy.VolumeToShadowPath(toVolumePath(driveLetter));
            if (inputPath.endsWith(File.separator)) {
                inputPath = inputPath.substring(0, inputPath.length() - 1);
            }
        } else {
            // Without a snapshot the raw device path is used: driveLetter "C" or "C:" both give
            // "\\.\C:".
            inputPath = "\\\\.\\" + driveLetter;
            if (inputPath.endsWith(File.separator)) {
                inputPath = inputPath.substring(0, inputPath.length() - 1);
            }
            if (!inputPath.endsWith(":")) {
                inputPath = inputPath + ":";
            }
        }
        
        // A forced type replaces the requested keyword: 1 runs a full and 3 runs a differential.
        String aBackupType = backupType;
        if (enforcedType == 1) {
            aBackupType = "DATABASE";
        } else if (enforcedType == 3) {
            aBackupType = "DIFFERENTIAL";
        }
        
        if ("DATABASE".equals(aBackupType)) {

            outputPath = getVolumeBaseName(backupFile);
            
            // A shadow copy read uses "-fs" followed by the original volume name; a local read
            // uses "-f" alone.
            if (useShadowCopy) {    // backup shadowcopy windows
                command = new String[] {
                        new StringBuffer().append(backupSet.getShadowProtectPath()).append(File.separator).append("sbrun.exe").toString(),
                        "-mdn",
                        "(",
                        "sbvol", "-fs", inputPath, 
                                  shadowCopy.getOriginalName(toVolumePath(driveLetter)),
                        ":",
                        "sbcrypt", "-50",
                        ":",
                        "sbfile", "-wd", outputPath,
                        ")",
                    };
            } else {               // backup local disk
                command = new String[] {
                        new StringBuffer().append(backupSet.getShadowProtectPath()).append(File.separator).append("sbrun.exe").toString(),
                        "-mdn", 
                        "(",
                        "sbvol", "-f", inputPath,
                        ":",
                        "sbcrypt", "-50", 
                        ":",
                        "sbfile", "-wd", outputPath,
                        ")",
                    };
            } 
        } else if("DIFFERENTIAL".equals(aBackupType)) {
            
            outputPath = getDiffSpiName(backupFile); 
            
            // 16 fixed entries, from the sbrun path through the closing parenthesis, plus one for
            // the original name when a shadow copy is used, plus one per chain file; this count
            // must change if an entry is added.
            command = new String[16 + (useShadowCopy ? 1 : 0) + fileArray.length];
            int i = 0;
            command[i++] = new StringBuffer().append(backupSet.getShadowProtectPath()).append(File.separator).append("sbrun.exe").toString();
            command[i++] = "-mdn";
            command[i++] = "(";
            command[i++] = "sbvol";
            command[i++] = useShadowCopy ? "-fs" : "-f";
            command[i++] = inputPath;
            if (useShadowCopy) {
                command[i++] = shadowCopy.getOriginalName(toVolumePath(driveLetter));
            }
            command[i++] = ":";
            // sbset is followed by the paths of the existing chain that the differential builds
            // on.
            command[i++] = "sbset";
            for (int j = 0; j < fileArray.length; j++) {
                command[i++] = fileArray[j];
            }
            command[i++] = ":";
            command[i++] = "sbcrypt";
            command[i++] = "-50";
            command[i++] = ":";
            command[i++] = "sbfile";
            command[i++] = "-wd";
            command[i++] = outputPath;
            command[i++] = ")";
     
        } else if("LOG".equals(aBackupType)) { // BE A LOG
            String sunique = "";
            // Zero-pads nextIncr to three digits, so 3 becomes "003".
            sunique = "".valueOf(nextIncr);
            while (sunique.length() < 3) {
                sunique = "0" + sunique;
            }
            
            // Names the file after the current differential, or d000 when none exists: with
            // diffNumber 1 and nextIncr 3, "D:\bk\C.spf" becomes "D:\bk\C_Vol-b001-d001-i003.spi".
            if (hasDiffFile) {
                outputPath = replaceBaseName(new StringBuffer().append("_Vol-b001-d00").append(diffNumber).append("-i").append(sunique).toString(), backupFile.getAbsolutePath());
            } else {
                outputPath = replaceBaseName(new StringBuffer().append("_Vol-b001-d000-i").append(sunique).toString(), backupFile.getAbsolutePath());
            }
            outputPath = outputPath.replaceFirst(".spf", ".spi");
            if (brokenChain) {
                logMessage(res.getMessage("BS_SHADOW_PROTECT_INCREMENTAL_BROKEN_RESTART_AT", outputPath));
            }
            
            // Same layout and size rule as the differential array, with the surviving chain after
            // sbset.
            command = new String[16 + (useShadowCopy ? 1 : 0) + fileArray.length];
            int i = 0;
            command[i++] = new StringBuffer().append(backupSet.getShadowProtectPath()).append(File.separator).append("sbrun.exe").toString();
            command[i++] = "-mdn";
            command[i++] = "(";
            command[i++] = "sbvol";
            command[i++] = useShadowCopy ? "-fs" : "-f";
            command[i++] = inputPath;      
            if (useShadowCopy) {
                command[i++] = shadowCopy.getOriginalName(toVolumePath(driveLetter));
            }
            command[i++] = ":";
            command[i++] = "sbset";
            for(int j = 0; j < fileArray.length; j++) {
                command[i++] = fileArray[j];    // files of the existing chain
            }
            command[i++] = ":";
            command[i++] = "sbcrypt";
            command[i++] = "-50";            
            command[i++] = ":";
            command[i++] = "sbfile";
            command[i++] = "-wd";
            command[i++] = outputPath;   
            command[i++] = ")";
        }
    }
    

    private String toVolumePath(String DriveStr) {

        // Turns underscores into backslashes and ensures a trailing separator, so "C:" becomes
        // "C:\" on Windows.
        String driveStr = DriveStr.replace('_', '\\');

        if (!driveStr.endsWith(File.separator)) {
            driveStr = new StringBuffer().append(driveStr).append(File.separator).toString();
        }

        return driveStr;
    }
    
    
    /**
     * Keeps the files that isVolumeFile accepts and whose getVolumeLetter equals the drive name;
     * this first sort runs while diffNumber is still -1.
     */
    private List listMatchingFiles(File directory, String driveLetter) {
        List fnames = new LinkedList();
        File[] contents = directory.listFiles();
        for (int i = 0; i < contents.length; i++) {
            File f = contents[i];
            if (ShadowProtectVolume.isVolumeFile(f)) {
                if (driveLetter.equals(ShadowProtectVolume.getVolumeLetter(f))) {
                    fnames.add(f.getAbsolutePath());
                }
            }
        }
        Collections.sort(fnames, new VolumeFileComparator(this));
        return fnames;
    }
    
    
    /**
     * Returns the index of the first entry that contains key, or -1 when no entry does or the list
     * is empty.
     */
    private int indexOfContaining(List lst, String key) {
        int found = -1;
        for (int i = 0; i < lst.size(); i++) {
            String s = (String) lst.get(i);
            if (s.lastIndexOf(key) > -1) {
                found = i;
                break;
            }
        }
        return found;
    }
    
    
    public void deleteFile(String filename) {
        new File(filename).delete();
    }


    /**
     * Each name is removed from fileNames before it is deleted on disk, so the later steps and
     * fileArray no longer see it.
     */
    public void deleteFiles(List fns) {
        for (int i = 0; i < fns.size(); i++) {
            String name = (String) fns.get(i);
            fileNames.remove(name);
            deleteFile(name);
        }
    }
    

    /**
     * Sends one message to four channels: the info log, a backup event with empty detail and code
     * -1, the server log and the local log.
     */
    public void logMessage(String message) {
        event.fireLogInfoEvent(message);
        FileStatusEvent fileStatusEvent = new FileStatusEvent();
        fileStatusEvent.message = message;
        fileStatusEvent.detail = "";
        fileStatusEvent.code = -1;
        event.fireLogBackupEvent(fileStatusEvent);
        event.fireLogServerInfoEvent(message);
        event.fireLogLocalInfoEvent(message);
    }


    public String[] getCommand() {
        // Null until buildCommand runs.
        return command;
    }


    /**
     * Gives the file comparator access to the depth of a file.
     *
     */
    static int depthOf(ShadowProtectBackup3 spb, String fname) {
        
        // The depth depends on spb's current diffNumber, so the comparator orders files
        // differently once findDiffVolume has set it.
        return spb.getFileDepth(fname);
    }
}
