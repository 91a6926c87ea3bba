/*
 * Recreates one symbolic link during a restore as a blocking task, so it can wait while related
 * paths are busy. isOnHoldFor decides whether another task holds this one; run creates the link or
 * accepts an identical existing one, then either moves the restored target file over the link file
 * or sets the link's modification time on Linux and macOS. Failures go to the owner's error log
 * and are kept in failure rather than thrown.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.BlockableTask;
import com.ixdaria.afc.util.FileBlockingTask;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.ani.util.LinkInfo;

import java.io.File;

public class RestoreSymlinkOnFilesystemTask implements FileBlockingTask
{
	/**
	 * Turns on console tracing when the named system property is "true", any case.
	 */
	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.rset.RestoreSymlinkOnFilesystemTask.debug"));

	byte symlinkType;
	String symlinkPath;
	String targetPath;
	String physicalPath;
	RequestTask owner;
	File symlinkFile;
	File targetFile;
	RestoreFile2 entry;
	String label;

	/**
	 * Holds the exception caught in run, or stays null when the link was created or already
	 * matched.
	 */
	Throwable failure;
	
	public RestoreSymlinkOnFilesystemTask(byte symlinkType, String symlinkPath, String targetPath, String physicalPath, RequestTask owner, File symlinkFile, File targetFile, RestoreFile2 entry, String label) 
	{
		this.symlinkType = symlinkType;
		this.symlinkPath = symlinkPath;
		this.targetPath = targetPath;
		this.physicalPath = physicalPath;
		this.owner = owner;
		this.symlinkFile = symlinkFile;
		this.targetFile = targetFile;
		this.entry = entry;
		this.label = label;
		this.failure = null;
		
		if (debug)
		{			
			String s = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName();
			System.out.println(s + " [RestoreSymlinkOnFilesystemTask] [create task]" +
					" symlinkType: " + this.symlinkType + 
					" symlinkPath: " + this.symlinkPath + 
					" targetPath: " + this.targetPath +
					" (physically at: " + this.physicalPath + ")");
		}

	}
	
	
	// FileBlockingTask - indicates a file is being visited by a task or request of CM, which should not be interrupted
	// checks whether this task is on hold for the given task
	public boolean isOnHoldFor(BlockableTask task) 
	{
		// Tasks outside the file-blocking scheme never hold this one.
		if ( !(task instanceof FileBlockingTask) )
		{
			return false;
		}
				
		
		boolean isOnHold = true;
		
		// specially check the task target to see if a task is trying to overwrite the link itself
		if (task instanceof RestoreSymlinkOnFilesystemTask)
		{
			// Another symlink task for the same link path holds this one at once; for a different
			// link path the blocked-path check below decides.
			RestoreSymlinkOnFilesystemTask t = (RestoreSymlinkOnFilesystemTask) task;
			
			// a symlink task waiting for another task on the same symlink is on hold
			isOnHold = !(this.symlinkPath.equals(t.symlinkPath));
			
			if (debug && !isOnHold)
			{			
				String s = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName();;
				System.out.println(s + " [RestoreSymlinkOnFilesystemTask]:  <on-hold> " + this.symlinkPath + " --> " + this.targetPath +
						" on hold bcos pended by the another same symlink " + t.symlinkPath + " --> " + t.targetPath);
			}
			
			if (!isOnHold)
				return true;
			
			
		}
				
		// Substring test: this task waits when the other task's blocked path occurs anywhere in
		// physicalPath, so a pending /data/a holds a link physically at /data/a/link.
		String pendingFile = ((FileBlockingTask) task).getBlockedPath();
		
		isOnHold = (( this.physicalPath.indexOf(pendingFile) > -1 ));
		
		if (debug)
		{
			String s = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName();
			if (isOnHold)
				System.out.println(s + " [RestoreSymlinkOnFilesystemTask]:  <on-hold> " + this.symlinkPath + " --> "  + this.targetPath + 
						" on hold bcos pended by the file " + pendingFile );
			else
				System.out.println(s + " [RestoreSymlinkOnFilesystemTask]:  <ready-to-run> " + this.symlinkPath + 
						" --> "  + this.targetPath +
						" is about to run by CM");
		}
				
		return isOnHold;
			
	}

	/**
	 * Other tasks see the link path, not the physical path, as what this task blocks.
	 */
	public String getBlockedPath() 
	{
		return this.symlinkPath;		
	}

	// nothing to release
	public void release() 
	{			
	}
	
	
	/**
	 * Do the real work of generating symlink on filesystem.
	 */
	public void run() 
	{
		
		try {

			
			if (debug)
			{
				String s = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName(); 		    
			    System.out.println("\n" + s + " [RestoreSymlinkOnFilesystemTask.run] create link: " + this.symlinkPath + " --> " + this.targetPath);
			}
			    
			    // an already existing symlink must be identical to the one to restore
			    if (FileUtil.exists(symlinkFile))
			    {
			    			// An existing file at the link must be a link of the same type with
			    			// the same canonical target, otherwise run fails; an identical link is
			    			// left in place.
			    			LinkInfo symlinkInfo = FileUtil.getLinkInfo(this.symlinkPath, false);			    			
			    			if (symlinkInfo.getLinkType() != this.symlinkType || !this.targetPath.equals(symlinkInfo.getCanonicalPath()))
			    				throw new RuntimeException("Cannot create symlink " + this.symlinkPath + " --> " + this.targetPath + " because it is exsiting on filesystem.");			    				
			    				
			    				if (debug)
			    				{
			    					String s = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName(); 		    
			    					System.out.println("\n" + s + " [RestoreSymlinkOnFilesystemTask.run] SKIP link: " 
			    										+ this.symlinkPath + " --> " + this.targetPath 
			    										+ " is already existing an identical entry on filesystem");
			    					}
			    }
			    else
			    {
			    	
					// create symlink on filesystem
					FileUtil.createSymlink(this.symlinkType, this.symlinkPath, this.targetPath);
					if (debug)
					{
						String s = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName(); 		    
					    System.out.println("\n" + s + " [RestoreSymlinkOnFilesystemTask.run] DONE" + 
					    		"  link: " + this.symlinkPath + " --> " + this.targetPath);
					}
					
			    }
			    
			    // restore date point
			    
			    if (this.symlinkFile != this.targetFile)
				{
					// replace symlinkFile with targetFile
	    			this.symlinkFile.delete();
	    			// Reached when symlinkFile and targetFile are different objects, compared by
	    			// reference: the restored target takes the place of the link file just
	    			// deleted.
	    			FileUtil.moveFile(this.targetFile, this.symlinkFile);
				} 
			    else if ( Platform.isLinux || Platform.isMac)
			    {
					// the date of the symlink itself is set after the O/S created it
					long lastModified = RestoreFileSet.parseDate(entry).getTime();
					// On Linux and macOS the link's own time is set from the entry's backup date
					// after creation, since creating it gives it the current time.
					FileUtil.setLastModified(this.symlinkFile, lastModified);		
	    			
				}

			    // Progress is reported with -1 in all three values once the link is handled.
			    owner.eventSink.updateProgress(new Long(-1), new Long(-1), new Long(-1));

		}
		catch(Exception ex) 
		{    
			// The message joins both paths with the exception text and goes to the owner's error
			// log whether or not debug is on.
			String s = "[RestoreSymlinkOnFilesystemTask.run] Path=" + symlinkPath + " target:" + targetPath + " Throwable= " + ex.getMessage();
			
			if (debug)
			{
				String sid = "#" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName();
				System.out.println("\n" + sid + " [RestoreSymlinkOnFilesystemTask.run] create link failure: " + 
				this.symlinkPath + " --> " + this.targetPath + 
						"\n--failure caues-->" + s );
			}
			
			owner.eventSink.logError(s);
			// The exception is stored instead of rethrown, so run completes normally on failure.
			failure = ex;
		}
	
		return;
	}
	
	

}
