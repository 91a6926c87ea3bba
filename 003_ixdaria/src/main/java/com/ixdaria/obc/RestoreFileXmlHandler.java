/*
 * Turns an XML restore listing into calls on one RestoreFile2. Each F or D element becomes a
 * RestoreFile child appended with addFile, and its attributes may also overwrite the row's own
 * fields through set. ROOT elements are skipped, and an ERROR element stops parsing with a
 * SAXException naming the object and reason. The last folder and file names are recorded on the
 * owner for its error messages, and each element start first checks RestoreFilesCmd.isEnabled() so
 * the parse can be stopped.
 */
package com.ixdaria.obc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class RestoreFileXmlHandler extends DefaultHandler {
	RestoreFile2 restoreFile;
	/**
	 * Empty means the next non-folder entry will be written into the row with set. It then holds
	 * that entry's name until a folder, or an entry with Y="F", clears it.
	 */
	String m_sLastDirectory = "";
	/**
	 * Counts element starts, including ROOT and ERROR, to pace the garbage collection below.
	 */
	private int m_iSAXElementCount = 0;
	ArrayList entries = new ArrayList();
	/**
	 * The RestoreFile2 whose private message and last-name fields are reached through its static
	 * accessors; parseXml passes the same object as restoreFile.
	 */
	private final RestoreFile2 owner;

	public RestoreFileXmlHandler(RestoreFile2 owner, RestoreFile2 restorefile) {
		super();
		this.owner = owner;
		restoreFile = restorefile;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Thrown before the try block, so this RuntimeException is not turned into a SAXException
		// by the catch at the end.
		if (RestoreFilesCmd.isEnabled()) {
			throw new RuntimeException(RestoreFile2.getInterruptedMessage(owner));
		}

		// collect garbage once every 1024 elements
		if ((m_iSAXElementCount++ & 0x3ff) == 0) {
			System.gc();
			System.runFinalization();
		}

		try {
			// Without namespace processing, localName may be empty, so the qualified name is used
			// instead.
			String sQNameToUse = localName;
			if ("".equals(sQNameToUse)) {
				sQNameToUse = qName;
			}

			if ("ROOT".equals(sQNameToUse)) {
				return;
			}

			if ("F".equals(sQNameToUse) || "D".equals(sQNameToUse)) {
				String sObjName = "";
				String sCharSet = "";
				String sBackupJob = "";
				String sJobId = "";
				String sFileSize = "";
				String sLastModified = "";
				String sType = "";
				String sOrgFileSize = "";
				int iStatus = 0;
				String sBackupSet = "";
				String sRecGuid = "";

				long lFullBackupFileSize = 0;
				String sExMailId = "";
				String sExMailFrom = "";
				String sExMailTo = "";
				String sExMailSubject = "";
				String sExMailRecievedDate = "";
				String sExMailSentDate = "";
				String sFilePermission = "";
				String sExtType = "";
				long lActualOrgFileSize = 0;
				String fso_type = "";
				String fso_tgt_path = "";
				String fso_tgt_can_path = "";
				String fso_tgt_type = "";
				boolean fso_merge_delta = false;
				String can_path = "";

				// encoded display name
				String edn = "";
				// Set by ENCRYPT="Y"; the name is decoded only after the loop, so attribute order
				// does not matter.
				boolean eflag = false;
				// whether the target path and target canonical path are encoded
				boolean esltar = false;
				boolean esltarc = false;

				long chksum = 0l;

				int iNumAttrs = attributes.getLength();

				// Unknown attributes are ignored, and a repeated attribute keeps its last value.
				for (int ii = 0; ii < iNumAttrs; ++ii) {
					String sAttrName = attributes.getQName(ii);

					if ("N".equals(sAttrName)) {
						sObjName = attributes.getValue(ii);
					} else if ("ENCRYPT".equals(sAttrName)) {
						eflag = "Y".equals(attributes.getValue(ii));
					} else if ("E".equals(sAttrName)) {
						// value not used
						attributes.getValue(ii);
					} else if ("J".equals(sAttrName)) {
						sJobId = attributes.getValue(ii);
					} else if ("S".equals(sAttrName)) {
						sFileSize = attributes.getValue(ii);
					} else if ("T".equals(sAttrName)) {
						sLastModified = attributes.getValue(ii);
					} else if ("C".equals(sAttrName)) {
						sCharSet = attributes.getValue(ii);
					} else if ("Y".equals(sAttrName)) {
						sType = attributes.getValue(ii);
					} else if ("O".equals(sAttrName)) {
						sOrgFileSize = attributes.getValue(ii);
					} else if ("D".equals(sAttrName)) {
						// value not used
						attributes.getValue(ii);
					} else if ("B".equals(sAttrName)) {
						sBackupSet = attributes.getValue(ii);
					} else if ("R".equals(sAttrName)) {
						sRecGuid = attributes.getValue(ii);
					} else if ("Z".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						// Z, AOSIZE and CHKSUM default to 0 when empty, but a non-numeric value
						// throws NumberFormatException, which the catch below turns into a
						// SAXException.
						lFullBackupFileSize = value != null && !"".equals(value) ? Long.parseLong(value) : 0;
					} else if ("FT".equals(sAttrName)) {
						// value not used
						attributes.getValue(ii);
					} else if ("DJOB".equals(sAttrName)) {
						sBackupJob = attributes.getValue(ii);
					} else if ("MID".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						// Mail, permission and extension attributes treat an absent value, an
						// empty one or the literal "null" alike and store an empty string.
						sExMailId = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("MFROM".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sExMailFrom = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("MTO".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sExMailTo = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("MSUB".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sExMailSubject = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("MRDATE".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sExMailRecievedDate = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("MSDATE".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sExMailSentDate = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("FPMIT".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sFilePermission = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("ETYPE".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						sExtType = !"null".equals(value) && null != value && !"".equals(value) ? attributes.getValue(ii) : "";
					} else if ("AOSIZE".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						lActualOrgFileSize = !"null".equals(value) && null != value && !"".equals(value) ? Long.parseLong(value) : 0;
					}
					else if ("FILE_SYSTEM_OBJECT_TYPE".equals(sAttrName)) {
						fso_type = attributes.getValue(ii);
					}
					else if ("FILE_SYSTEM_OBJECT_TARGET_PATH".equals(sAttrName)) {
						fso_tgt_path = attributes.getValue(ii);
					}
					else if ("FILE_SYSTEM_OBJECT_TARGET_TYPE".equals(sAttrName)) {
						fso_tgt_type = attributes.getValue(ii);
					}
					else if ("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH".equals(sAttrName)) {
						fso_tgt_can_path = attributes.getValue(ii);
					}
					else if ("MERGE_DELTA".equals(sAttrName)) {
						fso_merge_delta = "Y".equals(attributes.getValue(ii));
					}
					else if ("CN".equals(sAttrName)) {
						can_path = attributes.getValue(ii);
					}
					else if ("EDN".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						// EDN is decoded as soon as it is read, unlike N and the two target paths,
						// which wait for their flags after the loop.
						edn = new String(com.ixdaria.ani.util.AniUtil.decode(value), "UTF8");
					}
					else if ("ESLTAR".equals(sAttrName)) {
						esltar = "Y".equals(attributes.getValue(ii));
					}
					else if ("ESLTARC".equals(sAttrName)) {
						esltarc = "Y".equals(attributes.getValue(ii));
					}
					else if ("CHKSUM".equals(sAttrName)) {
						String value = attributes.getValue(ii);
						chksum = !"null".equals(value) && null != value && !"".equals(value) ? Long.parseLong(value) : 0;
					}
				}
				if (eflag) {
					sObjName = new String(com.ixdaria.ani.util.AniUtil.decode(sObjName), "UTF8");
				}
				if (esltar) {
					fso_tgt_path = new String(com.ixdaria.ani.util.AniUtil.decode(fso_tgt_path), "UTF8");
				}
				if (esltarc) {
					fso_tgt_can_path = new String(com.ixdaria.ani.util.AniUtil.decode(fso_tgt_can_path), "UTF8");
				}

				// S and O are parsed here without a default, so an element lacking either makes
				// Long.parseLong fail on the empty string and the whole parse stops with a
				// SAXException.
				RestoreFile entry = new RestoreFile(sType, sBackupJob, sObjName, sLastModified, chksum, sCharSet, true, "", Long.parseLong(sFileSize), Long.parseLong(sOrgFileSize),
						sJobId, iStatus, 0, sBackupSet,
						sExMailId, sExMailFrom, sExMailTo, sExMailSubject, sExMailRecievedDate, sExMailSentDate, sFilePermission, sExtType, Long.toString(lActualOrgFileSize), "", System.currentTimeMillis(), 0L, -1L, false, -1L, edn);

				// without a type attribute the type follows the entry: 0 for a folder, 2 for a file
				byte fso_type_enum = fso_type != null && !"".equals(fso_type) ? Byte.parseByte(fso_type) : (byte) -1;
				if (fso_type_enum == -1) fso_type_enum = entry.isDir() ? (byte) 0 : (byte) 2;
				// An empty target type gives 1; otherwise Byte.parseByte must accept the value, so
				// one outside -128..127 stops the parse.
				byte fso_tgt_type_enum = fso_tgt_path != null && !"".equals(fso_tgt_type) ? Byte.parseByte(fso_tgt_type) : (byte) 1;

				entry.setFileSystemObjectType(fso_type_enum);
				entry.setFileSystemObjectTargetPath(fso_tgt_path);
				entry.setFileSystemObjectTargetCanonicalPath(fso_tgt_can_path);
				entry.setFileSystemObjectTargetType(fso_tgt_type_enum);
				entry.setCanonicalPath(can_path);

				entry.setFullBackupFileSize(lFullBackupFileSize);

				entry.setFullCrypto(sRecGuid);
				// A folder entry overwrites the row with its own fields and type "T", is added as
				// a child, and clears m_sLastDirectory so the next non-folder entry sets the row
				// again.
				if ("T".equals(sType)) { //This is folder
					RestoreFile2.setLastXmlDir(owner, sObjName);
					restoreFile.set(sObjName, // Folder full name
							sLastModified, sExMailId, // Folder mail id
							sExMailFrom, sExMailTo, sExMailSubject, sExMailRecievedDate, sExMailSentDate, sFilePermission, sExtType, lActualOrgFileSize, sType, sBackupJob, fso_type_enum, fso_tgt_path, fso_tgt_can_path, fso_tgt_type_enum, fso_merge_delta, can_path, edn);

					restoreFile.addFile(entry);
					m_sLastDirectory = "";
				} else {
					RestoreFile2.setLastXmlFile(owner, sObjName);

					// Example: entries a and b, both Y="F", each find m_sLastDirectory empty, so
					// the row ends with b's fields and type "F". If a carries another Y value,
					// m_sLastDirectory stays "a", and b is added as a child without touching the
					// row.
					if ("".equals(m_sLastDirectory)) {
						restoreFile.set(sObjName,
								sLastModified, sExMailId,
								sExMailFrom, sExMailTo, sExMailSubject, sExMailRecievedDate, sExMailSentDate, sFilePermission, sExtType, lActualOrgFileSize,
								"F", sBackupJob, fso_type_enum, fso_tgt_path, fso_tgt_can_path, fso_tgt_type_enum, fso_merge_delta, can_path, edn);
						m_sLastDirectory = sObjName;
					}

					restoreFile.addFile(entry);
					if ("F".equals(sType)) {
						m_sLastDirectory = "";
					}
				}
			}

			// An ERROR element raises an Exception inside the try, so the catch reports it as a
			// SAXException whose message parseXml may then extend with the last folder and file
			// names.
			if ("ERROR".equals(sQNameToUse)) {
				if (attributes != null) {
					String sObjName = "";
					String sReason = "";

					int iNumAttrs = attributes.getLength();

					for (int ii = 0; ii < iNumAttrs; ++ii) {
						String sAttrName = attributes.getQName(ii);

						if ("N".equals(sAttrName)) {
							sObjName = attributes.getValue(ii);
						} else if ("R".equals(sAttrName)) {
							sReason = attributes.getValue(ii);
						}
					}

					throw new Exception("Fail to get " + sObjName + " Error = " + sReason);
				}
			}
		} catch (Exception e) {
			// Only the message is kept; the original exception type and its stack trace are not
			// passed on.
			throw new SAXException(e.getMessage());
		}
	}

	/**
	 * Entries are complete at their start tag, so closing tags need no handling.
	 */
	public void endElement(String uri, String localName, String qName) {

	}

}
