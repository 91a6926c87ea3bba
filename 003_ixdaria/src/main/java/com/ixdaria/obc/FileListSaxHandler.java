/*
 * Turns a file-list XML response into BackupFile objects and hands each one, in document order, to
 * the listener's addBackupFile. Each F, DR or D element becomes one entry; ROOT and unknown tags
 * are ignored. A USER element always stops the parse with an error. Before any element is handled,
 * the monitor's interrupted flag is checked so a running parse can be cancelled.
 */
package com.ixdaria.obc;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <b>FileListSaxHandler</b> parses a backup file list XML result and passes each file entry to the listener.
 */
class FileListSaxHandler extends DefaultHandler {

	private ProfileXmlParser listener;
	private int depth = 0;

	Object lock = new Object();
	boolean finished = false;
	/**
	 * Only its interrupted flag is read here; the listener gets the parsed entries.
	 */
	private final ProfileXmlParser monitor;

	public FileListSaxHandler(ProfileXmlParser monitor, ProfileXmlParser listener) {
		this.monitor = monitor;
		this.listener = listener;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Throws an unchecked exception, so cancellation takes effect at the next element start
		// and is not wrapped as a SAXException.
		if (monitor.interrupted)
			throw new RuntimeException("User Interrupted");

		try {
			// SAX leaves localName empty when the parser is not namespace-aware, so qName is used
			// instead.
			String tag = localName;
			if ("".equals(tag))
				tag = qName;

			if ("ROOT".equals(tag)) {
				//no processing needed

			} else if ("F".equals(tag) || "DR".equals(tag) || "D".equals(tag)) {

				// When E is "Y", N is decoded with AniUtilBase.decodeBytes and read as UTF-8;
				// otherwise N is used as is.
				boolean isPathEncoded = "Y".equals(atts.getValue("E"));
				String path = atts.getValue("N");
				if (isPathEncoded) {
					path = new String(AniUtilBase.decodeBytes(path),"UTF8");
				}
				String dateq = atts.getValue("T");

				String q = atts.getValue("R");
				String attribute = atts.getValue("V");
				String s = atts.getValue("C");
				String qq = atts.getValue("S");
				// A missing or empty S gives -1, so an unknown size stays distinct from a real
				// zero; S="2048" gives 2048.
				long size = (qq != null && !"".equals(qq))? Long.parseLong(qq) : -1L;
				String qqq = atts.getValue("D");
				int dep = (qqq != null && !"".equals(qqq))? Integer.parseInt(qqq) : 0;
				String qqqq = atts.getValue("B");
				int block = (qqqq != null && !"".equals(qqqq))? Integer.parseInt(qqqq) : 0;
				String className = (atts.getValue("BJ") == null)? "" : atts.getValue("BJ");

				String q2 = (atts.getValue("MID") == null)? "" : atts.getValue("MID");

				String q3 = (atts.getValue("MFROM") == null)? "" : atts.getValue("MFROM");
				if ("Y".equals(atts.getValue("EMFROM"))) {
					q3 = new String(AniUtilBase.decodeBytes(q3),"UTF8");
				}

				String q4 = (atts.getValue("MTO") == null)? "" : atts.getValue("MTO");
				if ("Y".equals(atts.getValue("EMTO"))) {
					q4 = new String(AniUtilBase.decodeBytes(q4),"UTF8");
				}

				boolean encbeencoded = "Y".equals(atts.getValue("EMSUB"));
				String qi = (atts.getValue("MSUB") == null)? "" : atts.getValue("MSUB");
				if (encbeencoded) {
					qi = new String(AniUtilBase.decodeBytes(qi),"UTF8");
				}

				String utcDateQ = (atts.getValue("MRDATE") != null && !"".equals(atts.getValue("MRDATE"))) ? atts.getValue("MRDATE") : "";
				String utcDateQQ = (atts.getValue("MSDATE") != null && !"".equals(atts.getValue("MSDATE"))) ? atts.getValue("MSDATE") : "";

				String filterProfileMIT = (atts.getValue("FPMIT") == null)? "" : atts.getValue("FPMIT");

				String eventType = (atts.getValue("ETYPE") == null)? "" : atts.getValue("ETYPE");

				long appliedObjectSize = (atts.getValue("AOSIZE") != null && !"".equals(atts.getValue("AOSIZE")) ) ? Long.parseLong(atts.getValue("AOSIZE")) : 0;

				String q5 = (atts.getValue("BJOB") == null)? "" : atts.getValue("BJOB");

				boolean e = "Y".equals(atts.getValue("CDP"));

				String a_o_type = atts.getValue("FILE_SYSTEM_OBJECT_TYPE");
				String a_o_path = atts.getValue("FILE_SYSTEM_OBJECT_TARGET_PATH");
				String a_o_canonicalPath = atts.getValue("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH");
				String a_o_targetType = atts.getValue("FILE_SYSTEM_OBJECT_TARGET_TYPE");

				// Without DJOB, the pattern yyyy-MM-dd-HH-mm-ss is used.
				String a_dateFormat = (atts.getValue("DJOB") == null)? "yyyy-MM-dd-HH-mm-ss" : atts.getValue("DJOB");

				// An explicit Y attribute wins; otherwise F elements get "F" and DR or D elements
				// get "T".
				String type_part = (atts.getValue("Y") == null)? "" : atts.getValue("Y");
				if ("".equals(type_part)) {
					if ("F".equals(tag))
						type_part = "F";
					else
						type_part = "T";
				}

				// R has no default, so a missing or non-numeric R makes parseLong throw
				// NumberFormatException, which the IOException handler below does not catch.
				BackupFile backupFile = new BackupFile(null, type_part, q5, path, dateq, Long.parseLong(q), s, true, attribute, size, size, a_dateFormat, dep, block, className, q2, q3, q4, qi, utcDateQ, utcDateQQ, filterProfileMIT, eventType, Long.toString(appliedObjectSize), "", System.currentTimeMillis(), 0, -1, false, -1, "");

				// Without FILE_SYSTEM_OBJECT_TYPE, the type code comes from the BackupFile just
				// built.
				byte type = (a_o_type != null && !"".equals(a_o_type)) ? Byte.parseByte(a_o_type) : backupFile.getTypeCode();

				// The target type defaults to 1 when its attribute is missing or empty.
				byte targetType = ((a_o_targetType != null && !"".equals(a_o_targetType)) ? Byte.parseByte(a_o_targetType) : (byte) 1);

				backupFile.setFileSystemObjectType(type);

				// The single ESLTAR flag controls decoding of both the target path and the
				// canonical path.
				boolean isPathEncoded2 = "Y".equals(atts.getValue("ESLTAR"));
				boolean isCannonicalPathEncoded = "Y".equals(atts.getValue("ESLTAR"));

				if (isPathEncoded2)
					a_o_path = new String(AniUtilBase.decodeBytes(a_o_path), "UTF8");

				if (isCannonicalPathEncoded)
					a_o_canonicalPath = new String(AniUtilBase.decodeBytes(a_o_canonicalPath), "UTF8");

				backupFile.setFileSystemObjectTargetPath(a_o_path);
				backupFile.setFileSystemObjectTargetCanonicalPath(a_o_canonicalPath);
				backupFile.setFileSystemObjectTargetType(targetType);
				backupFile.setCdp(e);
				listener.addBackupFile(backupFile);

			} else if ("USER".equals(tag)) {
				String s = atts.getValue("ERROR");
				// Each of the three known codes becomes the exception message as is; any other
				// value is first looked up through ProfileXmlParser.getMessages().
				if ("USER_NOT_EXIST".equals(s))
					throw new IOException("USER_NOT_EXIST");
				else if ("USER_LOCKED".equals(s))
					throw new IOException("USER_LOCKED");
				else if ("USER_SUSPENDED".equals(s))
					throw new IOException("USER_SUSPENDED");

				// Every USER element throws, even one without an ERROR attribute.
				throw new IOException(ProfileXmlParser.getMessages().getMessage(s));
			} else {
				//unsupported tags
			}

		} catch (IOException e) {
			// SAX callbacks may only throw SAXException, so the IOException is wrapped, and
			// initCause keeps it for callers.
			SAXException saxe = new SAXException(e.getMessage());
			saxe.initCause(e);
			throw saxe;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String tag = localName;
		if ("".equals(tag))
			tag = qName;
	}

}
