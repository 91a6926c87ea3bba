/*
 * Client for the restore side of a backup server: most methods post a form request carrying the
 * user's login, password and usually a backup set id to a "*.do" endpoint under the product's
 * service URL. Each reply is wrapped in a DecodingInputStream and parsed with XmlParser into job
 * names, job dates, date-time pairs, RestoreFile entries or local BackupSet objects. startRestore
 * sends the user's selected and deselected files and streams the reply into a DownloadFileSetTree,
 * retrying on socket errors and turning a user interrupt into an AbortException. A static worker
 * field holds the last DeleteFileTask thread started by startRestoreThread or
 * startRestoreThreadAlt, which resolveHost stops.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.BackupFileClusterResource;
import com.ixdaria.afc.microsoft.MSClusterManager;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.FileIo;
import com.ixdaria.obc.core.bset.rpc.BackupBlock;
import com.ixdaria.obc.core.bset.rpc.FileTreeInfoRpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RestoreListCmd extends ObcRequest
{
	/**
	 * Read once at class load; only the exact text "true", in any case, enables it. When set,
	 * startRestore writes a request dump and a copy of the reply into the restore job's working
	 * directory.
	 */
	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.action.RestoreListCmd.debug"));
	/**
	 * Enables the same kind of dumps for fetchBackupFiles and getFileTreeInfo, written to the
	 * current directory or the job's working directory.
	 */
	public static final boolean internalDebug = "true".equalsIgnoreCase(System.getProperty("internal.obc.core.action.RestoreListCmd.debug"));

	/**
	 * Shared by all instances: each call to startRestoreThread or startRestoreThreadAlt replaces
	 * it with a new task, and resolveHost stops only the task it holds at that moment.
	 */
	private static DeleteFileTask worker = null;

	public int counter = 0;

	/**
	 * Null when the one-argument constructor is used; startRestore dereferences it, so restores
	 * must be driven through the two-argument constructor.
	 */
	protected RestoreSet restoreJob;
	
	/**
	 * Used as a sentinel: startRestore throws a SAXException with exactly this text on
	 * interruption and later matches it by equality to turn it into an AbortException.
	 */
	private String interruptedMessage;

	public RestoreListCmd(AppConfig _config)
	{
		this(_config, null);
	}

	public RestoreListCmd(AppConfig _config, RestoreSet _restoreJob)
	{
		super(_config);

		interruptedMessage = AppConfig.getObcRes().getMessage("USER_INTERRUPTED");
		restoreJob = _restoreJob;
	}

	////////////////////////////////////////////////////////////////////////////////
	public static NameVector listBackupJobs(AppConfig _config, String _bset)
		throws ConnectionException,
		       ResourceException,
		       IOException
	{
		// The instance exists only to reach the inherited doPost; restoreJob stays null.
		RestoreListCmd cmd = new RestoreListCmd(_config);

		// The endpoint name is appended straight to the service URL, with no separator added here.
		String url = new StringBuffer().append(AppConfig.getProduct().getServiceUrl())
			.append("listBackupJob.do").toString();

		HashMap params = new HashMap();

		ServerInfo userInfo = _config.getUserConfig();
		String loginName = userInfo.getLoginName();
		String password = userInfo.getPassword();

		params.put("LOGIN", loginName);
		params.put("PWD",   password);
		params.put("BSET",  _bset);

		// in is reassigned to the decoding wrapper so the finally block closes the wrapper; if the
		// wrapper's constructor throws, the raw stream is closed instead.
		InputStream in = cmd.doPost(url, params);

		try
		{
			in = new DecodingInputStream(in);

			return parseBackupJobs(in);
		} finally
		{
			in.close();
		}
	} // end method listBackupJobs():NameVector /////////////////////////////

	public static NameVector parseBackupJobs(InputStream _inputStream)
		throws ConnectionException,
		       ResourceException
	{
		// Initial capacity 100, growing by 100 elements at a time.
		NameVector list = new NameVector(100, 100);

		// Expected shape: document, then ROOT, then one container element whose children are all J
		// elements; only the first child of ROOT is read and any later siblings are ignored.
		XmlNode doc = (new XmlParser()).parse(_inputStream);

		XmlNode node = (XmlNode)doc.children().nextElement();
		XmlParser.checkTag(node, "ROOT");

		node = (XmlNode)node.children().nextElement();

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			node = (XmlNode)children.nextElement();
			addBackupJob(list, node);
		}

		return list;
	} // end method parseBackupJobs():NameVector ////////////////////////////

	private static void addBackupJob(NameVector _list, XmlNode _elem)
		throws ResourceException
	{
		String tag = _elem.getName();

		// Any child other than J aborts the whole parse, so no partial list is returned.
		if (!"J".equals(tag))
			throw new ResourceException(
				new StringBuffer().append("[RestoreListCmd.addlist] Tag='")
					.append(tag)
					.append("' encountered.").toString());

		// The N attribute is added as is, with no null check.
		String name = _elem.getAttribute("N");

		_list.addName(name);
	} // end method addBackupJob():void /////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	public static NameVector listBackupJobDates(AppConfig _config, String _bset)
		throws ConnectionException,
		       ResourceException,
		       IOException
	{
		// Same request shape as listBackupJobs, but against listBackupJobDate.do.
		RestoreListCmd cmd = new RestoreListCmd(_config);

		String url = new StringBuffer().append(AppConfig.getProduct().getServiceUrl())
			.append("listBackupJobDate.do").toString();

		HashMap params = new HashMap();

		ServerInfo userInfo = _config.getUserConfig();
		String loginName = userInfo.getLoginName();
		String password = userInfo.getPassword();

		params.put("LOGIN", loginName);
		params.put("PWD",   password);
		params.put("BSET",  _bset);

		InputStream in = cmd.doPost(url, params);

		try
		{
			in = new DecodingInputStream(in);

			return parseBackupJobDates(in);
		} finally
		{
			in.close();
		}
	} // end method listBackupJobDates():NameVector /////////////////////////

	public static NameVector parseBackupJobDates(InputStream _inputStream)
		throws ConnectionException,
		       ResourceException
	{
		// Same nesting as parseBackupJobs, but the container's children must be D elements
		// carrying their value in V.
		NameVector list = new NameVector(100, 100);

		XmlNode doc = (new XmlParser()).parse(_inputStream);

		XmlNode node = (XmlNode)doc.children().nextElement();
		XmlParser.checkTag(node, "ROOT");

		node = (XmlNode)node.children().nextElement();

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			node = (XmlNode)children.nextElement();
			addBackupJobDate(list, node);
		}

		return list;
	} // end method parseBackupJobDates():NameVector ////////////////////////

	private static void addBackupJobDate(NameVector _list, XmlNode _elem)
		throws ResourceException
	{
		String tag = _elem.getName();

		if (!"D".equals(tag))
			throw new ResourceException(
				new StringBuffer().append("[RestoreListCmd.addlist] Tag='")
					.append(tag)
					.append("' encountered.").toString());

		String date = _elem.getAttribute("V");

		_list.addName(date);
	} // end method addBackupJobDate():void /////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	public static PairVector listBackupJobTimesDefault(AppConfig _config, String _bset, String _date)
		throws ConnectionException,
		       ResourceException,
		       IOException
	{
		// Passing false keeps every "24-00-00" entry in the result.
		return listBackupJobTimes(_config, _bset, _date, false);
	}
	
	public static PairVector listBackupJobTimes(AppConfig _config, String _bset, String _date, boolean _removeMidnigthFromList)
		throws ConnectionException,
		       ResourceException,
		       IOException
	{
		RestoreListCmd cmd = new RestoreListCmd(_config);

		String url = new StringBuffer().append(AppConfig.getProduct().getServiceUrl())
			.append("listBackupJobTime.do").toString();

		HashMap params = new HashMap();

		ServerInfo userInfo = _config.getUserConfig();
		String loginName = userInfo.getLoginName();
		String password = userInfo.getPassword();

		params.put("LOGIN",        loginName);
		params.put("PWD",          password);
		params.put("BSET",         _bset);
		// Narrows the listing to one day; _date is also used as the prefix of each returned key.
		params.put("YEARMONTHDAY", _date);

		InputStream in = cmd.doPost(url, params);

		try
		{
			in = new DecodingInputStream(in);

			return parseBackupJobTimes(in, _date, _removeMidnigthFromList);
		} finally
		{
			in.close();
		}
	} // end method listBackupJobTimes():PairVector /////////////////////////

	protected static PairVector parseBackupJobTimes(InputStream _inputStream, String _date, boolean _removeMidnigthFromList)
		throws ConnectionException,
		       ResourceException
	{
		// Same nesting as the other list parsers: ROOT, then its first child, whose T children
		// become pairs.
		PairVector list = new PairVector(100, 100);

		XmlNode doc = (new XmlParser()).parse(_inputStream);

		XmlNode node = (XmlNode)doc.children().nextElement();
		XmlParser.checkTag(node, "ROOT");

		node = (XmlNode)node.children().nextElement();

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			node = (XmlNode)children.nextElement();
			addBackupJobTime(_date, list, node, _removeMidnigthFromList);
		}

		return list;
	} // end method parseBackupJobTimes():PairVector ///////////////////////

	protected static void addBackupJobTime(String _date, PairVector _list, XmlNode _elem, boolean _removeMidnigthFromList)
		throws ResourceException
	{
		String tag = _elem.getName();

		if (!"T".equals(tag))
			throw new ResourceException(
				new StringBuffer().append("[RestoreListCmd.addlist] Tag='")
					.append(tag)
					.append("' encountered.").toString());

		String time = _elem.getAttribute("V");
		// With the flag set, an entry whose time is exactly "24-00-00" is dropped; other spellings
		// are kept.
		if(_removeMidnigthFromList && "24-00-00".equals(time))
			return;
		// Key is date, a dash, then time, so _date "D" and V "10-30-00" give "D-10-30-00"; the
		// value is the L attribute.
		_list.addPair(new StringBuffer().append(_date).append("-").append(time).toString(), _elem.getAttribute("L"));
	} // end method addBackupJobTime():void

	/**
	 * An instance method, so a subclass can return another endpoint and fetchBackupFiles will post
	 * there.
	 */
	protected String getBackupFileListUrl(AppConfig _config)
	{
		return new StringBuffer().append(AppConfig.getProduct().getServiceUrl())
			.append("listBackupFile.do").toString();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public static Collection listBackupFiles(
	                                         AppConfig _config
	                                        ,String _dir //e.g. "" or "\\" or "/" ...
	                                        ,String _virtualDir //e.g. "/" or "\\" ...
	                                        ,String _bset
	                                        ,String _job //may be {ALL/OF_THIS_BUP}
	                                        ,String _dateTime
	                                        )
		throws ConnectionException,
		       ResourceException,
		       IOException
	{
		// Lists every type by passing the fixed list type "ALL".
		return listBackupFilesByType(_config,
		                             _dir,
		                             _virtualDir,
		                             _bset,
		                             _job,
		                             "ALL",
		                             _dateTime);
	} // end method listBackupFiles():Collection /////////////////////////////

	public static Collection listBackupFilesByType(
	                                               AppConfig _config
	                                              ,String _dir //e.g. "" or "\\" or "/" ...
	                                              ,String _virtualDir //e.g. "/" or "\\" ...
	                                              ,String _bset
	                                              ,String _job //may be {ALL/OF_THIS_BUP}
	                                              ,String _listType
	                                              ,String _dateTime
	                                              )
		throws ConnectionException,
		       ResourceException,
		       IOException
	{
		Vector array = new Vector(10, 100);

		// Start page 0 with page size -1 sends START_PT 0 and LIST_AMT -1, with no name filter.
		loadBackupFiles(_config, array, _dir, _virtualDir, _bset, _job, 0, -1, _listType, null, _dateTime);
		return array;
	} // end method listBackupFilesByType():Collection /////////////////////////////

	public static int loadBackupFiles(AppConfig _config
	                                 ,List _array
	                                 ,String _dir
	                                 ,String _virtualDir        //may be null
	                                 ,String _bset
	                                 ,String _job
	                                 ,int _startPage
	                                 ,int _pages
	                                 ,String _listType
	                                 ,SimpleNameFilter _filter
	                                 ,String _dateTime
	                                  )
		throws ConnectionException, ResourceException, IOException
	{
		// A fresh instance per call, since fetchBackupFiles posts through the inherited doPost.
		RestoreListCmd cmd = new RestoreListCmd(_config);

		return cmd.fetchBackupFiles(_config, _array, _dir, _virtualDir, _bset, _job, _startPage, _pages, _listType, _filter, _dateTime);
	}

	////////////////////////////////////////////////////////////////////////////////
	public int fetchBackupFiles(AppConfig _config
	                           ,List _array
	                           ,String _dir
	                           ,String _virtualDir //may be null
	                           ,String _bset
	                           ,String _job        //may be {ALL/OF_THIS_BUP}
	                           ,int _startPage
	                           ,int _pagesPerRequest
	                           ,String _listType
	                           ,SimpleNameFilter _filter
	                           ,String _dateTime
	                           )
		throws ConnectionException, ResourceException, IOException
	{
		String url = getBackupFileListUrl(_config); 

		HashMap params = new HashMap();

		ServerInfo userInfo = _config.getUserConfig();
		String loginName = userInfo.getLoginName();
		String password = userInfo.getPassword();

		params.put("LOGIN", loginName);
		params.put("PWD",   password);
		params.put("BSET",  _bset);
		params.put("BJOB",  _job);
		// A non-empty virtual directory takes precedence over _dir as the directory listed on the
		// server; null or "" falls back to _dir.
		params.put("DIR",   ((null!=_virtualDir)&&!("".equals(_virtualDir)))?_virtualDir:_dir);
		params.put("START_PAGE", new Integer(_startPage));
		params.put("ROWS_PER_PAGE", new Integer(_pagesPerRequest));
		params.put("VIEW",  _dateTime);

		// Pages are 1-based: start page 3 with 50 per request gives (3-1)*50 = 100; start page 0
		// or below gives 0.
		int startPt = (_startPage > 0)?((_startPage - 1) * _pagesPerRequest):0;
		params.put("START_PT", new Integer(startPt));

		params.put("LIST_AMT", new Integer(_pagesPerRequest));
		params.put("LIST_TYPE", _listType);
		// A fixed protocol version string sent with this request, as startRestore also does.
		params.put("ver",  "29.0.0");

		// Without a filter, none of the four matching parameters are sent.
		if(_filter!=null)
		{
			params.put("useMatching",  "F");
			params.put("matchPattern", _filter.getMatchText());
			params.put("matchType",    _filter.getMatchMode());
			params.put("matchTarget",  _filter.getTarget());
		}

		InputStream in = doPost(url, params);
		in = new DecodingInputStream(in);

		if (internalDebug)
		{
			File requestDumpFile = new File(".", "GuiListing-RequestDump.log");
			// keep the password out of the dump file
			HashMap dumpParams = new HashMap(params);
			dumpParams.put("PWD", "********");
			FileIo.writeMapToFile(url, dumpParams, requestDumpFile.getAbsolutePath());

			// copyToFileAndReopen replaces in, so the parse below reads the spooled copy rather
			// than the network stream.
			File spoolFile = new File(".", "GuiListing-RestoreList.xml");
			System.out.println("Spool Stream to file: " + spoolFile.getAbsolutePath());
			in = FileIo.copyToFileAndReopen(in, spoolFile.getAbsolutePath());
		}

		try
		{
			// Entries are appended to _array; the returned count comes from the ITEM_COUNT
			// element, not from how many entries were added.
			int count = parseBackupFileList(in, _array);

			if (count > 0)
			{
				// For every entry in _array, including any it held before this call, the full path
				// becomes the server path with _virtualDir replaced by _dir through
				// StringUtil.replace with a count of 1, and the server path is kept as the virtual
				// path.
				if ((_virtualDir!=null)&&!("".equals(_virtualDir)))
				{
					Iterator it = _array.iterator();
					while (it.hasNext())
					{
						RestoreFile file = (RestoreFile)it.next();
						
						String fullPath = file.getFullPath();
						String restoredPath = StringUtil.replace(fullPath, _virtualDir, _dir, 1);
						
						file.setFullPath(restoredPath);
						file.setVirtualPath(fullPath);
					}
				}

				// Both branches return the same count; a count of 0 or -1 just skips the path
				// rewrite.
				return count;
			}

			return count;
		} finally
		{
			in.close();
		}
	} // end method fetchBackupFiles():int /////////////////////////////

	protected static int parseBackupFileList(InputStream _inputStream, List _array)
		throws ConnectionException, ResourceException, IOException
	{
		// Stays -1 when the reply has no ITEM_COUNT element or its COUNT attribute cannot be
		// parsed as an int.
		int count = -1;

		XmlNode node = (new XmlParser()).parse(_inputStream);

		// Unlike the job list parsers, the entries are direct children of ROOT.
		XmlNode root = (XmlNode)node.children().nextElement();
		XmlParser.checkTag(root, "ROOT");

		Enumeration children = root.children();

		while (children.hasMoreElements())
		{
			node = (XmlNode)children.nextElement();
			if ("ITEM_COUNT".equals(node.getName()) )
			{
				try
				{
					count = Integer.parseInt(node.getAttribute("COUNT"));
				} catch(Exception iex)
				{
					count = -1;
				}
			} else if (_array.indexOf(node) != 0)
				addBackupFile(_array, node);
		}

		return count;
	} // end method parseBackupFileList(): int //////////////////////////////

	private static void addBackupFile(Collection _list, XmlNode _elem)
		throws ResourceException,
		       IOException
	{
		// An Err element with children turns into an IOException carrying the text of its first
		// child; an Err leaf falls through to the tag check and becomes a ResourceException.
		final String protocolError = "Err";
		{
			String tag = _elem.getName();

			if (protocolError.equals(tag) && ( ! _elem.isLeaf()))
			{
				Enumeration children = _elem.children();
				if (children.hasMoreElements())
				{
					XmlElement element = (XmlElement) children.nextElement();
					String message = element.getText();
					throw new IOException(message);
				}
			}
			if ( ! "F".equals(tag))
			{
				throw new ResourceException(new StringBuffer().append("[RestoreListCmd.add] Tag='").append(tag).append("' encountered.").toString());
			}
		}
		
		// Each "Y" flag marks an attribute whose value must be decoded below before use; any other
		// value, or none, leaves it as sent.
		boolean encryptLength = "Y".equals(_elem.getAttribute("ENCRYPT"));
		boolean emailSubjectBase64Encoded = "Y".equals(_elem.getAttribute("EMSUB"));
		boolean emailToBase64Encoded = "Y".equals(_elem.getAttribute("EMTO"));
		boolean emailFromBase64Encoded = "Y".equals(_elem.getAttribute("EMFROM"));
		boolean sltarBase64Encoded = "Y".equals(_elem.getAttribute("ESLTAR"));
		boolean sltarcBase64Encoded = "Y".equals(_elem.getAttribute("ESLTARC"));
		boolean notificationBackupFile = false;
		_elem.getAttribute("E");
		String backupJob = _elem.getAttribute("J");
		String path = _elem.getAttribute("N");
		String actualSize = _elem.getAttribute("S");
		String type = _elem.getAttribute("T");
		String crc = _elem.getAttribute("C");
		String latest = _elem.getAttribute("Y");
		String estimateSize = _elem.getAttribute("O");
		boolean deleted = "Y".equals(_elem.getAttribute("D"));
		String backupSetName = _elem.getAttribute("B");
		String fullCrypto = _elem.getAttribute("R");
		String fullSize = _elem.getAttribute("Z");
		// A missing Z attribute means size 0.
		long fullBackupFileSize = (fullSize == null)?0:Long.parseLong(fullSize);
		String fullType = _elem.getAttribute("FT");
		// When DJOB is missing, the date pattern text itself is stored as the job date.
		String jobDate = (_elem.getAttribute("DJOB") == null)?"yyyy-MM-dd-HH-mm-ss":_elem.getAttribute("DJOB");

		String messageId = _elem.getAttribute("MID");
		String mailFrom = _elem.getAttribute("MFROM");
		String mailTo = _elem.getAttribute("MTO");
		String mailSubject = _elem.getAttribute("MSUB");
		String receivedDate = _elem.getAttribute("MRDATE");
		String sentDate = _elem.getAttribute("MSDATE");

		String pmit = _elem.getAttribute("FPMIT");
		String extType = _elem.getAttribute("ETYPE");

		String actualObjectSizeStr = _elem.getAttribute("AOSIZE");
		// A missing or empty AOSIZE means 0.
		long actualObjectSize = ((actualObjectSizeStr == null) || "".equals(actualObjectSizeStr)) ? 0 : Long.parseLong(actualObjectSizeStr);
		
		String fsObjectTypeStr = _elem.getAttribute("FILE_SYSTEM_OBJECT_TYPE");
		String fsObjectTargetPath = _elem.getAttribute("FILE_SYSTEM_OBJECT_TARGET_PATH");
		String fsObjectTargetType = _elem.getAttribute("FILE_SYSTEM_OBJECT_TARGET_TYPE");
		String fsObjectTargetCanonicalPath = _elem.getAttribute("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH");

		// Decoded bytes are read as UTF-8; decoding happens only when the matching flag was "Y".
		if (encryptLength)
			path = new String(AniUtilBase.decode(path), "UTF8");

		if(emailFromBase64Encoded)
			mailFrom = new String(AniUtilBase.decode(mailFrom), "UTF8");

		if(emailToBase64Encoded)
			mailTo = new String(AniUtilBase.decode(mailTo), "UTF8");

		if(emailSubjectBase64Encoded)
			mailSubject = new String(AniUtilBase.decode(mailSubject), "UTF8");

		if(sltarBase64Encoded)
			fsObjectTargetPath = new String(AniUtilBase.decode(fsObjectTargetPath), "UTF8");

		if(sltarcBase64Encoded)
		    fsObjectTargetCanonicalPath = new String(AniUtilBase.decode(fsObjectTargetCanonicalPath), "UTF8");

		// A missing EDN becomes "", which still goes through decoding.
		String editedName = _elem.getAttribute("EDN");
		if (editedName == null)
			editedName = "";
		editedName = new String(AniUtilBase.decode(editedName), "UTF8");
		// For VM folder nodes the display name is replaced by the vmName entry parsed from the
		// pmit attribute; any exception while parsing keeps the decoded EDN value.
		if ("VMFOLDER_NODE".equals(extType))
		{
			try {
			HashMap pathInPmit = Snapshot.parsePmit(pmit);
			
			editedName = (String) pathInPmit.get("vmName");
			} catch (Exception err) { };
		}

		// Positional constructor: sequence numbers and the estimated size are 0, the target path
		// uses the virtual path, mtime is the current time and modification time is -1. The S and
		// O attributes must hold numbers, since Long.parseLong throws NumberFormatException on
		// null or other text.
		RestoreFile restoreFile = new RestoreFile(latest, //latest
				jobDate, //date
				path, //virtualPath
				type, // type
				0,// sequenceNo
				crc, //crc
				true,// targetPathUseVirtualPath
				"",// targetPath
				Long.parseLong(actualSize),// actualSize
				Long.parseLong(estimateSize),// estimateSize
				backupJob,
				0,// seq
				0,// estSize
				backupSetName,
				messageId, //messageID
				mailFrom, //From
				mailTo, //To
				mailSubject, //Subject
				receivedDate, //ReceivedDate
				sentDate, //SentDate
				pmit, //pmit
				extType, //extype,
				Long.toString(actualObjectSize),//ActualObjectSize
				"",//lastStartBackup
				System.currentTimeMillis(),//mtime
				0L,//checksumsize
				-1L,//maximum Varity Backup
				notificationBackupFile, //notificationBackupFile
				-1L, //modificationTime
				editedName
				);
		// An empty or missing FILE_SYSTEM_OBJECT_TYPE gives -1, which falls back to the type code
		// the RestoreFile derives itself; a sent value of "-1" falls back the same way.
		byte fsCode = (null != fsObjectTypeStr && !"".equals(fsObjectTypeStr)) ? Byte.parseByte(fsObjectTypeStr) : (byte) -1;
		if (fsCode == -1)
			fsCode = restoreFile.getTypeCode();
		// A missing or empty target type defaults to 1.
		byte fsTargetCode = (null != fsObjectTargetType && !"".equals(fsObjectTargetType)) ? Byte.parseByte(fsObjectTargetType) : (byte) 1;
		
		// Overrides the latest value passed to the constructor: an entry flagged D="Y" is never
		// marked latest.
		restoreFile.setLatest(!deleted);
		restoreFile.setFullBackupFileSize(fullBackupFileSize);
		restoreFile.setFullCrypto(fullCrypto);
		restoreFile.setFullType(fullType);
		restoreFile.setFileSystemObjectType(fsCode);
		restoreFile.setFileSystemObjectTargetPath(fsObjectTargetPath);
		restoreFile.setFileSystemObjectTargetType(fsTargetCode);
		restoreFile.setFileSystemObjectTargetCanonicalPath(fsObjectTargetCanonicalPath);
		
		// Cluster resource entries are wrapped, and the wrapper is cast back to RestoreFile before
		// it is added to the list.
		if(MSClusterManager.isClusterResource(extType))
		{
			restoreFile = (RestoreFile)(new BackupFileClusterResource(restoreFile));
		}
		_list.add(restoreFile);
	} // end method addBackupFile():void ///////////////////////////////////

	public void startRestore(
	                         RequestTask _task
	                        ,SimpleNameFilter filter
	                        ,boolean _mergeDelta
	                        ,boolean followSymbolicLink
	                        ,String _downloadSessionID
	                        ,DownloadFileSetTree _tree
	                         )
		throws AbortException,
		       IOException,
		       InterruptedException,
		       ParserConfigurationException,
		       SAXException
	{
		// projectInfo is inherited from ObcRequest.
		ServerInfo userInfo = projectInfo.getUserConfig();
		String loginName = userInfo.getLoginName();
		String password = userInfo.getPassword();

		String cmdUrl = new StringBuffer().append(AppConfig.getProduct().getServiceUrl())
			.append("startRestore.do").toString();

		// An empty backup job string makes each file also carry its full backup job in the request
		// below.
		String time = restoreJob.getBackupJob();
		ArrayList select = restoreJob.getSelectedFiles();
		ArrayList minus = restoreJob.getDeselectedFiles();
		String bupJob, fullBupJob, type, loginB;

		HashMap params = new HashMap();

		params.put("LOGIN", loginName);
		params.put("PWD",   password);

		String offsiteBckSetId = restoreJob.getBackupSetId();
		params.put("BSET",  offsiteBckSetId);
		params.put("BJOB",  time);
		params.put("RJOB",  _task.backupSet.getBackupJob());
		params.put("ver",  "29.0.0");

		// Selected files become S1, S2 and so on; each value joins full path, backup job,
		// in-backup job, type and, only when time is "", the full backup job, with no separators.
		for (int i = 0; i < select.size(); i++)
		{
			RestoreFile restoreFile = (RestoreFile)select.get(i);
			bupJob = restoreFile.getBackupJob();
			loginB = restoreFile.getInBackupJob();
			type = restoreFile.getType();
			fullBupJob = (time.equals(""))?restoreFile.getFullBackupJob():"";

			params.put(new StringBuffer().append("S").append(i + 1).toString(), new StringBuffer().append(restoreFile.getFullPath()).append(bupJob).append(loginB).append(type).append(fullBupJob).toString());
		}

		// Deselected files are numbered separately as D1, D2 and so on, using the same joined
		// value.
		for (int i = 0; i < minus.size(); i++)
		{
			RestoreFile restoreFile = (RestoreFile)minus.get(i);
			bupJob = restoreFile.getBackupJob();
			loginB = restoreFile.getInBackupJob();
			type = restoreFile.getType();
			fullBupJob = (time.equals(""))?restoreFile.getFullBackupJob():"";
			params.put(new StringBuffer().append("D").append(i + 1).toString(), new StringBuffer().append(restoreFile.getFullPath()).append(bupJob).append(loginB).append(type).append(fullBupJob).toString());
		}

		if (filter != null)
		{
			params.put("useMatching",  "F");
			params.put("matchPattern", filter.getMatchText());
			params.put("matchType",    filter.getMatchMode());
			params.put("matchTarget",  filter.getTarget());
		}

		// MERGE_DELTA is sent only if no selected file has in-backup job "ALL" and no two selected
		// files share a full path.
		if (_mergeDelta)
		{
			if(!hasAllOrDuplicatePaths(select))
				params.put("MERGE_DELTA", "Y");
		}

		if (followSymbolicLink)
		{
			params.put("FOLLOW_LINK", "Y");
		}
		
		// Checked before any request is sent; the sentinel message makes the catch below rethrow
		// it as an AbortException.
		if (RestoreFilesCmd.isEnabled())
		{
			throw new SAXException(interruptedMessage);
		}

		// The sender takes this command and the task; sendRequest returns the raw reply stream.
		RequestSender sender = new RequestSender(this, cmdUrl, params);

		InputStream in = sender.sendRequest(_task);
		try
		{
			in = new DecodingInputStream(in);

			// Only the request dump and reply copy are written; the directory is created first if
			// it is missing.
			if (debug)
			{
				File file = restoreJob.getWorkingDir();
				if(!file.exists())
				{
					FileUtil.createDirectory(file, true);
				}

				file = new File(file, "RequestDump.log");
				// keep the password out of the dump file
				HashMap dumpParams = new HashMap(params);
				dumpParams.put("PWD", "********");
				FileIo.writeMapToFile(cmdUrl, dumpParams, file.getAbsolutePath());
				file = restoreJob.getWorkingDir();
				file = new File(file, "RestoreList.xml");
				System.out.println("Spool Stream to file: " + file.getAbsolutePath());
				in = FileIo.copyToFileAndReopen(in, file.getAbsolutePath());
				file = restoreJob.getWorkingDir();
				// If RestoreList-cheat.xml exists in the working directory, it is read instead of
				// the reply that was just spooled.
				File cheatFile = new File(file, "RestoreList-cheat.xml");
				if (cheatFile.exists())
				{
					in.close();
					in = new FileInputStream(cheatFile);
				}
			}

			// Checked again after the reply arrives, so an interrupt raised during the request
			// still stops before parsing.
			if (RestoreFilesCmd.isEnabled())
			{
				in.close();
				throw new SAXException(interruptedMessage);
			}

			try
			{
				// parse2 consumes the whole stream; the inner finally closes it even when parsing
				// fails.
				_tree.parse2(in);

			} finally
			{
				in.close();
			}
		} catch (SocketException sex3)
		{
			// On a socket error the tree is closed and this method calls itself with the same
			// arguments, re-sending the whole request.
			if (_tree != null)
				_tree.close3();
			startRestore(_task, filter, _mergeDelta, followSymbolicLink, _downloadSessionID, _tree);
		} catch (SAXException sex4)
		{
			// Only the sentinel message becomes an AbortException; any other SAX error is rethrown
			// unchanged.
			if (interruptedMessage.equals(sex4.getMessage()))
			{
				throw new AbortException(sex4.getMessage());
			}
			throw sex4;
		}
	} // end method startRestore():void

	public String getStubURI()
	{
		// Always null here.
		return null;
	}

	/**
	 * Returns true on the first entry whose in-backup job is "ALL" or whose full path was already
	 * seen; an empty list gives false.
	 */
	private static boolean hasAllOrDuplicatePaths(ArrayList _list)
	{
		ArrayList seenPaths = new ArrayList();
		for(RestoreFile rf: (ArrayList<RestoreFile>)_list)
		{
			if(rf.getInBackupJob().equals("ALL"))
				return true;

			String path = rf.getFullPath();
			if(seenPaths.contains(path))
				return true;
			seenPaths.add(path);
		}

		return false;
	}

	////////////////////////////////////////////////////////////////////////////////
	public static void startRestoreThread(AppConfig _config,
	                                      RestoreSet _job,
	                                      SimpleNameFilter _filter,
	                                      String _downloadSessionID,
	                                      RestoreContext _ctx)
	{
		// Only VMware Virtualization sets have their selection paths normalized before the task
		// starts.
		if (_job != null && "VMware Virtualization".equals(_job.getBackupSetType()))
		{
			normalizePaths(_job.getSelectedFiles());
			normalizePaths(_job.getDeselectedFiles());
		}
		// Overwrites the shared worker field, and the new thread starts at once.
		worker = new DeleteFileTask(_config, _job, _filter, _downloadSessionID, _ctx);
		new Thread(worker).start();
	}

	/**
	 * Null lists are ignored. An entry with a non-blank canonical target path is left alone;
	 * otherwise a non-blank trimmed virtual path becomes the full path and the virtual path is
	 * cleared.
	 */
	public static void normalizePaths(ArrayList _list)
	{
		if (_list == null)
			return;

		int count = _list.size();
		for (int i = 0; i < count; i = i + 1)
		{
			RestoreFile rf = (RestoreFile)_list.get(i);
			String path = rf.getVirtualPath();
			String canonicalPath = rf.getFileSystemObjectTargetCanonicalPath();
			if (canonicalPath != null && !"".equals(canonicalPath = canonicalPath.trim()))
			{
				continue;
			}
			if ((path != null) && !"".equals(path = path.trim()))
			{
				rf.setVirtualPath(null);
				rf.setFullPath(path);
			}
		}
	}

	public static void resolveHost()
		throws IOException
	{
		// Does nothing until a restore thread has been started.
		if (worker != null)
		{
			worker.stop();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public static void startRestoreThreadAlt(
	                                         AppConfig _config
	                                        ,String _pmit
	                                        ,String _downloadSessionID
	                                        ,RestoreContext _ctx
	                                        )
	{
		// Variant that builds the task from a pmit string instead of a RestoreSet, stored in the
		// same shared worker field.
		worker = new DeleteFileTask(_config, _pmit, _downloadSessionID, _ctx);
		new Thread(worker).start();
	}

	/**
	 * Never throws: any failure, network or parsing, returns every backup set known to the local
	 * configuration instead.
	 */
	public static Collection listBackupSets(AppConfig _config)
	{
		try
		{
			RestoreListCmd cmd = new RestoreListCmd(_config);

			String url = new StringBuffer().append(AppConfig.getProduct().getServiceUrl())
			.append("listBackupSet.do").toString();

			HashMap params = new HashMap();

			ServerInfo userInfo = _config.getUserConfig();
			String loginName = userInfo.getLoginName();
			String password = userInfo.getPassword();

			params.put("LOGIN", loginName);
			params.put("PWD",   password);

			InputStream in = cmd.doPost(url, params);

			try
			{
				in = new DecodingInputStream(in);

				return parseBackupSets(_config, in);
			} finally
			{
				in.close();
			}
		} catch(Exception ex)
		{
			return (_config.getBackupSetList().getAllBackupSets());
		}
	} // end method listBackupSets() ////////////////////////////////////////////////////

	public static ArrayList parseBackupSets(AppConfig _config, InputStream _inputStream)
		throws ConnectionException,
		       ResourceException
	{
		// The B elements are direct children of ROOT.
		ArrayList list = new ArrayList();

		XmlNode doc = (new XmlParser()).parse(_inputStream);

		XmlNode node = (XmlNode)doc.children().nextElement();
		XmlParser.checkTag(node, "ROOT");

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			node = (XmlNode)children.nextElement();
			addBackupSet(_config, list, node);
		}

		return list;
	} // end method parseBackupSets():ArrayList ////////////////////////////

	private static void addBackupSet(AppConfig _config, ArrayList _list, XmlNode _elem)
		throws ResourceException
	{
		String tag = _elem.getName();

		if (!"B".equals(tag))
			throw new ResourceException(
				new StringBuffer().append("[RestoreListCmd.addBackupSetlist] Tag='")
					.append(tag)
					.append("' encountered.").toString());

		String bsetId = _elem.getAttribute("BSET");
		// Server ids with no matching local BackupSet are skipped without error, so the result can
		// be shorter than the reply.
		BackupSet bs = (_config.getBackupSetList()).getBackupSet(bsetId);
		if(bs != null)
			_list.add(bs);
	} // end method addBackupSet():void /////////////////////////////////////
	
	public static RestoreFile2 getFileTreeInfo(AppConfig _config
		                                       ,RestoreSet _job
		                                       ,String _displayDateTime
		                                       ,String _filePath
		                                       ,String _showView) 
		throws IOException,
		       InterruptedException,
		       ParserConfigurationException,
		       SAXException
	{		
		ServerInfo userInfo = _config.getUserConfig();
		String loginName = userInfo.getLoginName();
		String password = userInfo.getPassword();
		
		// The RPC carries the credentials, set id, display time, file path and view; send()
		// performs the request.
		BackupBlock backupBlock = new FileTreeInfoRpc(loginName, password, _job.getBackupSetId(),_displayDateTime,_config,_filePath,_showView);
		RestoreFile2 resFiles = new RestoreFile2();
		InputStream in = backupBlock.send();
		try
		{
			in = new DecodingInputStream(in);
			if (internalDebug)
			{
				// write the XML stream to file, then request it again
				File file = new File(_filePath);
				System.out.println("----- RemoteListCmd.getFileTreeInfo(): " + file.getName() + "\t job:" + _displayDateTime);
				FileIo.copyStreamToFile(in,new File(_job.getWorkingDir(),
						"fileTreeInfo--"+file.getName()+"__"+_displayDateTime+".xml").getAbsolutePath());
				in.close();
				in = backupBlock.send();
				in = new DecodingInputStream(in);
			}
			resFiles.parseXml(in);

		}
		finally
		{
			// Closes whichever stream is current, the original or the re-sent one.
			if(in != null)
				in.close();
		}		  
		
		return resFiles;
	}
}
