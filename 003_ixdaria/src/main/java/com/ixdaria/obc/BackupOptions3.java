/*
 * Holds the settings of one backup job: timeout, retries, enabled flag, volume mode, include and
 * exclude lists, filter name, checksum and compress flags, size limit, skip rules, an offset and a
 * thread count. The full constructor and the list setters keep the caller's list objects. The copy
 * constructor, and clone through it, builds new lists: include entries are copied as String
 * references and exclude entries are cloned one by one as FileFilter2. equals compares all
 * fourteen fields.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Iterator;

import com.ixdaria.afc.util.StringUtil;

public class BackupOptions3 {
	private int timeoutSeconds = 60;
	private int retryCount = 10;
	private boolean enabled = true;
	private String volumeMode = "all-volume";
	/**
	 * Expected to hold String elements; copyStringList casts each element, so any other type
	 * throws ClassCastException on copy.
	 */
	private ArrayList includeList = new ArrayList();
	/**
	 * Expected to hold FileFilter2 elements, each cloned on copy; any other type throws
	 * ClassCastException.
	 */
	private ArrayList excludeList = new ArrayList();
	private String filterName = "";
	private boolean checksum = false;
	private boolean compress = false;
	private long sizeLimit = 0;
	private boolean skipOnError = false;
	private long offset = 0;
	private boolean skipEmpty = false;
	private int threadCount = 0;	

	public BackupOptions3(){
		super();
	}

	/**
	 * Stores both lists by reference, so later changes to the caller's lists show up here.
	 * filterName and checksum have no setter and can only be fixed through this constructor.
	 */
	public BackupOptions3(
		  int timeoutSeconds //1
		, int retryCount //2
		, boolean isEnabled //3
		, String volumeMode //4
		, ArrayList includeList //5
		, ArrayList excludeList //6
		, String filterName //7
		, boolean isChecksum //8
		, boolean isCompress //9
		, long sizeLimit //10
		, boolean isSkipOnError //11
		, long offset //12
		, boolean isSkipEmpty //13
		, int threadCount //14
		) {
		
		this.timeoutSeconds = timeoutSeconds;
		this.retryCount = retryCount;
		this.enabled = isEnabled;
		this.volumeMode = volumeMode;
		this.includeList = includeList;
		this.excludeList = excludeList;
		this.filterName = filterName;
		this.checksum = isChecksum;
		this.compress = isCompress;
		this.sizeLimit = sizeLimit;
		this.skipOnError = isSkipOnError;
		this.offset = offset;
		this.skipEmpty = isSkipEmpty;
		this.threadCount = threadCount;
	}
	
	/**
	 * A null include or exclude list in the source throws NullPointerException, since the helpers
	 * call size or iterator on it.
	 */
	public BackupOptions3(BackupOptions3 another){
		this(another.timeoutSeconds, 
			 another.retryCount, 
			 another.enabled, 
			 another.volumeMode, 
			 copyStringList(another.includeList), 
			 cloneItemList(another.excludeList),
			 another.filterName, 
			 another.checksum, 
			 another.compress, 
			 another.sizeLimit, 
			 another.skipOnError, 
			 another.offset, 
			 another.skipEmpty, 
			 another.threadCount
			 );
	}

	public Object clone(){
		return new BackupOptions3( this );
	}
	
	private static ArrayList copyStringList( ArrayList al ){
		ArrayList anotherlist_cs = new ArrayList();
		for(int ii=0; ii<al.size(); ii++){
			String s = (String) al.get(ii);
			anotherlist_cs.add( s );
		}
		return anotherlist_cs;
	}	
	
	/**
	 * Each element is replaced by the result of its own clone, in the same order, so the copy
	 * holds whatever objects FileFilter2.clone returns.
	 */
	private static ArrayList cloneItemList( ArrayList al ){
		ArrayList anotherlist_cs = new ArrayList();
		Iterator iter = al.iterator();
		while(iter.hasNext()){
			FileFilter2 cs = (FileFilter2) iter.next();
			anotherlist_cs.add( (FileFilter2) cs.clone() );
		}
		return anotherlist_cs;
	}
				
	public boolean equals(Object obj){
		if(obj != null && obj instanceof BackupOptions3) {
			boolean isEqualTimeoutSeconds = (timeoutSeconds == ((BackupOptions3) obj).timeoutSeconds );
			boolean isEqualRetryCount = (retryCount == ((BackupOptions3) obj).retryCount );
			boolean isEnabled = ( enabled == ((BackupOptions3) obj).isEnabled() );
			boolean isEqualVolumeModes = StringUtil.isEqual(volumeMode, ((BackupOptions3) obj).volumeMode );
			// ArrayList.equals checks size, then each element's equals in order, so the same
			// filters in another order compare unequal. A null list on this object throws
			// NullPointerException, while a null list on the other object gives false.
			boolean isEqualIncludeLists = includeList.equals(((BackupOptions3) obj).includeList);
			boolean isEqualExcludeLists = excludeList.equals(((BackupOptions3) obj).excludeList);
			boolean isEqualFilterNames = StringUtil.isEqual(filterName, ((BackupOptions3) obj).filterName);
			boolean isChecksum = ( checksum == ((BackupOptions3) obj).checksum );
			boolean isCompress = ( compress == ((BackupOptions3) obj).compress );
			boolean isEqualSizeLimits = ( sizeLimit == ((BackupOptions3) obj).sizeLimit );
			boolean isSkipOnError = ( skipOnError == ((BackupOptions3) obj).skipOnError );
			boolean isEqualOffsets = ( offset == ((BackupOptions3) obj).offset );
			boolean isSkipEmptyFile = ( skipEmpty == ((BackupOptions3) obj).skipEmpty );
			boolean isEqualThreadCounts = ( threadCount == ((BackupOptions3) obj).threadCount );
			
			return ( isCompress 
				&& isEqualRetryCount 
				&& isEqualVolumeModes 
				&& isEnabled 
				&& isEqualIncludeLists 
				&& isEqualExcludeLists 
				&& isEqualFilterNames
				&& isChecksum 
				&& isEqualTimeoutSeconds 
				&& isEqualSizeLimits 
				&& isSkipOnError 
				&& isEqualOffsets 
				&& isSkipEmptyFile
				&& isEqualThreadCounts				
			  );
		}
		return false;
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it affect this object and any other
	 * object sharing the list.
	 */
	public ArrayList getIncludeList() {
		return includeList;
	}
	public void setIncludeList(ArrayList includeList) {
		this.includeList = includeList;
	}
	public ArrayList getExcludeList() {
		return excludeList;
	}
	public void setExcludeList(ArrayList excludeList) {
		this.excludeList = excludeList;
	}
	public String getFilterName() {
		return filterName;
	}
	public long getSizeLimit() {
		return sizeLimit;
	}
	public void setSizeLimit(long sizeLimit) {
		this.sizeLimit = sizeLimit;
	}
	
	public int getThreadCount() {
		return threadCount;
	}
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	
	public boolean isCompress() {
		return compress;
	}
	public void setCompress(boolean compress) {
		this.compress = compress;
	}
	public boolean isSkipEmpty() {
		return skipEmpty;
	}
	public void setSkipEmpty(boolean skipEmpty) {
		this.skipEmpty = skipEmpty;
	}
	public boolean isSkipOnError() {
		return skipOnError;
	}
	public void setSkipOnError(boolean skipOnError) {
		this.skipOnError = skipOnError;
	}
	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}
	public String getVolumeMode() {
		return volumeMode;
	}
	public void setVolumeMode(String volumeMode) {
		this.volumeMode = volumeMode;
	}
	public boolean isChecksum() {
		return checksum;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
