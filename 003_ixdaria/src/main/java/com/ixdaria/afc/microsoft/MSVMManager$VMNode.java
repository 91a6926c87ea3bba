package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class MSVMManager$VMNode extends MSVMManager$Node
{
	/**
	 * GUID shape of 8-4-4-4-12 hex digits, either case.
	 */
	private static final Pattern idPattern = Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");

	ArrayList fileNodes = new ArrayList();

	public MSVMManager$VMNode(String sParentPath, String sID, String sName)
	{
		this(sParentPath, "VM_TYPE", sID, sName);
	}

	/**
	 * MSVMManager$VMNode represents the VM node in the tree, which is linked to
	 *                    "Microsoft Windows Virtualization" node, i.e. parent. And VMFileNodes
	 *                    are from VM node which is referenced as parent
	 * @param parentPath
	 * @param type
	 * @param id
	 * @param name
	 */
	public MSVMManager$VMNode(String parentPath, String type, String id, String name)
	{
		// A name or ID given as a path keeps only its last segment. A null name or id throws
		// NullPointerException.
		this.name = name.startsWith(File.separator) ? name.substring(name.lastIndexOf(File.separator) + 1) : name;
		this.name = PathUtil.getFileName(this.name);

		this.id = id.startsWith(File.separator) ? id.substring(id.lastIndexOf(File.separator) + 1) : id;
		this.id = PathUtil.getFileName(this.id);

		this.type = type;

		buildSelectionPath(parentPath);
	}

	/**
	 * Adds a file node only for a .vhd or .vhdx path flagged as a VHD directory entry. Snapshot
	 * disks and other paths are ignored.
	 */
	public void addVMDiskFile(String sParentPath, long lLastModified, long iFileSize, boolean isVHDDir)
	{
		if( isVHDDir && sParentPath != null && MSVMManager.isVHDFile(sParentPath) )
		{
			String sFileName = PathUtil.getFileName(sParentPath);
			MSVMManager$VMFileNode newVMFileNode = new MSVMManager$VMFileNode(
            		this.getSelectionPath(),
            		"F",
            		sFileName,
            		sParentPath,
            		lLastModified,
            		iFileSize);
			fileNodes.add(newVMFileNode);
		}
	}

	/** The id as the UTF-8 bytes of its text. */
	public static boolean isValidID(byte[] data)
	{
		return data != null && isValidID(new String(data, java.nio.charset.StandardCharsets.UTF_8));
	}

	public static boolean isValidID(String id)
	{
		// The ID is trimmed before matching, and null or blank is never valid.
		return id != null && !"".equals(id = id.trim()) && idPattern.matcher(id).matches();
	}
}
