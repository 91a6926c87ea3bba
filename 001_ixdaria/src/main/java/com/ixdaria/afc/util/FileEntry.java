/*
 * Holds one file-list entry whose type flags, sizes, time and link details are all fixed by the
 * constructor, and answers the BaseFileEntry queries from those stored fields rather than from the
 * disk. Only resolveFileType touches the file system: for a link it checks the path that
 * getCanonicalPath gives, which is the stored link target when one exists and the entry's own path
 * otherwise.
 */
package com.ixdaria.afc.util;

import java.io.File;

/**
 * An entry of a file list.
 *
 */
public class FileEntry extends BaseFileEntry
{

	public FileEntry(String path, boolean dir, boolean file, long size, long lastModified, byte linkType, long actualSize, String targetPath) {
		super(path, dir, file, size, lastModified, linkType, actualSize, targetPath);
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public boolean isDir() {
		return dir;
	}

	@Override
	public boolean isFile() {
		return file;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}
	
	@Override
	public byte getLinkType()
	{
	    return linkType;
	}

	@Override
	public String getFilePermission()
	{
	    return "";
	}

	@Override
	public long getActualFileSize()
	{
	    return size;
	}

	@Override
	public String getCanonicalPath()
	{
	    // A null target is first turned into "" by FileSystemObjectTargetPath, so both null and
	    // empty targets fall back to path.
	    return ""
	        .equals( FileSystemObjectTargetPath() ) ? path : targetPath;
	}

	public String FileSystemObjectTargetPath()
	{
	    // Writes the empty string back into the field, so later direct reads of targetPath see ""
	    // rather than null.
	    if ( targetPath == null )
	        targetPath = "";
	    return targetPath;
	}

	public String toString()
	{
	    return path;
	}
	
	@Override
	public boolean isLink()
	{
	    return linkType == 33; // link
	}

	@Override
	public boolean isNamedPipe()
	{
	    return linkType == 34; // named pipe
	}

	// resolves the type of the link target: 0 directory, 2 file, 1 not existing or not a link
	public byte resolveFileType()
	{
	    byte fileType;

	    if ( isLink() )
	    {
	        byte canonicalFileType;
	        File targetFile = new File( getCanonicalPath() );

	        // Example: a link whose stored target is an existing folder gives 0, and one whose
	        // target is gone gives 1.
	        if ( targetFile.exists() )
	        {
	            if ( targetFile.isDirectory() )
	                canonicalFileType = 0;
	            else
	                canonicalFileType = 2;
	        }
	        else
	            canonicalFileType = 1; // for consistency with getLinkTargetType() in FileUtil

	        fileType = canonicalFileType;
	    }
	    else
	        fileType = 1;  // for consistency with getLinkTargetType() in FileUtil

	    return fileType;
	}
	
}
