/*
 * Holds one row of a restore listing: a path with its mail, permission and file-system object
 * metadata, plus a list of child RestoreFile entries whose original sizes add up in totalSize. A
 * row is filled in one of four ways: by a constructor, by set or load, by parseBytes, or by
 * parseXml. parseXml hands a SAX stream to RestoreFileXmlHandler, which calls set and addFile on
 * this same object again and again. write and parseBytes share one binary layout, so a field added
 * to one must be added to the other at the same position. complete starts false only in the no-arg
 * constructor; every other constructor and set make it true, while parseBytes takes it from the
 * bytes.
 */
package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;

public class RestoreFile2 extends SimpleRow implements ByteSerializable {
	protected String path;
	/**
	 * Sum of getOriginalFileSize over children added by addFile whose isFile() is true; parseBytes
	 * and the copy constructor take it as stored rather than recomputing it from the children.
	 */
	protected long totalSize = 0L;
	/**
	 * Holds RestoreFile elements, not RestoreFile2; write, parseBytes and the copy constructor all
	 * cast elements to RestoreFile.
	 */
	protected ArrayList files = new ArrayList();

	protected String lastModified;
	protected String mailId;
	protected String mailFrom;
	protected String mailTo;
	protected String mailSubject;
	protected String mailReceivedDate;
	protected String mailSentDate;
	protected String filePermission;
	protected String extType;
	protected long orgFileSize;
	/**
	 * isFile accepts 2 or 19 here for a non-folder row; the XML handler falls back to 0 or 2 when
	 * the listing gives no type.
	 */
	protected byte fsObjectType = 0;
	protected String fsObjectTargetPath = "";
	protected String fsObjectTargetCanonicalPath = "";
	protected byte fsObjectTargetType = 0;
	protected boolean mergeDelta;
	protected String canonicalPath = "";
	protected String type;
	protected String backupJob;

	/**
	 * Written and read by write and parseBytes and returned by isEnabled; the path-only
	 * constructor clears it.
	 */
	protected boolean selected = true;

	/**
	 * Looked up once per instance when it is created, then reused by parseXml and by
	 * RestoreFileXmlHandler through getInterruptedMessage.
	 */
	private String interruptedMessage = AppConfig.getObcRes().getMessage("USER_INTERRUPTED");

	/**
	 * Last folder and file names recorded by RestoreFileXmlHandler; read only to extend the
	 * message of a SAXException raised by parseXml.
	 */
	private String lastXmlDir;
	private String lastXmlFile;

	private boolean complete = false;

	/**
	 * Kept through write and parseBytes but not copied by the copy constructor, so a copy starts
	 * unchecked.
	 */
	private boolean checked;

	/**
	 * Neither serialized nor copied; only setParent assigns it.
	 */
	protected RestoreFile2 parent;

	private String displayName;

	public RestoreFile2() {
	}

	/**
	 * Copies every field except checked and parent, adds each child's clone() result in the same
	 * order, and marks the copy complete whatever the source's flag was.
	 */
	public RestoreFile2(RestoreFile2 that) {
		super(that);
		this.path = that.path;
		this.selected = that.selected;
		this.totalSize = that.totalSize;
		this.lastModified = that.lastModified;
		this.mailId = that.mailId;
		this.mailFrom = that.mailFrom;
		this.mailTo = that.mailTo;
		this.mailSubject = that.mailSubject;
		this.mailReceivedDate = that.mailReceivedDate;
		this.mailSentDate = that.mailSentDate;
		this.filePermission = that.filePermission;
		this.extType = that.extType;
		this.orgFileSize = that.orgFileSize;
		this.type = that.type;
		this.backupJob = that.backupJob;
		this.fsObjectType = that.fsObjectType;
		this.fsObjectTargetPath = that.fsObjectTargetPath;
		this.fsObjectTargetCanonicalPath = that.fsObjectTargetCanonicalPath;
		this.fsObjectTargetType = that.fsObjectTargetType;
		this.mergeDelta = that.mergeDelta;
		this.canonicalPath = that.canonicalPath;
		for (int i = 0; i < that.files.size(); i++) {
			RestoreFile child = (RestoreFile) that.files.get(i);
			this.files.add(i, (RestoreFile) child.clone());
		}
		this.complete = true;
		this.displayName = that.displayName;
	}

	/**
	 * Builds a placeholder row for path: unselected, so isEnabled is false, with every text field
	 * empty and the file-system fields left at their declared defaults.
	 */
	public RestoreFile2(String path) {
		this.path = path;
		this.selected = false;
		this.lastModified = "";
		this.mailId = "";
		this.mailFrom = "";
		this.mailTo = "";
		this.mailSubject = "";
		this.mailReceivedDate = "";
		this.mailSentDate = "";
		this.filePermission = "";
		this.extType = "";
		this.orgFileSize = 0;
		this.type = "";
		this.backupJob = "";
		this.complete = true;
		this.displayName = "";
	}

	/**
	 * Assigns fields exactly as given; unlike set, an empty can_path is stored as is rather than
	 * replaced by path.
	 */
	public RestoreFile2(String path, String lastModified, String mailId, String mailFrom, String mailTo, String mailSubject, String mailReceivedDate, String mailSentDate, String filePermission, String extType, long orgFileSize, String type, String backupJob, byte fso_type, String fso_tgt_path, String fso_tgt_can_path, byte fso_tgt_type, boolean merge_delta, String can_path, String displayName) {
		this.path = path;
		this.lastModified = lastModified;
		this.mailId = mailId;
		this.mailFrom = mailFrom;
		this.mailTo = mailTo;
		this.mailSubject = mailSubject;
		this.mailReceivedDate = mailReceivedDate;
		this.mailSentDate = mailSentDate;
		this.filePermission = filePermission;
		this.extType = extType;
		this.orgFileSize = orgFileSize;
		this.type = type;
		this.backupJob = backupJob;
		this.fsObjectType = fso_type;
		this.fsObjectTargetPath = fso_tgt_path;
		this.fsObjectTargetCanonicalPath = fso_tgt_can_path;
		this.fsObjectTargetType = fso_tgt_type;
		this.mergeDelta = merge_delta;
		this.canonicalPath = can_path;
		this.complete = true;
		this.displayName = displayName;
	}

	/**
	 * Copies a RestoreFile's metadata into this row through set. A null actual original size
	 * becomes 0, a non-numeric one throws NumberFormatException, and mergeDelta is always reset to
	 * false.
	 */
	public void load(RestoreFile that) {
		this.set(that.getFullPath(), that.getLastModified(), that.getExMailId(), that.getExMailFrom(), that.getExMailTo(), that.getExMailSubject(), that.getExMailRecievedDate(), that.getExMailSentDate(), that.getFilePermission(), that.getExtType(), that.getActualOrgFileSize() == null ? 0l : Long.parseLong(that.getActualOrgFileSize()), that.getType(), that.getBackupJob(), that.getFileSystemObjectType(), that.getFileSystemObjectTargetPath(), that.getFileSystemObjectTargetCanonicalPath(), that.getFileSystemObjectTargetType(), false, that.getCanonicalPath(), that.getDisplayName());
	}

	/**
	 * Overwrites every metadata field but leaves files, totalSize, selected, checked and parent
	 * untouched, so the XML handler can call it for each entry while children keep accumulating.
	 */
	public void set(String path, String lastModified, String mailId, String mailFrom, String mailTo, String mailSubject, String mailReceivedDate, String mailSentDate, String filePermission, String extType, long orgFileSize, String type, String backupJob, byte fso_type, String fso_tgt_path, String fso_tgt_can_path, byte fso_tgt_type, boolean merge_delta, String can_path, String displayName) {
		this.path = path;
		this.lastModified = lastModified;
		this.mailId = mailId;
		this.mailFrom = mailFrom;
		this.mailTo = mailTo;
		this.mailSubject = mailSubject;
		this.mailReceivedDate = mailReceivedDate;
		this.mailSentDate = mailSentDate;
		this.filePermission = filePermission;
		this.extType = extType;
		this.orgFileSize = orgFileSize;
		this.type = type;
		this.backupJob = backupJob;
		this.fsObjectType = fso_type;
		this.fsObjectTargetPath = fso_tgt_path;
		this.fsObjectTargetCanonicalPath = fso_tgt_can_path;
		this.fsObjectTargetType = fso_tgt_type;
		this.mergeDelta = merge_delta;
		// an empty canonical path falls back to the path
		this.canonicalPath = "".equals(can_path) ? path : can_path;
		this.complete = true;
		this.displayName = displayName;
	}

	/**
	 * Appends without checking for duplicates; only entries whose isFile() is true add their
	 * original size, so adding the same file twice counts its size twice.
	 */
	public void addFile(RestoreFile file) {
		this.files.add(file);
		if (file.isFile()) {
			long originalFileSize = file.getOriginalFileSize();
			this.totalSize += originalFileSize;
		}
	}

	public long getTotalSize() {
		return totalSize;
	}

	public ArrayList getFiles() {
		return files;
	}

	public String getPath() {
		return path;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getMailId() {
		return mailId;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public String getMailTo() {
		return mailTo;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public String getFilePermission() {
		return filePermission;
	}

	public String getType() {
		return type;
	}

	public String getExtType() {
		return extType;
	}

	public long getOrgFileSize() {
		return orgFileSize;
	}

	public boolean isFolder() {
		return "T".equals(this.getType());
	}

	/**
	 * True only when the type is not "T" and fsObjectType is 2 or 19. For example, type "F" with
	 * fsObjectType 2 gives true, type "F" with 0 gives false, and type "T" is false for any
	 * fsObjectType.
	 */
	public boolean isFile() {
		return !"T".equals(this.getType()) && fsObjectType == 2 ? true : !"T".equals(this.getType()) && fsObjectType == 19;
	}

	public String getBackupJob() {
		return backupJob;
	}

	public byte getFsObjectType() {
		return fsObjectType;
	}

	public String getFsObjectTargetPath() {
		return fsObjectTargetPath;
	}

	public String getFsObjectTargetCanonicalPath() {
		return fsObjectTargetCanonicalPath;
	}

	public byte getFsObjectTargetType() {
		return fsObjectTargetType;
	}

	public boolean isMergeDelta() {
		return mergeDelta;
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public void setParent(RestoreFile2 parent) {
		this.parent = parent;
	}

	public RestoreFile2 getParent() {
		return parent;
	}

	public boolean isComplete() {
		return complete;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Measures the encoded size by running write with no buffer from offset 0 and taking the end
	 * index it returns.
	 */
	public int getBytesSize() throws DbException {
		return this.write(null, 0, Integer.MAX_VALUE);
	}

	/** False for a placeholder row, which takes no part in a restore. */
	public boolean isEnabled() {
		return selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Writes fields in the fixed order parseBytes reads them. Strings go through
	 * StringUtil.writeString in UTF-8, booleans take one byte, longs eight, and the two
	 * object-type bytes are widened to two-byte shorts. A four-byte child count follows, then each
	 * child's own encoding and its backup set path, and finally complete, checked and displayName.
	 * Returns the index just past the last byte.
	 */
	public int write(byte ziData[], int iOffset, int iLength) throws DbException {
		try {
			int iIdx = StringUtil.writeString(path, "UTF8", ziData, iOffset, true);
			iIdx = ByteUtil.writeBoolean(selected, ziData, iIdx);
			iIdx = ByteUtil.writeLong(totalSize, ziData, iIdx, true);
			iIdx = StringUtil.writeString(lastModified, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(mailId, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(mailFrom, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(mailTo, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(mailSubject, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(mailReceivedDate, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(mailSentDate, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(filePermission, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(extType, "UTF8", ziData, iIdx, true);
			iIdx = ByteUtil.writeLong(orgFileSize, ziData, iIdx, true);
			iIdx = StringUtil.writeString(type, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(backupJob, "UTF8", ziData, iIdx, true);
			iIdx = ByteUtil.writeShort((short) fsObjectType, ziData, iIdx, true);
			iIdx = StringUtil.writeString(fsObjectTargetPath, "UTF8", ziData, iIdx, true);
			iIdx = StringUtil.writeString(fsObjectTargetCanonicalPath, "UTF8", ziData, iIdx, true);
			iIdx = ByteUtil.writeShort((short) fsObjectTargetType, ziData, iIdx, true);
			iIdx = ByteUtil.writeBoolean(mergeDelta, ziData, iIdx);
			iIdx = StringUtil.writeString(canonicalPath, "UTF8", ziData, iIdx, true);
			iIdx = ByteUtil.writeInt(files.size(), ziData, iIdx, true);
			for (int i = 0; i < files.size(); i++) {
				RestoreFile file = (RestoreFile) files.get(i);
				// Each child is given the full iLength, not the space left after this row's
				// fields.
				iIdx = file.write(ziData, iIdx, iLength);
				iIdx = StringUtil.writeString(file.getBSetPath(), "UTF8", ziData, iIdx, true);
			}
			iIdx = ByteUtil.writeBoolean(complete, ziData, iIdx);
			iIdx = ByteUtil.writeBoolean(checked, ziData, iIdx);
			iIdx = StringUtil.writeString(displayName, "UTF8", ziData, iIdx, true);

			return iIdx;
		} catch (UnsupportedEncodingException e) {
			throw new DbException("[RestoreFile.write] Unexpected UnsupportedEncodingException");
		}
	}

	/**
	 * Reads the layout write produces, starting at iOffset, and returns the index after it. The
	 * length bound is checked only after every field and child has been read. Any exception raised
	 * while reading, including the one from that check, is rewrapped as a DbException carrying the
	 * original message.
	 */
	public int parseBytes(byte[] ziData, int iOffset, int iLength) {
		int iIdx = iOffset;

		StringBuffer sb = new StringBuffer(1024);

		try {

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.path = sb.toString();

			// Booleans take one byte, so the index is bumped by one here. Longs, shorts and the
			// int count below are skipped by 8, 2 and 4, because those helpers return the value,
			// not the new index.
			this.selected = ByteUtil.readBoolean(ziData, iIdx++);

			this.totalSize = ByteUtil.readLong(ziData, iIdx, true);
			iIdx += 8;

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.lastModified = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.mailId = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.mailFrom = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.mailTo = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.mailSubject = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.mailReceivedDate = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.mailSentDate = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.filePermission = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.extType = sb.toString();

			this.orgFileSize = ByteUtil.readLong(ziData, iIdx, true);
			iIdx += 8;

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.type = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.backupJob = sb.toString();

			// write widened the byte to a short, so casting back restores it.
			this.fsObjectType = (byte) ByteUtil.readShort(ziData, iIdx, true);
			iIdx += 2;

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.fsObjectTargetPath = sb.toString();

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.fsObjectTargetCanonicalPath = sb.toString();

			this.fsObjectTargetType = (byte) ByteUtil.readShort(ziData, iIdx, true);
			iIdx += 2;

			this.mergeDelta = ByteUtil.readBoolean(ziData, iIdx++);

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.canonicalPath = sb.toString();

			int iSize = ByteUtil.readInt(ziData, iIdx, true);
			iIdx += 4;

			// Replaces the child list outright, so children present before the call are dropped
			// and totalSize is not recomputed from them.
			this.files = new ArrayList(iSize);

			for (int i = 0; i < iSize; i++) {
				RestoreFile file = new RestoreFile();

				iIdx = file.parseBytes(ziData, iIdx, iLength);
				iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
				// The backup set path follows each child's own bytes, matching the pair that write
				// emits.
				file.setBSetPath(sb.toString());

				this.files.add(i, file);
			}

			this.complete = ByteUtil.readBoolean(ziData, iIdx++);

			this.checked = ByteUtil.readBoolean(ziData, iIdx++);

			iIdx = StringUtil.readString(ziData, iIdx, true, "UTF8", sb);
			this.displayName = sb.toString();

			// Example: with iOffset 10 and iLength 100, ending at index 110 passes and ending at
			// 111 fails.
			if (iIdx > iLength + iOffset) {
				throw new DbException("[RestoreFile.parse] iIdx=" + iIdx + " > iLength+iOffset=" + (iLength + iOffset));
			}
			return iIdx;
		} catch (Exception e) {
			// sneakyThrow lets the DbException leave this method although it declares no throws
			// clause.
			throw sneakyThrow(new DbException("[RestoreFile.parse] Error='" + e.getMessage() + "'"));
		}
	}

	/**
	 * Delegates to the copy constructor, so the clone is marked complete, unchecked and has no
	 * parent.
	 */
	public Object clone() {
		return new RestoreFile2(this);
	}

	/**
	 * Fills this row from a UTF-8 XML listing. RestoreFileXmlHandler receives this object as both
	 * owner and target, so each entry element overwrites this row's fields through set and appends
	 * a child through addFile. The check on RestoreFilesCmd.isEnabled() runs before the parser is
	 * built and again just before parsing, so a stop requested during setup ends the call with an
	 * InterruptedException carrying interruptedMessage.
	 */
	public void parseXml(InputStream in) throws IOException, InterruptedException, ParserConfigurationException, SAXException {
		try {
			if (RestoreFilesCmd.isEnabled()) {
				throw new InterruptedException(interruptedMessage);
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF8"));
			InputSource is = new InputSource(br);

			RestoreFileXmlHandler defh_files = new RestoreFileXmlHandler(this, this);

			SAXParserFactory saxpf = SAXParserFactory.newInstance();
			saxpf.setValidating(false);

			// secure processing is turned on through reflection
			try {
				Class cXMLConstants = Class.forName("javax.xml.XMLConstants");
				if (cXMLConstants != null) {
					Field fFEATURE_SECURE_PROCESSING = cXMLConstants.getField("FEATURE_SECURE_PROCESSING");
					// Reading a static field ignores the object passed to get, so the new String()
					// argument has no effect; a missing class or unsupported feature is swallowed
					// and parsing goes on without it.
					saxpf.setFeature((String) fFEATURE_SECURE_PROCESSING.get(new String()), true);
				}
			} catch (Exception e) {
			}

			// external entities and DTDs are not loaded
			try {
				// Each feature has its own try, so a factory that rejects one still receives the
				// others.
				saxpf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception e) {
			}
			try {
				saxpf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			try {
				saxpf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}

			SAXParser saxp = saxpf.newSAXParser();

			if (RestoreFilesCmd.isEnabled()) {
				throw new InterruptedException(interruptedMessage);
			}

			saxp.parse(is, defh_files);
		} catch (SAXException e) {
			// Only the message survives the rewrap. When parsing was not stopped, the message is
			// extended with the last folder and file names the handler recorded, passed through
			// StringUtil.format.
			String sMessage = e.getMessage();
			if (!RestoreFilesCmd.isEnabled()) {
				sMessage += " LastXMLDir='" + StringUtil.format(lastXmlDir) + "'" + " LastXMLFile='" + StringUtil.format(lastXmlFile) + "'";
			}
			throw new SAXException(sMessage);
		}
	}

	/**
	 * Package-level static accessors let RestoreFileXmlHandler read the message and record the
	 * last names in the owner's private fields; the setters return the value they store.
	 */
	static String getInterruptedMessage(RestoreFile2 file) {
		return file.interruptedMessage;
	}

	static String setLastXmlDir(RestoreFile2 file, String dir) {
		file.lastXmlDir = dir;
		return dir;
	}

	static String setLastXmlFile(RestoreFile2 file, String fileName) {
		file.lastXmlFile = fileName;
		return fileName;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
