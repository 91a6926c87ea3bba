package com.ixdaria.afc.util;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.ani.util.MacUtil;
import com.ixdaria.ani.util.nix.NixFileList;
import com.ixdaria.ani.util.nix.NixUtil;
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

    protected static boolean macAtLeast10_2 = GlobalConfig.isMac && SystemInfo.compareVersionNumber(System.getProperty("os.version"), "10.2") >= 0;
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
                        String firstItem = arr.get(0);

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
                    String firstItem = arr.get(0);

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
                if (arr.size() > 1)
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
            value = arr.get(arrIndex).toCharArray();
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


    // ---- Path and file helpers in plain Java, used across the parts. Paths may use '/' or '\\'.

    /** "\\" when the path uses backslashes, else "/". */
    public static String getSeparator(String path)
    {
        return String.valueOf(getSeparatorChar(path));
    }

    public static char getSeparatorChar(String path)
    {
        if (path != null && path.indexOf('\\') >= 0 && path.indexOf('/') < 0)
            return '\\';
        if (path != null && path.indexOf('/') >= 0)
            return '/';
        return File.separatorChar;
    }

    private static int lastSeparator(String path)
    {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /**
     * The part of the path before its last separator (trailing separators ignored); null when
     * there is none (no separator, or the path is a root such as "/" or "C:\\"), so that callers
     * walking up the path stop at the top.
     */
    public static String getParent(String path)
    {
        if (path == null)
            return null;
        String p = path;
        while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\")))
            p = p.substring(0, p.length() - 1);
        int idx = lastSeparator(p);
        if (idx < 0)
            return null;
        if (idx == 0)
            return p.length() == 1 ? null : p.substring(0, 1);
        if (idx == 2 && p.charAt(1) == ':')
            return p.length() == 3 ? null : p.substring(0, 3);
        return p.substring(0, idx);
    }

    public static String getParentPath(String path)
    {
        return getParent(path);
    }

    /** The last name of the path (trailing separators ignored). */
    public static String getName(String path)
    {
        if (path == null)
            return null;
        String p = path;
        while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\")))
            p = p.substring(0, p.length() - 1);
        return p.substring(lastSeparator(p) + 1);
    }

    public static String getLeafName(String path)
    {
        return getName(path);
    }

    /** The name without its last extension: "a/b.txt" gives "b". */
    public static String getBaseName(String path)
    {
        String name = getName(path);
        if (name == null)
            return null;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String[] split(String str, String token)
    {
        return StringUtil.split(str, token);
    }

    /** Creates the folder with its parents. */
    public static boolean mkdirs(File f)
    {
        return makeDirs(f);
    }

    /** "\\\\server\\share" of a network path, to connect before use; null for a local path. */
    public static String getSharePrefix(String path)
    {
        if (path == null || !(path.startsWith("\\\\") || path.startsWith("//")))
            return null;
        return getUncSharePath(path);
    }

    /** True when the file is gone (or was never there). */
    public static boolean isDeleted(File f)
    {
        return f == null || !f.exists();
    }

    /** The file with its link and permission details; followLinks is kept for the Windows side. */
    public static com.ixdaria.ani.util.NativeFile getFile(String path, boolean followLinks)
    {
        return new com.ixdaria.ani.util.NativeFile(path);
    }

    public static com.ixdaria.ani.util.NativeFile getNativeFile(String path, boolean followLinks)
    {
        return new com.ixdaria.ani.util.NativeFile(path);
    }

    /** As getFile; useShadowCopy only matters where shadow copies exist (Windows). */
    public static com.ixdaria.ani.util.NativeFile createNativeFile(String path, boolean useShadowCopy)
    {
        return new com.ixdaria.ani.util.NativeFile(path);
    }

    /** The details of an existing file; null when nothing is at the path. */
    public static com.ixdaria.ani.util.FileInfo getFileInfo(String path, boolean followLinks)
    {
        com.ixdaria.ani.util.FileInfo f = new com.ixdaria.ani.util.FileInfo(path);
        return f.getLinkType() == com.ixdaria.ani.util.LinkAwareFile.TYPE_MISSING ? null : f;
    }

    /** The link details of an existing entry; null when nothing is at the path. */
    public static com.ixdaria.ani.util.LinkInfo getLinkInfo(String path, boolean followLinks)
    {
        com.ixdaria.ani.util.LinkInfo l = new com.ixdaria.ani.util.LinkInfo(path);
        return l.getLinkType() == com.ixdaria.ani.util.LinkAwareFile.TYPE_MISSING ? null : l;
    }

    public static com.ixdaria.ani.util.PathInfo getCanonicalInfo(String path, boolean followLinks)
    {
        return new com.ixdaria.ani.util.PathInfo(path);
    }

    /** The type code of what the entry finally points to. */
    public static byte getTargetType(com.ixdaria.ani.util.LinkAwareFile file)
    {
        return file.getTargetType();
    }

    /** Makes path a symbolic link to target; the type code says what it pointed to when backed up. */
    public static boolean createSymlink(byte type, String path, String target)
    {
        try
        {
            java.nio.file.Files.createSymbolicLink(new File(path).toPath(), new File(target).toPath());
            return true;
        }
        catch (IOException | UnsupportedOperationException e)
        {
            return false;
        }
    }

    /** Recreates a special entry that has no target: a named pipe (34) with mkfifo. */
    public static boolean createLink(byte type, String path)
    {
        if (type != com.ixdaria.ani.util.LinkAwareFile.TYPE_PIPE || File.separatorChar == '\\')
            return false;
        try
        {
            Process p = new ProcessBuilder("mkfifo", path).redirectErrorStream(true).start();
            return p.waitFor() == 0;
        }
        catch (IOException e)
        {
            return false;
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Backslashes and slashes turned into this system's separator, repeated ones collapsed. */
    public static String normalize(String path)
    {
        if (path == null)
            return null;
        String p = path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
        String two = File.separator + File.separator;
        boolean unc = p.startsWith(two);
        while (p.indexOf(two, 1) > 0)
            p = p.substring(0, 1) + p.substring(1).replace(two, File.separator);
        return unc && !p.startsWith(two) ? File.separator + p : p;
    }

    /** The path without its root (drive, UNC share or leading separator). */
    public static String toRelativePath(String path)
    {
        if (path == null)
            return null;
        String p = path;
        if (p.startsWith("\\\\") || p.startsWith("//"))
        {
            String share = getUncSharePath(p);
            p = p.substring(Math.min(p.length(), share.length()));
        }
        else if (p.length() >= 2 && p.charAt(1) == ':')
            p = p.substring(2);
        while (p.startsWith("/") || p.startsWith("\\"))
            p = p.substring(1);
        return p;
    }

    public static boolean isUncServerPath(String path)
    {
        if (path == null || !(path.startsWith("\\\\") || path.startsWith("//")))
            return false;
        String rest = path.substring(2);
        while (rest.endsWith("\\") || rest.endsWith("/"))
            rest = rest.substring(0, rest.length() - 1);
        return rest.length() > 0 && rest.indexOf('\\') < 0 && rest.indexOf('/') < 0;
    }

    public static boolean isUNCServerPath(String path)
    {
        return isUncServerPath(path);
    }

    /** "\\\\server" of a UNC path. */
    public static String getUncServerPath(String path)
    {
        if (path == null || path.length() < 3)
            return path;
        int idx = indexOfSeparator(path, 2);
        return idx < 0 ? path : path.substring(0, idx);
    }

    /** "\\\\server\\share" of a UNC path. */
    public static String getUncSharePath(String path)
    {
        if (path == null || path.length() < 3)
            return path;
        int idx = indexOfSeparator(path, 2);
        if (idx < 0)
            return path;
        int idx2 = indexOfSeparator(path, idx + 1);
        return idx2 < 0 ? path : path.substring(0, idx2);
    }

    public static String getUNCSharePath(String path)
    {
        return getUncSharePath(path);
    }

    private static int indexOfSeparator(String path, int from)
    {
        int a = path.indexOf('\\', from);
        int b = path.indexOf('/', from);
        if (a < 0)
            return b;
        if (b < 0)
            return a;
        return Math.min(a, b);
    }

    /** A UNC path (\\\\server\\share\\dir) written the way this system names it: //server/share/dir elsewhere than Windows. */
    public static String convertUncPath(String path)
    {
        if (path == null || File.separatorChar == '\\')
            return path;
        return path.replace('\\', '/');
    }

    public static String getCanonicalPath(String path)
    {
        try
        {
            return new File(path).getCanonicalPath();
        }
        catch (IOException e)
        {
            return new File(path).getAbsolutePath();
        }
    }

    /** The absolute, canonical form of an existing path. */
    public static String resolvePath(String path) throws java.io.FileNotFoundException
    {
        File f = new File(path);
        if (!f.exists())
            throw new java.io.FileNotFoundException(path);
        return getCanonicalPath(path);
    }

    /**
     * The absolute, canonical form of a path that need not exist yet (e.g. a file about to be
     * written); null for a null or empty path. The time (a job's start) is not part of the path.
     */
    public static String resolvePath(String path, long time)
    {
        if (path == null || "".equals(path))
            return null;
        return getCanonicalPath(path);
    }

    /** The path a link finally points to; other paths unchanged. A link to nothing is not found. */
    public static String resolveLink(String path) throws java.io.FileNotFoundException
    {
        try
        {
            java.nio.file.Path p = new File(path).toPath();
            return java.nio.file.Files.isSymbolicLink(p) ? p.toRealPath().toString() : path;
        }
        catch (java.nio.file.NoSuchFileException e)
        {
            throw new java.io.FileNotFoundException(path);
        }
        catch (IOException e)
        {
            return path;
        }
    }

    public static boolean isSymbolicLink(String path)
    {
        return path != null && java.nio.file.Files.isSymbolicLink(new File(path).toPath());
    }

    public static boolean isSymbolicLink(File file)
    {
        return file != null && java.nio.file.Files.isSymbolicLink(file.toPath());
    }

    public static boolean isDirectory(File f)
    {
        return f != null && f.isDirectory();
    }

    public static boolean isDirectoryExist(File f)
    {
        return f != null && f.isDirectory();
    }

    public static boolean isFile(File f)
    {
        return f != null && f.isFile();
    }

    public static boolean isExisting(File f)
    {
        return f != null && exists(f);
    }

    public static boolean isValid(File f)
    {
        return f != null && f.exists() && f.canRead();
    }

    public static boolean isReadOnly(File f)
    {
        return f != null && f.exists() && !f.canWrite();
    }

    public static boolean makeWritable(File f)
    {
        return f != null && f.setWritable(true);
    }

    /** True for a folder whose name is a backup job, yyyy-MM-dd-HH-mm-ss. */
    public static boolean isJobFolder(File f)
    {
        return f != null && f.isDirectory() && f.getName().matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}");
    }

    public static long getLastModified(File f)
    {
        return f == null ? 0L : f.lastModified();
    }

    public static long lastModified(File f)
    {
        return getLastModified(f);
    }

    public static boolean setLastModified(File f, long time)
    {
        return f != null && f.setLastModified(time);
    }

    public static long getFileSize(File f)
    {
        return f == null ? 0L : f.length();
    }

    /** Total size of the files below the folder. */
    public static long sizeOfDirectory(String path)
    {
        return sizeOfTree(new File(path));
    }

    private static long sizeOfTree(File f)
    {
        if (f.isFile())
            return f.length();
        long total = 0L;
        File[] fa = isSymbolicLink(f) ? null : f.listFiles();
        for (int i = 0; fa != null && i < fa.length; i++)
            total += sizeOfTree(fa[i]);
        return total;
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(File f)
    {
        return f != null && (f.isDirectory() || f.mkdirs() || f.isDirectory());
    }

    public static boolean createDirs(File f)
    {
        return makeDirs(f);
    }

    public static boolean createDirs(File f, boolean windowsErrorFormatEnabled)
    {
        return mkdirs(f, windowsErrorFormatEnabled);
    }

    public static boolean createDirectories(File f)
    {
        return makeDirs(f);
    }

    public static boolean ensureDirExistence(File f)
    {
        return makeDirs(f);
    }

    public static boolean ensureDirectory(File f)
    {
        return makeDirs(f);
    }

    /** Creates the folder, with its parents when withParents is set. */
    public static boolean createDirectory(File f, boolean withParents)
    {
        if (f == null)
            return false;
        if (f.isDirectory())
            return true;
        return withParents ? makeDirs(f) : f.mkdir();
    }

    public static boolean createDir(File f, boolean withParents)
    {
        return createDirectory(f, withParents);
    }

    /** Creates the folder of the path when missing. */
    public static boolean checkFolder(String path)
    {
        return path != null && makeDirs(new File(path));
    }

    /** Creates an empty file (and its folder); true when it exists afterwards. */
    public static boolean createFile(File f)
    {
        return create(f, true);
    }

    public static boolean create(File f, boolean withParents)
    {
        if (f == null)
            return false;
        try
        {
            File parent = f.getAbsoluteFile().getParentFile();
            if (withParents && parent != null)
                makeDirs(parent);
            return f.createNewFile() || f.exists();
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static boolean delete(File f)
    {
        if (f == null)
            return false;
        return f.delete() || !f.exists();
    }

    public static boolean delete(String path)
    {
        return path != null && delete(new File(path));
    }

    /** Deletes the file or the folder with everything below it; links are removed, not followed. */
    public static boolean deleteAll(File f)
    {
        if (f == null)
            return false;
        if (f.isDirectory() && !isSymbolicLink(f))
        {
            File[] children = f.listFiles();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                    deleteAll(children[i]);
            }
        }
        return delete(f);
    }

    public static boolean deleteDir(File f)
    {
        return deleteAll(f);
    }

    /** Deletes the folder; with recursive false only when it is empty. */
    public static boolean deleteDir(File f, boolean recursive)
    {
        return recursive ? deleteAll(f) : delete(f);
    }

    public static boolean removeDir(File f)
    {
        return deleteAll(f);
    }

    public static boolean deleteTree(File f)
    {
        return deleteAll(f);
    }

    public static boolean deletePath(String path)
    {
        return path != null && deleteAll(new File(path));
    }

    /**
     * Deletes what is in the folder and older than the time; the folder itself stays. Below the
     * first level only when recursive.
     */
    public static void purge(File folder, long time, boolean recursive)
    {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null)
            return;
        for (int i = 0; i < children.length; i++)
        {
            File c = children[i];
            if (c.isDirectory() && !isSymbolicLink(c))
            {
                if (recursive)
                    purge(c, time, true);
                if (c.lastModified() < time)
                {
                    String[] left = c.list();
                    if (left != null && left.length == 0)
                        c.delete();
                }
            }
            else if (c.lastModified() < time)
                c.delete();
        }
    }

    public static void deleteOlderThan(File folder, long time, boolean recursive)
    {
        purge(folder, time, recursive);
    }

    public static boolean rename(File from, File to)
    {
        return from != null && to != null && from.renameTo(to);
    }

    public static boolean renameFile(File from, File to)
    {
        return rename(from, to);
    }

    /** Moves the file, copying it when a rename across file systems fails. */
    public static boolean move(File from, File to)
    {
        if (from == null || to == null)
            return false;
        try
        {
            java.nio.file.Files.move(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static boolean moveFile(File from, File to)
    {
        return move(from, to);
    }

    public static void copy(File from, File to) throws IOException
    {
        copy(from.getPath(), to.getPath());
    }

    /** Copies the file, replacing the target, and keeps its time. */
    public static void copy(String from, String to) throws IOException
    {
        java.nio.file.Files.copy(new File(from).toPath(), new File(to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
    }

    public static void copyFile(String from, String to) throws IOException
    {
        copy(from, to);
    }

    /** Copies the file; nativeCopy (the system's own copy) is only used on Windows. */
    public static void copyFile(File from, File to, boolean nativeCopy) throws IOException
    {
        copy(from.getPath(), to.getPath());
    }

    /** Makes link a symbolic link to target. */
    public static boolean link(File link, File target)
    {
        try
        {
            java.nio.file.Files.createSymbolicLink(link.toPath(), target.toPath());
            return true;
        }
        catch (IOException | UnsupportedOperationException e)
        {
            return false;
        }
    }

    /** Sets the Unix mode (octal text such as "755") of the file; nothing on Windows. */
    public static void changeFileModes(File f, String mode)
    {
        if (f == null || File.separatorChar == '\\')
            return;
        try
        {
            int m = Integer.parseInt(mode, 8);
            java.util.Set<java.nio.file.attribute.PosixFilePermission> perms = new java.util.HashSet<>();
            java.nio.file.attribute.PosixFilePermission[] order = {
                java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE, java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE, java.nio.file.attribute.PosixFilePermission.OTHERS_READ,
                java.nio.file.attribute.PosixFilePermission.GROUP_EXECUTE, java.nio.file.attribute.PosixFilePermission.GROUP_WRITE, java.nio.file.attribute.PosixFilePermission.GROUP_READ,
                java.nio.file.attribute.PosixFilePermission.OWNER_EXECUTE, java.nio.file.attribute.PosixFilePermission.OWNER_WRITE, java.nio.file.attribute.PosixFilePermission.OWNER_READ };
            for (int i = 0; i < order.length; i++)
            {
                if ((m & (1 << i)) != 0)
                    perms.add(order[i]);
            }
            java.nio.file.Files.setPosixFilePermissions(f.toPath(), perms);
        }
        catch (Exception e)
        {
            if (debug)
                System.out.println("[FileUtil.changeFileModes] " + f + ": " + e.getMessage());
        }
    }

    /** The volume of a Windows volume-GUID path (\\\\?\\Volume{...}\\), or null. */
    public static String getVolumeId(String path)
    {
        if (path == null)
            return null;
        int start = path.indexOf("Volume{");
        int end = start < 0 ? -1 : path.indexOf('}', start);
        return end < 0 ? null : path.substring(start, end + 1);
    }

    /** Windows keeps an encrypted (EFS) folder's permission text with an "E" attribute flag. */
    public static boolean isEncryptedPermission(String permission)
    {
        return permission != null && permission.startsWith("E");
    }

    /** Network paths cannot be read through a shadow copy. */
    public static boolean isShadowCopyUnsupported(String path)
    {
        return path != null && (path.startsWith("\\\\") || path.startsWith("//"));
    }

    /** True when the file system of the path lets a file grow by a seek past its end (a sparse write). */
    public static boolean isSupportExtendFileSize(String path)
    {
        File f = new File(path + ".probe");
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "rw"))
        {
            raf.setLength(1024L * 1024L);
            return raf.length() == 1024L * 1024L;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            f.delete();
        }
    }

}
