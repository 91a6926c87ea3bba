package com.ixdaria.afc.util;

import com.ixdaria.afc.util.nix.NixFileList;
import com.ixdaria.afc.util.nix.NixUtil;
import com.ixdaria.obcs.GlobalConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of methods to simplify file I/O.
 */
public class FileUtil
{
    /**
     * Controls the info messages and stack traces printed when a native helper fails to load, and
     * the mkdir/mkdirs tracing.
     */
    private static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.FileUtil.debug"));

    /**
     * Compares version strings, not numbers.
     */
    protected static boolean macAtLeast10_2 = GlobalConfig.isMac && System.getProperty("os.version").compareTo("10.2") >= 0;
    private static NixUtil nixUtil = null;
    private static WindowsUtil windowsUtil = null;
    private static MacUtil macUtil = null;

    /**
     * At most one native helper is loaded. Windows wins when WindowsUtil is available; a
     * non-Linux, non-Unix host is treated as Mac; the rest use NixUtil. A failure leaves the
     * helper null, and the methods then fall back to java.io.File.
     */
    static
    {
        if (WindowsUtil.isAvailable)
        {
            try
            {
                windowsUtil = new WindowsUtil();
            }
            catch (Throwable t)
            {
                if (debug)
                {
                    System.out.println("[info][FileUtil.init] Unable to load WindowsUtil.dll");
                    t.printStackTrace();
                }
            }
        }
        else if (!GlobalConfig.isLinux && !GlobalConfig.isUnix)
        {
            if (macAtLeast10_2)
            {
                try
                {
                    macUtil = new MacUtil();
                }
                catch (Throwable t)
                {
                    if (debug)
                    {
                        System.out.println("[info][FileUtil.init] Unable to load MacUtil");
                        t.printStackTrace();
                    }
                }
            }
        }
        else
        {
            try
            {
                nixUtil = NixUtil.getInstance();
            }
            catch (Throwable t)
            {
                if (debug)
                {
                    System.out.println("[info][FileUtil.init] NixUtil.getInstance() failed");
                    t.printStackTrace();
                }
            }
        }
    }


    /**
     * Reduces a file or directory size to zero by deleting File.
     * @param f a File object.
     * @return total size (in bytes) of the files that were deleted.
     */
    public static long sizeOf(File f)
    {
        // Despite the name, this deletes f and everything under it. It returns only the bytes of
        // files that were actually deleted: missing or undeletable files count 0, and directories
        // add nothing themselves.
        if (f == null || !f.exists()) { return 0l; }
        if (f.isFile())
        {
            long orgLength = f.length();
            if (deleteFile(f)) return orgLength;
            else return 0l;
        }
        // Children are removed first so the directory is empty when its own delete runs.
        // listFiles() may return null, which the loop treats as no children.
        File[] fa = f.listFiles();
        long total = 0l;
        for (int i = 0; fa != null && i < fa.length; i++)
            total += sizeOf(fa[i]);
        deleteFile(f);
        return total;
    }



    /**
     * Examples: "C:\a\b.txt" gives "b.txt", "/a/b" gives "b", and "a/" gives "". For mixed
     * separators the last backslash wins, so "a\b/c" gives "b/c". Returns null for null or "".
     */
    public static String getFileName(String path)
    {
        if (path == null || path.length() == 0)
            return null;

        // && binds tighter than ||, so a UNC prefix alone is enough to take the Windows branch.
        if (path.length() > 2 && path.charAt(1) == ':' && path.charAt(2) == '\\' || path.startsWith("\\\\"))
        {
            // Windows Drive or UNC path
            return path.substring(path.lastIndexOf('\\') + 1);
        }
        else if (path.charAt(0) == '/')
        {
            // NIX ROOT path
            return path.substring(path.lastIndexOf('/') + 1);
        }
        else
        {
            // Check for mixed style or relative path
            int index = path.lastIndexOf('\\');
            if (index != -1)
                return path.substring(index + 1);

            index = path.lastIndexOf('/');
            if (index != -1)
                return path.substring(index + 1);

            return path;
        }
    }
    
    /**
     * The native answer replaces File.exists() when a helper is loaded. Paths ending in a
     * backslash, such as drive roots, skip WindowsUtil and use the next branch. Returns false for
     * null.
     */
    public static boolean exists(File f)
    {
        if(f == null)
            return false;
        
        boolean returnvalue = f.exists();
        
        if (GlobalConfig.isWindowsFileSystem && !f.getAbsolutePath().endsWith("\\") && windowsUtil != null)
            returnvalue = windowsUtil.exists(f.getAbsolutePath());
        else
        {
            if (nixUtil != null)
                returnvalue = nixUtil.isFileExist(f.getAbsolutePath());
            else if (macUtil != null)
                returnvalue = macUtil.doesExistAtPath(f.getAbsolutePath());            
        }
        
        return returnvalue;
    }
    
    public static boolean isDirectory2(File directory)
    {
    	// UNC paths that split into at most four pieces count as directories without any native
    	// call.
    	if (!GlobalConfig.isWindowsFileSystem)
    		return directory.isDirectory();
    	
    	if (directory.getAbsolutePath().endsWith(":\\"))
    	{
    		// return true for drive letter, e.g. C:\, D:\
    		return directory.isDirectory();
    	}
    	
    	if (directory.getAbsolutePath().startsWith("\\\\"))
    	{
    		// return true for shared path, e.g. \\192.168.40.1\, \\192.168.40.1\Folder\
    		if (StringUtil.split(directory.getAbsolutePath(), File.separator).length <= 4)
    			return true;
    	}
    	
    	if (windowsUtil != null)
    		return windowsUtil.isDir(directory.getAbsolutePath());
    	
    	return directory.isDirectory();
    }

    
    public static boolean isNotDirectory(File directory)
    {
    	return !isDirectory2(directory);
    }

    
    
    /**
     * The native delete is only tried after File.delete() fails and the path still exists. On
     * Windows it is only tried for non-directories.
     */
    public static boolean deleteFile(File f)
    {
        boolean rtn = f.delete();

        if (!rtn)
        {
            if (GlobalConfig.isWindowsFileSystem && windowsUtil != null && !f.getAbsolutePath().endsWith("\\") && exists(f) && isNotDirectory(f))
                rtn = windowsUtil.delete(f.getAbsolutePath());
            else if (macAtLeast10_2 && macUtil != null && exists(f))
                rtn = macUtil.delete(f.getAbsolutePath());
            else if (nixUtil != null && exists(f))
                rtn = nixUtil.delete(f.getAbsolutePath());
        }

        return rtn;
    }

    /**
     * Returns false when f is null or already exists, so "already there" cannot be told apart from
     * failure. On Windows a path ending in "." is never created, and one trailing backslash is
     * removed first.
     */
    public static boolean mkdir(File f, boolean keepErrorFormatEnabled)
    {
        if (f == null || exists(f))
                return false;

        boolean rc = false;
        String path = f.getAbsolutePath();
        
        if(windowsUtil != null)
        {
            if (!path.endsWith("."))
            {
                if (path.endsWith("\\"))
                    path = path.substring(0, path.length() - 1);
            
                rc = windowsUtil.mkdir(path);
            }
        }
        else
        {
            if(nixUtil != null)
                rc = nixUtil.mkdir(path, keepErrorFormatEnabled);
            else if(macUtil != null)
                rc = macUtil.mkdir(path, keepErrorFormatEnabled);
            else
                rc = f.mkdir();
        }

        if (rc)
        {
            if (debug)
                System.out.println("[mkdir] \"" + path + "\" was created successfully.");
            return true;
        }
        else
        {
            if (debug)
                System.out.println("[mkdir] Failed to create \"" + path + "\".");
            return false;
        }
    
    }

    /**
     * Creates missing parents recursively. A failure on a parent is ignored here; it shows up as a
     * false result from the final mkdir. Also returns false when f exists or has no parent.
     */
    public static boolean mkdirs(File f, boolean windowsErrorFormatEnabled)
    {
        if (f == null || exists(f))
            return false;
        
        String path = f.getAbsolutePath();
        
        if (debug)
            System.out.println("[mkdirs] \"" + path + "\"");
    
        File parent = f.getParentFile();
        if (parent == null)
        {
                    if (debug)
                            System.out.println("[mkdirs] Parent path of \"" + path + "\" is null.");
            return false;
        }
        
        String parentPath = parent.getAbsolutePath();
        if (exists(parent))
        {
            if(debug)
                System.out.println("[mkdirs] Parent path \"" + parentPath + "\" exists.");
        }
        else
        {
            mkdirs(parent, windowsErrorFormatEnabled);
        }
        
        return mkdir(f, windowsErrorFormatEnabled);
    
    }
    
    // handles NETWORK LINK and MAC SYMLINK roots
    public static boolean isNetworkRoot(String path) // check if the link target is the root of the network mount point
    {       
            //check MAC SYMLINK
        if (GlobalConfig.isMac)
        {
            // Returns true for "/", "/Volumes/" and "/Volumes/X" (with or without a trailing
            // slash) when X is a directory. Deeper paths are not roots.
            final String VOLUMES_PATH = "/Volumes/";
            
            if ("/".equals( path ) || VOLUMES_PATH.equals( path ))
                    return true;
            
            String trimmedPath = StringUtil.removeTrailing(path, "/");
            
            // check if the file path is in "/Volumes/" (NOT system root in Mac OS)
            if (trimmedPath.startsWith(VOLUMES_PATH) && trimmedPath.length() > VOLUMES_PATH.length())
            {
                // check if there is only one directory level (/Volumes/ZZ)
                if (trimmedPath.indexOf("/", VOLUMES_PATH.length() + 1) == -1)
                {
                    // check if ZZ is a folder / mount point
                    File volumeFile = new File(path);
                    if (volumeFile.isDirectory())
                        return true;
                }
            }
        }
        
        // check NETWORK LINK
        if (GlobalConfig.isWindows)
        {
            // True for "\\server" and "\\server\share" (trailing backslashes ignored), but not for
            // deeper paths. Paths starting with the "\\?\" prefix are excluded.
            final String WIN_NETWORK_FORMAT = "\\\\";
            final String WIN_NETWORK_FORMAT_EXCEPTION = "\\\\?\\";    
            if (path.startsWith(WIN_NETWORK_FORMAT) && !path.startsWith(WIN_NETWORK_FORMAT_EXCEPTION))
            {
                path = StringUtil.removeLeading(path, WIN_NETWORK_FORMAT);
                path = StringUtil.removeTrailing(path, "\\");
                int index1 = path.indexOf("\\");
                
                if (index1 == -1)
                    return true;
                else
                {
                    int index2 = path.indexOf("\\", index1 + 1);
                    
                    if (index2 == -1)
                        return true;
                }
                   
            }
        } //LINUX SYMLINK
        else if (GlobalConfig.isPosix || GlobalConfig.isLinux) 
        {
        }
        
        return false;
    }
    
    /**
     * Resolves through whichever native helper was loaded, falling back to
     * File.getCanonicalPath().
     */
    public static String getCanonicalTarget(String path) throws IOException
    {
        if (windowsUtil != null)
            return windowsUtil.getReparsePoint(path);
        else if (nixUtil != null)
            return nixUtil.getTargetPath( path );
        else
            return new File(path).getCanonicalPath();
    }
    
    // Return values: 0 directory, 1 target does not exist, 2 file, 34 named pipe
    public static byte getLinkTargetType(File file)
    {
        // Order matters: the helper loaded in the static block decides the branch, and the File
        // subtype must match that helper or the result is 1.
        if (windowsUtil != null && file instanceof WinFileList.WinFile)
        {
            return ((WinFileList.WinFile) file).getFinalTargetType();
        }
        else if (nixUtil != null)
        {
            if (file instanceof NixFileList.NixFile)
            {
                String targetPath = nixUtil.readLinkTarget( (NixFileList.NixFile) file );
                
                // The link target is normalized before any existence or type check.
                targetPath = normalizePath( targetPath );
                
                if (!nixUtil.isFileExist( targetPath ))
                {
                    return 1;
                }
                else if (nixUtil.getIsPathLink( targetPath ))
                {
                    return nixUtil.getFinalTargetType( targetPath );
                }
                else if (nixUtil.getIsPathDir( targetPath ))
                {
                    return 0;
                }
                else if (nixUtil.getIsPathFile( targetPath ))
                {
                    return 2;
                }
                else if (nixUtil.getIsPathNamedPipe( targetPath ))
                {
                    return 34;
                }
            }
        }
        else if (macUtil != null)
        {
            if(file instanceof MacFileList.MacFile)
            {
                MacFileList.MacFile mf = (MacFileList.MacFile) file;
                return macUtil.getTypeAtTargetPath_ofSymlinkFilePath_(mf.getCanonicalPath(), mf.getPath());
            }
        }
        else
        {
            // When no native helper loaded, file must be a FileEntry or the cast throws
            // ClassCastException.
            return ((FileEntry) file).resolveFileType();
        }
        
        return 1;
    }
    
    // This method is used to normalize a path with "\..\" or "\.\" to a correct format
    public static String normalizePath(String path)
    {
        // Splits on File.separatorChar, so backslashes are ordinary characters on Unix. Example on
        // Windows: "c:\a\..\b\.\c\" gives "C:\b\c". The ".." entry drops "a\", "." is skipped, the
        // trailing separator is trimmed and the drive letter is uppercased. On Unix "/a/../b"
        // gives "/b".
        char[] buffer = path.toCharArray();
        int bufferIndex = -1;
        int outputIndex = 0;
        List<String> arr = new ArrayList<String>(100);
        StringBuffer sb = new StringBuffer(50);
        char c;

        while (bufferIndex < buffer.length - 1)
        {
            if ((c = buffer[++bufferIndex]) == File.separatorChar)
            {
                String item = sb.toString();
                sb.setLength(0);
                
                if (item.equals(".."))
                {
                    // ".." never removes the first item, which keeps the root or drive in place.
                    if (arr.size() > 1)
                        arr.remove(arr.size()-1); // remove the folder name in front of ".."
                }
                else if (item.equals("."))
                {
                ; // just ignore single dot folder name
                }
                else if (item.equals(""))
                {
                    if (arr.size() == 1 && c == '\\')
                    {
                        String firstItem = (String) arr.get(0);

                        if (firstItem.equals("\\"))
                        {
                        // UNC path case, don't separate the two \\ from each other
                            arr.set(0, "\\\\");
                        }
                        else if (arr.size() == 0)
                            arr.add(item + c);
                    }
                    else // path starts with a separator
                    {
                        if (arr.size() == 0)
                            arr.add(item + c);
                    }
                }
                else if (arr.size() == 1)
                {
                    String firstItem = (String) arr.get(0);

                    if (firstItem.equals("\\\\"))
                    {
                    // UNC path case, don't separate the two \\ and directly attach the word at the end
                        arr.set(0, "\\\\" + item + c);
                    }
                    else
                        arr.add(item + c);
                }
                else
                    arr.add(item + c);
            }
            else
            {
                sb.append(c);
            }
        }

        // handle the last directory if there are any
        if (sb.length() > 0)
        {
            String item = sb.toString();
            sb.setLength(0);

            if (item.equals(".."))
            {
                if (arr.size() > 2)
                    arr.remove(arr.size() - 1);
            }
            else if (item.equals("."))
                   ;
            else
                arr.add(item);
        }

        int arrIndex = 0;
        outputIndex = 0;
        char[] value;

        while (arrIndex < arr.size())
        {
            value = ((String) arr.get(arrIndex)).toCharArray();
            // Output is copied back into the input's char array, starting at index 0.
            System.arraycopy(value, 0, buffer, outputIndex, value.length);
            outputIndex += value.length;
            arrIndex++;
        }

        // for trailing backslash case
        if (outputIndex > 0 && buffer[(outputIndex - 1)] == File.separatorChar)
            outputIndex--;

        // for case that there is only one item in the directory path and it is a windows drive and using all lower cases
        if (outputIndex >= 2 && buffer[1] == ':' && Character.isLetter(buffer[0]))
            buffer[0] = Character.toUpperCase(buffer[0]);

        return new String(buffer, 0, outputIndex);
    }

}
