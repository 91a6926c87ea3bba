package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads a file list that the backup server sends (F, D and DR elements under ROOT, or a USER
 * element with the account's error) into backup file records.
 */
public class ProfileXmlParser
{
	/** Set to stop a parse in progress. */
	public volatile boolean interrupted = false;

	private final ArrayList backupFiles = new ArrayList();

	public static ObcRes getMessages()
	{
		return AppConfig.getObcRes();
	}

	public void parse(InputStream in) throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(in, new FileListSaxHandler(this, this));
	}

	public void addBackupFile(BackupFile backupFile)
	{
		backupFiles.add(backupFile);
	}

	/** The first file read, or null when the list was empty. */
	public BackupFile getBackupFile()
	{
		return backupFiles.isEmpty() ? null : (BackupFile) backupFiles.get(0);
	}

	public ArrayList getBackupFiles()
	{
		return backupFiles;
	}
}
