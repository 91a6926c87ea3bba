/*
 * Leaf node for a virtual disk file that keeps its full path, modification time and size, each -1
 * or null when built with the four-argument constructor. Its selection path is the parent path
 * plus the node name. The static getSelectionPath maps a snapshot disk path, one ending in an
 * underscore-GUID suffix plus .avhd or .avhdx, to the matching base .vhd or .vhdx path.
 */
package com.ixdaria.afc.microsoft;

import java.util.regex.Pattern;

public class MSVMManager$VMFileNode extends MSVMManager$Node
{
	/**
	 * Underscore plus an 8-4-4-4-12 hex GUID, exactly 37 characters, which is the width
	 * getSelectionPath cuts out.
	 */
	private static final Pattern snapshotSuffixPattern = Pattern.compile("_[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");

    private String path = null;
    private long lastModified = -1;
    private long size = -1;

    /**
     * 
     * @param selectionPath
     * @param virtualType
     * @param fileName e.g. TestFile1.vhd
     * @param filePath e.g. C:\VHD\TestFile1.vhd
     * @param lastModifyTime
     * @param size
     */
	public MSVMManager$VMFileNode(String selectionPath, String virtualType, String fileName, String filePath, long lastModifyTime, long size)
	{
		// filePath goes in third place, which Node stores as the id, while fileName becomes the
		// name.
		this(selectionPath, virtualType, filePath, fileName);
		this.path = filePath;
		this.lastModified = lastModifyTime;
		this.size = size;
	}

    public long getLastModified()
    {
        return lastModified;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public static String getSelectionPath(String path)
    {
    	boolean isAVHD = path != null && path.endsWith(".avhd");
    	boolean isAVHDX = path != null && path.endsWith(".avhdx");
    	// Null paths and paths without a snapshot extension come back unchanged; the suffix test
    	// is case-sensitive, so ".AVHD" is not treated as a snapshot.
    	if (path == null || !isAVHD && !isAVHDX)
    	{
    		return path;
    	}
    	else if (isAVHD && path.length() < "_00000000-0000-0000-0000-000000000000.avhd".length())
    	{
    		return path;
    	}
    	else if (isAVHDX && path.length() < "_00000000-0000-0000-0000-000000000000.avhdx".length())
    	{
    		return path;
    	}
    	else
    	{
    		String fName = path;
    		String extension = isAVHD ? ".avhd" : ".avhdx";
    		// suffix of a snapshot file is _00000000-0000-0000-0000-000000000000.avhd
    		int suffixIndex = fName.length() - extension.length();
			// Takes the 37 characters just before the extension. Example:
			// "C:\VM\disk_01234567-89ab-cdef-0123-456789abcdef.avhdx" becomes "C:\VM\disk.vhdx";
			// if the pattern fails, the path is returned as is.
			String suffix = fName.substring(suffixIndex - 37, suffixIndex);
			if (snapshotSuffixPattern.matcher(suffix).matches())
			{
				fName = fName.substring(0, suffixIndex - 37)
					+ (isAVHD ? ".vhd" : ".vhdx");
			}
			return fName;
    	}
    }

    public long getSize()
    {
        return size;
    }

	/**
	 * Contructor fo VHD dir or VHD file
	 * @param selectionPath
	 * @param virtualType
	 * @param backupType
	 * @param fileName e.g. TestFile1.vhd
	 */
	public MSVMManager$VMFileNode(String selectionPath, String virtualType, String backupType, String fileName)
        {
		super(selectionPath, virtualType, backupType, fileName);
	}

	/**
	 * Runs from the Node constructor after name is set; it adds no root prefix, and a null parent
	 * yields "null\" plus the name.
	 */
	protected void buildSelectionPath(String sParentPath)
	{
		selectionPath = sParentPath + separator + name;
	}
}
