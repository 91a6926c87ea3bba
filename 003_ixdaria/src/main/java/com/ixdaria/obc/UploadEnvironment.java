/*
 * Supplies the file access, filtering, shortcut resolution and item creation that HotUploader
 * delegates to, through abstract hooks that subclasses implement. The static helpers resolve a
 * path written inside a source file against that file's directory. HotUploader's 'T'/'F' flags
 * come straight from these hooks' boolean answers.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.ani.util.NativeFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class UploadEnvironment {

	public abstract UploadFileRef getFile(String path, boolean followLink) throws IOException;

	public abstract boolean isIncluded(BackupFile3 item);

    abstract public Object getStateValue(UploadState state);
    abstract public boolean isStateSet(UploadState state);
    abstract public UploadState createItem(HotUploader uploader, BackupFile3 item, BlockDB blockuri) throws IOException;
    
    abstract public boolean isShortcut(UploadFileRef fr);
    abstract public String resolveTarget(UploadFileRef fr, String sourcePath);
    
    abstract public boolean isPassingFilter(String path);
    
    abstract public boolean isExcluded(String path);
    
	abstract public boolean containsPath(String path, ArrayList paths);
    
    abstract public boolean matchesFilter(ArrayList filterList, String value, boolean path, boolean containsSubString, boolean recursive);
    
    abstract public boolean matchesPath(ArrayList filterList, String path, boolean recursive);
    
    public static final boolean isAbsolutePath(String path) {
        // Treats a leading slash, a drive colon at index 1, or a leading double backslash as
        // absolute.
        if ( path.startsWith("/") // *nix 
                || ( path.length() > 1 && path.charAt(1) == ':' ) // Win: C:\\
                || path.startsWith("\\\\") ) // Win: UNC (\\)
            return true;
        return false;
    }
    
    public static final String resolveRelativePath(String source, String relPath) {
        // Keeps everything up to and including the last separator; with no separator, lastIndexOf
        // gives -1, so the prefix is empty. Example on Windows: source C:\data\a.lnk and b.txt
        // give C:\data\b.txt before normalization.
        String prefix = source.substring(0, source.lastIndexOf(File.separatorChar) + 1);
        return normalizePath(prefix + relPath);
    }
    
    public static final String resolvePath(String source, String path) {
        if (isAbsolutePath(path)) 
            return normalizePath(path); // absolute path is only normalized
        return resolveRelativePath(source, path);
    }
    
    public static final String normalizePath(String path) {
    	return FileUtil.normalizePath(path);
    }
    
    abstract public File getRootDirectory();
    
    abstract public UploadState createTask(HotUploader uploader, BlockDB blockuri)throws IOException;
    
    abstract public BackupFile3 createFileItem(NativeFile file, String dest);
    
    abstract public String getItemName(BackupFile3 item);
    abstract public String getItemPath(BackupFile3 item);
    
    abstract public void reset();
    
    abstract public int getFilterStatus(String fp, boolean recursive);
    
    abstract public BlockDB getFileInfo(String remoteFilePath);
    
    abstract public void recordTarget(String path, String target);
    
    abstract public String getCanonicalPath(String fp);
    
    abstract public String getBasePath();
}
