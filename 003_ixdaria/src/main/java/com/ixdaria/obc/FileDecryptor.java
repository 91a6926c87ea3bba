/*
 * Reads restore data from a local copy of a backup set rather than a download. It switches the
 * message keys to decrypting and reports no sub-admin host. It opens each backup file directly,
 * skips its first 1536 bytes and wraps the rest in a CrcInputStream.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.InputStream;

import lombok.SneakyThrows;

public class FileDecryptor extends RestoreFileTask2 {
   /**
    * Read once when the class loads; true only if the property equals "true", ignoring case.
    */
   public final static boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.rset.file.Decryptor.debug"));
   
   private String bSetPath;
   
   public FileDecryptor(RequestTask context, RestoreFile file, RestoreFileSet directory, File src, File dst, String name, boolean isMerge) {
      super(context, file, directory, src, dst, name, isMerge);
      // The local copy's home, where its job folders lie: the parent of the folder the decrypt was
      // pointed at, as DecryptListCmd opens the set.
      bSetPath = new File(this.context.sessionOwner.getBaseDir()).getParent();
   }
   
   protected void resolveProtocol() {
      context.actionMsgKey = "DECRYPT_FILE";
      context.errorMsgKey = "DECRYPT_MGR_ERROR";
   }
   
   protected boolean getSubAdminHost() {
      return false;
   }
   
   @SneakyThrows
   protected CrcInputStream getDownloadInputStream(String user, RestoreFile rFile, boolean isNewProtocol, String tempBackupPath) {
      rFile.setBSetPath(bSetPath);      

      File file = rFile.getFile();
      boolean bAllowCache = true;
      // With no winPermission caching stays allowed. With a sector size of 512, 1536 % 512 is 0,
      // so caching is off; 4096 leaves 1536, so caching stays on.
      if (context.winPermission != null) {
         int  iSectorSize = context.winPermission.getSectorSize(file.getAbsolutePath());
         // No caching when the 1536-byte offset is sector aligned
         if (iSectorSize > 0 && (1536 % iSectorSize) == 0)
            bAllowCache = false;
         
         if (DEBUG) { System.out.println("[Decryptor.getDownloadInputStream] Path: "+file.getAbsolutePath()+", iSectorSize: "+iSectorSize+", bAllowCache: "+bAllowCache); }
      }
      
      InputStream fileInStream = StreamFactory.openInput(file.getAbsolutePath(), 
                                                                      true, 
                                                                      bAllowCache);

      try {
         // skip the first 1536 bytes of the file
         fileInStream.skip(1536L);
         
         return new CrcInputStream(fileInStream);
      } catch (Exception e) {
         // The stream is closed before the original exception is rethrown; @SneakyThrows lets
         // checked ones pass undeclared.
         fileInStream.close();
         throw e;
      }
   }
}
