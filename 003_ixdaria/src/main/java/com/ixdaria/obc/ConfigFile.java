/*
 * Keeps string settings in a map that starts with four defaults. load then reads key=value lines
 * from the file to override or add entries, and the typed accessors read the stored text back.
 */
package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Key/value configuration read from a file of "key=value" lines,
 * preset with default application settings.
 */
public class ConfigFile {
	public File file;
	private HashMap properties;
	
	/**
	 * The file field stays null with this constructor, so load throws NullPointerException; only
	 * the product name comes from the argument.
	 */
	public ConfigFile(String w_sproductname){
		properties = new HashMap();
		
		// default ConfigFile content
		properties.put("app.system.ui.vm.opt.xms", "32");
		properties.put("app.system.ui.vm.opt.xmx", "384");
		properties.put("app.system.common.format.datetime.hourinday", "true");
		properties.put("app.system.product.name", w_sproductname);
		
	}

	public ConfigFile(File oFile){
		file = oFile; 

		properties = new HashMap();

		// default ConfigFile content
		properties.put("app.system.ui.vm.opt.xms", "32");
		properties.put("app.system.ui.vm.opt.xmx", "384");
		properties.put("app.system.common.format.datetime.hourinday", "true");
		properties.put("app.system.product.name", "acb");

	}
	
	public void setProperty(String sKey, String sValue) 
	{
		// A null value removes the key instead of storing null, so getProperty returns null in
		// either case.
		if(sValue == null) 
		{
			removeProperty(sKey);
			return;
		}
		// override previous if exist
		properties.put(sKey, sValue);
	}
	
	public String getProperty(String sKey )
	{
		return (String) properties.get(sKey);
	}
	
	public Object removeProperty(String key)
	{
		return (String) properties.remove(key);
	}
	
	public void load()
					throws IOException
	{
		readFile();
	}
	
	private void readFile()
				throws IOException
	{
		if( !file.exists() ){
			throw new IOException("File \""+file.getName()+"\" does not exist.");
		}

		FileInputStream fis = new FileInputStream(file);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			try {
				String line;
				// Each line is split at its first '=': "a=b=c" gives key "a" and value "b=c", and
				// "k = v" keeps the spaces in both. A line without '=', blank lines included, ends
				// the read with IOException and leaves the entries stored before it in place.
				while( ( line = reader.readLine() ) != null ){
					int pos = line.indexOf("=");
					if( pos == -1 ){
						throw new IOException("[ConfigFile.readAttrib] Character '=' not found ");
					}
					String key = line.substring(0,pos);
					String value = line.substring(pos+1);
					try {
						storeProperty(key, value);
					} catch( Exception e){
						;
					}
				}
			}
			finally {
				reader.close();
			}
		}
		finally {
			fis.close();
		}
	}
	
	private void storeProperty( String key, String value )
								throws IOException
	{
		if( key == null ){
			throw new IOException("[ConfigFile.readAttrib] Attribute is null.");
		}
		properties.put(key, value);
	}

	public void setVmXms(String vmX){
		setProperty("app.system.ui.vm.opt.xms", vmX);
	}
	
	public void setVmXmx(String vmX){
		
		setProperty("app.system.ui.vm.opt.xmx", vmX);
	}
	
	public boolean isHourInDay(){
		// The comparison ignores case, so "TRUE" counts as true; if the key has been removed,
		// toLowerCase on null throws NullPointerException.
		return "true".equals(getProperty("app.system.common.format.datetime.hourinday").toLowerCase());
	}
	
	public String getProductName(){
		return getProperty("app.system.product.name");
	}
	
}
