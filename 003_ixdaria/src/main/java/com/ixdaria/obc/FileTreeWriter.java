package com.ixdaria.obc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writes backup index entries as the F elements of a file tree listing, with the attribute
 * names that FileTreeXmlHandler reads back (paths in base64 with E="Y").
 */
public class FileTreeWriter
{
	/** Writes one entry of the backup set. */
	public static void writeEntry(Writer out, String bsetId, BackupFile bf) throws IOException
	{
		out.write("<F");
		writeAttributes(out, bf);
		out.write("/>\n");
	}

	/**
	 * Writes an entry followed, inside it, by the entry after it in its chain (for the last
	 * entry of a chain, a placeholder). When is is false only the first entry is written.
	 */
	public static void writeEntryPair(Writer out, String bsetId, BackupFile from, BackupFile to, boolean is) throws IOException
	{
		out.write("<F");
		writeAttributes(out, from);
		if(!is || to == null)
		{
			out.write("/>\n");
			return;
		}
		out.write(">\n");
		writeEntry(out, bsetId, to);
		out.write("</F>\n");
	}

	private static void writeAttributes(Writer out, BackupFile bf) throws IOException
	{
		attr(out, "E", "Y");
		attr(out, "FFULLPATH", encode(bf.getFullPath()));
		attr(out, "Y", bf.getType());
		attr(out, "T", bf.getLastModified());
		attr(out, "R", Long.toString(bf.getCheckSum()));
		attr(out, "C", bf.getCrypto());
		attr(out, "V", bf.getName());
		attr(out, "FSIZE", Long.toString(bf.getFileSize()));
		attr(out, "S", Long.toString(bf.getOriginalFileSize()));
		attr(out, "BJOB", bf.getBackupJob());
		attr(out, "INBJOB", bf.getInBackupJob());
		attr(out, "FULLINBJOB", bf.getFullBackupJob());
		attr(out, "D", Integer.toString(bf.getNumOfDeltaMade()));
		attr(out, "B", Integer.toString(bf.getDeltaBlockSize()));
		attr(out, "FPMIT", bf.getFilePermission());
		attr(out, "ETYPE", bf.getExtType());
		attr(out, "AOSIZE", bf.getActualOrgFileSize());
	}

	private static String encode(String s) throws UnsupportedEncodingException
	{
		return s == null ? "" : AniUtilBase.encodeBase64(s.getBytes("UTF8"));
	}

	private static void attr(Writer out, String name, String value) throws IOException
	{
		if(value == null) value = "";
		out.write(" " + name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"");
	}
}
