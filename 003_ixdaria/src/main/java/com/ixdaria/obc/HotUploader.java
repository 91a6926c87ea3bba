/*
 * Walks a queue of unique canonical paths and decides for each one whether it should be uploaded.
 * When link following is enabled, it adds resolved shortcut targets to the same queue so they are
 * visited later. Callers loop on hasNext and next. Each next call asks the UploadEnvironment for
 * the file and for filter and exclusion answers, calls processFile to grow the queue, then wraps
 * the native file in an UploadDecision. Flags are the chars 'T' and 'F', and getUploadDecision
 * also returns 'D'.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;

public class HotUploader {
	
	public UploadEnvironment context;
	
	private boolean enabled = false;
	private IndexedPathList pathList;
	/**
	 * Canonical link source paths; processFile appends shortcut targets here when the shortcut
	 * source passes getDeselectFlag.
	 */
	private ArrayList linkSrcList;
	/**
	 * Public and consulted after linkSrcList by getLinkSrcFlag and getFilterFlag; nothing in this
	 * class adds to it.
	 */
	public ArrayList targetPaths = new ArrayList();
	
	private static final char toFlag(boolean yes) { return (yes)?'T':'F'; }
	
	// pre-defined component
	private final String EVENT_LABEL			= "event";
	private final String SELECTED_SRC_LABEL		= "seltSrcList contents";
	private final String LINK_SRC_LABEL			= "linkSrcList contents";
	private final String HANDLE_PATH_LABEL		= "handle path";
	private final String DESELECT_FILTER_LABEL	= "does pass desel filter ?";
	private final String HIT_FILTER_LABEL		= "does hit any filter ?";
	private final String ALREADY_UPLOADED_LABEL	= "is already uploaded?";
	private final String SHALL_UPLOAD_LABEL		= "shall upload?";
	private final String IS_LINK_LABEL			= "is link?";
	private final String TARGET_PATH_LABEL		= "absolute target path (TP)";
	private final String ADD_TARGET_LABEL		= "shall add TP into LinkSrc List? {";
	private final String TARGET_COVERED_LABEL	= "is TP covered to upload? }";
	
	public HotUploader (ArrayList path, ArrayList linkSrc, UploadEnvironment context, boolean withLink)
	{
		HashSet pathSet = new HashSet();
		// Start index 0 makes each queue index equal to its list position.
		pathList = new IndexedPathList(0);
		
		for (int i = 0; i < path.size(); i++)
		{
			String src = (String)path.get(i);
			try {
				src = context.getCanonicalPath(src);
	            if (src.startsWith("\\\\"))
	                src = FileUtil.convertUncPath(src);
			}
			finally
			{
				// The HashSet drops paths that become equal after canonicalization and UNC
				// conversion.
				if (!pathSet.contains(src)) { 
					pathSet.add(src);
					pathList.add(src);
				}
			}
		}
		
		this.enabled = withLink;
		this.context = context;
		
		linkSrcList = new ArrayList();
		for (int i = 0; i < linkSrc.size(); i++)
		{
			String src = (String)linkSrc.get(i);
			try
			{
				src = context.getCanonicalPath(src);
			}
			finally
			{
				linkSrcList.add(src);
			}
		}
	}
	
	public boolean hasNext()
	{
		return pathList.hasMore();
	}
	
	public UploadDecision next() throws java.io.IOException
	{
		// Advances the cursor: with queue [a, b], the first call yields index 0 and the second
		// yields index 1.
		int index = pathList.nextIndex();
		String path = pathList.getItemByIndex(index);
		
		UploadFileRef fr = context.getFile(path, true);
		if (fr == null)
			throw new java.io.IOException("File \"" + path + "\" does not exist");
		
		char uploadFlag = getUploadFlag(path);
		char targetFlag = getTargetFlag(path);
		// An excluded path always gets 'F'; otherwise targetFlag is 'F', so the result is 'T'
		// exactly when uploadFlag is 'T' or 'D'.
		char decision = (targetFlag == 'T') ? 'F' : combineFlags(uploadFlag, targetFlag);
		
		// Runs before the support check, so shortcut targets of unsupported files are still
		// queued.
		processFile(path, fr);
		
		// Assumes the environment returns NativeFileWrapper instances; any other UploadFileRef
		// causes a ClassCastException.
		NativeFileWrapper file = (NativeFileWrapper)fr;
		
		com.ixdaria.ani.util.NativeFile nativeFile = file.getFile();
		
		// Callers must handle a null result for unsupported native files.
		if (!nativeFile.isSupported())
		    return null;
		    
		BackupFile3 item = context.createFileItem(nativeFile, path);
		return new UploadDecision(item, decision == 'T');
	}
	
	public char getUploadFlag(String fp)
	{
		boolean hitAnyFilter = context.isPassingFilter(fp);
		return toFlag(hitAnyFilter);
	}
	
	public char getSelectedFlag(String fp)
	{
		return getRelatedFlag(fp, FilterFlags.INCLUDE_SUB_FILES);
	}
	
	/**
	 * Checks in order: a link source or target filter match, a plain path match, and finally the
	 * environment's filter status; only status 2 yields 'T'.
	 */
	public char getRelatedFlag(String fp, boolean incSubFile)
	{
		if (getLinkSrcFlag(fp, incSubFile) == 'T')
			return 'T';
		if (getFilterFlag(fp, incSubFile) == 'T')
			return 'T';
		int fs = context.getFilterStatus(fp, incSubFile);
		if (BackupLogger.debug)
			BackupLogger.debug("HotUploader", "isRelated(String, boolean)", "'" + fp + "' filter status is " + fs);
		// status 2 means included
		return toFlag(fs == 2);
	}
	
	public boolean isInLinkSrcList(String fp)
	{
		if (fp != null ) fp = fp.trim();

		// A null, blank or whitespace-only path is never treated as a link source; other paths
		// need an exact string match.
		if ( linkSrcList==null || fp==null || "".equals(fp) ) {
			return false;
		}
			
		for ( java.util.Iterator i = linkSrcList.iterator(); i.hasNext(); ) {
			String fc = (String)i.next();
			if ( fp.equals(fc) ) {
				return true;
			}
		}	

		return false;
	}
	
	public char getDeselectFlag(String fp)
	{
		return getLinkSrcFlag(fp, FilterFlags.INCLUDE_SUB_FILES);
	}
	
	public char getLinkSrcFlag(String fp, boolean incSubFile)
	{
		boolean decided = context.matchesFilter(linkSrcList, fp, true, true, incSubFile);
		if (decided)
			return toFlag(decided);
			
		decided = context.matchesFilter(targetPaths, fp, true, true, incSubFile);
		return toFlag(decided);
	}
	
	public char getFilterFlag(String fp, boolean recursive)
	{
		boolean result = context.matchesPath(linkSrcList, fp, recursive);
		if (result)
			return toFlag(result);
			
		result = context.matchesPath(targetPaths, fp, recursive);
		return toFlag(result);
	}
	
	private char getTargetFlag(String fp) {
		boolean excluded = context.isExcluded(fp);
		return toFlag(excluded);
	}

	private boolean isPathCovered(String path, int cursor)
	{
		ArrayList result = new ArrayList(pathList.getCount());
		int last = -1;
		
		for (int i = 0; i < pathList.getCount(); i++)
		{
			int index = pathList.getIndexAt(i);
			// Keeps only items whose index is below cursor. Example: with indexes 0, 1 and 2 and
			// cursor 2, only items 0 and 1 are checked.
			if (cursor - 1 < index)
				break;
			
			result.add(pathList.getItemByIndex(index));
		}
		
		return context.containsPath(path, result);
	}
	
	public boolean isCovered(String path, boolean outofSight)
	{
		if (outofSight)
			return isPathCovered(path, Integer.MAX_VALUE);
		else
			return isPathCovered(path, pathList.getCurrentIndex());
	}
	
	public char combineFlags(char uploadFlag, char targetFlag)
	{
		char result = 'F';
		
		// 'D' counts as an upload just like 'T'.
		result = ((uploadFlag == 'T') || (uploadFlag == 'D')) ? 'T' : result;
		result = ((targetFlag == 'T')) ? 'T' : result;
		
		return result;
	}
	
	public void processFile(String fp, UploadFileRef fm)
	{
		// With link following disabled, no targets are queued or recorded.
		if (!enabled)
			return;
		
		String UNC = "\\\\";
		String JVM = "\\\\?\\";
		boolean shortcut = isShortcut(fm);
		// shortcuts on plain UNC paths are not followed
		if (shortcut && fp.startsWith(UNC) && !fp.startsWith(JVM))
			return;
		
		// Non-shortcuts get an empty target, so getUploadDecision returns 'D' for them and nothing
		// below runs.
		String target = shortcut ? getTargetPath(fm, fp) : "";
		
		if (getUploadDecision(toFlag(shortcut), target) == 'T')
		{
	        try {
	            target = FileUtil.resolveLink(target);
	        }
	        catch (FileNotFoundException fne) {
	        	// A link whose target cannot be resolved is skipped without an error.
	        	return;
	        }
	        {
				if (target.startsWith(UNC) && !target.startsWith(JVM))
				{
	                String uncTarget = FileUtil.convertUncPath(target);
	                // pathList.add ignores duplicates, which stops shortcuts that point at each
	                // other from being queued repeatedly.
	                pathList.add(uncTarget);
				}
				else
					pathList.add(target);
	
				if (getDeselectFlag(fp) == 'T')
					linkSrcList.add(target);
	
				context.recordTarget(fp, target);
	        }
		}
	}
	
	/**
	 * Returns 'T' only for a shortcut whose trimmed target exists and is not already within
	 * linkSrcList. A blank target gives 'F', a missing target gives 'D', and any flag other than
	 * 'T', 'F' or 'D' gives '?'.
	 */
	private char getUploadDecision(char upFlag, String target) {
		String traceTarget;
		
		if (upFlag == 'T')
		{
			if (target == null || "".equals(traceTarget = target.trim()))
				return 'F';

			if (com.ixdaria.afc.util.FileUtil.exists(new File(traceTarget)))
			{
				return context.containsPath(traceTarget, linkSrcList) ? 'F' : 'T';
			}
			
			return 'D';
		}
		else if (upFlag == 'F')
			return 'D';
		else if (upFlag == 'D')
			return 'D';
		
		return '?';
	}
	
	private boolean isShortcut(UploadFileRef fr) {
		return context.isShortcut(fr);
	}
	
	private String getTargetPath(UploadFileRef fr, String path) {
		return context.resolveTarget(fr, path);
	}
}
