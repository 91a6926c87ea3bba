/*
 * Reads a file to restore from the local backup set directory instead of the server. The backup
 * file is pointed at <base dir>/<set id>, its first 1536 bytes are skipped, and the rest is
 * wrapped for checksumming. DirectRestoreTask then decrypts and writes it.
 */
package com.ixdaria.obc;

import lombok.SneakyThrows;

import java.io.File;
import java.io.InputStream;

/**
 * Restores from the local backup set file, skipping its 1536-byte header.
 **/
public class HeaderSkippingRestoreTask extends DirectRestoreTask
   {
   /**
    * Field initializers run after the superclass constructor, so context is already assigned here.
    */
   private String backupSetPath = context.sessionOwner.getBaseDir() + File.separator + context.sessionOwner.getId();

   public HeaderSkippingRestoreTask(RequestTask context, RestoreFile backupFile, RestoreFileSet restoreSource, File targetFile, File finalFile, String jobName, boolean skipTimestamp)
      {
      super(context, backupFile, restoreSource, targetFile, finalFile, jobName, skipTimestamp);
      }

   @SneakyThrows
   protected CrcInputStream getDownloadInputStream(String jobName, RestoreFile backupFile3, boolean merge, String key)
      {
      backupFile3.setBSetPath(this.backupSetPath);
      InputStream dis = StreamFactory.createInputStream(backupFile3.getFile().getAbsolutePath(), true);
      try
         {
         dis.skip(1536);
         return new CrcInputStream(dis);
         }
      catch (Exception e)
         {
         dis.close();
         throw e;
         }
      }

   }
