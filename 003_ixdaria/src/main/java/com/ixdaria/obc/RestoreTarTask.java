/*
 * Restores an entry by piping the restored bytes into a tar extractor on its own thread, which
 * unpacks them under the system drive root found for localFile.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RestoreTarTask extends DecryptFileSetTask implements RestoreSettings {
   private ProgressInputStream tarExtractor;

   public RestoreTarTask(RequestTask context, RestoreFile2 restoreFile, File dstFile, String name) {
      super(context, restoreFile, dstFile, name);
   }
   
   public void stopExtractor() {
      // Does nothing until openOutputStream has created the extractor.
      if (tarExtractor != null)
         tarExtractor.stop();
   }
   
   public OutputStream openOutputStream() throws IOException {
      EncryptedPipe pipe = new EncryptedPipe(65536, 2, true);

      File untarDstFolder = MsWindowsSystemBackup.getSystemDriveRoot(localFile);
      // Without a drive root there is nowhere to extract to, so an IOException naming the task is
      // thrown.
      if (untarDstFolder == null) {
         String errMsg = context.res.getMessage("BS_MSWIN_SYSTEM_CANNOT_DETERMINE_UNTAR_DESTINATION") + "\n" + getTaskName();
         throw new IOException(errMsg);
      }
      
      // The extractor reads what is written to the returned pipe
      tarExtractor = new ProgressInputStream(pipe.getInputStream(), 
                                             untarDstFolder, null, context);
      (new Thread(tarExtractor, "[TarExtractor]"+restoreName)).start();
      return pipe;
   }
}
