package com.ixdaria.afc.util;

import java.io.File;

/**
 * Base class for an entry of a file list.
 *
 */
public abstract class BaseFileEntry extends File 
{

    /**
     * Public fields set by the constructor. Subclasses decide which of them the abstract accessors
     * report.
     */
    public String path;
    public long size;
    public long lastModified;
    public boolean dir = false;
    public boolean file = false;
    /**
     * 2 means a regular file. FileEntry treats 33 as a link and 34 as a named pipe.
     */
    public byte linkType = 2; // regular file
    public long actualSize; // actual file size
    public String targetPath; // target path of a link
    protected byte linkTargetType; // to store the file type of the target
    protected String encryptedContent = "";
    
    public BaseFileEntry(String path, boolean dir, boolean file, long size, long lastModified, byte linkType, long actualSize, String targetPath) {
        // File's constructor throws NullPointerException on a null path.
        super(path);
        this.path = path;
        this.dir = dir;
        this.file = file;
        this.size = size;
        this.lastModified = lastModified;
        this.actualSize = actualSize;
        this.targetPath = targetPath;
        this.linkType = linkType;
    }

    public abstract String getPath();

    public abstract boolean isDir();
    
    public abstract boolean isFile();

    public abstract String getFilePermission();

    public abstract long getSize();

    public abstract long getLastModified();

    public abstract long getActualFileSize();

    public abstract String getCanonicalPath();
    
    public abstract boolean isLink();

    public abstract boolean isNamedPipe();
    
    /**
     * Dispatches through FileUtil, so the result depends on which native helper loaded: 0
     * directory, 1 missing, 2 file, 34 named pipe.
     */
    public void setLinkTargetType()
    {
        linkTargetType = FileUtil.getLinkTargetType( this );
    }
    
    public abstract byte getLinkType();

    /**
     * Get the File System Object Target Path of the file
     * 
     * @return the target path of the file (of a file system object)
     */
    public abstract String FileSystemObjectTargetPath();

    public void setEncryptedContent(String encryptedContent)
    {
        this.encryptedContent = encryptedContent;
    }

}
