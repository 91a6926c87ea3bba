/*
 * SAX handler that turns a remote file-list XML into BackupFile rows written to a BlockDB under
 * the key "Current". Each F or D element yields one row built from its attributes, some of which
 * are passed through AniUtilBase.decode and read as UTF-8 when a matching flag attribute is "Y".
 * ROOT is only logged, ERROR aborts the parse with its REASON, and any other element name is
 * ignored. Along the way it checks the RemoteBdb stop flag before every element, records the last
 * directory and file seen on the RemoteBdb, and fires a status event per entry.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.obc.AniUtilBase;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFileKey;
import com.ixdaria.obc.BlockDB;
import com.ixdaria.obc.core.BackupLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class FileTreeXmlHandler extends DefaultHandler
{
    /**
     * Supplies the stop flag, message resources and event source, and receives the last directory
     * and file names parsed.
     */
    private final RemoteBdb fileTree;
    /**
     * Counts every start element, ignored ones included, to pace the periodic database call and
     * memory reclaim.
     */
    private int elementCount = 0;
    private BlockDB database;
    Object lock = new Object();
    boolean ready = false;

    public FileTreeXmlHandler(RemoteBdb remoteBdb, BlockDB blockdb)
    {
        fileTree = remoteBdb;
        if(BackupLogger.debug)
            BackupLogger.debug("FileTreeHandler", "init", blockdb.toString());
        // The debug line above calls blockdb.toString, so a null database fails in the constructor
        // only when debugging is on.
        database = blockdb;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Thrown before the try block, so it leaves the handler as a RuntimeException rather than
        // being wrapped into a SAXException.
        if(fileTree.stopped)
            throw new RuntimeException("User Interrupted");
        // Every 1024 elements, call into the database and reclaim memory
        if((elementCount++ & 0x3ff) == 0)
        {
            // The mask is zero for counts 0, 1024, 2048 and so on, so the very first element also
            // triggers this; a failing begin is ignored so parsing continues.
            try
            {
                database.begin();
            }
            catch(Exception ignored)
            {
            }
            // Both calls are only requests to the JVM and run on the parsing thread.
            System.gc();
            System.runFinalization();
        }
        try
        {
            // A parser that is not namespace-aware reports an empty local name, so the qualified
            // name is used instead.
            Object elementName = localName;
            if(BackupLogger.debug)
                BackupLogger.debug("FileTreeHandler", "startElement qName", qName);
            if(BackupLogger.debug)
                BackupLogger.debug("FileTreeHandler", "startElement lName", localName);
            if("".equals(elementName))
                elementName = qName;
            if("ROOT".equals(elementName))
            {
                if(BackupLogger.debug)
                    BackupLogger.debug("FileTreeHandler", "startElement", "ROOT");
            } else
            if("F".equals(elementName) || "D".equals(elementName))
            {
                if(BackupLogger.debug)
                    BackupLogger.debug("FileTreeHandler", "startElement Tag is", "F");
                // Directories take their path from N and files from FFULLPATH; when E is "Y" that
                // path is decoded below.
                String s10 = attributes.getValue("E");
                boolean flag = "Y".equals(s10);
                String s3 = "";
                if("D".equals(elementName))
                {
                    s3 = attributes.getValue("N");
                    // The directory name is recorded before the decode step, so with E set to "Y"
                    // the recorded value is the undecoded form.
                    RemoteBdb.setLastXmlDir(fileTree, s3);
                } else
                {
                    s3 = attributes.getValue("FFULLPATH");
                }
                if(flag)
                    s3 = new String(AniUtilBase.decode(s3), "UTF8");
                String s4 = attributes.getValue("T");
                String s6 = attributes.getValue("R");
                // An absent R gives 0, but an empty R throws NumberFormatException, which becomes
                // a SAXException at the end of the method.
                long l = s6 != null ? Long.parseLong(s6) : 0L;
                String s8 = attributes.getValue("V");
                String s12 = attributes.getValue("C");
                String s13 = attributes.getValue("S");
                // S, unlike R, tolerates an empty value; absent or empty gives -1.
                long l1 = s13 != null && !"".equals(s13) ? Long.parseLong(s13) : -1L;
                String s14=attributes.getValue("D");
                String s15 = s14;
                // D and B are parsed as ints, with 0 when absent or empty.
                int i = s15 != null && !"".equals(s15) ? Integer.parseInt(s15) : 0;
                String s16=attributes.getValue("B");
                String s17 = s16;
                int j = s17 != null && !"".equals(s17) ? Integer.parseInt(s17) : 0;
                // Mail fields default to empty strings; MFROM, MTO and MSUB are decoded only when
                // their EMFROM, EMTO and EMSUB flags are "Y".
                String s18 = attributes.getValue("MID");
                if(s18 == null)
                    s18 = "";
                String s19 = attributes.getValue("MFROM");
                if(s19 == null)
                    s19 = "";
                if("Y".equals(attributes.getValue("EMFROM")))
                    s19 = new String(AniUtilBase.decode(s19), "UTF8");
                String s20 = attributes.getValue("MTO");
                if(s20 == null)
                    s20 = "";
                if("Y".equals(attributes.getValue("EMTO")))
                    s20 = new String(AniUtilBase.decode(s20), "UTF8");
                String s21 = attributes.getValue("EMSUB");
                boolean flag1 = "Y".equals(s21);
                String s22 = attributes.getValue("MSUB");
                if(s22 == null)
                    s22 = "";
                if(flag1)
                    s22 = new String(AniUtilBase.decode(s22), "UTF8");
                String s23 = attributes.getValue("MRDATE");
                String s24 = "";
                // The received and sent dates are kept only when non-empty; otherwise they stay as
                // empty strings.
                if(s23 != null && !"".equals(attributes.getValue("MRDATE")))
                    s24 = attributes.getValue("MRDATE");
                String s25 = attributes.getValue("MSDATE");
                String s26 = "";
                if(s25 != null && !"".equals(attributes.getValue("MSDATE")))
                    s26 = attributes.getValue("MSDATE");
                String s27 = attributes.getValue("FPMIT");
                if(s27 == null)
                    s27 = "";
                String s28 = attributes.getValue("ETYPE");
                if(s28 == null)
                    s28 = "";
                String s29=attributes.getValue("AOSIZE");
                String s30 = s29;
                // AOSIZE becomes 0 when absent or empty and is later passed on as a string, so a
                // missing value arrives as "0".
                long l2 = s30 != null && !"".equals(attributes.getValue("AOSIZE")) ? Long.parseLong(attributes.getValue("AOSIZE")) : 0L;
                String s31 = attributes.getValue("BJOB");
                if(s31 == null)
                    s31 = "";
                String s32 = attributes.getValue("FSIZE");
                long l3 = s32 != null && !"".equals(attributes.getValue("FSIZE")) ? Long.parseLong(attributes.getValue("FSIZE")) : 0L;
                String s33 = attributes.getValue("INBJOB");
                if(s33 == null)
                    s33 = "";
                String s34 = attributes.getValue("FULLINBJOB");
                if(s34 == null)
                    s34 = "";
                String s35 = attributes.getValue("Y");
                if(s35 == null)
                    s35 = "";
                RemoteBdb.setLastXmlFile(fileTree, s3);
                String s36 = attributes.getValue("EDN");
                if(s36 == null)
                    s36 = "";
                // EDN is decoded with no flag attribute, after a null has been replaced by the
                // empty string.
                String s37 = new String(AniUtilBase.decode(s36), "UTF8");
                // Arguments are positional and must match BackupFile's constructor order; the
                // current time is stamped in as one of them.
                BackupFile backupfile = new BackupFile(null, s35, s31, s3, s4, l, s12, true, s8, l3, l1, s33, i, j, s34, s18, s19, s20, s22, s24, s26, s27, s28, Long.toString(l2), "", System.currentTimeMillis(), 0L, -1L, false, -1L, s37);
                String s38 = attributes.getValue("FILE_SYSTEM_OBJECT_TYPE");
                String s39 = attributes.getValue("FILE_SYSTEM_OBJECT_TARGET_PATH");
                String s40 = attributes.getValue("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH");
                String s41 = attributes.getValue("FILE_SYSTEM_OBJECT_TARGET_TYPE");
                boolean flag2 = "Y".equals(attributes.getValue("BJOB"));
                String s42 = attributes.getValue("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH");
                String s43 = attributes.getValue("TARGET");
                String s44 = attributes.getValue("REVERSELINK");
                // With no usable type attribute the type is inferred: 0 for a directory entry, 2
                // for anything else.
                byte byte0 = s38 != null && !"".equals(s38) ? Byte.parseByte(s38) : -1;
                if(byte0 == -1)
                    byte0 = !backupfile.isDir() ? (byte)2 : 0;
                // The target type is parsed only when the type attribute exists and is not the
                // empty string; otherwise it is 1.
                byte byte1 = s41 != null && !"".equals(s41) ? Byte.parseByte(s41) : 1;
                backupfile.setFileSystemObjectType(byte0);
                boolean flag3 = "Y".equals(attributes.getValue("ESLTAR"));
                boolean flag4 = "Y".equals(attributes.getValue("ESLTARC"));
                // The target paths are decoded only when ESLTAR or ESLTARC is "Y", after the
                // BackupFile is built, and are applied through setters.
                if(flag3)
                    s39 = new String(AniUtilBase.decode(s39), "UTF8");
                if(flag4)
                    s40 = new String(AniUtilBase.decode(s40), "UTF8");
                backupfile.setFileSystemObjectTargetPath(s39);
                backupfile.setFileSystemObjectTargetCanonicalPath(s40);
                backupfile.setFileSystemObjectTargetType(byte1);
                backupfile.setCanonicalPath(s42);
                backupfile.setTarget(s43);
                backupfile.setReverseLink(s44);
                // The status message is the same for every entry; only the path changes, and
                // status is fixed at -1.
                String s45 = fileTree.resources.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", fileTree.resources.getMessage("BS_REBUILD_INDEX"));
                FileStatusEvent filestatusevent = new FileStatusEvent();
                filestatusevent.message = s45;
                filestatusevent.path = backupfile.getFullPath();
                filestatusevent.status = -1;
                fileTree.event.fireLogBackupEvent(filestatusevent);
                // Each F or D element writes exactly one row, keyed by "Current" together with the
                // file.
                database.putRow(new BackupFileKey("Current", backupfile), backupfile);
            } else
            if("ERROR".equals(elementName))
            {
                if(BackupLogger.debug)
                    BackupLogger.debug("RemoteBDB.FileTreeHandler", "startElement Tag is", "ERROR");
                String s5 = attributes.getValue("REASON");
                // An ERROR element stops the parse; its REASON is carried in the exception text.
                throw new SAXException("[RemoteBDB.FileTreeHandler.startElement] Fail to get Remote File List. Reason=" + s5);
            }
        }
        catch(SAXException saxexception)
        {
            // SAXExceptions, including the one for ERROR, are rethrown unchanged so their message
            // is not wrapped a second time.
            throw saxexception;
        }
        catch(Exception exception)
        {
            // Any other failure, such as a bad number, a decode error or a database error, becomes
            // a SAXException that keeps the cause.
            throw new SAXException("[RemoteBDB.FileTreeHandler.startElement] Unknown exception", exception);
        }
    }

    public void endElement(String uri, String localName, String qName)
    {
        if("".equals(localName))
        {
            String s3 = qName;
        }
    }
}
