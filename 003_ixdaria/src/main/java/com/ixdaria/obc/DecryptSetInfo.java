package com.ixdaria.obc;

import com.ixdaria.obc.core.BackupLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Reads and writes the backup set's info.xml, found at <parent>/files/<set ID>/info.xml.
 */
public class DecryptSetInfo {
   /**
    * Written files use the platform's line ending.
    */
   public static final String LINE_SEPARATOR = System.getProperty("line.separator");
   
   /**
    * Returns the files subfolder under the parent folder.
    *
    * @param parentFolder  the parent folder.
    *
    * @return <code>File</code> object designating the
    *         files subfolder under <code>parentFolder</code>.
    */
   public static File getFilesDirectory(String parentFolder) {
      // "/data" gives "/data/files".
      return new File(parentFolder, "files");
   }

   /**
    * Returns the decryption directory for a specific
    * backup set.
    */
   public static File getSetDirectory(String parentFolder, String setID) {
      File filesDir = getFilesDirectory(parentFolder);
      return new File(filesDir, setID);
   }
   
   /**
    * Returns the <code>info.xml</code> file under the
    * corresponding <code>files/<set ID></code> folder
    * under <code>parentFolder</code>.
    *
    * @param parentFolder  the parent folder.
    * @param setID         the backup set ID.
    *
    * @return the information file.
    */
   public static File getInfoFile(String parentFolder, String setID) {
      File setDir = getSetDirectory(parentFolder, setID);
      // For set "1" under "/data" this is "/data/files/1/info.xml".
      return new File(setDir, "info.xml");
   }
   
   /**
    * Reads the backup set information from the <code>info.xml</code>
    * file of the backup set, or returns a default entry if that file
    * does not exist.
    *
    * @param parentFolder the parent folder.
    * @param setID        the backup set ID.
    *
    * @throws ConnectionException
    * @throws IOException
    *
    * @return backup set information.
    */
   public static BackupSetEntry readDecryptSetInfo(String parentFolder, String setID) throws ConnectionException, IOException {

      File infoFile = getInfoFile(parentFolder, setID);
      // With no info file, a default entry is returned: empty name and version, type "FILE", and
      // the absolute files directory.
      if (infoFile.exists()) {
         InputStream in = null;
         try {
            in = new BufferedInputStream(new FileInputStream(infoFile));
            // The destination folder is the files directory, not the set directory.
            return parseDecryptSet(getFilesDirectory(parentFolder).getAbsolutePath(), in);
         } finally {
            // Closed even when parsing throws.
            if (in != null) in.close();
         }
      } else {
         return new BackupSetEntry("", setID, "FILE", "", getFilesDirectory(parentFolder).getAbsolutePath());
      }
   }

   /**
    * Parses backup set information from an XML file.
    *
    * @param destFolder   the destination folder that the decryption output or the delta merging output are stored in.
    *
    * @param in      the input stream of the XML file.
    *
    * @return <code>BackupSetEntry</code> object that
    *         contains backup set information.
    */
   protected static BackupSetEntry parseDecryptSet(String destFolder, InputStream in) throws ConnectionException {
      XmlNode tree = XmlDecoder.parse(in);

      // Only the first child of the document root is read, and it must be DecryptSet; with no
      // children, nextElement throws NoSuchElementException.
      XmlNode tag = (XmlNode)tree.getChildren().nextElement();
      XmlDecoder.checkTagName(tag, "DecryptSet");

      // The first BackupSet child wins; without one the result is null.
      for (Enumeration children = tag.getChildren(); children.hasMoreElements(); ) {
         XmlNode child = (XmlNode)children.nextElement();
         if ("BackupSet".equals(child.getName())) {
            return parseBackupSet(destFolder, child);
         }
      }
      return null;
   }
   
   /**
    * Parses the backup set information of a backup set
    * from the specified XML tag node.
    *
    * @param destFolder   the destination folder that the decryption output or the delta merging output are stored in.
    *
    * @param tag  the XML tag node.
    *
    * @return backup set information.
    */
   protected static BackupSetEntry parseBackupSet(String destFolder, XmlNode tag) {
      // Any other tag gives null rather than an exception.
      if (!"BackupSet".equals(tag.getName())) {
         return null;
      }

     String name    = tag.getAttribute("name");
     String setID   = tag.getAttribute("id");
     String type    = tag.getAttribute("type");
     String version = tag.getAttribute("version");

      BackupSetEntry entry = new BackupSetEntry(name, setID, type, version, destFolder);     

      // Only the first VMware child is used; with none, no extra info is set.
      for (Enumeration children = tag.getChildren(); children.hasMoreElements(); ) {
         XmlNode child = (XmlNode)children.nextElement();
         if ("VMware".equals(child.getName())) {
            entry.setExtra(parseVMwareInfo(child));
            break;
         }
      }

      return entry;
   }

   /**
    * Parses VMware credential from the specified
    * tag node.
    *
    * @param tag  the specified tag node.
    *
    * @return VMware virtualization information.
    */
   private static VMwareInfo parseVMwareInfo(XmlNode tag) {
      return new VMwareInfo(tag.getAttribute("host"),
                            tag.getAttribute("port"),
                            tag.getAttribute("sshport"),
                            tag.getAttribute("username"),
                            com.ixdaria.afc.util.StringUtil.decode(tag.getAttribute("password")));
   }

   /**
    * Writes backup set information to the <code>info.xml</code>
    * file of the backup set, creating the file if needed.
    *
    * @param backupSet  the backup set whose information
    *                   is going to be saved.
    *
    * @param parentFolder  the parent folder.
    *
    * @throws IOException
    */
   public static void writeInfoFile(BackupSet backupSet, String parentFolder)
      throws IOException
   {
      File infoFile = getInfoFile(parentFolder, backupSet.getID());
      BackupLogger.log("[DecryptSetInfo.write]", infoFile.getAbsolutePath());
      if (!com.ixdaria.afc.util.FileUtil.exists(infoFile)) {
         BackupLogger.log("[DecryptSetInfo.write create new file]", infoFile.getAbsolutePath());
         infoFile.createNewFile();
      }
      // FileOutputStream truncates, so the whole file is replaced.
      OutputStream out = new BufferedOutputStream(new FileOutputStream(infoFile));
      try {
         writeToStream(backupSet, out);
      } finally {
         out.close();
      }
   }

   /**
    * Writes backup set information of <code>backupSet</code>
    * to the specified stream.
    *
    * @param backupSet  the backup set whose data is going to
    *                   be written to the stream.
    *
    * @param out        the output stream.
    *
    * @throws IOException
    */
   public static void writeToStream(BackupSet backupSet, OutputStream out)
      throws IOException
   {
      // Written as UTF-8, whatever the platform default.
      Writer w = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
      try {
         writeXml(backupSet, w);
      } finally {
         // Closing the writer flushes it and closes out as well.
         w.close();
      }
   }

   /**
    * Writes backup set information to XML format.
    *
    * @param backupSet   the backup set from which the
    *                    information is going to be retrieved.
    *
    * @param w           the <code>Writer</code> object.
    *
    * @throws IOException if writing to stream cannot be
    *                     completed.
    */
   protected static void writeXml(BackupSet backupSet, Writer w)
      throws IOException
   {
      w.write("<DecryptSet>");
      w.write(LINE_SEPARATOR);

      w.write("<");
      w.write("BackupSet");
      w.write(formatAttribute("name",  backupSet.getName()));
      w.write(formatAttribute("id",    backupSet.getID()));
      w.write(formatAttribute("type",  backupSet.getType()));
      w.write(formatAttribute("version", backupSet.getVersion()));
      // Only "VMware Virtualization" sets get a nested VMware element; others end as, e.g.,
      // <BackupSet name="n" id="1" type="FILE" version="v"/>.
      if ("VMware Virtualization".equals(backupSet.getType())) {
         w.write(">");
         w.write(LINE_SEPARATOR);
         writeVMwareXml(backupSet, w);
         w.write(LINE_SEPARATOR);
         w.write("</BackupSet>");
      } else {
         w.write("/>");
      }

      w.write(LINE_SEPARATOR);

      w.write("</DecryptSet>");
   }

   /**
    * Writes VMware information of the specified
    * backup set to the specified destination.
    *
    * @param backupSet   the backup set of which the
    *                    VMware information is going to
    *                    be saved.
    *
    * @param w           the destination.
    *
    * @throws IOException
    */
   protected static void writeVMwareXml(BackupSet backupSet, Writer w) throws IOException {
      w.write("<");
      w.write("VMware");
      w.write(formatAttribute("username", backupSet.getUsername()));
      // Encoded so that parseVMwareInfo can decode it.
      w.write(formatAttribute("password", com.ixdaria.afc.util.StringUtil.encode(backupSet.getPassword())));
      w.write(formatAttribute("host", backupSet.getHost()));
      w.write(formatAttribute("port", backupSet.getPort()));
      w.write(formatAttribute("sshport", backupSet.getSshPort()));
      w.write("/>");
   }
   
   /**
    * Formats attribute in this form:
    * <c> name="value"</c>
    */
   private static String formatAttribute(Object name, Object val) {
      // A null name leaves the attribute out; a null value writes an empty value, e.g. ` id=""`.
      if (name == null) return "";

      StringBuffer buf = new StringBuffer(100);
      buf.append(" ");
      buf.append(name.toString());
      buf.append("=\"");
      if (val != null) {
         // Escaped so that quotes and angle brackets in values keep the XML well formed.
         buf.append(com.ixdaria.afc.util.StringUtil.escapeXml(val.toString()));
      }
      buf.append("\"");

      return buf.toString();
   }
}
