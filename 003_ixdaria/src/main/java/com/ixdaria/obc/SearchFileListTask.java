/*
 * Runs a file search on the server and hands its results to a RestoreContext while the search goes
 * on. resolveHost, which run calls, starts the search and keeps the returned session id. It then
 * polls every 5000 ms, passing each round's results to callback.updateSearchResults. The loop ends
 * when a reply reports FINISHED_SEARCHING, or when another thread calls resolveProtocol, which
 * sets stopped, wakes the waiter and posts the stop request. finishSearch receives an empty string
 * at a normal end or the exception text on failure. When the search does not start, the callback
 * hears nothing.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.Waiter;
import com.ixdaria.obc.core.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class SearchFileListTask extends ObcRequest
	implements Runnable
{
	private String sessionId;
	protected NameFilter searchRequest;
	protected RestoreContext callback;
	protected boolean stopped = false;
	protected Waiter waiter;

	public SearchFileListTask(AppConfig ctx, NameFilter searchReq, RestoreContext callback)
	{
		super(ctx);
		ServerInfo user = ctx.getUserConfig();
		// Login and password are copied from the user configuration once, here, into the inherited
		// fields that every request sends.
		loginName = user.getLoginName();
		password = user.getPassword();
		searchRequest = searchReq;
		this.callback = callback;
	}

	public void resolveHost()
	{
		// Resetting stopped lets the same task search again, but it also undoes a resolveProtocol
		// call made before this point.
		stopped = false;
		try {
			boolean searching = startSearch(searchRequest);
			if(searching) {
				// waiter exists only once startSearch has returned true.
				waiter = new Waiter();
				// The first refresh waits up to 5000 ms as well; resolveProtocol calls
				// waiter.wakeUp after setting stopped.
				waiter.waitFor(5000L);
				ArrayList searchResult = new ArrayList();

				while(!stopped) {
					// The same list object is passed to the callback each round and cleared before
					// the next fetch, so it holds only the entries parsed from the latest reply.
					searchResult.clear();
					try {
						fetchFileList(searchResult);
					} catch(Exception ex) {
						ex.printStackTrace();
						throw ex;
					}
					// A reply with FINISHED_SEARCHING sets stopped during parsing, so its results
					// are still delivered before the loop ends.
					callback.updateSearchResults(searchResult);
					waiter.waitFor(5000L);
				}
				// Reached when the loop ends through stopped. An exception is reported through
				// finishSearch in the catch below.
				callback.finishSearch("");
			}
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
			callback.finishSearch(ex.toString());
		}
	}

	public String getStubURI()
	{
		return null;
	}

	public void run()
	{
		resolveHost();
	}

	public void resolveProtocol()
		throws IOException
	{
		// stopped is set before waking the waiter so that the loop ends after the current round;
		// waiter is null while no search has started.
		stopped = true;
		if (waiter != null)
			waiter.wakeUp();
		// Its true or false result is not used here.
		resolveServerAddress();
	}

	protected void fetchFileList(ArrayList resultBuffer)
		throws IOException
	{
		InputStream stream = null;

		String uri = AppConfig.getProduct().getWorkDir() + "RefreshSearchFileList.do";

		HashMap vars = new HashMap();
		vars.put("LOGIN_NAME", loginName);
		vars.put("PASSWORD", this.password);

		Hashtable requestProperties = new Hashtable();
		if(sessionId != null) {
			// The session id from startSearch ties this refresh to the search that was started;
			// before one is known, no JSESSIONID is sent.
			requestProperties.put("JSESSIONID", sessionId);
		}

		stream = doPost(uri, vars, requestProperties);

		try {
			stream = new DecodingInputStream(stream);
			parseFileList(stream, resultBuffer);
		} finally {
			stream.close();
		}
	}

	protected boolean startSearch(NameFilter searchRequest)
		throws ConnectionException, IOException
	{
		InputStream stream = null;

		String uri = AppConfig.getProduct().getWorkDir() + "GetSearchFileList.do";

		HashMap vars = new HashMap();
		vars.put("LOGIN_NAME", loginName);
		vars.put("PASSWORD", this.password);
		vars.put("BACKUP_SET", searchRequest.getFilterId());
		vars.put("BACKUP_JOB", searchRequest.getFilterGroup());
		// The depth is sent as decimal text; the other NameFilter values go in as they are.
		vars.put("VIEW", Integer.toString(searchRequest.getDepth()));
		vars.put("PARENT_FULL_PATH", searchRequest.getDirectory());
		vars.put("PATTERN", searchRequest.getMatchText());
		vars.put("TYPE", searchRequest.getMatchMode());
		vars.put("TARGET", searchRequest.getTarget());

		stream = doPost(uri, vars);

		try {
			stream = new DecodingInputStream(stream);
			// True only when the reply yields a non-empty session id, which is kept for the later
			// refresh and stop requests.
			return readSessionReply(stream);
		} finally {
			stream.close();
		}
	}

	protected boolean resolveServerAddress()
		throws IOException
	{
		InputStream stream = null;

		String uri = AppConfig.getProduct().getWorkDir() + "StopSearchFileList.do";

		HashMap vars = new HashMap();
		vars.put("LOGIN_NAME", loginName);
		vars.put("PASSWORD", this.password);

		Hashtable requestProperties = new Hashtable();
		if(sessionId != null) {
			requestProperties.put("JSESSIONID", sessionId);
		}

		stream = doPost(uri, vars, requestProperties);

		try {
			stream = new DecodingInputStream(stream);
			BufferedReader r = new BufferedReader(new InputStreamReader(stream));

			try {
				String reply = r.readLine();
				// Only an exact OK reply on the first line counts as success; any other line is
				// printed and gives false.
				if("<Reply><OK/></Reply>".equals(reply)) {
					return true;
				}

				System.out.println(reply);

				return false;
			} finally {
				r.close();
			}
		} finally {
			stream.close();
		}
	}
	
	private RestoreFile parseSearchEntry(XmlNode entryNode)
		throws IOException
	{
		String nodeType = entryNode.getName();
		// Only F and D elements are entries; any other tag ends the parse with an IOException
		// naming the tag.
		if(("F".equals(nodeType)) || ("D".equals(nodeType))) {
			String encrypted = entryNode.getAttribute("ENCRYPT");
			boolean encrypt = "Y".equals(encrypted);
			String encryptKey = entryNode.getAttribute("E");
			
			String backupSetId = entryNode.getAttribute("J");
			String deleteNode = entryNode.getAttribute("D");
			// The entry counts as latest unless its D attribute is "Y".
			boolean isLatest = !"Y".equals(deleteNode);
			String strPathAndName = entryNode.getAttribute("N");
			String modifyDate = entryNode.getAttribute("FPMIT");
			String type = entryNode.getAttribute("ETYPE");
			long newFileSize = 0L;
			String strNewFileSize = entryNode.getAttribute("AOSIZE");
			// AOSIZE, S, O and Z each give 0 when missing or empty; other text goes through
			// Long.parseLong, which throws NumberFormatException if it is not a number.
			if(strNewFileSize == null || "".equals(strNewFileSize))
			{
				newFileSize = 0L;
			}
			else
			{
				newFileSize = Long.parseLong(strNewFileSize);
			}
			
			// DJOB, when present, takes the place of J as the backup set id passed third, while J
			// is still passed as the later id.
			String backupSetId2 = (entryNode.getAttribute("DJOB") == null) ? backupSetId : entryNode.getAttribute("DJOB");
			
			String strOriginalFileSize = entryNode.getAttribute("S");
			long originalFileSize = 0L;
			if(strOriginalFileSize == null || "".equals(strOriginalFileSize))
			{
				originalFileSize = 0L;
			}
			else
			{
				originalFileSize = Long.parseLong(strOriginalFileSize);
			}
			
			String sourceType = entryNode.getAttribute("T");
			String checksum = entryNode.getAttribute("C");
			String crypto = entryNode.getAttribute("Y");
			String strOffset = entryNode.getAttribute("O");
			long offset = 0L;
			if(strOffset == null || "".equals(strOffset))
			{
				offset = 0L;
			}
			else
			{
				offset = Long.parseLong(strOffset);
			}
			
			String strBlockID = entryNode.getAttribute("B");
			String fullCrypto = entryNode.getAttribute("R");
			String fullBackupSize = entryNode.getAttribute("Z");
			
			long lFullBackupSize = 0L;
			if(fullBackupSize == null || "".equals(fullBackupSize))
			{
				lFullBackupSize = 0L;
			}
			else
			{
				lFullBackupSize = Long.parseLong(fullBackupSize);
			}
			String strFullType = entryNode.getAttribute("FT");
			String _strMailId = entryNode.getAttribute("MID");
			String _strMailFrom = entryNode.getAttribute("MFROM");
			String _strMailTo = entryNode.getAttribute("MTO");
			String _strMailSubject = entryNode.getAttribute("MSUB");
			String _strMailReceived = entryNode.getAttribute("MRDATE");
			String _strMailSent = entryNode.getAttribute("MSDATE");
			
			
			boolean encryptSubject = "Y".equals(entryNode.getAttribute("EMSUB"));
			boolean encryptTo = "Y".equals(entryNode.getAttribute("EMTO"));
			boolean encryptFrom = "Y".equals(entryNode.getAttribute("EMFROM"));

			// The path and the mail sender, recipients and subject are each decoded and read as
			// UTF-8 only when their own flag attribute is "Y".
			if(encrypt)
			{
				strPathAndName = new String(AniUtilBase.decode(strPathAndName), "UTF8");	
			}

			if(encryptFrom) {
				_strMailFrom = new String(AniUtilBase.decode(_strMailFrom), "UTF8");
			}

			if(encryptTo) {
				_strMailTo = new String(AniUtilBase.decode(_strMailTo), "UTF8");
			}

			if(encryptSubject) {
				_strMailSubject = new String(AniUtilBase.decode(_strMailSubject), "UTF8");
			}
      
			// EDN is always decoded; a missing one is turned into an empty string first.
			String strDisplayFileName = (entryNode.getAttribute("EDN") == null) ? "" : entryNode.getAttribute("EDN");

			strDisplayFileName = new String(AniUtilBase.decode(strDisplayFileName), "UTF8");

			BackupFile backupFile = new BackupFile(null,
			                                       crypto, 
			                                       backupSetId2, 
			                                       strPathAndName, 
			                                       sourceType, 
			                                       0L, 
			                                       checksum, 
			                                       true, 
			                                       "",
			                                       originalFileSize, 
			                                       offset, 
			                                       backupSetId,
			                                       0,
			                                       0,
			                                       strBlockID,
			                                       _strMailId,
			                                       _strMailFrom,
			                                       _strMailTo,
			                                       _strMailSubject,
			                                       _strMailReceived,
			                                       _strMailSent,
			                                       modifyDate,
			                                       type, 
			                                       Long.toString(newFileSize), 
			                                       "",
			                                       System.currentTimeMillis(), 
			                                       0L, 
			                                       -1L, 
			                                       false, 
			                                       -1L, 
			                                       strDisplayFileName);
			// These values have no constructor parameter, so they are set on the BackupFile
			// afterwards.
			backupFile.setFullBackupFileSize(lFullBackupSize);
			backupFile.setFullCrypto(fullCrypto);
			backupFile.setFullType(strFullType);
			backupFile.setLatest(isLatest);
			return new RestoreFile(backupFile);
		}
		throw new IOException("[SearchListCmd.add] Tag='" + nodeType + "' encountered.");
	}

	private void parseFileList(InputStream stream, ArrayList resultBuffer)
	{
		try {
			// The reply must have a root element S; its first child carries the status and is
			// consumed before the entries are read.
			XmlNode rootNode = (XmlNode)XmlParser.parse(stream).getChildren().nextElement();
			XmlParser.checkTagName(rootNode, "S");

			Enumeration nodeList = rootNode.getChildren();
			int nCount = 0;
			int nMaxResult = searchRequest.getLimit();
			// the first child carries the search status
			String status = XmlParser.getAttribute((XmlNode)nodeList.nextElement(), "STATUS");
			// A missing or empty status is taken as still searching, so polling goes on.
			if(("".equals(status)) || (status == null)) {
				status = "SEARCHING";
			}
			
			boolean isFinished = "FINISHED_SEARCHING".equals(status);

			while(nodeList.hasMoreElements()) {
				if(stopped) {
					break;
				}

				// A limit of -1 means no limit. Otherwise, parsing stops once the limit of
				// accepted entries in this reply is reached: with a limit of 2, a third entry is
				// never read.
				if((nMaxResult == -1) || (nCount < nMaxResult))
				{
					XmlNode node = (XmlNode)nodeList.nextElement();

					String error = XmlParser.getAttribute(node, "ERROR");
					// An ERROR attribute on any entry aborts the whole reply; entries added before
					// it stay in the buffer.
					if(!"".equals(error) && error != null) {
						throw new Exception(error);
					}

					RestoreFile file = parseSearchEntry(node);
					// Entries that the NameFilter rejects, or that are already in the buffer by
					// equals, are skipped and not counted toward the limit.
					if(searchRequest.matches(file) && (resultBuffer.indexOf(file) == -1)) {
						resultBuffer.add(file);
						nCount++;
					}
				}
				else
				{
					break;
				}
			}
			
			if (isFinished){
				stopped = true;	
			}
		} catch(Throwable t) {
			// Every failure leaves as the original Throwable; resolveHost then reports it through
			// finishSearch.
			throw rethrow(t);
		}
	}

	private boolean readSessionReply(InputStream stream)
		throws ConnectionException
	{
		// The session id is read from the REPLY element, with ERROR passed as the error tag.
		String sessionId = extractSessionId(stream, "REPLY", "ERROR");
		if((sessionId != null) && (!"".equals(sessionId))) {
			this.sessionId = sessionId;
			return true;
		}

		return false;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
		throws T
	{
		// At the call site T is inferred as RuntimeException, so the unchecked cast passes the
		// compiler and the original Throwable is thrown unchanged; the return type only lets
		// callers write throw rethrow(t).
		throw (T)thrown;
	}
}
