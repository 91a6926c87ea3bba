package com.ixdaria.obc;

import com.ixdaria.afc.event.CorruptedIndexEvent;
import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.FormattedMessage;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.MessageException;
import com.ixdaria.afc.event.SimpleMessage;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

/**
 * Operations on a backup set across its backup jobs: saving files, paged listing, moving and
 * linking entries, and pruning jobs. Dated job names compare chronologically as strings, and
 * "Current" sorts after them in natural order; several loops rely on that ordering.
 */
public class BackupSetBasic extends BackupFileSystem implements BackupConstants
{
	private final static int BLOCK_SIZE = Platform.useSmallBlocks ? 16 : 32;
	private final static String DEBUG_PROPERTY = System.getProperty("com.ixdaria.afc.bfs.BackupSetBasic.debug");
	private final static boolean DEBUG_ENABLED = "true".equalsIgnoreCase(DEBUG_PROPERTY);
	protected boolean cancelled = false;
	protected ProcessHandler handler = null;
	
	private TaskQueue queue = new TaskQueueImpl();
	private boolean processing = false;
	
	

	public BackupSetBasic(String sBackup,String sBSet,
			 String sId,boolean bBackup,BackupHandler h,String logDir,
			GeneralEvent ev)
			throws BfsAccessException, DbIoException
	{
		super(sBackup,sBSet,sId,bBackup,h,logDir,ev,null);
	}
	
	public BackupSetBasic(String sBackup,String sBSet,
			 String sId,boolean bBackup,BackupHandler h,String logDir,
			GeneralEvent ev,CorruptedIndexEvent cie)
			throws BfsAccessException, DbIoException
	{
		super(sBackup,sBSet,sId,bBackup,h,logDir,ev,cie);
	}
	
	/**
	 * cancel the backup operation
	 */
	public void cancel()
	{
		cancelled = true;
	}
	
	/**
	 * Returns cancelled status of this BackupFileSystem
	 * @return - false if reactivated, true if cancelled
	 */
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	
	/** cancelled is set to false 
	 * @param c - true for cancelled by set false for re-activated 
	 */
	public void setCancelled(boolean c)
	{
		cancelled = c;
	}
	
	/**
	 * Saving a single file to a backup system
	 *
	 * @param sRunInJob - str of indexed backup job
	 * @param sPath - str of the absolute path name of the file
	 * @param b - the BackupFile object to save
	 * @param pis - the inputstream of the file
	 * @throws IOException
	 */
	public void saveBackupFile(String sRunInJob,String sPath,BackupFile b,
	 ProgressChecksumStream pis,String sFPerm,String sJob,String sExistAfter,
	 TransferEvent te)
		throws IOException
	{
		// Writes one backup file in this order: drop the entry of the same path and job, update
		// the parent directory entry, set the index, create parent directories, stream the data
		// behind a blank header, rewrite the header at offset 0, then writeIndex. A cancel before
		// the first step leaves everything untouched.
		if(cancelled) return;
		
		if(b == null && debugEnabled)
		{
			eventSender.fireDebugEvent("BackupFile is null path = " + sPath);
		}
		
		long lStartTime = System.currentTimeMillis();
		String sParentPath = BackupFile.getParent(sPath);
		
		// remove existing backup file reference
		BackupFile origFile = findBackupFile(sRunInJob,sPath,sJob,b.getBackupJob());
		if(origFile != null)
		{
			deleteBackupFileEntry(sRunInJob,origFile,new BackupItemList(),false);
		}
		
		// update directory entry
		createFile(sRunInJob,sParentPath,
		 sFPerm,b.getFilePermission(),b.getExtType(),b.getActualOrgFileSize());
		
		// write to backup index for this file
		addFile(sRunInJob,b);
		
		// write to specific location
		File f = b.getFile();
		File pf = f.getParentFile();
		
		// make directories for this file
		BackupFileLister fileSystem = getFileSystem();
		boolean exists = fileSystem!=null?fileSystem.exists(pf.getPath()):FileUtil.exists(pf);
		// if parent dir doesn't exist, create them
		if(!exists)
		{
			if(fileSystem != null)
			{
				fileSystem.makeDirs(pf.getPath());
			}
			else
			{
				FileUtil.makeDirs(pf);
			}
		}
		
		//#############################################
		// stream to file
		//#############################################
		long lMinUploadedBytes = ("D".equals(b.getType())||
		 "I".equals(b.getType())) ? b.getFileSize() : b.getOriginalFileSize();
		// Progress is reported after every 10% of the expected size or every 10 MiB (10,485,760
		// bytes), whichever comes first. A 50 MB file reports every 5 MB; a 500 MB file reports
		// every 10 MiB. Types "D" and "I" take the stored file size as expected size, others the
		// original size.
		long lMinProgressEventBytes = 10*1024*1024;
		lMinUploadedBytes = lMinUploadedBytes/10;
		long lUploadedBytes = 0;
		long lLastUploadedBytes = lUploadedBytes;
		int iLastUploadedPercent = 0;
		
		// reserve space for the header, which is written after the data
		byte buffer[] = new byte[1536];

		if (f.exists())
		{
			f.delete();
		}
		OutputStream fos = 
		 RestoreOutputStream.open(f.getAbsolutePath());
		
		try
		{
			if(pis != null)
			{	
				// The 1536 zero bytes hold the header's place. The file size is later recorded as
				// bytes read plus 1536, so 1,000,000 bytes of data give 1,001,536.
				fos.write(buffer); // skipping header which is updated next
				
				// The placeholder buffer is written once; data is copied in 64 KiB reads from here
				// on.
				buffer = new byte[65536];
				int iBytes;
				while (true)
				{
					// Returning here still runs the finally block, which closes the stream,
					// discards the index entry and deletes the partial file.
					if(cancelled) return;
					
					boolean streamEnd = false;
	                if((iBytes = pis.read(buffer)) == -1)
	                {
	                    streamEnd = true;				
	                }
	                
	                // The check runs before the chunk just read is written, so lUploadedBytes lags
	                // by one chunk. At stream end a report is always attempted, so the final
	                // percentage and byte count go out.
	                if(streamEnd ||(lUploadedBytes >= lMinUploadedBytes || lUploadedBytes >= lMinProgressEventBytes))       
	                {                               
						lUploadedBytes = 0;
	                    int iUploadedPercent = pis.percentComplete();
	                    // A percentage event goes out only when the value changed and a
	                    // TransferEvent was given.
	                    if (iUploadedPercent != iLastUploadedPercent)
	                    {
                    		if (te != null)
                    		{
                    			te.percentage = iUploadedPercent; 
                    			eventSender.fireSystemInfoEvent(te);
                    		}
	                       	iLastUploadedPercent = iUploadedPercent;
	                    }
	                    
	                    long lCompressedBytes = pis.getCompressedBytes();
	                    // Byte counters carry the compressed bytes since the previous report, not
	                    // a running total.
	                    long lCounters = lCompressedBytes-lLastUploadedBytes;
	                    lLastUploadedBytes = lCompressedBytes;
	                    EventCounters cntEv = new EventCounters();
	                    cntEv.bytes = lCounters;
	                    eventSender.fireSystemInfoEvent(cntEv);
	                }
	                
	                if(streamEnd)
	                {
	                    // Only delta files are checked against the expected compressed checksum. A
	                    // mismatch throws before the header write and writeIndex; the partial file
	                    // is removed only if cancelled is also set.
	                    if(b.isDeltaFile())
	                    {
							long lChecksum = b.getCheckSum();
							long lRealChecksum = pis.getCompressedChecksum();
		                    if( lChecksum != lRealChecksum )
		                    {
		                    	String sMsg = "\"" + sPath + "\" delta file checksum incorrect" + 
										" (Expected=" + lChecksum + " Actual=" + lRealChecksum + ")";
								throw new BfsChecksumException(sMsg,lChecksum,lRealChecksum);
		                    }
	                    }
	                    
	    				//#############################################
	    				// updates header and index info
	    				//#############################################
						b.setFileSize(pis.bytesRead()+1536L);
						b.setCheckSum(pis.getChecksum());
						b.setBackupStartTime(lStartTime);
						b.setLastCrcCheck(lStartTime);
						b.setExistAfter(sRunInJob);
	                    break;
	                }
	                
	                fos.write(buffer,0,iBytes);
	                lUploadedBytes += iBytes;
				}
			}            
            else
            {
				// no input stream
            	if (te != null)
            	{
            		// A percentage of -1 marks a file with no input stream; such a file ends up
            		// holding only its header.
            		te.percentage = -1;
            		eventSender.fireSystemInfoEvent(te);
            	}
			}
			// Completed is set only when streaming or the no-stream branch finishes; an exception
			// leaves b incomplete.
			b.setCompleted(true);
		}
		finally
		{
			fos.close();
			// A cancel seen while streaming discards the index entry set earlier and deletes the
			// storage file, so no header is written for it.
			if(cancelled)
			{
				removeFromIndex(sRunInJob,b);
				FileUtil.delete(f);
				return;
			}
		}
		
		// The header goes in last, once size, checksum and times are final. writeIndex runs only
		// after the header write succeeds.
		RandomAccessFile r = new RandomAccessFile(f,"rw");
		try
		{
		    r.seek(0);
	        b.writeHeader(false,r);
		}
		finally
		{
			r.close();
		}
		
		writeIndex(b);
	}


	
	/**
	 * Returns a list of BackupFile(s) of files in backup jobs matching a filter
	 * @param pmf - PathMatchFilter to use
	 * @param sPath - str of the absolute path name of the file
	 * @return Iterator containing BackupFile objects if found 
	 */
	public Iterator iterateFiles(String sRunInJob,PathMatchFilter pmf,
	 String sPath, String sFilename)
	{
		// Here sRunInJob is the directory being listed; it is passed to listFilesFiltered as the
		// path after each job name. Jobs go in ascending order, one iterator per job. When they
		// yield nothing, the directory is resolved through directory links from sFilename and
		// listed again.
		Collection jobs = listJobNames();
		Collections.sort((List)jobs,jobOrderAsc);
		StringBuffer sTarget = new StringBuffer();
		ArrayList<BackupFileIterator> iter = new ArrayList<BackupFileIterator>();
		
		// first iteration for single level directory
		Iterator itJobs = jobs.iterator();
		while(itJobs.hasNext())
		{
			String sJob = (String)itJobs.next();
			iter.add(listFiles(sJob,sRunInJob,pmf,sPath));
		}
		BackupFileIterator2 bf = new BackupFileIterator2(iter,this,"","ALL",false);
		
		// do recursive search if there is no files found from first iteration
		if( !bf.hasNext() )
		{
			String sResolved = "";
			if(sFilename.length() > 0)
			{
				sResolved = resolveTargetPath(sRunInJob,sFilename,
				 new ArrayList(jobs),new ArrayList());
			
				// A resolved path that is empty or equal to the directory would only repeat the
				// first pass, so the first result is returned.
				if(sResolved.length() == 0) return bf;
				if(sResolved.equals(sRunInJob)) return bf;
			}
			else if(sTarget.length() == 0) return bf;
			else if(sTarget.toString().equals(sRunInJob)) return bf;
			
			String sResolvedPath = sTarget.toString();
			if(0 < sResolved.length()) sResolvedPath = sResolved;
			
			itJobs = jobs.iterator();
			while(itJobs.hasNext())
			{
				String sJob = (String)itJobs.next();
				iter.add(listFiles(sJob,sResolvedPath,pmf,sPath));
			}
			bf = new BackupFileIterator2(iter,this,"","ALL",false);
		}
		return bf;
	}
	
	
	
	
	/**
	 * Returns a list of BackupFile(s) of files in backup jobs matching a filter
	 * @param pmf - PathMatchFilter to use
	 * @param lStart - the starting offset
	 * @param lNum - the list block size
	 * @param sPath - str of the absolute path name of the file
	 * @return a FileTimeGroup containing BackupFile objects if found 
	 *  starting at offset lStart.
	 */
	public FileTimeGroup listFilesByRange(String sRunInJob,PathMatchFilter pmf,
	 long lStart,long lNum,String sPath,boolean isDirOnly)
	{
	    return listFilesByRangeFiltered(sRunInJob,pmf,lStart,lNum,sPath,isDirOnly,"","");
	}
	
	
	/**
	 * Returns a list of BackupFile(s) of files in backup jobs matching a filter
	 * @param pmf - PathMatchFilter to use
	 * @param lStart - the starting offset
	 * @param lNum - the list block size
	 * @param sPath - str of the absolute path name of the file
	 * @return a FileTimeGroup containing BackupFile objects if found 
	 *  starting at offset lStart.
	 */
	public FileTimeGroup listFilesByRangeFiltered(String sRunInJob,
	 PathMatchFilter pmf, long lStart,long lNum,String sPath,boolean isDirOnly,
	 String sBeginTime, String sEndTime)
	{
		return listFilesByRangeFlags(sRunInJob,pmf,lStart,lNum,sPath,isDirOnly,sBeginTime,sEndTime,false);
	}
	
	/**
	 * Returns a list of BackupFile(s) of files in backup jobs matching a filter
	 * @param pmf - PathMatchFilter to use
	 * @param lStart - the starting offset
	 * @param lNum - the list block size
	 * @param sPath - str of the absolute path name of the file
	 * @return a FileTimeGroup containing BackupFile objects if found 
	 *  starting at offset lStart.
	 */
	public FileTimeGroup listFilesByRangeFlags(String sRunInJob,
	 PathMatchFilter pmf, long lStart,long lNum,String sPath,boolean isDirOnly,
	 String sBeginTime, String sEndTime, boolean bBackward)
	{
		if(isDirOnly)
		{
			return listFilesByRangeTypeFull(sRunInJob,pmf,lStart,lNum,sPath,"DIR",sBeginTime,sEndTime,"",bBackward);
		}	
		return listFilesByRangeTypeFull(sRunInJob,pmf,lStart,lNum,sPath,"ALL",sBeginTime,sEndTime,"",bBackward);
	}
	
	public FileTimeGroup listFilesByRangeType(String sRunInJob,
			 PathMatchFilter pmf, long lStart,long lNum,String sPath,String sType,
			 String sBeginTime, String sEndTime)
	{
		return listFilesByRangeTypeTarget(sRunInJob,pmf,lStart,lNum,sPath,sType,sBeginTime,sEndTime,"");
	}
	
	public FileTimeGroup listFilesByRangeTypeTarget(String sRunInJob,
			 PathMatchFilter pmf, long lStart,long lNum,String sPath,String sType,
			 String sBeginTime, String sEndTime,String sFilename)
	{
		return listFilesByRangeTypeFull(sRunInJob,pmf,lStart,lNum,sPath,sType,sBeginTime,sEndTime,sFilename,false);
	}

	/**
	 * inBackupJob holds the directory being listed: it is what listFilesFiltered receives after
	 * the job name and what resolveTargetPath resolves. Dated job names compare chronologically as
	 * strings, so beginTime excludes jobs named after it, while "Current" is always kept.
	 */
	public FileTimeGroup listFilesByRangeTypeFull(String inBackupJob,
			 PathMatchFilter pmf, long start,long count,String sPath,String sType,
			 String beginTime, String endTime,String filename,boolean bBackward)
	{	
		Collection jobs = listJobNames();
		Collections.sort((List)jobs,ascendingBackupJobOrder);
		Iterator itJobs = null;
		ArrayList iterators = new ArrayList();
		List sorted = new ArrayList();
		StringBuffer sTarget = new StringBuffer();
		boolean dirSearched=false;

		// With an end job, the directory may be a link to a directory at that point in time. It is
		// looked up as a "T" entry and, when missing or a directory link, replaced by its resolved
		// path. dirSearched then blocks the second resolving pass below.
		if(0 < endTime.length())
		{
			BackupFile bf = null;
			if(filename.length() == 0)
			{
				bf = findBackupFile("Current",inBackupJob,"T",endTime);
				// A hit under "Current" counts only when its backup job is exactly endTime.
				if(bf == null || !bf.getBackupJob().equals(endTime)) bf = null;
			}
			else
			{
				bf = findBackupFile(filename,inBackupJob,"T",endTime);
				if(bf != null)
				{
					if(!bf.isFileSystemObjectToDir())
					{
						dirSearched = true;
					}
				}
			}
			
			if(bf == null)
			{
				bf = findBackupFile(endTime,inBackupJob,"T",endTime);
			}
			
			// resolve the path when it is a link to a directory
			if(bf == null || bf.isFileSystemObjectToDir())
			{
				inBackupJob = resolveTargetPath(inBackupJob,endTime,
				 new ArrayList(jobs),new ArrayList());
				dirSearched = true;
			}
		}

		// first iteration for single level directory
		itJobs = jobs.iterator();
		while(itJobs.hasNext())
		{
			String sJob = (String)itJobs.next();
			
			if( 0 < beginTime.length() && 
			 !"Current".equals(sJob) && 0 < sJob.compareTo(beginTime) ) continue;
			
			sorted.add(sJob);
			BackupFileIterator iter = listFiles(sJob,inBackupJob,pmf,sPath);
			if(iter != null) iterators.add(iter);
		}
		BackupFileIterator2 bf = new BackupFileIterator2(iterators,this,beginTime,sType,false,bBackward);
		// A time of 0 from collectFiles means nothing was scanned, which triggers the fallback
		// below.
		FileTimeGroup timedlist = collectFiles(bf,start,count,sType);
		
		// do recursive search if there is no files found from first iteration
		if( 0 == timedlist.getTime() && 0 < inBackupJob.length() && !dirSearched)
		{
			String sResolvedPath;
			if(0 < endTime.length())
			{
				String sResolved = resolveTargetPath(inBackupJob,endTime,
				 new ArrayList(jobs),new ArrayList());
				
				if(sResolved.length() == 0) return timedlist;
				if(sResolved.equals(inBackupJob)) return timedlist;
				sResolvedPath = sResolved;
			}
			else
			{
				if(sTarget.length() == 0) return timedlist;
				if(sTarget.toString().equals(inBackupJob)) return timedlist;
				sResolvedPath = sTarget.toString();
			}
			
			itJobs = jobs.iterator();
			while(itJobs.hasNext())
			{
				String sJob = (String)itJobs.next();
				
				if( 0 < beginTime.length() && 
				 !"Current".equals(sJob) && 0 < sJob.compareTo(beginTime) ) continue;
				
				sorted.add(sJob);
				BackupFileIterator iter = listFiles(sJob,sResolvedPath,pmf,sPath);
				if(iter != null) iterators.add(iter);
			}
			bf = new BackupFileIterator2(iterators,this,beginTime,sType,false,bBackward);
			timedlist = collectFiles(bf,start,count,sType);
		}		
		return timedlist;
	}
	

	/**
	 * Returns a list of BackupFile(s) of all files in backup jobs 
	 * newer than the specified backup job.
	 * @param sRunInJob - str of the backup job after which files are listed
	 * @param pmf - PathMatchFilter to use
	 * @return an Iterator of BackupFile objects
	 */
	public Iterator iterateFilesAfter(String sRunInJob, String sBeginTime, 
	 PathMatchFilter pmf, String sPath)
	{	
		// Jobs are walked newest first, and the walk stops at the first dated job not newer than
		// sRunInJob, so only "Current" and later jobs contribute. sBeginTime is the directory path
		// in this method; the fallback resolves it as of sRunInJob.
		Collection jobs = listJobNames();
		Collections.sort((List)jobs,descendingBackupJobOrder);
		Iterator itJobs = null;
		ArrayList iterators = new ArrayList();
		
		// iteration for listing only modified since sRunInJob
		itJobs = jobs.iterator();
		while(itJobs.hasNext())
		{
			String sJob = (String)itJobs.next();
			if(!"Current".equals(sJob) && 0 >= sJob.compareTo(sRunInJob)) break;
			
			iterators.add(listFiles(sJob,sBeginTime,pmf,sPath));
		}
		BackupFileIterator2 bf = new BackupFileIterator2(
		 iterators,this,sRunInJob,"ALL",true);
		
		// do recursive search if there is no files found from first iteration
		if(!bf.hasNext())
		{
			String sResolved = resolveTargetPath(sBeginTime,sRunInJob,
			 new ArrayList(jobs),new ArrayList());
						
			// An unchanged path would list the same entries again, so the empty result stands.
			if( sResolved.equals(sBeginTime) ) return bf;
			sBeginTime = sResolved;
			
			itJobs = jobs.iterator();
			while(itJobs.hasNext())
			{
				String sJob = (String)itJobs.next();
				if(!"Current".equals(sJob) && 0 >= sJob.compareTo(sRunInJob)) break;

				BackupFileIterator iter = listFiles(sJob,sBeginTime,pmf,sPath);
				if(iter != null) iterators.add(iter);
			}
			bf = new BackupFileIterator2(iterators,this,sRunInJob,"ALL",true);
		}
		
		return bf;
	}
	

	/**
	 * Returns a list of BackupFile(s) of all files in backup jobs 
	 * newer than the specified backup job at specific offset.
	 * @param sRunInJob - str of the backup job after which files are listed
	 * @param pmf - PathMatchFilter to use
	 * @param lStart - the starting offset
	 * @param lNum - the list block size
	 * @return a FileTimeGroup containing BackupFile objects if found 
	 */
	public FileTimeGroup listFilesAfter(String sRunInJob, String sBeginTime, 
			 PathMatchFilter pmf, long lStart,long lNum,String sPath,boolean isDirOnly)
	{
		String sType="ALL";
		if(isDirOnly)
		{
			sType="DIR";
		}	
		return listFilesAfterType(sRunInJob,sBeginTime,pmf,lStart,lNum,sPath,sType);
	}
	
	
	public FileTimeGroup listFilesAfterType(String sRunInJob, String sBeginTime, 
			 PathMatchFilter pmf, long lStart,long lNum,String sPath,String sType)
	{
		// Same newest-first walk as iterateFilesAfter. The jobs taken are kept in iteratableJobs,
		// so the fallback lists exactly those again with the resolved path.
		Collection jobs = listJobNames();
		Collections.sort((List)jobs,descendingBackupJobOrder);
		ArrayList iteratableJobs = new ArrayList();
		ArrayList iterators = new ArrayList();
		String sFallbackJob = sRunInJob;
		Iterator itJobs = jobs.iterator();
		while(itJobs.hasNext())
		{
			String sJob = (String)itJobs.next();
			if("Current".equals(sJob) || 0 < sJob.compareTo(sRunInJob) )
			{
				iteratableJobs.add(sJob);
				BackupFileIterator iter = listFiles(sJob,sBeginTime,pmf,sPath);
				if(iter != null) iterators.add(iter);
			}
			else
			{
				// A sRunInJob ending in "24-00-00" resolves against the first job not newer than
				// it instead of itself.
				if( sRunInJob.endsWith("24-00-00") )
				{
					sFallbackJob = sJob;
				}
				break;
			}
		}
		BackupFileIterator2 bf = new BackupFileIterator2(iterators,this,sRunInJob,sType,true);
		FileTimeGroup timedlist = collectFiles(bf,lStart,lNum,sType);
		// These iterators were consumed by collectFiles and are cleared, so the fallback builds
		// fresh ones.
		iterators.clear();
		
		// do recursive search if there is no files found from first iteration
		if( 0 == timedlist.getTime() && sBeginTime.length() > 0 )
		{
			String sResolved = resolveTargetPath(sBeginTime,sFallbackJob,
			 new ArrayList(iteratableJobs),new ArrayList());
			
			if( sResolved.equals(sBeginTime) ) return timedlist;
			sBeginTime = sResolved;
			
			itJobs = iteratableJobs.iterator();
			while(itJobs.hasNext())
			{
				String sJob = (String)itJobs.next();
				BackupFileIterator iter = listFiles(sJob,sBeginTime,pmf,sPath);
				if(iter != null) iterators.add(iter);
			}
			bf = new BackupFileIterator2(iterators,this,sRunInJob,sType,true);
			timedlist = collectFiles(bf,lStart,lNum,sType);
		}
		
		return timedlist;
	}
	

	/**
	 * Returns the backup jobs found in the specified path
	 * @param listable
	 * @param sRoot - a String representing the root directory of the backup filesystem
	 * @param sPath - a String representing the path in which to list backup jobs
	 * @return a Collection of backup jobs
	 */
	public static Collection listJobsForPath(BackupFileLister listable, String sRoot,String sPath)
	{
		return listJobs(listable,getFileForPath(sRoot,sPath));
	}
	
	

	/**
	 * Returns the names of the backup jobs found in the specified path
	 * @param listable
	 * @param sRoot - a String representing the root directory of the backup filesystem
	 * @param sPath - a String representing the path in which to list backup jobs
	 * @return a Collection containing the backup job names
	 * @throws FileListException
	 */
	public static Collection listJobNamesForPath(BackupFileLister listable, String sRoot,String sPath) throws FileListException
	{
		return listJobNames(listable,getFileForPath(sRoot,sPath));
	}	
	
	/**
	 * Returns the names of the backup jobs (excluding "Current") within a directory
	 * @param listable
	 * @param f - File to list
	 * @return a Collection containing the backup job names
	 * @throws FileListException
	 */
	public static Collection listJobNames(BackupFileLister listable, File f) throws FileListException
	{
		// listChildren may yield JobEntry or File objects; anything else is skipped. "Current" and
		// non-directories are left out. With no listable and a null f, the result is empty.
		Collection c = new ArrayList();
		
		if(listable != null)
		{
		    c = listable.listChildren(f.getPath());
		}
		else if(f != null)
		{
			File[] files = f.listFiles();
			if(files != null)
			{
				c = Arrays.asList(files);
			}
		}
		
		if(c.isEmpty())
		{
			return new ArrayList(1);
		}
		else
		{
			ArrayList a = new ArrayList(c.size());
			for(Iterator i = c.iterator(); i.hasNext();)
			{
			    Object o = i.next();
			    
			    JobEntry je = null;
			    File child = null;
			    if(o instanceof JobEntry)
			    {
			        je = (JobEntry)o;
			    }
			    else if(o instanceof File)
			    {
			        child = (File)o;
			    }
			    
			    if(je != null)
			    {
					if(je.isDirectory() && !je.getName().equals("Current"))
					{
						a.add(je.getName());
					}
			    }
			    else if(child != null)
			    {
					if(FileUtil.isDirectory(child) && !child.getName().equals("Current"))
					{
						a.add(child.getName());
					}
			    }
			}
			
			return a;
		}
	}
	
	/**
	 * Sets the processing flag
	 * @param processing - the new processing flag
	 */
	public void setProcessing(boolean processing)
	{
		this.processing = processing;
	}
	
	
	/**
	 * Resets the "# of delta made" flag within the header of the specified file to 0.
	 * @param sJob - the assigned backup job
	 * @param sPath - an String containing the absolute path of the specified file 
	 */
	public void resetNumDeltaMade(String sJob,String sPath) throws IOException
	{
		resetNumDeltaMadeTo(sJob,sPath,0);
	}
	

	/**
	 * Resets the "# of delta made" flag within the header of the specified file
	 * @param sJob - the assigned backup job
	 * @param sPath - an String containing the absolute path of the specified file
	 * @param iNum - the number to set 
	 * @throws IOException
	 */
	protected void resetNumDeltaMadeTo(String sJob,String sPath,int iNum) throws IOException
	{
		// Falls back to the full backup found in any job when sJob has none; no full backup at all
		// is an IOException. The header rewrite would change the storage file's modification time,
		// so it is read first and put back afterwards when positive.
		if (cancelled) return;
		BackupFileLister fileSys = getFileSystem();
		
		BackupFile bf = findBackupFile(sJob,sPath,"F","");
		
		if(bf == null)
		{
			bf = findFullBackupFile(sPath);
		}
		
		if(bf == null)
		{
    		String str =
    		 "[BackupFileSystem.resetNumDeltaMade] No full backup found for this checksum file." + 
	 		 " Job='" + sJob + "' " + "File='" + sPath +"' ";
			throw new IOException(str);		
		}
		
		// get file and timestamp
		File fullChk = bf.getFile();
		long accessTime = -1;
		boolean fullExists = fileSys!=null?fileSys.exists(fullChk.getAbsolutePath()):FileUtil.exists(fullChk.getAbsoluteFile()); 
		if(fullChk != null && fullExists) 
		{
			accessTime = FileUtil.getLastModified(fullChk);
		}			
		
		bf.setNumOfDeltaMade(iNum);
		writeFileHeader(bf,rpsSender,fileSys);
		writeIndex(bf);
		
		if(accessTime>0)
		{
			if(fileSys!=null)
			{
				fileSys.setLastModified(fullChk.getAbsolutePath(),accessTime);
			}
			else
			{
				FileUtil.setLastModified(fullChk.getAbsoluteFile(),accessTime);
			}
		}
	}	
	

	/**
	 * Aligns the checksum file of the specified source job to the job of its full backup file
	 * @param sJob - the assigned backup job
	 * @param sPath - an String containing the absolute path of the specified file 
	 * @param sSourceJob - the backup job of the checksum file
	 * @throws IOException
	 */
	public void alignChkBackupByJob2Full(String sJob,String sPath,
	 String sSourceJob) throws IOException
	{
		// Copies the checksum file of sSourceJob into a storage file named for the full backup's
		// job, so the checksum sits in the same job as its full backup. Returns quietly when there
		// is no checksum file, when the paths differ, or when the jobs already match. The copy
		// gets the original's modification time.
		if (cancelled) return;
		BackupFileLister fileSys = getFileSystem();
		
		BackupFile bf = findBackupFile(sJob,sPath,"F","");
		
		if (bf == null)
		{
			// Without a plain full entry, the first link-to-full entry for the path in sJob is
			// taken.
			Iterator it = getFileList(sJob,sPath,"F").iterator();
			while(it.hasNext())
			{
				BackupFile b = (BackupFile)it.next();
				if (b.isLink2Full())
				{
					bf = b;
					break;
				}
			}
		}
		
		if(bf == null)
		{
    		String str =
    		 "[BackupFileSystem.alignChkBackupByJob2Full] No full backup found for"+
    		 " this checksum file. In Job='" + sJob + "' " + "Full Path='" + sPath +"' ";
			throw new IOException(str);
		}
		
		// get checksum target file
		BackupFile cf = findBackupFile(sJob,sPath,"C",sSourceJob);
		
		if (cf == null) return; // nothing to do
		
		// only align files of the same path
		if(!cf.getFullPath().equals(bf.getFullPath()))
		{
			return;
		}
		
		// if backup job matches then already aligned
		if(cf.getBackupJob().equals(bf.getBackupJob()))
		{
			return; // nothing to do
		}
		
		// get file and timestamp
		File currentChk = cf.getFile();
		long accessTime = -1;
		boolean currentExists = fileSys!=null?fileSys.exists(currentChk.getAbsolutePath()):FileUtil.exists(currentChk.getAbsoluteFile());
		if(currentChk != null && currentExists) 
		{
			accessTime = FileUtil.getLastModified(currentChk);
		}			
		
		BackupFile chkfile = new BackupFile(cf);
		chkfile.setBackupJob(bf.getBackupJob());
		chkfile.setFullBackupJob(bf.getBackupJob());
		chkfile.setHashedName(toFileName(chkfile.getFullPath(),
		 chkfile.getType(),chkfile.getBackupJob()));
		
		// produces filepath based on backupjob
		File newfile = chkfile.getFile(false);
		
		// copy contents from checksum file to new file
	    InputStream is = null;
	    if (fileSys != null)
	    {
	    	is = fileSys.openInput(currentChk.getPath());
	    }
	    else
	    { 
	    	is = new FileInputStream(currentChk);
	    }
	    InputStream bof = new BufferedInputStream(is,65536);
	    OutputStream op = null;
	    
	    try
	    {
		    if (fileSys != null)
		    {
		    	op = fileSys.openOutput(newfile.getPath(),false);
		    }
		    else
		    {
		    	op = new FileOutputStream(newfile,false);
		    }
	    }
	    catch(IOException e)
	    {
	    	bof.close();
	    	throw e;
	    }
	    
	    try 
	    {
	    	op = new BufferedOutput(op,65536);
			int con = 0;
			byte buf[] = new byte[65536];
			while((con = bof.read(buf)) != -1)
			{
				op.write(buf, 0, con);
			}
		} 
	    finally 
	    {
			if(op != null) op.close();
			if(bof != null) bof.close();
		}
	    chkfile.setFile(newfile);
	    applyLinkType(sJob,sPath,"C",new BackupItemList(),sSourceJob);
		// The copied bytes include the old header, so the header is rewritten after the copy to
		// carry the new backup job.
		writeFileHeader(chkfile,rpsSender,fileSys);
		try
		{
		    // Used as in moveBackupFile to bring the index in line with the new storage file;
		    // BfsInvalidException from it is ignored.
		    addFileFull(chkfile.getInBackupJob(),chkfile,true,
		    false,false,true,true);
		}
		catch(BfsInvalidException e){}
		
		if(accessTime>0)
		{
			if(fileSys!=null)
			{
				fileSys.setLastModified(
				 newfile.getAbsolutePath(),accessTime);
			}
			else
			{
				FileUtil.setLastModified(newfile.getAbsoluteFile(),accessTime);
			}
		}
	}

	/**
	 * Increments the "# of delta made" flag within the header of the specified file
	 * @param sJob - the assigned backup job
	 * @param sPath - an String containing the absolute path of the specified file 
	 * @return sFullBackupJob - the full backup job of the backup file 
	 * @throws IOException
	 */
	public String incNumDeltaMade(String sJob,String sPath) throws IOException
	{
		// Returns "" when cancelled and the full backup job otherwise. Keeps the storage file's
		// modification time as resetNumDeltaMadeTo does, restoring it whenever one was read.
		if (cancelled) return("");
		
		BackupFileLister fileSys = getFileSystem();
		BackupFile bf = findBackupFile(sJob,sPath,"F","");
		
		if(bf == null)
		{
			bf = findFullBackupFile(sPath);
		}
		
		if(bf == null)
		{
    		String str =
    		 "[BackupFileSystem.incNumDeltaMade] No full backup found for"+
    		 " this delta file. Job='" + sJob + "' " + "File='" + sPath +"' ";
			throw new IOException(str);
		}
		
		// get file and timestamp
		File fullChk = bf.getFile();
		long accessTime = -1;
		boolean fullExists = fileSys!=null?fileSys.exists(fullChk.getAbsolutePath()):FileUtil.exists(fullChk.getAbsoluteFile());
		if(fullChk != null && fullExists) 
		{
			accessTime = FileUtil.getLastModified(fullChk);
		}			
		
		bf.setNumOfDeltaMade(bf.getNumOfDeltaMade()+1);
		writeFileHeader(bf,rpsSender,fileSys);
		writeIndex(bf);
		
		if (accessTime!=-1)
		{
			if(fileSys!=null)
			{
				fileSys.setLastModified(fullChk.getAbsolutePath(),accessTime);
			}
			else
			{
				FileUtil.setLastModified(fullChk.getAbsoluteFile(),accessTime);
			}
		}
		
		return(bf.getFullBackupJob());
	}

	
	/**
	 * Finds a full backup file for a given delta file (the avaiable full backup
	 * may be existed in other backup jobs )
	 * @param sPath - a string containing the absolute path of the file to find
	 * @return a {@link BackupFile} or null if not found
	 */
	public BackupFile findFullBackupFile(String sPath)
	{
		// Lists the parent directory over all jobs and returns the first full or link-to-full
		// entry of this exact path, skipping checksum entries.
		BackupFile fb = null;
		
		Collection c = listFilesByRangeFiltered(FileUtil.getParent(sPath),new PathMatchFilter(),
		 0L,-1L,sPath,false,"","").getFiles();
		
		Iterator it = c.iterator();
		while(it.hasNext())
		{
			BackupFile bf = (BackupFile)it.next();
			if (!sPath.equals(bf.getFullPath())) continue; // skip non-matching
			if (bf.isChecksumPairFile()) continue; // skip checksum file
			if (bf.isLinkChecksumFile()) continue; // skip link checksum file
			
			if ( bf.isFullBackupFile() || bf.isLink2Full() )
			{
				return bf;
			}
			
			// A link to a delta is followed only when the listing holds no full entry at all; the
			// search then continues at the link target's path, which may differ from sPath.
			if( bf.isLink2Delta() && !containsFullBackup(new ArrayList(c)) )
			{	
				LinkTarget lt = LinkTarget.parse(bf.getTarget());
				fb = findFullBackupFile(lt.fullPath);
				break;
			}
		}
		return fb;
	}
	
	
	/**
	 * Applies the backup files of the specified path and type
	 * 
	 * @param sJob - str of the backup job to apply 
	 * @param sPath - str of the absolute path name of the file
	 * @param sType - the type of file to apply
	 * @param bl - list of items affected
	 * @throws IOException
	 */
	public void applyBackupFile(String sJob,String sPath,String sType,BackupItemList bl,
	 boolean isChecksumVerify,boolean isRecurse)
		throws IOException
	{
		applyBackupFileChecked(
		 sJob,sPath,sType,bl,isChecksumVerify,isRecurse,false);
	}
	
	public void applyBackupFileChecked(String sJob,String sPath,String sType,BackupItemList bl,
	 boolean isChecksumVerify,boolean isRecurse,boolean skipBoj)
	    throws IOException
	{
		// Only types T, F, D and LD are applied; anything else returns without effect. A timeout
		// on one entry removes its "Current" index entry and records the error in bl, and the
		// remaining entries are still processed.
		String sCurrentJob = sJob;
			
		// check types we applied
		if( !"T".equals(sType) && 
			!"F".equals(sType) && 
			!"D".equals(sType) && 
			!"LD".equals(sType) ) return;
		
		if("T".equals(sType))
		{
			try
			{
				processBackupFile("Current",sPath,sJob,sPath,
				 "T","",sCurrentJob,bl,isChecksumVerify,isRecurse);
			}
			catch(BfsTimeoutException ex1)	
			{	
				removeBackupFileIndex(sPath,"Current","T","");
				bl.addError(new BfsTimeoutException("File does not exist in index."+ex1));
			}
			return;
		}
		else if("F".equals(sType) || "LD".equals(sType) )
		{
			ArrayList a = getFileList("Current",sPath,sType);
			Iterator it = a.iterator();
			while(it.hasNext())
			{
				BackupFile bf = (BackupFile)it.next();
				String sPType = bf.getType();
				String sPJob = bf.getBackupJob();
				try
				{
					if( bf.isTmpFile() ) continue;
					
					// An entry already made by sJob is removed instead of being applied onto
					// itself.
					if( sPJob.equals(sJob) )
					{
						removeBackupFile(bf,bl);
						continue;
					}
					
					processBackupFile("Current",sPath,
					 sJob,sPath,sPType,sPJob,sCurrentJob,bl,isChecksumVerify,false);
					
					// reset link table information
					updateLinkInfo("Current",sJob,sPath,sPath,bf);
				}
				catch(BfsTimeoutException ex2)	
				{	
					removeBackupFileIndex(sPath,"Current",sPType,sPJob);
					bl.addError(new BfsTimeoutException("File does not exist in index."+ex2));
				}
			}
			
			// scan for checksum file
			List li = bl.getItems();
			// When bl holds more than one item and any is a checksum file, all items are cleared
			// and the method returns.
			if(li.size()>1)
			{
				Iterator it2 = li.iterator();
				while(it2.hasNext())
				{
					BackupFile bf = (BackupFile)it2.next();
					if( bf.isChecksumPairFile() || bf.isLinkChecksumFile())
					{
						bl.clearItems(); 
						return;
					}
				}
			}
			
		}
		else if("D".equals(sType))
		{
			ArrayList a = getFileList("Current",sPath,sType);
			Iterator it = a.iterator();
			while(it.hasNext())
			{
				BackupFile bf = (BackupFile)it.next();
				String sPType = bf.getType();
				// For type D only types "I", "D", "CD" and links to delta or delta checksum are
				// applied; with skipBoj, entries made by sJob are skipped.
				if( "I".equals(sPType) || "D".equals(sPType) || "CD".equals(sPType) || bf.isLink2DeltaChecksum() || bf.isLink2Delta())
				{

					//do not apply existing links
					if(bf.getBackupJob().equals(sJob) && skipBoj)
					    continue;
					
					String sPJob = bf.getBackupJob();
					try
					{
						processBackupFile("Current",sPath,
						 sJob,sPath,sPType,sPJob,sCurrentJob,bl,isChecksumVerify,false);

						// reset link table information
						updateLinkInfo("Current",sJob,sPath,sPath,bf);
					}
					catch(BfsTimeoutException ex2)	
					{	
						removeBackupFileIndex(sPath,"Current",sPType,sPJob);
						bl.addError(new BfsTimeoutException("File does not exist in index."+ex2));
					}
				}
			}
		}
	}
	
	
	
	
	/** 
	 * Removes all backup jobs except the latest iNum backup jobs
	 * 
	 * @param iNum - the number of backup jobs to keep
	 * @param bl - an BackupItemList containing the list
	 */
	public void removeOldJobs(int iNum,BackupItemList bl)
	{
		// Job names are sorted in natural string order, which is chronological for dated names and
		// puts "Current" last. "Current" counts toward the list size: with three dated jobs plus
		// "Current" and iNum 2, indexes 0 and 1 are removed and one dated job remains. A failing
		// job is reported and the loop moves on.
		if(bl == null) bl = new BackupItemList();
		
		String sLastJob = "";
		
		Collection jobs = listJobNames();
		ArrayList list = new ArrayList();
		list.addAll(jobs);
		Collections.sort(list);
		for(int i=0;list != null && i<(list.size()-iNum);i++)
		{
			String n = (String)list.get(i);
			if("Current".equals(n)) continue;
			try
			{
				removeJob(n,bl);
			}
			catch(Throwable ex)
			{
				String msg = "[BackupSetBasic.removeJobsByJob]" +
				 " UserHome='" + getBackupJobName() + "'" +
				 ", BackupSet='" + getBackupSetId() + "'" +
				 ", Cause='" + ex.getMessage() + "'";
								 
				BfsException bfsEx = new BfsException(msg,ex);
				eventSender.fireSystemErrorEvent(
						new MessageException(bfsEx,getBackupJobName()));
			}
			sLastJob = n;			
		}
		// The directory of the last job visited is created again; with nothing visited, the name
		// passed is empty.
		getRootFile(sLastJob).mkdirs();
	}
	
	
	/**
	 * Removes all backup jobs older than the specified number of days.
	 * @param tz - the time zone of the backup job names
	 * @param iDay - the number of days to keep
	 * @param bl - an BackupItemList containing the list
	 */
	public void removeJobsByTime(TimeZone tz,int iDay,BackupItemList bl)
	{
		// A job is removed once its date plus iDay days is not later than now. With iDay 30 the
		// margin is 2,592,000,000 ms, beyond int range, which lDay being long covers. "Current"
		// and names that do not parse are skipped, the latter with an error event.
		if(bl == null) bl = new BackupItemList();
		
		long lDay = 86400000; // 1 day in millis
        long lCurrentTime = System.currentTimeMillis();
        
		Collection jobs = listJobNames();
		Iterator it = jobs.iterator();
		while(it.hasNext())
		{
			String n = (String)it.next();
			
			if("Current".equals(n)) continue;
			Date d = DateUtil.parse(n,"yyyy-MM-dd",Locale.US,tz);
			
			if(d == null) {
			    eventSender.fireSystemErrorEvent(
		        		new MessageException(Thread.currentThread().getName() +
		        				"[BackupSetBasic.removeJobsByCustomSetting]"+
		        				" " + n + " is not in " +
		        				"yyyy-MM-dd" + " format"
		    			,getBackupJobName())); 
			    continue;
			}
			
			if(d.getTime() + lDay*iDay > lCurrentTime) continue;
			
			try
			{
				removeJob(n,bl);
			}
			catch(Throwable ex)
			{
				String msg = "[BackupSetBasic.removeJobsByTime]" +
				 " UserHome='" + getBackupJobName() + "'" +
				 ", BackupSet='" + getBackupSetId() + "'" +
				 ", Cause='" + ex.getMessage() + "'";

				BfsException bfsEx = new BfsException(msg,ex);
				eventSender.fireSystemErrorEvent(
						new MessageException(bfsEx,getBackupJobName()));
			}			
		}
	}

	
	/**
	 * Notifies this file system has been opened
	 */
	@Override
	protected void onOpened()
	{
		super.onOpened();
		processQueue();
	}
	
	/**
	 * Drains the queue until take returns null. Type 1 flushes and closes the file; type 0 closes
	 * and deletes it; other types are taken and dropped. A failing item is reported and does not
	 * stop the rest. onOpened runs this after the base class has opened.
	 */
	public void processQueue()
	{
		QueueItem item = null;
		while((item = (QueueItem)this.queue.take()) != null)
		{
			// 1 = close, 0 = delete
			byte type = item.getType();
			BufferedRandomAccessFile braf = item.getRandomAccessFile();
			
			try
			{
				if(type == 1)
				{
					if(traceEnabled)
					{
						String pattern = "[BackupSetBasic.processQueue] Closing braf={0} ...";
						String msg = MessageFormat.format(pattern,braf.getFile().getPath());
						eventSender.fireDebugEvent(msg);
					}
					
					braf.flush(true);
					braf.close(false);
					continue;
				}
				if(type == 0)
				{
					if(traceEnabled)
					{
						String pattern = "[BackupSetBasic.processQueue] Deleting braf={0} ...";
						String msg = MessageFormat.format(pattern,braf.getFile().getPath());
						eventSender.fireDebugEvent(msg);
					}
					
					braf.close(false);
					braf.getFile().delete();
				}
			}
			catch(Throwable t)
			{
				String message = "";
				if(type == 1)
				{
					message = "[BackupSetBasic.processQueue] Unable to close braf=" + braf.getFile().getPath();
				}
				else if(type == 0)
				{
					message = "[BackupSetBasic.processQueue] Unable to delete braf=" + braf.getFile().getPath();
				}
				
				BfsException error = new BfsException(message,t);
				eventSender.fireSystemErrorEvent(new MessageException(error,getBackupJobName()));
			}
		}
	}
	
	
	/**
	 * Removes the specified file entry within this file system.
	 * @param bf - the backup file to remove 
	 * @param bl - list of items affected 
	 */
	private void removeBackupFile(BackupFile bf,BackupItemList bl)
		throws IOException
	{
		// Logs the removal with the storage path, or the entry name when there is no file, then
		// removes the entry from its own in-job.
		String p = "";
		String sMsg = "{0} Removing User=''{1}'' BackupSet=''{2}'' " +
			"BackupJob=''{3}'' ServerPath=''{4}'' ClientPath=''{5}''";
		
		if (bf.getFile() != null) 
		{
			p = bf.getFile().getPath();
		}
		else 
		{
			p = bf.getName();
		}
		
		sMsg = MessageFormat.format(sMsg,
				new Object[]{Thread.currentThread().getName(), 
							 getBackupJobName(),
							 getBackupSetId(), 
							 bf.getBackupJob(),
							 p,
							 bf.getFullPath()
						    });
		
		eventSender.fireSystemInfoEvent(new SimpleMessage(sMsg,getBackupJobName()));
		deleteBackupFileEntryChecked(bf.getInBackupJob(),bf,bl,false,true,true);
	}
	
	
	
	/**
	 * Removes the entire backupjob within this file system.
	 * @param sJob - str of the backup job to remove entire
	 * @param bl 
	 */
	public void removeJob(String sJob,BackupItemList bl)
		throws IOException
	{
		// Every top-level entry of the job goes through removeEntryRecursive before the job
		// directory itself is deleted.
		String sMsg = "{0} Removing User=''{3}'' BackupSet=''{1}'' Files uploaded " +
			"before backup job=''{2}''";
		Object[] args = {Thread.currentThread().getName(),getBackupSetId(),sJob, getBackupJobName()};
		eventSender.fireSystemInfoEvent(new FormattedMessage(sMsg,args,getBackupJobName(),""));

		BackupFileIterator it = listAllFiles(sJob);
		while(it.hasNext())
		{
			BackupFile next = (BackupFile)it.next();
			removeEntryRecursive(sJob,next,bl);
		}
		removeJobDirectory(sJob);
	}
	
	
	/**
	 * Removes the directory of the specified backup job.
	 * @param sJob - str of the backup job
	 * @throws IOException
	 */
	private void removeJobDirectory(String sJob) throws IOException
	{
	    File curJob = getRootFile(sJob);
	    
	    if(fileSystem != null)
	    {
	        fileSystem.deleteDir(curJob.getPath());
	    }
	    else
	    {
	        FileUtil.deleteDir(curJob);
	    }
	}
	
	/**
	 * Take a fileEntry and recursively deletes it. This is internal to the file system. 
	 * @param bf
	 * @throws IOException 
	 */
	private boolean removeEntryRecursive(String sJob,BackupFile bf,BackupItemList bl)
	throws IOException
	{
		// Only directory entries do anything; a non-directory returns true untouched, since its
		// removal comes through its parent's chain. Children are expected grouped by full path, so
		// consecutive entries of one path form a chain. Each chain is passed on as soon as the
		// path changes, and once more at the end. Replicated paths skip the child scan, and only
		// the directory entry is removed.
		boolean tagByNow = true;
		
		if(bf == null) return false;
		
		String fullname = bf.getFullPath();
				
		// only directories are handled here
		if(bf.isDir())
		{
			if(!isPathReplicated(sJob,fullname))
			{
				// scan for files first for chaining
				BackupFileIterator list = null;
				ArrayList<BackupFile> chain = new ArrayList();
                String sPrevPath = "";
                
				list = listFiles(sJob,fullname);
				
				// delete files, grouping entries of the same path into a chain
	            while(list.hasNext())
	            {
	                BackupFile child = (BackupFile) list.next();
	                
	                if(sPrevPath.equals(child.getFullPath()))               
	                {
	                	chain.add(child);
	                }
	                else
	                {
	                	// The first call passes an empty chain.
	                	removeChainEntries(sJob,bl,chain);
	                	chain.clear();
	                	chain.add(child);
	                	
	                	if(child.getFullPath() != null)
	                	{
	                		sPrevPath = child.getFullPath();
	                	}
	                	else
	                	{
	                		sPrevPath = "";
	                	}
	                }
                            
	                if(child.isDir())
	                {
	                	// Plain chain deletion leaves directories alone, so subdirectories are
	                	// removed through this recursion.
	                	tagByNow &= removeEntryRecursive(sJob,child,bl);
	                }
	            }
	            
	            removeChainEntries(sJob,bl,chain);
			} // end of matching replication paths
			
			tagByNow =
			 deleteBackupFileEntryChecked(sJob,bf,bl,true,true,true);
		}
		return tagByNow;
	}
	
	private void removeChainEntries(String sJob,BackupItemList bl,
	 ArrayList chain)
		throws IOException
	{
		// Chains of four or more entries whose newest entry has reverse links get special
		// handling: the first link referring to the newest entry takes over the older entries. If
		// an exception escapes this, it is reported, isSpecialCase stays false, and the plain
		// deletion below runs over the whole chain.
		boolean isSpecialCase = false;
		
		if(chain.size()>=4)
		{
			try
			{
				// Get Latest item of the chain
				BackupFile listLast = (BackupFile)chain.get(chain.size()-1);
				String runInJob = listLast.getBackupJob();
				String reverseLinkFileStr = listLast.getReverseLink();
				if(!"".equals(reverseLinkFileStr))
				{
					ArrayList revLinks = LinkList.parse(reverseLinkFileStr);
					BackupFile target = null;
					
					// the first link file referring to the latest item takes over the chain
					if(revLinks.size() > 0)
					{
						try
						{
							LinkTarget next = (LinkTarget)revLinks.get(0);
							target = getTargetBackupFile(next);
							if(debugEnabled)
							{
								eventSender.fireDebugEvent(
									"[BackupFileSystem.deleteFile] Found the link file referring to the backup file"+
									", in job='" + target.getInBackupJob() + "'" +
									", by job='" + target.getBackupJob() + "'" +
									", path='" + target.getFullPath() + "'" +
									", type='" + target.getType() + "'" +
									", target='" + target.getTarget() + "'"
								);
							}
						}
						catch(BfsPathException px)
						{
						}
						catch(BfsIoException iox)
						{
						}
					}
					
					// Move remaining files to be consumed
					for(int i=0;i<chain.size();i++)
					{
						BackupFile entry = (BackupFile)chain.get(i);
						
						// Entries from the newest entry's job are deleted. The others are moved to
						// the link target when one was found, and deleted otherwise.
						if(!entry.getBackupJob().equals(runInJob))
						{
							if(target == null)
							{
								deleteBackupFileEntry(sJob,entry,bl,false);
							}
							else
							{
								// ###################
								// # Set File Target
								// ###################
								
								String fileName = entry.getFile().getName();
								// The new storage name is the target's name up to its first dot
								// plus the entry's extension from its first dot: entry "e.j.x" and
								// target "t.k.y" give "t.j.x". A name without a dot is kept whole.
								String ext = "";
								int index = fileName.indexOf('.');
								if(index>0)
								{
									ext = fileName.substring(index);
								}
								String targetName = target.getFile().getName();
								index = targetName.indexOf('.');
								if(index>0) 
								{
									targetName = targetName.substring(0,index)+ext;
								}
								else
								{
									targetName+=ext;
								}
								
								File infDir = target.getFile().getParentFile();
								File inf = new File(infDir,targetName);
								
								// use a sequence suffix if the name is taken
								if(inf.exists())
								{
									// A taken name gets a numeric suffix starting at 0: "t.j.x.0",
									// then "t.j.x.1", and so on.
									int seq = 0;
									while(true)
									{
										String seqName = targetName+"."+seq;
										File ff = new File(infDir,seqName);
										if(ff.exists())
										{
											++seq;
										}
										else
										{
											inf = new File(infDir,seqName);
											break;
										}
									}
								}

								if (fileSystem != null)
								{
									fileSystem.renameFile(entry.getFile().getPath(),inf.getPath());
								}
								else
								{
									entry.getFile().renameTo(inf);
								}
								
								// The index entry is removed under the old in-job before in-job
								// and path change, then written under the target's. bl is updated
								// the same way, so it lists the entry once.
								deleteBackupFile(entry.getInBackupJob(),entry);
								bl.removeItem(entry);
								entry.setInBackupJob(target.getInBackupJob());
								entry.setFullPath(target.getFullPath());
								addFileChecked(entry.getInBackupJob(),entry,true,false,false,true);
								bl.addItem(entry);
								
								entry.setFile(inf);
								writeIndex(entry);
								writeFileHeader(entry,rpsSender,fileSystem);
								
								// link back
								if(!"".equals(entry.getReverseLink()))
								{
									ArrayList revLink2s = LinkList.parse(entry.getReverseLink());
									
									for(int i2 =0;i2<revLink2s.size();i2++)
									{
										LinkTarget next = (LinkTarget)revLink2s.get(i2);
										try
										{
											BackupFile lf = getTargetBackupFile(next);
											if(debugEnabled)
											{
												eventSender.fireDebugEvent(
													"[BackupFileSystem.deleteFile] Found the link file referring to the backup file"+
													", in job='" + target.getInBackupJob() + "'" +
													", by job='" + target.getBackupJob() + "'" +
													", path='" + target.getFullPath() + "'" +
													", type='" + target.getType() + "'" +
													", target='" + target.getTarget() + "'"
												);
											}
				
											lf.setTarget(toLinkReference(entry.getInBackupJob(),
											 entry.getBackupJob(),entry.getFullPath(),entry.getType()));
											writeFileHeader(lf,rpsSender,fileSystem);
											writeIndex(lf);
										}
										catch(BfsPathException px)
										{
										}
										catch(BfsIoException iox)
										{
										}
									}// for each reverseLink2
									
								}
							}// target exist
						}
						else
						{
							deleteBackupFileEntry(sJob,entry,bl,false);
						}
					}// end for
					isSpecialCase = true;
				}// end of link file
			}
			catch(Exception e)
			{
				eventSender.fireErrorEvent("[removeRetentionDeltaChain] " + e.getMessage());
			}
		}// chain has >= 4 entries
		
		if(!isSpecialCase)
		{
			for(int i=0;i<chain.size();i++)
			{
				BackupFile entry = (BackupFile)chain.get(i);
				
				// directories are not removed here
				if(!entry.isDir())
				{
					deleteBackupFileEntry(sJob,entry,bl,false);
				}
			}
		}
	}
	
	
	public BackupFile createLinkBackupFile(BackupFile b,
	 String sRunInJob,String sBackupJob,String sPath,String sFPerm,String sExtType,
	 String sTarget,String sExA,BackupItemList bl)
		throws IOException
	{
		// Creates a link entry in sRunInJob pointing at b through sTarget. Full and delta files
		// become "LD" and checksum files "LC"; other types keep b's type. An existing entry with
		// the same in-job, path, type and job is deleted first. The link is indexed and its header
		// written before b's reverse-link list is extended, so b names only a link that was
		// already written.
		BackupFile linkFile = null;
		File leaf = null;
		
		String sParentPath = BackupFile.getParent(sPath);
		
		linkFile = new BackupFile(b);
		linkFile.setBackupJob(sBackupJob);
		linkFile.setInBackupJob(sRunInJob);
		linkFile.setFullPath(sPath);
		linkFile.setFilePermission(sFPerm);
		linkFile.setExtType(sExtType);
		
		linkFile.setTarget(sTarget);
		linkFile.setReverseLink("");
		linkFile.setExistAfter(sExA);
		
		if(b.isFullBackupFile() || b.isDeltaFile())
		{
			linkFile.setType("LD");
		}
		else if(b.isChecksumPairFile())
		{
			linkFile.setType("LC");
		}
		
		linkFile.setOriginalType(linkFile.getType());
		
		BackupFile origFile = findBackupFile(
		 linkFile.getInBackupJob(),sPath,linkFile.getType(),linkFile.getBackupJob());
		if(origFile != null)
		{
			deleteBackupFileEntry(linkFile.getInBackupJob(),origFile,bl,false);
			if (BackupConstants.DEBUG_DUPLICATE_FILE)
			{
				String info = 
					"user = '" + this.getBackupJobName() + "'" + 
					", backup set = '" + this.getBackupSetName() + "'" +
					", full path = '" + linkFile.getFullPath() + "'" + 
					", file type = '" + linkFile.getType() + "'" + 
					", run in backup job = '" + linkFile.getInBackupJob() + "'" +
					", backup job = '" + linkFile.getBackupJob() + "'" +
					", full backup job = '" + linkFile.getFullBackupJob() + "'" +
					", CDP = '" + ((linkFile.getCdp())?("Y"):("N")) + "'" +
					", target = '" + sTarget + "'" +
					"', exist after = '" + sExA + "'";
				eventSender.fireDebugEvent("Delete duplicated file " + info);					
			}
		}
		
		createDirectory(linkFile.getInBackupJob(),sParentPath,
				linkFile.getBackupJob(),"",linkFile.getExtType(),
				 linkFile.getActualOrgFileSize(),bl);
		
		linkFile.setHashedPath(linkFile.getBackupJob()+
		 File.separator+getHashedDir(sParentPath));
		linkFile.setHashedName(toFileName(linkFile.getFullPath(),
		 linkFile.getType(),linkFile.getBackupJob()));
		leaf = linkFile.getFile(true);
		
		addFile(linkFile.getInBackupJob(),linkFile);
		bl.addItem(linkFile);
		
		// write leaf file
		File parentFile = leaf.getParentFile();
		boolean exists = false;
		
		if (fileSystem!=null)
		{
			exists = fileSystem.exists(parentFile.getPath());
		}
		else
		{
			exists = FileUtil.exists(parentFile);
		}
		
        if(!exists)
        {
            if (fileSystem!=null)
    		{
                fileSystem.makeDirs(parentFile.getPath());
    		}
            else
            {
                FileUtil.makeDirs(parentFile);
            }
        }
		// Any leftover file at the leaf path is deleted, so writeFileHeader starts from no file.
		if (fileSystem!=null)
		{
		    String leafPath = leaf.getPath();
			if(fileSystem.exists(leafPath))
			{
				fileSystem.deleteFile(leafPath);
			}
		}
		else
		{	
			if(leaf.exists())
			{
				leaf.delete();
			}
		}				
		writeFileHeader(linkFile,rpsSender,fileSystem);
		
		// update link target tracking
		ArrayList ta = LinkList.parse(b.getReverseLink());
		// The new link is appended to the reverse links b already has, and b's header and index
		// are rewritten with the list.
		LinkTarget lt = new LinkTarget(linkFile.getInBackupJob(),
		 linkFile.getBackupJob(),linkFile.getFullPath(),linkFile.getType(),false);
		ta.add(lt);
		String linkTable = LinkList.toString(ta);
		
		b.setReverseLink(linkTable);
		writeFileHeader(b,rpsSender,fileSystem);
		writeIndex(b);

		return linkFile;
	}
	
	
	// creates a link backup file taking the display name (and optionally the permission) from a template
	public BackupFile createLinkBackupFileFrom(BackupFile b,
	 String sRunInJob,String sBackupJob,String sPath,BackupFile bfTemplate,String sExtType,
	 String sTarget,String sExA,BackupItemList bl,boolean isPermCreated)
		throws IOException
	{
		// Same steps as createLinkBackupFile. The display name always comes from bfTemplate; the
		// permission comes from it only when isPermCreated, otherwise it stays b's.
		BackupFile linkFile = null;
		File leaf = null;
		String sParentPath = BackupFile.getParent(sPath);
		
		linkFile = new BackupFile(b);
		linkFile.setBackupJob(sBackupJob);
		linkFile.setInBackupJob(sRunInJob);
		linkFile.setFullPath(sPath);
		linkFile.setDisplayName(bfTemplate.getDisplayName());
		if(isPermCreated)
		{
			linkFile.setFilePermission(bfTemplate.getFilePermission());
		}
		linkFile.setExtType(sExtType);
		linkFile.setTarget(sTarget);
		linkFile.setReverseLink("");
		linkFile.setExistAfter(sExA);
		
		if(b.isFullBackupFile() || b.isDeltaFile())
		{
			linkFile.setType("LD");
		}
		else if(b.isChecksumPairFile())
		{
			linkFile.setType("LC");
		}
		
		linkFile.setOriginalType(linkFile.getType());
		
		BackupFile origFile = findBackupFile(
		 linkFile.getInBackupJob(),sPath,linkFile.getType(),linkFile.getBackupJob());
		if(origFile != null)
		{
			deleteBackupFileEntry(linkFile.getInBackupJob(),origFile,bl,false);
			if (BackupConstants.DEBUG_DUPLICATE_FILE)
			{
				String info = 
					"user = '" + this.getBackupJobName() + "'" + 
					", backup set = '" + this.getBackupSetName() + "'" +
					", full path = '" + linkFile.getFullPath() + "'" + 
					", file type = '" + linkFile.getType() + "'" + 
					", run in backup job = '" + linkFile.getInBackupJob() + "'" +
					", backup job = '" + linkFile.getBackupJob() + "'" +
					", full backup job = '" + linkFile.getFullBackupJob() + "'" +
					", CDP = '" + ((linkFile.getCdp())?("Y"):("N")) + "'" +
					", target = '" + sTarget + "'" +
					"', exist after = '" + sExA + "'";
				eventSender.fireDebugEvent("Delete duplicated file " + info);					
			}
		}
		
		createDirectory(linkFile.getInBackupJob(),sParentPath,
				linkFile.getBackupJob(),"",linkFile.getExtType(),
				 linkFile.getActualOrgFileSize(),bl);
		
		linkFile.setHashedPath(linkFile.getBackupJob()+
		 File.separator+getHashedDir(sParentPath));
		linkFile.setHashedName(toFileName(linkFile.getFullPath(),
		 linkFile.getType(),linkFile.getBackupJob()));
		leaf = linkFile.getFile(true);
		
		addFile(linkFile.getInBackupJob(),linkFile);
		bl.addItem(linkFile);
		
		// write leaf file
		File parentFile = leaf.getParentFile();
		boolean exists = false;
		
		if (fileSystem!=null)
		{
			exists = fileSystem.exists(parentFile.getPath());
		}
		else
		{
			exists = FileUtil.exists(parentFile);
		}
		
        if(!exists)
        {
            if (fileSystem!=null)
    		{
                fileSystem.makeDirs(parentFile.getPath());
    		}
            else
            {
                FileUtil.makeDirs(parentFile);
            }
        }
		if (fileSystem!=null)
		{
		    String leafPath = leaf.getPath();
			if(fileSystem.exists(leafPath))
			{
				fileSystem.deleteFile(leafPath);
			}
		}
		else
		{	
			if(leaf.exists())
			{
				leaf.delete();
			}
		}				
		writeFileHeader(linkFile,rpsSender,fileSystem);
		
		// update link target tracking
		ArrayList ta = LinkList.parse(b.getReverseLink());
		LinkTarget lt = new LinkTarget(linkFile.getInBackupJob(),
		 linkFile.getBackupJob(),linkFile.getFullPath(),linkFile.getType(),false);
		 ta.add(lt);
		String linkTable = LinkList.toString(ta);
		
		b.setReverseLink(linkTable);
		writeFileHeader(b,rpsSender,fileSystem);
		writeIndex(b);
		
		return linkFile;
	}
	
	
	
	
	/**
	 * transfers a backupfile to a new path
	 * 
	 * @param sFromBJ - str of the backup job containing the file
	 * @param sFromPath - str of the absolute path name of the file
	 * @param sToPath - str of the absolute path name of the new file
	 * @return 0
	 * @throws IOException
	 */
	public long transferFile(String sFromBJ,String sFromPath,String sToBJ,
	 String sToPath,String sRunInJob,String sFPerm,String sExtType,String sType,
	 BackupItemList bl)
		throws IOException
	{
		return transferFileChecked(sFromBJ,sFromPath,sToBJ,
		 sToPath,sRunInJob,sFPerm,sExtType,sType,bl,false);
	}
	
	
	public long transferFileChecked(String sFromBJ,String sFromPath,String sToBJ,
	 String sToPath,String sRunInJob,String sFPerm,String sExtType,String sType,
	 BackupItemList bl, boolean bNewOnly)
	throws IOException
	{
		if (bNewOnly)
		{
			return transferFileIfNew(sFromBJ,sFromPath,sToBJ,
					 sToPath,sRunInJob,sFPerm,sExtType,sType,bl);
			
		}
		else
		{
			return transferFileLocal(sFromBJ,sFromPath,sToBJ,
					 sToPath,sRunInJob,sFPerm,sExtType,bl);    
		}
	}
	
	// transfers only if the target path does not exist yet in current
	private long transferFileIfNew(String sFromBJ,String sFromPath,String sToBJ,
			 String sToPath,String sRunInJob,String sFPerm,String sExtType,String sType,
			 BackupItemList bl)
	throws IOException
	{
    	// Nothing is copied when "Current" already holds an entry of this type at sToPath made by
    	// sRunInJob; the result is 0 then.
    	BackupFile bf = findBackupFile("Current",sToPath,sType,sRunInJob);
		
		if (bf == null)
		{
			return transferFileLocal(sFromBJ,sFromPath,sToBJ,
		             sToPath,sRunInJob,sFPerm,sExtType,bl);
				
		}
		return 0;
	}
	
	private long transferFileLocal(String sFromBJ,String sFromPath,String sToBJ,
			 String sToPath,String sRunInJob,String sFPerm,String sExtType,BackupItemList bl)
	    throws IOException
	{
		// Null permission and extension type count as empty. Nothing happens unless all four job
		// and path arguments are non-empty, and the result is always 0.
		if( sFPerm == null ) sFPerm = "";
		if( sExtType == null ) sExtType = "";
		long lSize = 0;
						
		if(sFromPath != null && sToPath != null &&
		 sFromBJ != null && sToBJ != null &&
		 !"".equals(sFromPath) && !"".equals(sToPath) &&
		 !"".equals(sFromBJ) && !"".equals(sToBJ))
		{
		    // just update the references (no duplicate or delete physical fls)
			BackupFile bfTarget = findBackupFileByPath(sFromBJ,sFromPath);
			
			if(bfTarget == null)
			{
				throw new BfsException(
					"[BackupSetBasic.doCopyFile] Backup File not found." +
					" File='" + sFromPath + "'" +
					", From Backup Job= '" + sFromBJ +"'"
				);
			}
						
			// For a delta or link to delta, the next-by-job field records sRunInJob before entries
			// are copied.
			if (bfTarget.isDeltaFile() || bfTarget.isLink2Delta())
			{
				updateNextByJob(bfTarget,sRunInJob);
			}
			
			if(bfTarget.isDir())
			{
				// target is directory, do not copy children
				copy(sFromBJ,sFromPath,sToBJ,sToPath,
						bfTarget.getType(),bfTarget.getBackupJob(),sRunInJob,bl);
				return lSize;
			}

			BackupFileIterator bi = listFiles(sFromBJ, FileUtil.getParent(sFromPath),
			 new PathMatchFilter(), sFromPath); 
			
			while(bi.hasNext())				
			{
				BackupFile bf = (BackupFile)bi.next();
				
				// link files are not copied
				if (bf.isLinkFile() || bf.isLinkChecksumFile()) continue;
				
				String sCpType = bf.getType();
				String sCpJob = bf.getBackupJob();
				
				try
				{	
					createLinkNewPath(bf.getBackupJob(),sFromPath, sFromPath, "Current",
					 bf.getFilePermission(),bf.getExtType(),bf.getActualOrgFileSize(),
					 sRunInJob,bl, bf);
					
					// shouldn't mark existance tagging for none listable
					if( !shouldBeListed(bf) )
					{
						markRemovedAfter(sRunInJob,sCpJob,sFromPath,
						 bf.isChecksumPairFile()?"LC":"LD");
					}
					
					// use temporary list for index update of deletions else
					// permission list may change inadvertently
					if( isDeltaDependency(bfTarget,bf) )
					{
						processBackupFile("Current",sFromPath,"Current",sToPath,sCpType,
						 sCpJob,"Current",new BackupItemList(),false,false);
					}
					else
					{
						processBackupFile("Current",sFromPath,"Current",sToPath,sCpType,
						 sCpJob,"Current",bl,false,false);
					}
					
					updateLinkInfo("Current","Current",sFromPath,sToPath,bf);
					
					if( isDeltaDependency(bfTarget,bf) )
					{
						markRemovedAfter(sToBJ,sCpJob,sToPath,sCpType);
					}
					
					
					if(bf.getBackupJob().equals(bfTarget.getBackupJob()))
					{
						moveBackupFile(sToBJ,sCpJob,sToPath,sCpType,sRunInJob);
						
						// stop unless a checksum file may follow
						if (!bf.isChecksumPairFile() && !bf.isLinkChecksumFile())
						{
							return lSize;
						}
					}
				}
				catch(BfsTimeoutException ex2)	
				{	
					// we cannot proceed now but let the upper process terminate this
					removeBackupFileIndex(sFromPath,sFromBJ,sCpType,sCpJob);
					bl.addError(new BfsTimeoutException("Backup File index is removed. "+ex2.getMessage()));
				}
				
			}
			return lSize;
		}
		return lSize;
	}
	
	
	public void updatePermissionEntry(String sFilename,String sFromBJ,String sFPerm,
	 String sExtType,String sType,BackupItemList bl,boolean isChangePermission)
		throws IOException
	{
		if(isChangePermission)
			updatePermissionLocal(sFilename,sFromBJ,sFPerm,sExtType,sType,bl);
		else
			updatePermissionAll(sFilename,sFromBJ,sFPerm,sExtType,sType,bl);
		
	}
	
	// changes the permission of the latest object only if it belongs to sFromBJ
	private void updatePermissionLocal(String sFilename,String sFromBJ,String sFPerm,
	 String sExtType,String sType,BackupItemList bl)
		throws IOException
	{
    	// get latest file of this path
    	BackupFile bf = findBackupFile("Current",sFilename,sType,sFromBJ);

    	// The latest entry is edited in place only when sFromBJ made it; otherwise the change goes
    	// through link files in sFromBJ.
    	if(bf != null && bf.getBackupJob().equals(sFromBJ))
    	{
			bl.setOldPermission(bf.getFilePermission());
    		
    		bf.setFilePermission(sFPerm);
    		writeIndex(bf);
    		writeFileHeader(bf,rpsSender,fileSystem);
    		bl.setNewPermission(sFPerm);
    		bl.addUpdated(bf);
    	}
    	else 
    	{
    		updatePermissionAll(sFilename,sFromBJ,sFPerm,sExtType,sType,bl);
    	}
	}
	
	
	// change all permissions and delta dependencies by creating link files in sFromBJ
	private void updatePermissionAll(String sFilename,String sFromBJ,String sFPerm,
	 String sExtType,String sType,BackupItemList bl)
		throws IOException
	{
		// The new permission is recorded in bl before the lookup, so it is set even when the file
		// is missing and BfsException is thrown.
		bl.setNewPermission(sFPerm);
		
		if(debugEnabled)
		{
			eventSender.fireDebugEvent(
				"[Debug][BackupSetBasic.doUpdatePermission] "+
				"sRunInBackupJob=" + sFromBJ +
				" sFilename=" + sFilename + " sFilePermission=" + sFPerm +
				" sType=" + sType + " sExtType=" + sExtType);
		}
		
		// get latest file reference
		BackupFile bfTarget = getBackupFileByType("Current",sFilename,sType);
		if(bfTarget == null)
		{
			throw new BfsException(
				"[BackupSetBasic.doUpdatePermission] Backup File not found."+
				" File='" + sFilename + "'"
			);
		}
		
		// keep the old permission so that the update can be rolled back
		String sPerm = bfTarget.getFilePermission();
		if(sPerm==null||"".equals(sPerm))
		{
		    sPerm = "New";
		}
		bl.setOldPermission(sPerm);
    	
		if("T".equals(sType)) // handle when target file is directory
		{
			// give directory a fake entry 
			BackupFile bfClone = new BackupFile(bfTarget);
			bfClone.setInBackupJob(sFromBJ);
			BackupFile bfDir = createFile(bfClone.getInBackupJob(),
			 BackupFile.getParent(bfTarget.getFullPath()),
			 bfClone.getBackupJob(),"",bfClone.getExtType(),
			 bfClone.getActualOrgFileSize());
			
			// For a directory, the clone takes the directory entry's backup job when it would
			// otherwise name sFromBJ as both in-job and job.
			if(bfClone.getInBackupJob().equals(bfClone.getBackupJob()))
			{
				bfClone.setBackupJob(bfDir.getBackupJob());
			}
			
			addFile(sFromBJ,bfClone);
			writeFileHeader(bfClone,rpsSender,fileSystem);
						
			// change permission
			bfTarget.setFilePermission(sFPerm);
			// The target entry itself moves to sFromBJ along with its new permission.
			bfTarget.setBackupJob(sFromBJ);
			writeIndex(bfTarget);
			writeFileHeader(bfTarget,rpsSender,fileSystem);
			bl.addUpdated(bfTarget);
			return;
		}
		
		// handle other entries which are not directory
		String sFullPath = bfTarget.getFullPath();
		BackupFileIterator bi = listFiles("Current", FileUtil.getParent(sFullPath),
		 new PathMatchFilter(), sFullPath); 		
		
		// Entries at the path are processed in listing order. The method returns at the first
		// entry already linked in sFromBJ, so a repeat call adds nothing. It also ends after
		// handling the target's own entry, unless that entry is a checksum file.
		while(bi.hasNext())				
		{
			BackupFile bf = (BackupFile)bi.next();
			String sCpType = bf.getType();
			String sCpJob = bf.getBackupJob();
			
			try
			{	
				// If it is a link file, get the real target file and pass it in to other methods.
				BackupFile realTarget = bf;

				if (bf.isLinkFile() || bf.isLinkChecksumFile())
				{
					String target = bf.getTarget();
					// Link entries are resolved to the file they refer to, so the new link and its
					// "LD" or "LC" type follow the real file.
					realTarget = getBackupFileByLinkRef(target);
				}
				
				String sExFileType = "LD";
				if(realTarget.isChecksumPairFile())
					sExFileType = "LC";
				
				// stop at those that have been linked already
				if( findBackupFile(sFromBJ,sFullPath,sExFileType,sCpJob) != null ) return;
				    
				createLinkUpdatePermission(sFromBJ,sCpJob,bf.getFilePermission(),
				 sExtType,bl,realTarget,bf.getFullPath(),sCpJob);

				// shouldn't mark existance tagging for none listable
				if( !shouldBeListed(bf) )
				{
					markRemovedAfter(sFromBJ,sCpJob,bf.getFullPath(),
					 bf.isChecksumPairFile()?"LC":"LD");
				}
				
				if( !bf.isChecksumPairFile() && sCpJob.equals(bfTarget.getBackupJob()) )
				{
					BackupFile lb = 
					 findBackupFile(sFromBJ,bf.getFullPath(),"LD",sCpJob);
					if(lb != null) 
					{
						// update newestjob of delta dependency  
						if (lb.isLink2Delta())
						{
							updateNextByJob(lb,sFromBJ);
						}
						bl.addUpdated(lb);
					}
				}
				
				
				// update status of delta dependencies
				if( isDeltaDependency(bfTarget,bf) )
				{
					markRemovedAfter("Current",sCpJob,sFullPath,sCpType);
				}
				
				if(bf.getBackupJob().equals(bfTarget.getBackupJob()))
				{
					setFilePermissionOf(bf,sFPerm);
					moveBackupFile("Current",sCpJob,sFullPath,sCpType,sFromBJ);
					
					// stop unless a checksum file may follow
					if (!bf.isChecksumPairFile() && !bf.isLinkChecksumFile())
					{
						return;
					}
				}
			}
			catch(BfsTimeoutException ex2)	
			{	
				// we cannot proceed now but let the upper process terminate this
				removeBackupFileIndex(sFullPath,"Current",sCpType,sCpJob);
				bl.addError(new BfsTimeoutException("Backup File index is removed. "+ex2.getMessage()));
			}
		}
		
	}	

	
	/**
	 * Change access permission in index by updating the permission field in header within the specified file
	 * @param sFromBJ - an String containing the backup job in which the file is indexed
	 * @param sFromBJ2 - an String containing the backup job of the specified file
	 * @param sFilename - an String containing the specified file name 
	 * @param sType - an String containing the specified type code 
	 * @param sFPerm - an String containing file permission to change
	 * @throws IOException 
	 */	
	private void updatePermissionIndex(String sFromBJ,String sFromBJ2,
			String sFilename,String sType,String sFPerm)
	throws IOException
	{			
		BackupFile bf = findBackupFile(sFromBJ,sFilename,sType,sFromBJ2);
		if(bf == null)
		{
			// file not found, file is probably not in index object
			return;
		}
		
		if(bf.getFilePermission().equals(sFPerm))
		{
			return; // file permission not dirty
		}

		bf.setFilePermission(sFPerm);		
		writeFileHeader(bf,rpsSender,fileSystem);
		writeIndex(bf);
	}
	
	
    /**
     * Change access permission by updating the permission field in header of the specified file
     * @param bf - the specified backup file 
     * @param sFPerm - an String containing file permission to change
     * @throws IOException 
     */ 
    private void setFilePermissionOf(BackupFile bf,String sFPerm)
    throws IOException
    {            
        if(bf == null) {
            return;
        }
        
        if(bf.getFilePermission().equals(sFPerm)) {
            return; // file permission not dirty
        }

        bf.setFilePermission(sFPerm);       
        writeFileHeader(bf,rpsSender,fileSystem);
        writeIndex(bf);
    }
	
	/**
	 * Updates a file's display name and its permission 
	 * 
	 * @param sFilename -  an String containing the specified file name
	 * @param sFromBJ - an String containing the backup job of the specified file
	 * @param br - the BackupRecord of the file 
	 * @param sExtType - an String containing the extension type
	 * @param sType -  an String containing the specified type code 
	 * @param bl - list of items affected
	 * @throws IOException 
	 */
	public synchronized void updateHeader(String sFilename,String sFromBJ,
			BackupRecord br,String sExtType,String sType,BackupItemList bl,
			boolean isChangeDispName, boolean isChangePermission)
		throws IOException
	{
		if(isChangeDispName)
			updateHeaderLocal(sFilename,sFromBJ,br,sExtType,sType,bl,isChangePermission);
		else
			updateHeaderAll(sFilename,sFromBJ,br,sExtType,sType,bl,isChangePermission);
	}
	
	private void updateHeaderLocal(String sFilename,String sFromBJ,
			BackupRecord br,String sExtType,String sType,BackupItemList bl,
			boolean isChangePermission)
	throws IOException
	{
		// get latest file of this path
		BackupFile bf = findBackupFile("Current",sFilename,sType,sFromBJ);

		// Same rule as updatePermissionLocal. bl gets addUpdated when the permission changed, and
		// addHeaderUpdated when only the display name did.
		if(bf != null && bf.getBackupJob().equals(sFromBJ))
		{
			bl.setOldPermission(bf.getFilePermission());
			bf.setDisplayName(br.getEdn());
			// only change permission if allow
			boolean updatePerm = 
				shouldUpdatePermission(isChangePermission, br.getFpMit(), bf.getFilePermission());
			if(updatePerm)
				bf.setFilePermission(br.getFpMit());
			writeIndex(bf);
			writeFileHeader(bf,rpsSender,fileSystem);
			if(updatePerm)
			{
				bl.setNewPermission(br.getFpMit());
				bl.addUpdated(bf);
			}
			else
			{
				bl.addHeaderUpdated(bf);
			}
		}
		else 
		{
			updateHeaderAll(sFilename,sFromBJ,br,sExtType,sType,bl,isChangePermission);
		}
		
	}
	
	private void updateHeaderAll(String sFilename,String sFromBJ,
			BackupRecord br,String sExtType,String sType,BackupItemList bl,
			boolean isChangePermission)
		throws IOException
    {
        if(debugEnabled)
        {
            String message = "[Debug][BackupSetBasic.doUpdateHeader] sRunInBackupJob=" + sFromBJ +
					" sFilename=" + sFilename + " sDisplayname=" + br.getEdn() + 
					 " sType=" + sType + " sExtType=" + sExtType;
            if (isChangePermission)
             message = message + " sFilePermission=" + br.getFpMit();
            eventSender.fireDebugEvent(message);
        }
        
    	// get latest file reference
    	BackupFile bfTarget = getBackupFileByType("Current",sFilename,sType);
    	if(bfTarget == null)
		{
			throw new BfsException(
				"[BackupSetBasic.doUpdateHeader] Backup File not found."+
				" File='" + sFilename + "'"
			);
		}
		
        // The old permission, with empty mapped to "New", is recorded only when the permission
        // will change.
        boolean updatePerm = 
        	shouldUpdatePermission(isChangePermission, br.getFpMit(), bfTarget.getFilePermission());
        if(updatePerm)
        {
        	bl.setNewPermission(br.getFpMit());
	        // keep the old permission so that the update can be rolled back
	        String sPerm = bfTarget.getFilePermission();
	        if(sPerm==null||"".equals(sPerm))
	        {
	            sPerm = "New";
            }
	        bl.setOldPermission(sPerm);
        }
    	
    	if("T".equals(sType)) // handle when target file is directory
    	{
    		// give directory a fake entry 
    		BackupFile bfClone = new BackupFile(bfTarget);
    		bfClone.setInBackupJob(sFromBJ);
    		BackupFile bfDir =
    			createFile(bfClone.getInBackupJob(),
    			 BackupFile.getParent(bfTarget.getFullPath()),
    			 bfClone.getBackupJob(),"",bfClone.getExtType(),
    			 bfClone.getActualOrgFileSize());
    		
    		if(bfClone.getInBackupJob().equals(bfClone.getBackupJob()))
    		{
    			bfClone.setBackupJob(bfDir.getBackupJob());
    		}
    		
    		addFile(sFromBJ,bfClone);
    		writeFileHeader(bfClone,rpsSender,fileSystem);    					
    		  					
    		// change permission
    		bfTarget.setDisplayName(br.getEdn());
    		if(updatePerm)
    		{
    			bfTarget.setFilePermission(br.getFpMit());
    		}
    		bfTarget.setBackupJob(sFromBJ);
    		writeIndex(bfTarget);
    		writeFileHeader(bfTarget,rpsSender,fileSystem);
    		if(updatePerm)
    		{
    			bl.addUpdated(bfTarget);
    		}
    		return;
    	}
    	
    	// handle other entries which are not directory
    	String sFullPath = bfTarget.getFullPath();
		BackupFileIterator bi = listFiles("Current", FileUtil.getParent(sFullPath),
		 new PathMatchFilter(), sFullPath);
		
		while(bi.hasNext())				
		{
			BackupFile bf = (BackupFile)bi.next();
			String sCpType = bf.getType();
			String sCpJob = bf.getBackupJob();
			
			try
			{	
				// If it is a link file, get the real target file and pass it in to other methods.
				BackupFile realTarget = bf;

				if (bf.isLinkFile() || bf.isLinkChecksumFile())
				{
					String target = bf.getTarget();
					realTarget = getBackupFileByLinkRef(target);
				}
								
				String sExFileType = "LD";
				if(realTarget.isChecksumPairFile())
					sExFileType = "LC";
				
				// stop at those that have been linked already
				if( findBackupFile(sFromBJ,sFullPath,sExFileType,sCpJob) != null ) return;
				
				createLinkUpdateHeader(sFromBJ,sCpJob,bf,sExtType,bl,realTarget,
				 bf.getFullPath(),sCpJob,updatePerm);
				
				// shouldn't mark existance tagging for none listable
				if( !shouldBeListed(bf) )
				{
					markRemovedAfter(sFromBJ,sCpJob,bf.getFullPath(),
					 bf.isChecksumPairFile()?"LC":"LD");
				}
				
				if( !bf.isChecksumPairFile() && sCpJob.equals(bfTarget.getBackupJob()) )
				{
					BackupFile lb =
						findBackupFile(sFromBJ,bf.getFullPath(),"LD",sCpJob);
					if(lb != null) 
					{
						// update newestjob of delta dependency  
						if (lb.isLink2Delta())
						{
							updateNextByJob(lb,sFromBJ);
						}
						
						if(updatePerm)
						{
							bl.addUpdated(lb);
						}
					}
				}
				
				// update status of delta dependencies
				if( isDeltaDependency(bfTarget,bf) )
				{
					markRemovedAfter("Current",sCpJob,sFullPath,sCpType);
				}
				
				if(bf.getBackupJob().equals(bfTarget.getBackupJob()))
				{
					updateHeaderEntry(bf,br,updatePerm);
					moveBackupFile("Current",sCpJob,sFullPath,sCpType,sFromBJ);
					
					// stop unless a checksum file may follow
					if (!bf.isChecksumPairFile() && !bf.isLinkChecksumFile())
					{
						return;
					}
				}
			}
			catch(BfsTimeoutException ex2)	
			{	
				// we cannot proceed now but let the upper process terminate this
				removeBackupFileIndex(sFullPath,"Current",sCpType,sCpJob);
				bl.addError(new BfsTimeoutException("Backup File index is removed. "+ex2.getMessage()));
			}
		}
		
	}
	
	
    /**
     * Updates the display name and optionally the permission in header of the specified file
     * @param bf - the specified backup file 
     * @param br - the BackupRecord holding the new values
     * @param isChangePermission - whether the permission is changed as well
     * @throws IOException 
     */ 
    private void updateHeaderEntry(BackupFile bf,BackupRecord br,boolean isChangePermission)
    throws IOException
    {            
        if(bf == null) {
            return;
        }
        
        // Nothing is written when the display name is unchanged and no permission change is asked
        // for.
        if(
        	bf.getDisplayName().equals(br.getEdn()) && 
        	!isChangePermission
        ) {
            return; // header not dirty
        }

        bf.setDisplayName(br.getEdn());
        if(isChangePermission)
        {
        	bf.setFilePermission(br.getFpMit());
        }
        writeFileHeader(bf,rpsSender,fileSystem);
        writeIndex(bf);
    }

	/**
	 * Updates the link information after a backup file has been moved to a new path.
	 * For a real backup file, the targets of all link files referring to it are updated;
	 * for a link file, the reverse link of its target is updated.
	 * @param oldIb - str of the old inbackupjob 
	 * @param newIb - str of the new inbackupjob 
	 * @param oldRef - str of the absolute path name of old file of linked file
	 * @param chgRef - str of the absolute path name of new file of linked file
	 * @param linkFile - a linked file to perform
	 * @throws IOException
	 */
	protected void updateLinkInfo(String oldIb,String newIb,
			String oldRef,String chgRef,BackupFile linkFile)
		throws IOException
	{
		// Looks up the moved entry at chgRef in newIb. For a full, checksum or delta file, every
		// link in its reverse list is retargeted to the new location; a link that cannot be found
		// ends the method, leaving later links unchanged. For a link file, the matching entry in
		// its target's reverse list gets the link's new in-job and path.
		FileUtil.getParent(chgRef);
		
		// retrieve backupfile to change
		BackupFile bf = 
			findBackupFile(newIb,chgRef,linkFile.getType(),linkFile.getBackupJob());
		
		if (bf == null)
		{
			if(debugEnabled)
			{
				eventSender.fireDebugEvent("[BackupSetBasic.updateLinkInfo] Invalid backup file,"+
					" in job='" + newIb + "'" +
					", by job='" + linkFile.getBackupJob() + "'" +
					", path='" + chgRef + "'" +
					", type='" + linkFile.getType() + "'"
				);
			}
			return;
		}

		
		if(bf.isFullBackupFile() || bf.isChecksumPairFile()||bf.isDeltaFile())
		{
			// update the targets of the link files referring to this file
			String reverseLink = bf.getReverseLink();
			
			if(!"".equals(reverseLink))
			{
				if(debugEnabled)
				{	
					eventSender.fireDebugEvent("[BackupSetBasic.updateLinkInfo] "+
						"Start to update the target of link file referring to the file, in job='"
						+ bf.getInBackupJob()+"'" +
						", by job='" +bf.getBackupJob()+"'" +
						", path='" +bf.getFullPath()+"'" +
						", type='" +bf.getType()+"'" +
						", reverse link='" +reverseLink+"'");
				}
				ArrayList revLinks = LinkList.parse(reverseLink);

				for(int i =0;i <revLinks.size();i++)
				{
					LinkTarget next = (LinkTarget)revLinks.get(i);
					
					if(debugEnabled)
					{
						eventSender.fireDebugEvent(
							"[BackupSetBasic.updateLinkInfo] "+
							"Found the reverse link in file"+
							", in job='" + bf.getInBackupJob() + "'" +
							", by job='" + bf.getBackupJob() + "'" +
							", path='" + bf.getFullPath() + "'" +
							", type='" + bf.getType() + "'" +
							", reverse link='" + next.toLinkString() + "'");
					}
		
					BackupFile nextlb;
					try
					{
						// find linked file
						nextlb = getTargetBackupFile(next);
					}	
					catch(BfsPathException e1)
					{
						if(debugEnabled)
						{
							eventSender.fireDebugEvent(
								"[BackupSetBasic.updateLinkInfo] "+
								"Invalid link file," +
								" in job='" + next.getInBackupJob() + "'" +
								", by job='" + next.getBackupJob() + "'" +
								", path='" + next.getFullPath() + "'" +
								", type='" + next.getType() + "'");
						}
						return;
					}
						
					if(debugEnabled)
					{
						eventSender.fireDebugEvent(
							"[BackupSetBasic.updateLinkInfo] "+
							"Found the link file" +
							", in job='" + nextlb.getInBackupJob() + "'" +
							", by job='" + nextlb.getBackupJob() + "'" +
							", path='" + nextlb.getFullPath() + "'" +
							", type='" + nextlb.getType() + "'" +
							", target='" + nextlb.getTarget() + "'");
					}
					
					// update target
					nextlb.setTarget(toLinkReference(
						bf.getInBackupJob(),bf.getBackupJob(),
						bf.getFullPath(),bf.getType()));
					writeFileHeader(nextlb,rpsSender,fileSystem);
					writeIndex(nextlb);
				
					if(debugEnabled)
					{
						eventSender.fireDebugEvent(
							"[BackupSetBasic.updateLinkInfo] "+
							"Updated the target of each link file, in job='"+nextlb.getInBackupJob()+"'" +
							", by job='" +nextlb.getBackupJob()+"'" +
							", path='" +nextlb.getFullPath()+"'" +
							", type='" +nextlb.getType()+"'"+
							", target='" +nextlb.getTarget()+"'");
					}
				}
				
				if(debugEnabled)
				{	
					eventSender.fireDebugEvent("[BackupSetBasic.updateLinkInfo] "+
						"Finished to update the target of link file referring to the file"+
						", in job='" +bf.getInBackupJob()+"'" +
						", by job='" +bf.getBackupJob()+"'" +
						", path='" +bf.getFullPath()+"'" +
						", type='" +bf.getType()+"'" +
						", reverse link='" +bf.getReverseLink()+"'");
				}
			}
			return;
		}
		else if(bf.isLinkFile() || bf.isLinkChecksumFile())
		{		
			BackupFile targetFile = null;
			String reverseLink = "";
			
			try
			{
				targetFile = getBackupFileByLinkRef(bf.getTarget());
			}
			catch(BfsPathException e1)
			{
				if(debugEnabled)
				{
					LinkTarget lt = LinkTarget.parse(bf.getTarget());
					eventSender.fireDebugEvent(
						"[BackupSetBasic.updateLinkInfo] "+
						"Invalid target backup file" +
						", in job='" + lt.getInBackupJob() + "'" +
						", by job='" + lt.getBackupJob() + "'" +
						", path='" + lt.getFullPath() + "'" +
						", type='" + lt.getType() + "'"
					);
				}
				return;
			}
			
			reverseLink = targetFile.getReverseLink();
			
			if("".equals(reverseLink))
			{
				return;
			}
			
			if(debugEnabled)
			{
				eventSender.fireDebugEvent("[BackupSetBasic.updateLinkInfo] "+
					"Start to update reverse link of target backup file" +
					", in job='" + targetFile.getInBackupJob() + "'" +
					", by job='" + targetFile.getBackupJob() + "'" +
					", path='" + targetFile.getFullPath() + "'" +
					", type='" + targetFile.getType() + "'"+
					", reverse link='" + targetFile.getReverseLink() + "'");
			}
			
			ArrayList revLinks = LinkList.parse(reverseLink);
			for(int i=0;i<revLinks.size();i++)
			{
				LinkTarget next = (LinkTarget)revLinks.get(i);
				
				String nextInJob = next.inBackupJob;
				String nextByJob = next.backupJob;
				String nextPath = next.fullPath;
				String nextType = next.type;
				
				// Only the entry recorded for the old location matches (old in-job, same job, old
				// path, same type); other links to the same target stay as they were.
				if(oldIb.equals(nextInJob) &&
				 bf.getBackupJob().equals(nextByJob) && 
				 oldRef.equals(nextPath) &&
				 bf.getType().equals(nextType) )
				{
					// modify entry
					next.inBackupJob = bf.getInBackupJob();
					next.fullPath = bf.getFullPath();
				}
			}
			targetFile.setReverseLink(LinkList.toString(revLinks));

			writeFileHeader(targetFile,rpsSender,fileSystem);
			writeIndex(targetFile);
			
			if(debugEnabled)
			{
				eventSender.fireDebugEvent("[BackupSetBasic.updateLinkInfo] "+
					"Finished to update the reverse link of target backup file"+
					", in job='" + targetFile.getInBackupJob() + "'" +
					", by job='" + targetFile.getBackupJob() + "'" +
					", path='" + targetFile.getFullPath() + "'" +
					", type='" + targetFile.getType() + "'"+
					", reverse link='" + targetFile.getReverseLink() + "'");
			}
			
			return;
		}// link file
	}
	
	
	

	/**
	 * This creates a link file with the specified permission from its target file
	 * @throws IOException
	 */
	protected void createLinkUpdatePermission(String sRunInJob,String sBackupJob,
		String sFilePermission,String sExtType,BackupItemList bl,
		BackupFile targetFile,String sPath,String sExA)
		throws IOException
    {
		// write indexing and file
		BackupFile linkFile = null;
		String target = toLinkReference(targetFile.getInBackupJob(),
				targetFile.getBackupJob(),targetFile.getFullPath(),
						targetFile.getType());
		linkFile = createLinkBackupFile(targetFile,
		  sRunInJob,sBackupJob,sPath,sFilePermission,
		  sExtType,target,
		  sExA,bl);
		
		if( linkFile == null ) {
			throw new BfsException(
				"[BackupFileSystem.createLinkUpdatePermission] Cannot create link backup file" +
				" for target backup file type = '" + targetFile.getType() + "'." +
				" Backup Job = '" + sBackupJob + "'" +
				", Run In Backup Job = '" + sRunInJob + "'" +
				", Full Path = '" + sPath + "'" +
				", Target = '" + target + "'" +
				", Exist After = '" + sExA + "'"
			);
		}
		if(targetFile.isFileSystemObject())
			linkFile.setType("F");
		
		linkFile.setFileSystemObjectType(targetFile.getFileSystemObjectType());
		linkFile.setFileSystemObjectTargetType(targetFile.getFileSystemObjectTargetType());
		linkFile.setFileSystemObjectTargetPath(targetFile.getFileSystemObjectTargetPath());
		linkFile.setFileSystemObjectTargetCanonicalPath(targetFile.getFileSystemObjectTargetCanonicalPath());
	}


	/**
	 * This creates a link file from its target file taking the display name
	 * and, if isPermCreated, the permission from bfTemplate.
	 * @throws IOException
	 */
	protected void createLinkUpdateHeader(String sRunInJob,String sBackupJob,
			BackupFile bfTemplate,String sExtType,BackupItemList bl,
			BackupFile targetFile,String sPath,String sExA,boolean isPermCreated)
		throws IOException
    {
		// write indexing and file
		BackupFile linkFile = null;
		String target = toLinkReference(targetFile.getInBackupJob(),
				targetFile.getBackupJob(),targetFile.getFullPath(),
						targetFile.getType());
		linkFile = createLinkBackupFileFrom(targetFile,
		  sRunInJob,sBackupJob,sPath,bfTemplate,sExtType,target,
		  sExA,bl,isPermCreated);
		
		if( linkFile == null ) {
			throw new BfsException(
				"[BackupFileSystem.createLinkUpdatePermission] Cannot create link backup file" +
				" for target backup file type = '" + targetFile.getType() + "'." +
				" Backup Job = '" + sBackupJob + "'" +
				", Run In Backup Job = '" + sRunInJob + "'" +
				", Full Path = '" + sPath + "'" +
				", Target = '" + target + "'" +
				", Exist After = '" + sExA + "'"
			);
		}
		if(targetFile.isFileSystemObject())
			linkFile.setType("F");
		
		linkFile.setFileSystemObjectType(targetFile.getFileSystemObjectType());
		linkFile.setFileSystemObjectTargetType(targetFile.getFileSystemObjectTargetType());
		linkFile.setFileSystemObjectTargetPath(targetFile.getFileSystemObjectTargetPath());
		linkFile.setFileSystemObjectTargetCanonicalPath(targetFile.getFileSystemObjectTargetCanonicalPath());
	}
	
	
	/**
	 * This creates a link file for a new path from its target file
	 * @throws IOException
	 */
	protected void createLinkNewPath(String sBackupJob,String sFromPath,
		String sPath,String sRunInJob,String sFilePermission,String sExtType,
		String sNewInJob,String sExA,BackupItemList bl,BackupFile targetFile)
		throws IOException
    {

		// write indexing and file
		BackupFile linkFile = null;
		String target = toLinkReference(targetFile.getInBackupJob(),
				targetFile.getBackupJob(),targetFile.getFullPath(),
						targetFile.getType());
		linkFile = createLinkBackupFile(targetFile,sRunInJob,
		 sBackupJob,sPath,sFilePermission,sExtType,
		 target,sExA,bl);
		
		if( linkFile == null ) {
			throw new BfsException(
				"[BackupFileSystem.createLinkNewPath] Cannot create link backup file" +
				" for target backup file type = '" + targetFile.getType() + "'." +
				" Backup Job = '" + "Current" + "'" +
				", Run In Backup Job = '" + sBackupJob + "'" +
				", Full Path = '" + targetFile.getFullPath() + "'" +
				", Target = '" + target + "'" +
				", Exist After = '" + sBackupJob + "'"
			);
		}
		if(targetFile.isFileSystemObject())
			linkFile.setType("F");	
		linkFile.setFileSystemObjectType(targetFile.getFileSystemObjectType());
		linkFile.setFileSystemObjectTargetPath(targetFile.getFileSystemObjectTargetPath());
		linkFile.setFileSystemObjectTargetType(targetFile.getFileSystemObjectTargetType());
		linkFile.setFileSystemObjectTargetCanonicalPath(targetFile.getFileSystemObjectTargetCanonicalPath());
	}
	
	/**
	 * This applies the specified type together with its checksum counterpart
	 * @throws IOException
	 */
	public void applyLinkType(String sSrc,String sDest,String sType,
	 BackupItemList bl,String sSnd)
		throws IOException
    {
		applyLinkTypeFlag(sSrc,sDest,sType,bl,sSnd,true);
    }
	
	public void applyLinkTypeFlag(String sSrc,String sDest,String sType,
	 BackupItemList bl,String sSnd,boolean isChecksumVerify)
	    throws IOException
    {
		// apply the checksum counterparts first
		if("F".equals(sType))
		{
			applyLinkedFile(sSrc,sDest,"C",sSnd,bl,false,isChecksumVerify);
		}
		else if("D".equals(sType) || "I".equals(sType))
		{
			applyLinkedFile(sSrc,sDest,"CD",sSnd,bl,false,isChecksumVerify);
		}
		else if("LD".equals(sType))
		{
			applyLinkedFile(sSrc,sDest,"LC",sSnd,bl,false,isChecksumVerify);
		}
		
		applyLinkedFile(sSrc,sDest,sType,sSnd,
		 bl,false,isChecksumVerify);

    }
	
	
	/**
	 * Removes the entire backup set.  
	 * @throws IOException
	 */
	public void removeBackupSet()
		throws IOException
	{
		// The set is closed before its root directory is deleted.
		this.close();
		File f = getRootFile();
		
		if (fileSystem!=null)
		{
		    fileSystem.deleteDir(f.getPath());
		}
		else
		{
		    FileUtil.deletePath(f.getPath());
		}
	}
	
	
	/**
	 * Resolves a path whose components may be links to directories into the real path
	 * @param sPath - the path to resolve
	 * @param sBackupJob - the backup job of the lookup
	 * @param jobs - the backup jobs to search
	 * @param cols - the link targets already visited
	 * @return the resolved path, or sPath if it cannot be resolved
	 */
	public String resolveTargetPath(String sPath,String sBackupJob,
	 List jobs,Collection cols)
	{
		// nothing to resolve
		if(sPath.length() == 0) return sPath;
		// Sorts the caller's list in place, which is why callers pass a copy of their job list.
		// The path is walked one component at a time, keeping a set of candidate prefixes. Each
		// prefix is looked up as a "T" entry in jobs from sBackupJob on; "Current" sorts after
		// dated names, so it is always searched.
		Collections.sort(jobs,ascendingBackupJobOrder);
		List jobsDesc = null;
		
		ArrayList list = splitPathComponents(sPath);
		String sep = "" + FileUtil.getSeparator(sPath);
		ArrayList tree = new ArrayList();
		for(int i=0;i<list.size();i++)
		{	
			String part = (String)list.get(i);
			boolean isFirst = false;
			// The first component seeds the tree as it stands.
			if( tree.isEmpty() ) {isFirst = true; tree.add(part);}
			ArrayList t2 = new ArrayList();
			Iterator t0 = tree.iterator();
			while(t0.hasNext())
			{
				String dest = (String)t0.next();
				String dest0 = dest;
				if(!isFirst)
				{
					if( !dest.endsWith(sep) && dest.length() > 0 )
						dest += sep;
					dest += part;
				}
				
				// dest might be an object or a directory. if directory
				// then it is a symbolic link to a real path and that
				// is where we find for its target
				BackupFile ab = null;
				BackupFile curFile = null;
				BackupFile toDir = null;
				Iterator itJob = jobs.iterator();
				while(itJob.hasNext() && ab == null)
				{
					String s = (String)itJob.next();
					if( s.compareTo(sBackupJob) < 0 ) continue;
					ab = findBackupFile(s,dest,"T","");
					if( ab == null ) continue;
					
					// not a directory that points to a canonical path
					if(!ab.isFileSystemObjectToDir()) 
					{
						curFile = ab; ab = null;
						continue;
					}
					
					// A directory link made by a job after sBackupJob is not used when sBackupJob
					// is a dated job.
					if(!"Current".equals(sBackupJob) && ab.getBackupJob().compareTo(sBackupJob) > 0)
					{
						break;
					}
					toDir = ab; 
				}
				BackupFile found;
				if( toDir != null ) 
				{
					found = toDir;
				}
				else
				{
					found = curFile;
				}
				
				// A prefix that is a link to a directory is replaced by its canonical target. That
				// target is looked up newest first among "Current" and jobs not after sBackupJob,
				// and a target that is itself a directory link is resolved recursively.
				if( found != null && found.isFileSystemObjectToDir() ) 
				{	
					String t3 = found.getFileSystemObjectTargetCanonicalPath();
					if( t3 != null && t3.length() > 0 )
					{
						dest0 = dest;
						dest = t3;
						BackupFile linked = null;
						if(jobsDesc == null)
						{
							jobsDesc = new ArrayList(jobs);
							Collections.sort(jobsDesc,descendingBackupJobOrder);
						}
						Iterator itDesc = jobsDesc.iterator();
						while(itDesc.hasNext() && linked == null)
						{
							String s = (String)itDesc.next();
							if( !"Current".equals(s) && s.compareTo(sBackupJob) > 0 ) continue;
							
							linked = findBackupFile(s,dest,"T","");
							
							// targets already visited are skipped to prevent going back and forth
							if( linked != null && linked.isFileSystemObjectToDir() && !cols.contains(linked.getFullPath()) )
							{
								found = linked;
								cols.add(linked.getFullPath());
								dest = resolveTargetPath(linked.getFileSystemObjectTargetCanonicalPath(),
								 sBackupJob,jobs,cols);
								break;
							}
						}
					}
				}
				
				// A prefix found nowhere is tried through an older alias: its entry in a job
				// before sBackupJob gives a real directory, and that directory plus this component
				// is looked for from sBackupJob on. Without an alias the prefix is dropped. If
				// every prefix drops, the next component starts a new tree alone; an empty tree at
				// the end returns sPath unchanged.
				if(found == null)
				{
					// look for an older alias of the path in previous jobs
					Iterator itOld = jobs.iterator();
					while(itOld.hasNext())
					{
						String s = (String)itOld.next();
						if( s.compareTo(sBackupJob) >= 0 ) break;
						BackupFile old = findBackupFile(s,dest0,"T","");
						if( old == null) continue;
						
						String t1;
						if(old.isFileSystemObjectToDir())
							t1 = old.getFileSystemObjectTargetCanonicalPath();
						else
							t1 = old.getFullPath();
						// An alias equal to the prefix itself is no alias and is skipped.
						if( t1.equals(dest0) ) continue;
						
						if( !t1.endsWith(sep) ) t1 += sep;
						String sAlias = t1 + part;
						
						Iterator itNew = jobs.iterator();
						while(itNew.hasNext() && found == null)
						{
							String s2 = (String)itNew.next();
							if( s2.compareTo(sBackupJob) < 0 ) continue;
							found = findBackupFile(s2,sAlias,"T","");
							if( found != null )
							{
								if( !t2.contains(sAlias) ) t2.add(sAlias);
								break;
							}
						}
					}
				}
				else
				{
					t2.add(dest);
				}
				
			}// for every target path
			
			tree = t2;// reset the iteration list for the new path again
		}
			
		if(tree.size()>0)
		{
			return (String)tree.get(0); // get first found alias
		}
		return sPath;
	}
	

	public static ArrayList splitPathComponents(String sPath)
	{
		// Splits a path into the root and the names after it. If getParent gives "/a/b", "/a", "/"
		// and then null for "/a/b/c", the result is ["/", "a", "b", "c"]. The start index skips
		// the separator after each part, except after a part already ending in one, such as the
		// root. Null or empty input gives an empty list.
		ArrayList list = new ArrayList();
		if(sPath == null || sPath.equals("")) return list;
		PathStack stack = new PathStackImpl();
		stack.push(sPath);
		String sPart = BackupFile.getParent(sPath);
		while(sPart != null)
		{
			stack.push(sPart);
			sPart = BackupFile.getParent(sPart);
		}
		
		int iStart = 0;
		while((sPart = (String)stack.pop()) != null)
		{
			list.add(sPart.substring(iStart));
			iStart = sPart.length();
			if(sPart.endsWith("/") || sPart.endsWith("\\")) continue;	
			iStart++;
		}
		return list;
	}
	
	
	/**
	 * Finds the checksum file of the specified path.
	 * @param sRunInJob - str of the backup job to search
	 * @param sPath - str of the absolute path name of the file
	 * @param sTypeBSet - "LAST" to return the latest checksum file
	 * @param sIb - the backup job to match if it is a valid backup job name
	 * @return BackupFile of specified checksum file if found, null otherwise
	 */
	public BackupFile findChecksumBackupFile(String sRunInJob,
	 String sPath,String sTypeBSet,String sIb)
	{
		// Scans "F" entries at the path that are in the index. A valid sIb (four digits, then five
		// dash-separated two-digit groups) limits the scan to entries made by that job. Full
		// checksums and links to them set both results; delta checksums set only the "LAST"
		// result.
		BackupFile fullChk = null;
		BackupFile chosen = null;
		if(sPath == null) return null;
		BackupFile knownFS = null;
		boolean isValid = sIb != null && sIb.matches("\\d{4}(-\\d{2}){5}");
		ArrayList c = getFileList(sRunInJob,sPath,"F");
		Iterator it = c.iterator();
		while(it.hasNext())
		{
			BackupFile next = (BackupFile)it.next();
			if( !next.isInIndex() ) continue;
			
			// if sIb is specified, look for exact match
			if( isValid && 
				!sIb.equals(next.getBackupJob())
			) continue;

			if( next.isFullChecksumFile() || 
			    next.isLink2FullChecksum()
			) 
			{
				fullChk = next;
				chosen = next;
			}
			else if( 
			    next.isDeltaChecksumFile() || 
			    next.isLink2DeltaChecksum()
			) 
			{
				// find for delta entry
				String sType = "D";
				if( next.isLink2DeltaChecksum() ) sType = "LD"; 
				BackupFile tNext = findBackupFile(
				 next.getInBackupJob(),next.getFullPath(),sType,next.getBackupJob());
				 if(tNext == null) tNext = findBackupFile(
				  next.getInBackupJob(),next.getFullPath(),"I",next.getBackupJob());
				
				// A delta whose checksum is -2 is remembered in knownFS and its checksum entry is
				// not chosen. Later delta checksums whose chain leads to the same target as
				// knownFS are passed over too.
				if( tNext != null && tNext.getCheckSum() == -2 ) 
				{
				    knownFS = tNext; 
				    continue;
				}
				if( knownFS != null && tNext != null && isSameTarget(tNext,knownFS) ) continue;
	
				chosen = next;
			}
		}

		// "LAST" returns the last entry chosen in listing order, which may be null.
		if( "LAST".equals(sTypeBSet) ) return chosen;
		
		// Without a full checksum in sRunInJob, the checksum is reached through the full backup
		// found by link.
		if(fullChk == null)
		{
	 		fullChk = findFullBackupFileByLink(sPath);
		}
		return fullChk;
	}
	
	
	private BackupFile findFullBackupFileByLink(String sPath)
	{
		// Like findFullBackupFile, but returns the checksum counterpart: "C" for a full entry and
		// "LC" for a link to full. Links to delta are followed by their target path.
		BackupFile fb = null;
		
		Collection c = listFilesByRangeFiltered(FileUtil.getParent(sPath),new PathMatchFilter(),
		 0L,-1L,sPath,false,"","").getFiles();
		
		Iterator it = c.iterator();
		while(it.hasNext())
		{
			BackupFile bf = (BackupFile)it.next();
			if (!sPath.equals(bf.getFullPath())) continue; // skip non-matching
			
			if ( bf.isFullBackupFile() )
			{
				return findBackupFile(bf.getInBackupJob(),
				 sPath,"C",bf.getBackupJob());
			}
			else if ( bf.isLink2Full() )
			{
				return findBackupFile(bf.getInBackupJob(),
				 sPath,"LC",bf.getBackupJob());
			}
			else if( bf.isLink2Delta() )
			{	
				LinkTarget lt = LinkTarget.parse(bf.getTarget());
				fb = findFullBackupFileByLink(lt.fullPath);
				break;
			}
		}
		return fb;
	}
	
	
	
	
	/**
	 * Determines if the specified full backup file has any dependent delta file 
	 * @param bf - a specified backup file to check
	 * @return a boolean if it has any dependent delta file 
	 */
	public boolean hasDeltaDependent(BackupFile bf)
	{
		// Only full backups and links to full can have dependents. A delta or link to delta at the
		// same path counts when its full backup job is bf's job; entries from jobs before bf's are
		// ignored.
		boolean has = false;
		if( !bf.isFullBackupFile() && !bf.isLink2Full() )
    	{
    		return has;
    	}
      	
		
		Collection c = listFilesByRangeFiltered(FileUtil.getParent(bf.getFullPath()),new PathMatchFilter(),
		 0L,-1L,bf.getFullPath(),false,"","").getFiles();
		
		Iterator it = c.iterator();
		while(it.hasNext())
		{
			BackupFile nextfile = (BackupFile)it.next();
			if( !nextfile.getFullPath().equals(bf.getFullPath()) ) continue; // skip non-matching
			
			if( /* exclude full type */ nextfile.isFullBackupFile() ) continue;
			if( /* exclude checksum */ nextfile.isChecksumPairFile() ) continue;
			if( /* exclude checksum */ nextfile.isLinkChecksumFile() ) continue;
			if( /* exclude obsolete */ nextfile.getBackupJob().compareTo(bf.getBackupJob()) < 0 ) continue;
			
			if( nextfile.isDeltaFile() || nextfile.isLink2Delta() )
			{
				if( nextfile.getFullBackupJob().equals(bf.getBackupJob()) )
				{
					has = true;
					break;
				}
			}
		}
		return has;
	}
	
	
	
	
	
	/**
	 * Returns a FileTimeGroup of entries from an iterator starting at offset lOff. 
	 * @param it - an iterator containing entries of all
	 * @param lOff - the starting offset (-1 for all)
	 * @param lNum - the list block size (-1 for unlimited)
	 * @param sType - the file type to list only ("DIR" to list directories only)
	 * @return a list of files and the number of entries scanned, which is negative
	 * if the scan stopped before the end of the entries
	 */
	private FileTimeGroup collectFiles(Iterator it,long lOff,long lNum,String sType)
	{
		// Builds one page from an iterator that may run far past the page. The returned time is
		// the number of entries scanned. 0 means the iterator yielded nothing, which is what
		// callers test before their fallback search. A negative value means the scan stopped at
		// the ten-block limit and entries may remain.
		ArrayList files = null;	
		long lIndex = 0;
		
		if( lNum > 0 ) files = new ArrayList((int)lNum);
		else files = new ArrayList();
		
		// bAddition says whether the current index still falls before lOff+lNum; lNum 0 never adds
		// anything.
		boolean bAddition = (lNum==0)?(false):(lIndex < (lOff+lNum));
		
		// prevent constants from being compared more than once
		boolean bFullList = lOff == -1;
		boolean bElapsed = false;
		boolean bLimitReached = lNum == -1;
		boolean skipLock=false;
		
		// lNum -1 adds every entry from lOff on and never stops early; callers pass 0 and -1 to
		// get everything.
		if(bLimitReached)
		{
			// ignore offset for list of unlimited range
			bAddition = true;
		}
		else if(lOff<-1)
		{
			// an offset below -1 only counts the entries
			lOff = 0;
			// An offset below -1 with a limit only counts: lOff -2 and lNum 10 count up to 100
			// entries, and return -100 if more remain.
			skipLock = true;
		}

		while( it.hasNext() && !bElapsed )
		{
			BackupFile bf = (BackupFile)it.next();
			// A directory-only listing stops at the first non-directory, which relies on the
			// iterator yielding directories before files.
			if( "DIR".equals(sType) && !bf.isDir() )
			{
				break;
			}
			
			if( !bLimitReached && bAddition && bFullList && files.size() >= lNum ) files.clear();
			
			// skip entries by offset
			if( (lIndex >= lOff || bFullList) && bAddition && !skipLock )
			{
			    files.add(bf);
			}
			
			++lIndex;
			
			// stop scanning after ten blocks
			if(!bFullList && lNum>=0)
			{
			    // With lOff 20 and lNum 10, indexes 20 to 29 are collected and scanning stops once
			    // 120 entries are counted. The group then reports -120, or the real count such as
			    // 75 if the iterator ends first.
			    bElapsed = lIndex >= (lOff+(lNum*10));
			    bAddition = lIndex < (lOff+lNum);
			}
		}	
		
    	if( lNum > 0 && bElapsed) lIndex = -lIndex;
    	return new FileTimeGroup(files,lIndex);
	}

	
	
	/**
	 * Records the next-byjob field of the specified delta file, keeping
	 * its last modified time.
	 * @param bf - the specified delta file 
	 * @param sRunInBackupJob - an String's containing the backup job 
	 * @throws IOException
	 */
	private void updateNextByJob(BackupFile bf,String sRunInBackupJob)
		throws IOException
	{
		File file = bf.getFile();
		long accessTime = -1;
		boolean exists = fileSystem!=null?fileSystem.exists(file.getAbsolutePath()):FileUtil.exists(file.getAbsoluteFile());
		
		// time stamp must be preserved prior to a nextbyjob entry
		if(file != null && exists) 
		{
			accessTime = FileUtil.getLastModified(file);
		}			
		
		bf.setNextByJob(sRunInBackupJob);
		writeFileHeader(bf,rpsSender,fileSystem);
		writeIndex(bf);
		
		if(accessTime != -1)
		{
			if(fileSystem!=null)
			{
				fileSystem.setLastModified(file.getAbsolutePath(),accessTime);
			}
			else
			{
				FileUtil.setLastModified(file.getAbsoluteFile(),accessTime);
			}
		}
	}
	
	
	@SneakyThrows
	public void collectDependentFiles(String sBS,String sBackupSetId,
			ArrayList list,BackupFile b,
			String sfromPath,String sfromBJ,boolean withCounterpart)
	{
		// Lists entries newest first and appends to list the files the chain of b depends on, down
		// to a full backup. Checksum entries are left out unless withCounterpart adds each file's
		// counterpart.
		Collection clist = listFilesByRangeFlags(sBS,new PathMatchFilter(),
		 0L,-1L,sfromPath,false,"","",true).getFiles();
		
		boolean isFullType = containsFullBackup(new ArrayList(clist));

		Iterator it = clist.iterator();
		
		while(it.hasNext())
		{
			BackupFile nextfile = (BackupFile)it.next();
			if(!sfromPath.equals(nextfile.getFullPath())) continue;
			if( nextfile.isChecksumPairFile() ) continue;
			if( nextfile.isLinkChecksumFile() ) continue;
			
			// without a full backup, continue from the target of a link to delta
			if( nextfile.isLink2Delta() && !isFullType )
			{
				BackupFile target = getBackupFileByLinkRef(nextfile.getTarget());
				collectDependentFiles(sBS,sBackupSetId,list,
				 target,target.getFullPath(),target.getBackupJob(),withCounterpart);
				break;
			}
			
			// exclude files not older than the starting job
			if( 
				(sfromBJ.compareTo(nextfile.getBackupJob()) <= 0)||
				(list.size()==1 && ( b.isLink2IncDelta() && 
				!b.getFullBackupJob().equals(nextfile.getBackupJob()) )) 	
			) continue;

			// A delta brings in its full base from the same listing; once list holds a full
			// backup, the walk is complete.
			if( "D".equals(nextfile.getType()) ) 
			{
				if(!containsLinkTo(nextfile,list))
				{
					if(withCounterpart) addCounterpart(nextfile,list);
					if(sfromBJ.compareTo(nextfile.getBackupJob())!=0) list.add(nextfile);
				}				
				
				// include the full backup file the delta is based on
				BackupFile fullbase = findFullBackupCandidate(nextfile.getFullBackupJob(),sfromPath,clist);
				if( fullbase != null && !containsLinkTo(fullbase,list) ) 
				{
					if(withCounterpart) addCounterpart(fullbase,list);
					list.add(fullbase);
				}
				
				if(containsFullBackup(list)) return;
			}
			
			// A full or link to full ends the walk.
			if( nextfile.isFullBackupFile() || nextfile.isLink2Full() ) 
			{ // if there is a full type here, terminate
				if(!containsLinkTo(nextfile,list))
				{
					if(withCounterpart) addCounterpart(nextfile,list);
					if(sfromBJ.compareTo(nextfile.getBackupJob())!=0) list.add(nextfile);
				}
				break;
			}
			
			// Other entries are added and the walk goes on; with a full backup in the listing,
			// even links to delta are handled this way instead of being followed.
			if ( !nextfile.isLink2Delta() || isFullType )
			{
				if(!containsLinkTo(nextfile,list))
				{
					if(withCounterpart) addCounterpart(nextfile,list);
					if(sfromBJ.compareTo(nextfile.getBackupJob())!=0) list.add(nextfile);
				}
				continue;
			}
			
			if(!containsLinkTo(nextfile,list))
			{
				if(withCounterpart) addCounterpart(nextfile,list);
				if(sfromBJ.compareTo(nextfile.getBackupJob())!=0) list.add(nextfile);
			}
			BackupFile target = getBackupFileByLinkRef(nextfile.getTarget());
			collectDependentFiles(sBS,sBackupSetId,list,
			 target,target.getFullPath(),target.getBackupJob(),withCounterpart);
			break;
		}// for each file
		
	}
	
	
	
	/**
	 * Returns the checksum counterpart of the specified backup file if found
	 * @param bf - a backup file found in the specified backup set
	 * @return the counterpart backup file or null if not found
	 */
	public BackupFile findCounterpartFile(BackupFile bf)
	{
		BackupFile result = null;
		
		// Type codes 4 and 5 share the "CD" counterpart; codes other than 2, 4, 5 and 7 give null.
		if ( 2 == bf.getTypeCode() )
		{
			result = findBackupFile(bf.getInBackupJob(),bf.getFullPath(),"C",bf.getBackupJob());
		}
		if( 4 == bf.getTypeCode() || 5 == bf.getTypeCode() )
		{
			result = findBackupFile(bf.getInBackupJob(),bf.getFullPath(),"CD",bf.getBackupJob());
		}
		if( 7 == bf.getTypeCode()  )
		{
			result = findBackupFile(bf.getInBackupJob(),bf.getFullPath(),"LC",bf.getBackupJob());
		}
		return result;
	}
	
	public boolean containsFullBackup(ArrayList list)
	{
		boolean isFullType = false;
		Iterator it = list.iterator();
		while(it.hasNext())
		{
			BackupFile nextfile = (BackupFile)it.next();
			if ( nextfile.isFullBackupFile() || nextfile.isLink2Full() )
		    {
				isFullType = true;
		    	break;
		    }
		}
		return isFullType;
	}
	
	/**
	 * This looks for a linked file in list referring to the specified backup file  
	 * @param bf - the specified backup file
	 * @param list - the list of backup file object to look for 
	 * @return true if looked for linked file is found and false if not
	 */
	private static boolean containsLinkTo(BackupFile bf,ArrayList list)
	{
		// A link matches when its target names bf's in-job, job, path and type; a bf with no
		// reverse links never matches.
		boolean result = false;
		Iterator itList = list.iterator();
		while(itList.hasNext())
		{
			BackupFile nextfile = (BackupFile)itList.next();
			if( !nextfile.isLinkFile() ) continue;
			if( "".equals(bf.getReverseLink()) ) continue;
			
			LinkTarget lt = LinkTarget.parse(nextfile.getTarget());
			String inBackupJob = lt.inBackupJob;
			String backupJob = lt.backupJob;
			String fullPath = lt.fullPath;
			String type = lt.type;
			if (
				inBackupJob.equals(bf.getInBackupJob()) &&
				backupJob.equals(bf.getBackupJob()) &&
				fullPath.equals(bf.getFullPath()) &&
				type.equals(bf.getType())
			)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * This looks for an full backup file in the specified list and returns the first full backup found
	 * @param sFullB - the matched backup job for full backup file
	 * @param sPath - the full path of the specified file
	 * @param list - the list of backup file object to look for 
	 * @return the first full backup file found in the list
	 */
	private static BackupFile findFullBackupCandidate(String sFullB,String sPath,Collection list)
	{
		BackupFile result = null;
		Iterator it = list.iterator();
		while(it.hasNext())
		{
			BackupFile next = (BackupFile)it.next();
			if( !sPath.equals(next.getFullPath()) ) continue; // skip non-matching
			if( !next.isFullBackupFile() && !next.isLink2Full() ) continue; // exclude type
			if( !sFullB.equals(next.getFullBackupJob()) ) continue;
			
			result = next;
			break;
		}
		return result;
	}
	
	/**
	 * Adds the checksum counterpart of the specified backup file to the list if found
	 * @param bf - the specified backup file
	 * @param list - the list to add to 
	 */
	private void addCounterpart(BackupFile bf,ArrayList list)
	{
		BackupFile counterPart = findCounterpartFile(bf);
		if( counterPart != null ) // if found add the counterpart file
		{
			list.add(counterPart);
		}
	}
	
	/**
	 * Determines if the backup chain of cmpA refers to the same file as cmpB 
	 */
	public boolean isSameTarget(BackupFile cmpA,BackupFile cmpB)
	{
		// Builds cmpA's dependency list and keeps the entries on its chain: a delta with the full
		// found in the list, or a link followed through entries whose job is the current entry's
		// full backup job. Returns true when a kept entry, or a kept link's target, has cmpB's
		// in-job, job and type; paths are not compared. A full or link-to-full cmpA is never the
		// same.
		if( cmpA.isFullBackupFile() || cmpA.isLink2Full() ) return false;
		
		ArrayList listA = new ArrayList();
		ArrayList list = new ArrayList();
		listA.add(cmpA);
		
		collectDependentFiles(getHomeDir().getAbsolutePath(),
			getBackupSetId(),listA,cmpA,
			cmpA.getFullPath(),cmpA.getBackupJob(),false);
		
		BackupFile curFile = null;
		Iterator itA = listA.iterator();
		if(itA.hasNext())
		{
			curFile = (BackupFile)itA.next();
			if( curFile.isFullBackupFile() || curFile.isLink2Full() )
			{
				list.add(curFile);
			}
			else
			{ 
				if( "D".equals(curFile.getType()) || curFile.isLink2DiffDelta() )
				{
					// if delta, ensure that we have a full target in current batch
					BackupFile fullFile = findFullBackupInList(listA); if(fullFile == null) return false; 
					list.add(curFile); list.add(fullFile);
				}
				else
				{
					// A link with nothing after it in the list has no chain to compare.
					if(!itA.hasNext()) return false;
					list.add(curFile);
					// follow the chain of full backup jobs
					Iterator itAll = listA.iterator();
					while( itAll.hasNext() )
					{
						BackupFile nextFile = (BackupFile)itAll.next();
						if( nextFile.getBackupJob().equals(curFile.getFullBackupJob()) )
						{
							list.add(nextFile); curFile = nextFile;
						}
					}
				}// linked file
			}// not full type
		}// has one object
		
		Iterator itB = list.iterator();
		while(itB.hasNext())
		{
			curFile = (BackupFile)itB.next();
			String curInJob = curFile.getInBackupJob();
			String curByJob = curFile.getBackupJob();
			String curType = curFile.getType();
			
			// compare the target of a link file
			if( curFile.isLinkFile() )
			{
				LinkTarget lt = LinkTarget.parse(curFile.getTarget());
				curInJob = lt.inBackupJob;
				curByJob = lt.backupJob;
				curType = lt.type;
			}
			
			if( curInJob.equals(cmpB.getInBackupJob()) &&
				curByJob.equals(cmpB.getBackupJob()) &&
				curType.equals(cmpB.getType())
			) return true;
		}
		
		return false;
	}
	
	
	private BackupFile findFullBackupInList(ArrayList actualList)
	{
		BackupFile bf = null;
		Iterator itB = actualList.iterator();
		while(itB.hasNext())
		{
			BackupFile lastFile = (BackupFile)itB.next();
			if( !lastFile.isFullBackupFile() && !lastFile.isLink2Full() ) continue;
			
			bf = lastFile; break;
		}
		return bf;
	}
	
	/**
	 * Moves a backup file and its link files to a new path.
	 */
	public long transferFileWithLinks(String sRunInJob,String sFromPath,String sToPath,
			 String sType,String sToPerm,String sExtType,String sExA,
			 BackupItemList bl)
		throws IOException
	{
		return transferFileWithLinksChecked(sRunInJob,sFromPath,sToPath,
		 sType,sToPerm,sExtType,sExA,bl,false);
	}
	
	public long transferFileWithLinksChecked(String sRunInJob,String sFromPath,String sToPath,
			 String sType,String sToPerm,String sExtType,String sExA,
			 BackupItemList bl, boolean bNewOnly)
	throws IOException
	{
		if (bNewOnly)
		{
	    	return(moveFileWithLinks(sRunInJob,sFromPath,sToPath,sType,sToPerm,sExtType,sExA,bl));
		}
		else
		{
			return (moveFileLocal(sRunInJob,sFromPath,sToPath,sType,sToPerm,sExtType,sExA,bl));
		}
	}
	
	private long moveFileWithLinks(String sRunInJob,String sFromPath,String sToPath,
			 String sType,String sToPerm,String sExtType,String sExA,
			 BackupItemList bl)
	throws IOException
	{
		// skip the move if the target already links back to the source path in this job
		boolean isJobCur = false;
		BackupFile bf = findBackupFile("Current",sToPath,sType,sRunInJob);
		if (bf != null)
		{
			String linkTable = bf.getReverseLink();
			if(linkTable != null && !"".equals(linkTable) ) 
			{
				ArrayList list = LinkList.parse(linkTable);
				Iterator iter = list.iterator();
				while(iter.hasNext())
				{
					LinkTarget lt = (LinkTarget)iter.next();
					if(sFromPath.equals(lt.getFullPath()) && 
					 sRunInJob.equals(lt.getInBackupJob()))
					{
						isJobCur = true; break;
					}
				}
			}
		}
		
		if(!isJobCur) moveFileLocal(sRunInJob,sFromPath,sToPath,sType,sToPerm,sExtType,sExA,bl);
		
		return 0;
	}
	
	private long moveFileLocal(String sRunInJob,String sFromPath,String sToPath,
			 String sType,String sToPerm,String sExtType,String sExA,BackupItemList bl)
	    throws IOException
	{
	    // Unlike transferFileLocal, this handles every entry at the exact path without stopping
	    // early, and calls bl.complete at the end. The result is always 0.
	    long lSize = 0;
		
		// just update all references
		BackupFile bfTarget = findBackupFileByPath("Current",sFromPath);
		
		if(bfTarget == null)
		{
			throw new BfsException(
				"[BackupSet.doMovedFile] Backup File not found." +
				" File='" + sFromPath + "'"
			);
		}
		
		BackupFileIterator bi = listFiles(
		 "Current", FileUtil.getParent(sFromPath),
		 new PathMatchFilter(), sFromPath);
		
		while(bi.hasNext())				
		{
			BackupFile bf = (BackupFile)bi.next();
			if(!sFromPath.equals(bf.getFullPath())) continue; // use only full match
			String sCpType = bf.getType();
			String sCpJob = bf.getBackupJob();
			
			try
			{	
				// If it is a link file, get the real target file and pass it in to other methods.
				BackupFile realTarget = bf;
				
				if (bf.isLinkFile() || bf.isLinkChecksumFile())
				{
					String target = bf.getTarget();
					realTarget = getBackupFileByLinkRef(target);
				}

				createLinkNewPath(bf.getBackupJob(),"", sFromPath,
				 sRunInJob,bf.getFilePermission(),bf.getExtType(),
				                                   bf.getActualOrgFileSize(),
				 sRunInJob,bl, realTarget);				

				// shouldn't mark existance tagging for none listable
				if( !shouldBeListed(bf) )
				{
					markRemovedAfter(sRunInJob,sCpJob,sFromPath,
					 bf.isChecksumPairFile()?"LC":"LD");
				}				
				
				// Delta dependencies are processed with a throwaway list, so their index changes
				// do not land in bl.
				if( isDeltaDependency(bfTarget,bf) )
				{
					processBackupFile("Current",sFromPath,"Current",sToPath,
					 sCpType,sCpJob,"Current",new BackupItemList(),false,false);
				}
				else
				{
					processBackupFile("Current",sFromPath,"Current",sToPath,
					 sCpType,sCpJob,"Current",bl,false,false);
				}
				
				updateLinkInfo("Current","Current",sFromPath,sToPath,bf);
				
				if( isDeltaDependency(bfTarget,bf) )
				{
					markRemovedAfter("Current",sCpJob,sToPath,sCpType);
				}
				
				if(bf.getBackupJob().equals(bfTarget.getBackupJob()))
				{
					updatePermissionIndex("Current",sCpJob,sToPath,sCpType,sToPerm);
					moveBackupFile("Current",sCpJob,sToPath,sCpType,sRunInJob);
				}
			}
			catch(BfsTimeoutException ex2)	
			{	
				// we cannot proceed now but let the upper process terminate this
				removeBackupFileIndex(sFromPath,"Current",sCpType,sCpJob);
				bl.addError(new BfsTimeoutException("Backup File index is removed. "+ex2.getMessage()));
			}
		}// for all files having same id
		
		bl.complete();
		return lSize;
	}
	
	
	
	/**
	 * This marks this index file as removed
	 * 
	 * @param sBeforeJob - a str of a backup job at which this file is currently referred
	 * @param sByJob - a str of the backup job which created the file
	 * @param sPath - a string containing the absolute path of the file to find
	 * @param sFileType - a str of file type
	 * @throws IOException
	 */
	private void markRemovedAfter(String sBeforeJob,String sByJob,
								  String sPath,String
								  sFileType)
	throws IOException
	{
		BackupFile bfCurModTgfile = findBackupFile(sBeforeJob,sPath,sFileType,sByJob);
		if(bfCurModTgfile == null) return;
		
		if(!bfCurModTgfile.shouldBeListed())
		{
			return; // files not listed need no tagging
		}
		
		// This value sorts after every dated job name. Entries that are not listed were left alone
		// above.
		bfCurModTgfile.setExistAfter("9999-01-01-00-00-00");
		
		writeFileHeader(bfCurModTgfile,rpsSender,fileSystem);
		writeIndex(bfCurModTgfile);
	}
	

	private boolean isDeltaDependency(BackupFile bfSrc,BackupFile bfTarget)
	{
		return isDeltaFileOrLink(bfSrc) && 
		 !bfTarget.getBackupJob().equals(bfSrc.getBackupJob());
	}
	
	private boolean isDeltaFileOrLink(BackupFile bf)
	{
		return bf.isDeltaFile() || bf.isLink2Delta();
	}
	
	
	private boolean shouldBeListed(BackupFile o)
	{
		return o.shouldBeListed();
	}
	/**
	 * Moves the specified backup file to another backup job, renaming its
	 * storage file and updating the link files referring to it
	 * @param sJob - str of the indexed backup job
	 * @param sByJob - str of the backup job of the file
	 * @param sPath - str of the absolute path name of the file
	 * @param sFileType - str of the file type
	 * @param sLatestBJ - str of the backup job to move to
	 */
	public void moveBackupFile(String sJob,String sByJob,
			String sPath,String sFileType,String sLatestBJ)
	throws IOException
	{
		// Nothing happens when the entry is missing or already belongs to sLatestBJ. The index
		// entry is removed while bfTemp still carries its old job.
		BackupFile bfTemp = findBackupFile(sJob,sPath,sFileType,sByJob);
		if(bfTemp == null) return;
		if( sByJob.equals(sLatestBJ) ) return;
		
		//**************************
		// modify index
		//**************************
		String srcFilePath = bfTemp.getFile().getAbsolutePath();
		deleteBackupFile(bfTemp.getInBackupJob(),bfTemp);
		bfTemp.setBackupJob(sLatestBJ);
		
		String hashedName = bfTemp.getBSetPath()+File.separator+
		bfTemp.getHashedPath()+File.separator+
		 bfTemp.getHashedName();
		// Other storage names have three dot-separated parts with the job in the middle: "h.j1.x"
		// moved to j2 becomes "h.j2.x". Full backups and directories keep their name and also take
		// sLatestBJ as full backup job.
		if(!bfTemp.isFullBackupFile() && !bfTemp.isDir())
		{
			// replace the backup job part of the file name
			String tmp[] = StringUtil.split(bfTemp.getFile().getName(),".");
			hashedName = bfTemp.getBSetPath()+File.separator+
			bfTemp.getHashedPath()+File.separator+
			 tmp[0]+"."+sLatestBJ+"."+tmp[2];
		}
		else
		{
			bfTemp.setFullBackupJob(sLatestBJ);
		}

		bfTemp.setExistAfter(sLatestBJ);
		bfTemp.setFile(new File(hashedName));
		if (fileSystem==null)
		{
			FileUtil.move(new File(srcFilePath),new File(hashedName));
			// The ".att" file beside the storage file moves with it.
			String atFilePath = srcFilePath + ".att";
			if (FileUtil.exists(new File(atFilePath)))
			{
				FileUtil.move(new File(atFilePath),new File(hashedName+".att"));
			}
		}
		else
		{
			fileSystem.renameFile(srcFilePath,hashedName);
			String atFilePath = srcFilePath + ".att";
			if (fileSystem.exists(atFilePath))
			{
				fileSystem.renameFile(atFilePath,hashedName+".att");
			}
		}
		
		try
		{
			addFileFull(bfTemp.getInBackupJob(),bfTemp,true,
			false,false,true,true);
		}
		catch(BfsInvalidException e){}
		
		writeFileHeader(bfTemp,rpsSender,fileSystem);
		
		// Links referring to the moved file are retargeted; links that cannot be found are
		// skipped.
		if("".equals(bfTemp.getReverseLink())) return;
		
		ArrayList list = LinkList.parse(bfTemp.getReverseLink());
		
		// traverse to all backupfiles that has reverse link
		for(int i=0;i<list.size();i++)
		{
			LinkTarget lt =
			 (LinkTarget)list.get(i);
			
			BackupFile next = null;
			try
			{
				next = getTargetBackupFile(lt);
			}
			catch(BfsPathException e1)
			{
				continue; // ignore
			}
			catch(BfsIoException iox)
			{
				continue; // ignore	
			}
			
			// update link target tracking
			next.setTarget(toLinkReference(bfTemp.getInBackupJob(),bfTemp.getBackupJob(),
			 bfTemp.getFullPath(),bfTemp.getType()));					
			writeFileHeader(next,rpsSender,fileSystem);
			writeIndex(next);
		}
	}

	/**
	 * Lists the backup files of a path since the specified backup job and adds
	 * them to the list or writes them to the writer.
	 */
	public void listBackupChain(String sPath,String sIncBJ,String sType,
	 ArrayList list,Writer wri)
		throws IOException
	{
		// Jobs run newest first; a keeps "Current" and jobs from sIncBJ on, for the "T" fallback
		// lookup.
		Collection jobs = listJobNames();
		Collections.sort((List)jobs,descendingBackupJobOrder);
		Iterator itJobs = null;
		Collection a = new ArrayList();
		
		itJobs = jobs.iterator();
		while(itJobs.hasNext())
		{
			String c = (String)itJobs.next();
			if( c.compareTo("Current") != 0 && c.compareTo(sIncBJ) < 0 ) continue;
			a.add(c);
		}
		
		if(!"T".equals(sType))
		{	
			BackupFileList dirL = listFileVersions("Current",sPath,
				"F",false);
			BackupFileList rgL = listFileVersions(sIncBJ,sPath,
				"F",false);
			
			// Entries come from "Current" plus sIncBJ, or plus every dated job newer than sIncBJ
			// when sIncBJ has none.
			if(rgL.isEmpty())
			{
				// list all in jobs newer than sIncBJ
				itJobs = jobs.iterator();
				while(itJobs.hasNext())
				{
					String c = (String)itJobs.next();
					if( c.compareTo(sIncBJ) > 0 && !"Current".equals(c) )
					{
						dirL.addAll(listFileVersions(c,sPath,"F",false));
					}
				}		
			}
			else
			{
				dirL.addAll(rgL);
			}
			
			Iterator it = dirL.iterator();
			while(it.hasNext())
			{
				BackupFile bf = (BackupFile)it.next();
				// Incomplete entries are skipped. A plain data entry from sIncBJ or earlier is
				// taken and scanning goes on; the first link ends the scan after adding it and its
				// dependents.
				if(!bf.isCompleted()) continue;
				
				if(!bf.isLinkFile())
				{
					if(!bf.isChecksumPairFile() && !bf.isDeltaChecksumFile() && !bf.isLinkChecksumFile()
					 && bf.getBackupJob().compareTo(sIncBJ) <= 0)
					{
						list.add(bf);
					}
					continue;
				}
				
				try
				{
					list.add(bf);
					collectDependentFiles(getHomeDir().getAbsolutePath(),getBackupSetId(),
					 list,bf,sPath,sIncBJ,false);
				}
				catch(Exception ex)
				{
					BfsException bfEx =
					 new BfsException("[doGetFileTreeInfoPIT]",ex);
					eventSender.fireSystemErrorEvent(
				 			new MessageException(bfEx,getBackupJobName()));
				}
				break;
			}
			
			// With nothing collected, the path is looked up as a "T" entry and written or listed
			// by listChainEntries.
			if(list.isEmpty())
			{
				try
				{
					listChainEntries(a,sPath,"T",sIncBJ,list,wri);
					return;
				}
				catch(Exception ex)
				{
					BfsException bfEx =
					 new BfsException("[doGetFileTreeInfoPIT]",ex);
					eventSender.fireSystemErrorEvent(
				 			new MessageException(bfEx,getBackupJobName()));
					return;
				}
			}
			
			// writeChainEntriesOut reads the first element, so it needs the non-empty list the
			// check above ensures.
			if(wri != null)
			{
				writeChainEntriesOut(getBackupSetId(),wri,list,true);
			}
			return;
		}

		try
		{
			listChainEntries(a,sPath,sType,sIncBJ,list,wri);
		}
		catch(Exception ex)	
		{	
			BfsException bfEx =
			 new BfsException("[doGetFileTreeInfoPIT]",ex);
			eventSender.fireSystemErrorEvent(
		 			new MessageException(bfEx,getBackupJobName()));			
		}
	}


	protected boolean listChainEntries(Collection c,String sFilename,
		String sType,String sIncBJ,ArrayList list,Writer out)
		throws IOException
	{
		// Returns at the entry from the first job in c that has it; for "T" the entry's own job is
		// not matched. A missing "F" entry is looked for again as "LD". With a writer the entry is
		// written; otherwise it is added to list.
		BackupFile bf = null;
		
		boolean item_found = false;
		Iterator it = c.iterator();
		while(it.hasNext())
		{
			String sTmpIBJ = (String)it.next();
			
			if(sType.equals("T")) sIncBJ="";
			
			bf = findBackupFile(sTmpIBJ,sFilename,sType,sIncBJ);
			
			// stop at the first job having the entry
			if (bf!=null) 
			{
				item_found = true;						
    			if(out != null)
    			{           	
    				FileTreeWriter.writeEntry(out,getBackupSetId(),bf);
    			}
    			else if(list != null)
    			{
    				list.add(bf);
    			}
				break;
			}
		}// for each job in the list of index jobs
		
		if(!item_found && "F".equals(sType))
		{
			// the file may exist as a link file only
			sType = "LD";
			
			it = c.iterator();
			while(it.hasNext())
			{
				String sTmpIBJ = (String)it.next();
				bf = findBackupFile(sTmpIBJ,sFilename,sType,sIncBJ);
				if(bf==null) continue;
				item_found = true;
            	if(out != null)
            	{           	
            		FileTreeWriter.writeEntry(out,getBackupSetId(),bf);
            		return item_found;
            	}
            	if(list != null)
            	{
            		list.add(bf);
            	}
				break;
			}
		}
		return item_found;
	}
	
	
	
	public static void writeChainEntriesOut(String str,Writer out,ArrayList list,boolean is)
	throws IOException
	{
		// placeholder entry paired with the last entry of the list
		BackupFile fillin = new BackupFile((BackupFile)list.get(0));
		fillin.setBackupJob("Dummy");
		fillin.setType("F");
		fillin.setCrypto("Dummy");
		fillin.setFileSize(0);
	
		// Each entry is written paired with the one after it. The last is paired with the
		// placeholder: a copy of the first entry with job "Dummy", type "F" and size 0.
		int lSize = list.size();
		for(int i=0;i<lSize;i++)
		{
			BackupFile oFrom = (BackupFile)list.get(i);
			BackupFile oTo = nextEntry(list,i);
			if(oTo==null)
			{
				FileTreeWriter.writeEntryPair(out,str,oFrom,fillin,is);
				return;
			}
			FileTreeWriter.writeEntryPair(out,str,oFrom,oTo,is);
		}
	}
	
	/**
	 * Moves an entry from one job and path to another, as applyBackupFile and the move
	 * operations need. A non-empty folder stays in place.
	 */
	protected void processBackupFile(String sFromJob,String sFromPath,String sToJob,
	 String sToPath,String sType,String sFromBackupByJob,String sToBackupByJob,
	 BackupItemList bl,boolean isChecksumVerify,boolean isRecurse)
		throws IOException
	{
		moveQuietly(sFromJob,sFromPath,sToJob,sToPath,sType,sFromBackupByJob,sToBackupByJob,bl);
	}
	
	/**
	 * Moves the entries of the given type at path sSrc in the Current job to path sDest; they
	 * are then made by job sSnd, or keep their own job when sSnd is empty.
	 */
	protected void applyLinkedFile(String sSrc,String sDest,String sType,String sSnd,
	 BackupItemList bl,boolean isRecurse,boolean isChecksumVerify)
		throws IOException
	{
		Iterator it = getFileList("Current",sSrc,sType).iterator();
		while(it.hasNext())
		{
			BackupFile bf = (BackupFile)it.next();
			String sByJob = (sSnd == null || "".equals(sSnd)) ? bf.getBackupJob() : sSnd;
			processBackupFile("Current",sSrc,"Current",sDest,bf.getType(),
			 bf.getBackupJob(),sByJob,bl,isChecksumVerify,isRecurse);
		}
	}
	
	/** Processes what is left in the queue and closes the index. */
	public void close()
	{
		processQueue();
		super.close();
	}
	
	/** Closes or deletes the files waiting in the queue; run on every pass of the ResourceMonitor. */
	public void checkpoint()
	{
		processQueue();
	}
	
	/** Closes both index stores of a set left idle; they open again on the next access. */
	public void cleanUp() throws IOException
	{
		updateLockFiles();
	}
	
	/** The root directory of this backup set. */
	public File getRootFile()
	{
		return getHomeDir();
	}
	
	/** The hashed directory name of a client path inside a job, as getHashedDir(File,String,String). */
	public static String getHashedDir(String clientPath)
	{
		if(clientPath == null || "".equals(clientPath)) return "root";
		return initIndex(clientPath);
	}
	
	/** The file of a path inside a backup file system root. */
	public static File getFileForPath(String sRoot,String sPath)
	{
		return new File(sRoot,sPath);
	}
	
	public static BackupFile nextEntry(ArrayList a,int iNext)
	{
		BackupFile b = null;
		// Returns null for the last index or beyond.
		int lNext = iNext + 1;
		if(a.size() > lNext) b = (BackupFile)a.get(lNext);
		return b;
	}
	
	
	/**
	 * Determine whether we should update the permission
	 * 
	 * @param isChangePermission - whether the permission change is allowed
	 * @param pNew - the new permission 
	 * @param pOld - the old permission
	 * @return yes if isChangePermission is true and the new permission is different to the old permission
	 * 		   no, otherwise
	 */
	private boolean shouldUpdatePermission(boolean isChangePermission, String pNew, String pOld)
	{
		// A null new permission means no change.
		return isChangePermission && 
				pNew != null &&
				!pNew.equals(pOld);
	}
}
