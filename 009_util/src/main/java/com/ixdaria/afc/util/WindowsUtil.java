package com.ixdaria.afc.util;

import com.ixdaria.obcs.aD;
import com.ixdaria.obcs.aF;
import com.ixdaria.obcs.b;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * <b>Extension in addition to standard Java.</b>
 * <p>
 * This class provides methods to handle native windows commands.
 * <p>
 */

public class WindowsUtil
{
	private static boolean libraryLoaded = false;
	/**
	 * True only when b.D is set and b.aW, b.H and b.J are all clear. It is fixed once, at class
	 * initialisation, and both the static block and the constructor branch on it.
	 */
	public static final boolean available = ! b.aW &&
												b.D &&
												! b.H &&
												! b.J;

	static
	{
		try
		{
			if (available)
			{
				loadNativeLibrary();
			}
		}
		catch (Throwable t)
		{
			// Any failure here surfaces as ExceptionInInitializerError on first use of the class,
			// and as NoClassDefFoundError on every later use. A failed System.loadLibrary does not
			// get this far, because loadNativeLibrary catches it itself.
			throw new RuntimeException(t);
		}
	}
	/** The same flag under the name other callers read. */
	public static final boolean IS_AVAILABLE = available;
	public static final boolean isAvailable = available;
	public static final boolean nativeAvailable = available;

	public native String getSystemModel();

	/** Adds each processor through info.addCpuInfo. */
	public native void getProcessorInfo(com.ixdaria.ani.util.ComputerInfo2 info);

	/** Adds each memory slot through info.addMemoryInfo. */
	public native void getMemoryInfo(com.ixdaria.ani.util.ComputerInfo2 info);

	public WindowsUtil()
	{
		if (available)
		{
			return;
		}
		// Here available is false. If b.D still holds, one of b.aW, b.H or b.J ruled the platform
		// out, so the message differs from the case where b.D itself is clear.
		if (b.D)
		{
			throw new UnsatisfiedLinkError("[WindowsUtil] " + b.ap + " not supported by v6");
		}
		throw new UnsatisfiedLinkError("[WindowsUtil] Cannot initialize WindowsUtil on " + b.ap);
	}

	/**
	 * Synchronized together with libraryLoaded, so a second call never loads the library twice. An
	 * UnsatisfiedLinkError from the load is only printed. The flag then stays false and class
	 * initialisation still succeeds, so the first native call throws UnsatisfiedLinkError instead.
	 */
	private synchronized static void loadNativeLibrary()
	{
		try
		{
			if (! libraryLoaded)
			{
				// b.y picks WinUtil64 over WinUtil32. On Windows, System.loadLibrary resolves the
				// name to WinUtil64.dll or WinUtil32.dll on java.library.path.
				if (b.y)
				{
					System.loadLibrary("WinUtil64");
				}
				else
				{
					System.loadLibrary("WinUtil32");
				}
				libraryLoaded = true;
			}
		}
		catch (UnsatisfiedLinkError u)
		{
			u.printStackTrace();
		}

	}
	/**
	 *Get the UserName of the current user (synonyms currentUser)
	 */
	public native String getUsername();
	/**
	 *Get the Domain Name of the current user (synonyms currentUser)
	 */
	public native String getDomainName();
	/**
	 * Get the latest byte (keyboard interruption) inputted on the console
	 */
	public native char getConsoleChar();
	/**
	 * Get the list of drive on the computer
	 */
	public native String[] getLogicalDrives();
	/**
	 * Get the free space on the specified drive
	 */
	public native long getFreeDiskSpace(String drive);
	/**
	 * Get the total space on the specified drive
	 */
	public native long getTotalDiskSpace(String drive);
	/**
	 * Get the drive type :
	 * 1  DRIVE_NO_ROOT_DIR
	 * 2  DRIVE_REMOVABLE
	 * 3 DRIVE_FIXED 
	 * 4 DRIVE_REMOTE
	 * 5 DRIVE_CDROM
	 *6 DRIVE_RAMDISK
	 */
	public native int getDriveType(String drive);
	/**
	 * Get the volume name
	 */
	public native String getVolumeLabel(String drive);
	/**
	 * Set the volume label
	 */	
	public native boolean setVolumeLabel(String drive,String label);
	/**
	 * Get Path UNC ( for server which have no drive letter)
	 */
	public native String getUNC(String path);	
	/**
	 * Get Memory page size
	 */
	public static native int getPageSize();	
	/**
	 * Get Volume sector size
	 */
	public native int getSectorSize(String fileName);	
	/**
	 * Open a file and return the handle 
	 */
	public native long openFile(String filePath);
	/**
	 * Native createFileN function
	 */
	private native long createFileN(String filePath ,int wantedAccess,int shareMode);
	/**
	 * Native create file with create mode function
	 */
	private native long createFileNC(String filePath ,int wantedAccess,int shareMode,int createMode) throws java.io.IOException;
	 //Buffer Alignment method
	/**
	 * Create an aligned array of byte. Usually use to read and write file
	 */
	public static native byte[] getAlignedByteArray(int size);
	/**
	 * GetDirect buffer Address
	 */
	public static native long GetDirectBufferAddress(ByteBuffer buffer);	
	 //JNI method
	/**
	 * write a byte buffer to a file at the specified offset.
	 */
	public static native void write(long fileHandle,ByteBuffer buffer,int offset,int len,int pos);
	/**
	 * Read a file to a byte buffer at the specified offset. 
	 */
	public static native int read(long fileHandle,ByteBuffer buffer,int offset,int len,int pos);
	/**
	 * Read a file to a byte buffer. 
	 */
	public native int read(long fileHandle,byte[] buffer,int offset,int len);
	/**
	 * write a byte buffer to a file. 
	 */
	public native void write(long fileHandle,byte[] buffer,int offset,int len);	
	/**
	 * skip a certain position to a byte position
	 */
	public native long skip(long fileHandle, long pos);
	/**
	 * close the file handle
	 */
	public native void closeFile(long fileHandle);
	/**
	 * create a new process , with a certain command
	 */
	public native WinProcess  createProcessAsUserN(String user, String domain, String[] command, String dir, String env, String desktop, String password);

	/**
	 * execute a process with a given user account name, password and domain and user desktop
	 */
	public WinProcess  createProcessAsUser(String user, String domain, String[] command, String dir, String env, String desktop, String password)
	{
		return   createProcessAsUserN( user,  domain,  command,  dir, env,   desktop,  password);
	}

	public native void waitForSingleObject(long hProcess);
	public native int  exitValue(long hProcess);	
	public native void endProcess(long hProcess);
	public native void closeHandle(long hProcess);
    /**
     * Read to a nativeHandle
     */      
	public native int readHandle(long hHandle,byte[] buffer, int offset, int length);	      
    /**
     * Write to a nativeHandle
     */      
	public native int WriteHandle(long hHandle,byte[] buffer, int offset, int length);
	
	public native void listWinFiles(WinFileList files, String path,boolean recurse, boolean includeHiddenFile, UtilEvent observer);
	/**
	 *  list file attributes windows Type
	 */
	public native String getWinSecurityDescriptor(String fullPath, UtilEvent observer);

	/** securityInfo: the SECURITY_INFORMATION parts to read (owner 1, group 2, DACL 4). */
	public native String getWinSecurityDescriptor(String fullPath, int securityInfo);
	
	/**
	 * Set the attributes (H S R A etc...) of a file
	 */
	public native void setFileAttr(String filePath ,int attr);	
	/**
	 * Get attributes.
	 */
	public native int getFileAttr(String filePath);	
	/**
	 * Create new attribute with a specific attributes (H S R A etc...)
	 * from f1 set its value to f2
	 */
	public native void setFileAttrWithSecurityDescriptor(String f1, String f2 ,int attr);	
	
	/**
	 * open a File Dialog 
	 */
	public native boolean openDialog();
	/**
	 * set open file dialog component
	 */
	public native void setDialog(String title, String path, String filter, int multiSelection) ;
	/**
	 * close file dialog
	 */
	public native boolean closeDialog();
	
	/**
	 * rename a file with new name
	 */
	public native boolean renameTo(String from, String to);
	/**
	 * exists existance of a file
	 */
	public native boolean exists(String from);
	/**
	 * isDir check the existance of a directory
	 */
	public native boolean isDir(String from);
	/**
	 * check the permission to read a file or link
	 */
	public native boolean isAccessRead(String file, String domain, String user, String password);
	/**
	 * check the permission write a file or link
	 */
	public native boolean isAccessWrite(String file, String domain, String user, String password);
	/**
	 * delete a file or empty directory
	 */
	public native boolean delete(String from);
	/**
	 * return a long representation of last modification date
	 */
	public native long lastModified(String from);
	
	/**
	 * set the last modification date
	 */
	public native boolean setLastModified(String from, long time);	
	/**
	 * create a new Directory for user
	 */
	public native boolean mkdir(String from);
	
	public native WinFileList.WinFile WinFile(String filePath, boolean flags);
	
	public native String getSID();  
	
	public native String getSIDForUser(String accountName , String domainName) ; 
	
	public native String getRegistryString(String regpath);
	
	public native String getLinkTarget(String linkPath);	
	
	public native boolean setRegistryString(String regpath, String val);
	
	public native long getRegistryDWORD(String regpath);
	
	public native boolean setRegistryDWORD(String regpath, long val);	
	
	public native boolean enableBackupPrivilege();
	
	public native boolean enableRestorePrivilege();	
	
	public native boolean enableTakeOwnershipPrivilege();
	
	public native boolean enableSecurityPrivilege();	
	
	public native String CovertEnvPathToFilePath(String regpath);	
	
	private native void validateUserNative(String user, String domain, String password);

	public void validateUser(String user, String domain, String password)
	{
		// User and domain must be non-null and non-empty or InvalidParameterException is thrown
		// before any native call. The password is passed through unchecked and may be null or
		// empty.
		if (user != null && ! "".equals(user) && domain != null && ! "".equals(domain))
		{
			validateUserNative(user, domain, password);
			return;
		}
		throw new InvalidParameterException();
	}

	public native void impersonateToSelf();
	
	private native boolean Wow64EnableWow64FsRedirection(boolean enable);	
	
	private native boolean isWindows64();	
	
	private native String getRegistryValueString(String regpath, String valueName);				
	
	/**
	 * return the paths listed under the FilesNotToBackup registry key. 
	 */		
	public ArrayList getFilesNotToBackup()
	{
		ArrayList excludeFolders = new ArrayList();
		// listRegistry splits this at the first backslash into root HKEY_LOCAL_MACHINE and the
		// remaining subkey path.
		WinRegistryList list = this.listRegistry("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\BackupRestore\\FilesNotToBackup");
		for (int i = 0; i < list.size(); i++)
		{
			// Every node under this key is cast to a multi-string node. A value of any other
			// registry type makes the loop throw ClassCastException.
			WinRegistryList.WinRegistryMultiStringNode node = (WinRegistryList.WinRegistryMultiStringNode) list.get(i);
			String[] excludeEnvPath = node.getMultiReg_sz();
			for (int j = 0; j < excludeEnvPath.length; j++)
			{
				String excludePath = CovertEnvPathToFilePath(excludeEnvPath[j]);
				// Duplicates after environment expansion are dropped, keeping first-seen order.
				// contains is a linear scan, so cost grows with the square of the entry count.
				if (! excludeFolders.contains(excludePath))
				{
					excludeFolders.add(excludePath);
				}
			}
		}
		return excludeFolders;
	}
		
	public void setSecurityDescriptor(String filePath, String dataSecurityDescriptor)
	{
		// filePath is passed as f1 and the descriptor as f2. The attribute value 128 is always
		// used.
		setFileAttrWithSecurityDescriptor(filePath, dataSecurityDescriptor, 128);
	}
	
	/**
	 * Not implemented, always returns an empty string
	 */			
	public String authenticate(String userName, String domainNAme, String password)
	{
		return "";
	}
	/**
	 * impersonate a user
	 */		
	public native String impersonateUser(String userName, String domainNAme, String password) ;
	
	/**
	 * convert a short path name to its long form
	 */						
	public native  String getLongPathName(String path);
	
	/**
	 * return inside the array sent in parameter all system excluded folders. 
	 */				
	public native void getSystemExcludeFolders(ArrayList folders);	

	/**
	 * return all system excluded folders. 
	 */				
	public ArrayList getSystemExcludeFolders()
	{
		// A new list is built on every call, so callers may modify the result freely.
		ArrayList folders = new ArrayList();
		getSystemExcludeFolders(folders);
		return folders;
	}

	/**
	 * Get the free space on the specified drive, appending a trailing backslash if needed
	 */
	public long getWinFreeDiskSpace(String drive)
	{
		// Appends the backslash the native call expects. For example, "C:" becomes "C:\" and "C:\"
		// is left as is. A null drive throws NullPointerException, and "" becomes "\".
		if (! drive.endsWith("\\"))
		{
			drive = drive + "\\";
		}
		return getFreeDiskSpace(drive);
	}

	/**
	 * Get the total space on the specified drive, appending a trailing backslash if needed
	 */
	public long getWinTotaleDiskSpace(String drive)
	{
		if (! drive.endsWith("\\"))
		{
			drive = drive + "\\";
		}
		return getTotalDiskSpace(drive);
	}

	/**
	 * Get the drive type, appending a trailing backslash if needed
	 */
	public int getWinDriveType(String drive)
	{
		if (! drive.endsWith("\\"))
		{
			drive = drive + "\\";
		}
		return getDriveType(drive);
	}

	/**
	 * Get the volume name, appending a trailing backslash if needed
	 */
	public String getWinVolumeLabel(String drive)
	{
		if (! drive.endsWith("\\"))
		{
			drive = drive + "\\";
		}
		return getVolumeLabel(drive);
	}

	/**
	 * Set the volume label, appending a trailing backslash if needed
	 */
	public boolean setWinVolumeLabel(String drive, String label)
	{
		if (! drive.endsWith("\\"))
		{
			drive = drive + "\\";
		}
		return setVolumeLabel(drive, label);
	}
	
	/**
	 * return RegistryList Windows objects; an empty path lists the root key nodes
	 */			
	public WinRegistryList listRegistry(String keyPath)
	{
		// Null or empty lists the root key nodes instead of querying the registry.
		if (keyPath != null && ! "".equals(keyPath))
		{
			int index = keyPath.indexOf('\\');
			// With no backslash the whole path is the root and the subkey is "".
			// "HKEY_CURRENT_USER\Software\X" gives root "HKEY_CURRENT_USER" and subKey
			// "Software\X". A trailing backslash, as in "HKEY_CURRENT_USER\", also gives subKey
			// "".
			if (index == -1)
			{
				WinRegistryList list = new WinRegistryList();
				listRegistry(list, keyPath, "");
				return list;
			}
			String root = keyPath.substring(0, index);
			String subKey = keyPath.substring(index + 1, keyPath.length());
			WinRegistryList list = new WinRegistryList();
			listRegistry(list, root, subKey);
			return list;
		}
		WinRegistryList list = new WinRegistryList();
		list.addKeyNodes();
		return list;
	}
	
	/**
	 * return RegistryList Windows Values only
	 */				
	public WinRegistryList getRegistryValues(String keyPath)
	{
		WinRegistryList list = listRegistry(keyPath);
		WinRegistryList newList = new WinRegistryList();
		for (int i = 0; i < list.size(); i++)
		{
			// Keeps only nodes of type "VALUE", in listing order. getRegistryNodes keeps the
			// complement, so the two together cover every node.
			if ("VALUE".equals(((WinRegistryList.WinRegistryNode)list.elementAt(i)).getType()))
				newList.add(list.elementAt(i));
		}
		
		return newList;
	}
	/**
	 * return the default RegistryValue if it exists
	 */					
	public WinRegistryList.WinRegistryNode getDefaultRegistryValue(String keyPath)
	{
		WinRegistryList list = listRegistry(keyPath);
		for (int i = 0; i < list.size(); i++)
		{
			WinRegistryList.WinRegistryNode node = (WinRegistryList.WinRegistryNode) list.elementAt(i);
			// The default value is the node whose path is the key path plus a trailing backslash.
			// For example, key "HKEY_CURRENT_USER\Software" matches node path
			// "HKEY_CURRENT_USER\Software\". Returns null when no node matches.
			if ((keyPath + "\\").equals(node.getPath()))
			{
				return node;
			}
		}
		return null;
	}

	public native void netUse(String path, String userName, String password) throws java.io.IOException;

	public native String networkAuthenticate(String domain, String userName, String password);	
			
	/**
	* WOW64 method to disable call from a 32 bit application to a file on disk w/ 64 bit running on the machine
	*/			
	public boolean win64FsRedirection(boolean enable)
	{
		try
		{
			// Any Throwable from the native call, including UnsatisfiedLinkError, is reported as
			// true rather than propagated.
			return Wow64EnableWow64FsRedirection(enable);
		}
		catch (Throwable t)
		{
			return true;
		}
	}	

	/** Running on Windows (the platform check done before the library loads). */
	public static final boolean isWindows = b.D;

	public boolean isRedirectionSupported()
	{
		return is64bitWindows();
	}

	public boolean setRedirectionEnabled(boolean enable)
	{
		return win64FsRedirection(enable);
	}

	/** The WOW64 redirection calls under the names other callers use. */
	public boolean isRedirectable()
	{
		return is64bitWindows();
	}

	public boolean isWow64()
	{
		return is64bitWindows();
	}

	public boolean setRedirection(boolean enable)
	{
		return win64FsRedirection(enable);
	}

	public boolean setWow64Redirection(boolean enable)
	{
		return win64FsRedirection(enable);
	}

	/**
	 * Signs this process in as the user. The native call returns "" on success and the system's
	 * reason otherwise.
	 */
	public void logonUser(String userName, String domain, String password) throws com.ixdaria.ani.util.UtilException.AccountRestrictionException
	{
		String error = impersonateUser(userName, domain, password);
		if (error != null && error.length() > 0)
			throw new com.ixdaria.ani.util.UtilException.AccountRestrictionException(error);
	}

	/** WOW64 file-system redirection is on (a 32-bit process on 64-bit Windows). */
	public boolean isEnabled()
	{
		return is64bitWindows();
	}

	/** Turns WOW64 file-system redirection on or off; see win64FsRedirection. */
	public boolean setEnabled(boolean enable)
	{
		return win64FsRedirection(enable);
	}

	public String getSHfolderPath(short type)
	{
		return getSHfolderPath((byte) type);
	}

	/** The root of every logical drive, e.g. "C:\\". */
	public ArrayList getVolumes()
	{
		ArrayList list = new ArrayList();
		String[] drives = getLogicalDrives();
		for (int i = 0; drives != null && i < drives.length; i++)
			list.add(drives[i]);
		return list;
	}

	/**
	* return boolean yes/no where the current system is 64 bit running machine
	*/				
	public boolean is64bitWindows()
	{
		try
		{
			// Any Throwable from the native call is reported as false, so a missing entry point
			// reads as not 64-bit.
			return isWindows64();
		}
		catch (Throwable t)
		{
			return false;
		}
	}
	
	/**
	 * return all non-value nodes inside the sent RegistryKey 
	 */				
	public WinRegistryList getRegistryNodes(String keyPath)
	{
		WinRegistryList list = listRegistry(keyPath);
		WinRegistryList newList = new WinRegistryList();
		for (int i = 0; i < list.size(); i++)
		{
			if (! "VALUE".equals(((WinRegistryList.WinRegistryNode)list.elementAt(i)).getType()))
				newList.add(list.elementAt(i));
		}
		
		return newList;
	}		
	
	/*
		S-1-5-18 is the well-known SID of the local system account
	*/

	public boolean isCurrentUserLocalSystem()
	{		
		// A null SID compares unequal and yields false.
		return "S-1-5-18".equals(getSID());
	}
	public native String searchPathFromLibrary(String dllLibrary);
	
	/*
		We use this Method to add a new Branch in the Registry.
	*/	
	public native boolean makeNewRegistryKey(String keyPath, String name);
	/*
		We use this Method to set a multiValue to a Key in the Registry.
	*/	
	public native boolean setRegistryMultiString(String keyPath, String value);	
	/*
		Use to set the priority
	*/		
	public native void setPriority(int priority);
	
	/*
		Needed to extract System Variables
	*/			
	public native String getEnv(String name);
	
	private native void listRegistry(WinRegistryList registryList, String path, String regDir);
	
	public native long getRAM();		

	/*
	    Get SHFolder path type : system,programFile,Local settings
	 */			
	public native String getSHfolderPath(byte type);

	/*
		Needed to look for namedPipe if it exist or not
	*/	
	public native boolean sendPipe(String request ,String NamedPipePath);
	
	/*
		Needed to extract information from NamedPipe
	*/			
	public native String connectPipe(String DataSend);

	/*
		Needed to extract NamedPipe slot path
	*/		
	public native String getPipeSlotPath();	
	
	/*
		Needed to extract MessagePipe Path
	*/		
	public native String getMessagePipeSlotPath();
	
	/*
		Check Device disk type or partition nature by Path name
	*/			
	public native boolean isNTFSVolume(String MyDrive);

	public native long seek(long fileHandle, long pos);

	public native long getFilePosition(long fileHandle);

	public native boolean isLink(String path);

	public native String getReparsePoint(String path);

	public native boolean createJunctionPoint(String link, String target);

	public native boolean createFileSymbolicLink(String link, String target);

	public native boolean createDirectorySymbolicLink(String link, String target);

	public native boolean isLibrary(String path);

	public native void getLibraryFolders(ArrayList folders, String path);

	public native byte[] getLibraryIcon(String path);

	public native byte getType(String path);

	public native boolean isNetworkConnected();

	public native void listPartitions(ArrayList partitions);

	/*	
		Needed to open a File for use : encryption
	*/		
	public native long openEncryptFile(String path,int type);	
	
	/*
		Needed to close a File after use : encryption
	*/				
	public native void closeEncryptFile(long handler);	
	
	/*
		Needed to read data from file : encryption
	*/			
	public native void readEncryptFile(long handler, aD dataSource);
	
	/*
		Needed to write data to file : encryption
	*/				
	public native void writeEncryptFile(long handler, InputStream dataInput);
	
	/*
		Needed to interrupt thread reader or writer : encryption
	*/						
	public native void interruptEncryptFile();	
	
	public native String getRegistryValue(String regPath, int regPathIndex, int winPathBoundType);	
	
	/**
	 * Create a file with read/write access
	 */
	public long createFile(String filePath)
	{
		// Delegates with fixed access and share values. Use the three- or four-argument form for
		// other modes.
		return createFile(filePath, -1073741824, 128);
	}
	
	/**
	* Create a new file with specific wantedAccess and shareMode
	*/
	public long createFile(String filePath ,int wantedAccess,int shareMode)
	{
		return createFileN( filePath, wantedAccess, shareMode);
	}	
	/**
	 * Create a new file with specific wantedAccess , shareMode and createMode
	 */
	public long createFile(String filePath ,int wantedAccess,int shareMode,int createMode) throws java.io.IOException
	{
		return createFileNC( filePath, wantedAccess, shareMode,createMode);
	}	
	/**
	 * Get Registry String
	 */
	public String getRegistryString(String regpath, String valueName)
	{
		return getRegistryValueString(regpath,valueName);
	}	

	/**
	 * List the files of a path, non recursive and without hidden files
	 */
	public void listFiles(String path, WinFileList files, UtilEvent observer)
	{
		// Non-recursive and excluding hidden files. The results go into the caller's files list.
		listFiles(path, false, false, files, observer);
	}

	/**
	 * List the files of a path
	 */
	public void listFiles(String path, boolean recurse, boolean includeHiddenFile, WinFileList files, UtilEvent observer)
	{
		listWinFiles(files, path, recurse, includeHiddenFile, observer);
	}

	public static void main(String[] args)
	{
		final WindowsUtil util = new WindowsUtil();
		try
		{
			// First phase: a worker thread reads the encrypted file while this thread copies the
			// resulting stream to F:\Restore\tmp. Each phase catches its own Throwable, so the
			// second phase runs even if this one fails.
			final long handle = util.openEncryptFile("F:\\Task", 0);
			final aD dataSource = new aD();
			OutputStream out = aF.a("F:\\Restore\\tmp");
			try
			{
				InputStream in = dataSource.a();
				Runnable task = new Runnable()
				{
					public void run()
					{
						try
						{
							try
							{
								try
								{
									// readEncryptFile must finish before the handle is closed, and
									// the handle is closed before dataSource. The nested finally
									// blocks keep that order even when a step throws.
									util.readEncryptFile(handle, dataSource);
								}
								finally
								{
									util.closeEncryptFile(handle);
								}
							}
							finally
							{
								dataSource.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				Thread childThread = new Thread(task, "Remote Tree Builder");
				childThread.start();
				byte[] buf = new byte[8152];
				// Stops only when the stream returns -1. The worker thread is not joined, so out
				// may close while it is still running.
				while (true)
				{
					int len = in.read(buf, 0, buf.length);
					System.out.println("Read " + len);
					if (len == -1)
					{
						break;
					}
					out.write(buf, 0, len);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		try
		{
			// Second phase: writes the file produced by the first phase back through the
			// encryption API.
			final long handle = util.openEncryptFile("F:\\Restore\\testDir", 3);
			PipedOutputStream out = new PipedOutputStream();
			// The PipedInputStream must be read on a different thread from the one writing the
			// PipedOutputStream. A single thread doing both can block forever once the pipe buffer
			// fills.
			final PipedInputStream in = new PipedInputStream(out);
			InputStream tmpIn = new FileInputStream("F:\\Restore\\tmp");
			try
			{
				Runnable task = new Runnable()
				{
					public void run()
					{
						try
						{
							try
							{
								try
								{
									// Runs until in reports end of stream. That happens only after
									// out is closed in the finally block below.
									util.writeEncryptFile(handle, in);
								}
								finally
								{
									util.closeEncryptFile(handle);
								}
							}
							finally
							{
								in.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				Thread childThread = new Thread(task, "Remote Tree Builder");
				childThread.start();
				byte[] buf = new byte[1024];
				while (true)
				{
					int len = tmpIn.read(buf, 0, buf.length);
					System.out.println("Write " + len);
					if (len == -1)
					{
						break;
					}
					out.write(buf, 0, len);
				}
			}
			finally
			{
				tmpIn.close();
				// Closing out signals end of stream to the pipe, which lets writeEncryptFile on
				// the worker thread return.
				out.close();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
