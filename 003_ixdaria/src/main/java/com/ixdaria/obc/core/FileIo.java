/*
 * Static helpers for writing text and copying streams to files: a named map dump, a chunked stream
 * copy, a copy that hands back a fresh stream on the copied file, and a short report of a restore
 * entry. Each closes the output it opens, even when writing fails.
 */
package com.ixdaria.obc.core;

import com.ixdaria.obc.RestoreFile2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.StringTokenizer;

public class FileIo
{

	/**
	 * Writes name, then map.toString split at commas, one trimmed piece per line. For example,
	 * {a=1, b=2} gives lines {a=1 and b=2} with the braces kept, and a comma inside a value splits
	 * it too. The platform default charset is used.
	 */
	public static void writeMapToFile(
		String name, 
		Map map, 
		String file) throws IOException
	{
		FileOutputStream fos = new FileOutputStream( file);
		OutputStreamWriter osr = new OutputStreamWriter( fos);
		try
		{
		osr.write( name);
		osr.write( "\n");
		
		StringTokenizer st = new StringTokenizer( map.toString(), ",");
		while( st.hasMoreTokens())
		{
			osr.write( st.nextToken().trim());
			osr.write( "\n");
		}
		}
		finally
		{
			osr.close();
		}
	}
	
	public static void copyStreamToFile( InputStream is, String file) throws IOException
	{
		File f = new File( file);

		// Copies in 4096-byte chunks until read returns -1; the input stream is left open for the
		// caller.
		byte buf[] = new byte[ 4096];
		int len;

		FileOutputStream fos = new FileOutputStream( f);
		try
		{
			while( (len = is.read( buf)) != -1)
				fos.write( buf, 0, len);
		}
		finally
		{
			fos.close();
		}
	}
	
	/**
	 * Closes the input whether or not the copy succeeds; the caller owns and must close the
	 * returned stream.
	 */
	public static InputStream copyToFileAndReopen( InputStream is, String file)
	throws IOException
	{
		try
		{
			copyStreamToFile( is, file);
		}
		finally
		{
			is.close();
		}
		return new FileInputStream( file);
	}

   /**
    * A null object writes just NULL; otherwise a header line of type, path and runtime class is
    * followed by tab-indented fields.
    */
   public static void writeReport(RestoreFile2 object, String fileName) throws IOException
   {
      Writer out = new BufferedWriter( new FileWriter( fileName));
      try
      {
      if( object != null)
      {
         String classType = "(" + object.getClass() + ")";
         String objType = object.getType();
			out.write( objType + "=" + object.getPath() + " " + classType + "\n");
   		out.write( "\t canonicalPath=" + object.getCanonicalPath() + "\n");
   		out.write( "\t backupjob=" + object.getBackupJob() + "\n");
         out.write( "\t totalSize=" + object.getTotalSize() + "\n");
   		out.write( "\t lastMod=" + object.getLastModified() + "\n");
   		out.write( "\t fileSystemObjectType=" + object.getFsObjectType() + "\n");
      }
      else
      {
         out.write( "NULL");
      }
      out.flush();
      }
      finally
      {
         out.close();
      }
   }

}
