/*
 * Builds remote keys for restore files out of their canonical paths. For a folder, resolveKey
 * stores the escaped display name under the folder's bare name and returns null. For a file, it
 * rebuilds the parent path, swapping in the stored value for each folder, drops a leading "VMs"
 * segment and appends the file name. Folders must therefore pass through before the files beneath
 * them.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PathKeyResolver
{
	private Map keyMap;
	private final RestoreVMwareCmd config;
	
	public PathKeyResolver(RestoreVMwareCmd config)
	{
		this.config = config;
		keyMap = new HashMap();
	}

	private String escape(String path) 
	{
		if((path == null) || (path.length() == 0))
			return null;

		// '%' is escaped first so that the escapes added next are not escaped again: "a/b%"
		// becomes "a%2fb%25".
		String retVal = StringUtil.replace(path, "%", "%25");
		retVal = StringUtil.replace(retVal, "/", "%2f");
		retVal = StringUtil.replace(retVal, "\\", "%5c");
		return retVal;
	}

	protected String resolveKey(RestoreFile2 file) 
	{
		String filePath = file.getCanonicalPath();
		String fileName = PathUtil.getName(filePath);
		if((fileName == null) || ("".equals(fileName)))
			return null;

		if(file.isFile()) {
			String[] dirList = PathUtil.split(PathUtil.getParent(filePath), PathUtil.getSeparator(filePath));
			if(dirList != null) {
				String remoteDir = "";
				for(int i = 0; i < dirList.length; i++) {
					String targetDir = dirList[i];
					String mappedDir = (String)keyMap.get(targetDir);
					// A folder never seen, or stored as null because its display name was empty,
					// keeps its own name.
					if((mappedDir == null) || ("".equals(mappedDir))) {
						mappedDir = targetDir;
					}
					remoteDir = remoteDir + mappedDir + File.separator;
				}
				String prefix = "VMs" + File.separator;
				if(remoteDir.startsWith(prefix)) {
					remoteDir = StringUtil.remove(remoteDir, prefix);
				}
				return remoteDir + fileName;
			}
		} else {
			String value = escape(file.getDisplayName());
			// Keys are bare folder names, so a later folder with the same name replaces the
			// earlier value.
			keyMap.put(fileName, value);
		}
		return null;
	}
}
