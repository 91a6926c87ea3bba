/*
 * Joins a root, a name and a prefix, plus an optional suffix, into one file path.
 */
package com.ixdaria.obc;

import java.io.File;

class ResourcePath {
	
	protected String root;
	protected String name;
	protected String suffix;
	protected String prefix = null;
		
	public ResourcePath( String rootstr, String pathstr, String prefixstr, String namestr ){
		root = rootstr;
		name = pathstr;
		prefix = prefixstr;

	    // The suffix is set only when namestr starts with the prefix and '#': prefix "db" with
	    // namestr "db#2" gives suffix "2", otherwise it stays null. namestr itself is not kept.
	    if( namestr != null && namestr.startsWith( prefixstr+"#" ) ){
	    	suffix = namestr.substring( (prefixstr+"#").length() );
	    }
	}
	
	public String getRoot(){
		return root;
	}
	
	public String getName(){
		return name;
	}
	
	public String getSuffix(){
		return suffix;
	}
	
	public String getPrefix(){
		return prefix;
	}

	/**
	 * A null root gives null, and a null name or prefix is skipped. Root "/r", name "a", prefix
	 * "db" and suffix "2" yield "/r/a/db#2" where the separator is '/'.
	 */
	public String toFullPath(){
		String full = getRoot();
		if( full == null ){
			return null;
		}
		
		String n = getName();
		if( n != null ){
			full += File.separator + n;
		}
			
		String p = getPrefix();
		if( p != null ){
			String s = getSuffix();
			if( s != null ){
				p += "#" + s;
			}
			full += (File.separator + p);
		}

		return full;
	}
}
