/*
 * Builds restore XML as its base class does, but chooses the restore root itself: it lists the job
 * names stored for the restore target under the root path and keeps the lexicographically greatest
 * one, ignoring "Current".
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

class BackupNameFinder extends RestoreXmlBuilder {
   private final DecryptFileSetTree parent;
   
   public BackupNameFinder(DecryptFileSetTree parent, BackupSetBasic backupSetEntry, 
                           String restoreSource, String restoreTarget,
                           String pathKeyPrefix, String itemAttrKeyPrefix, 
                           Writer w,
                           List commands, List jobs, PathMatchFilter pathMatchFilter,
                           boolean bDebug, boolean isShowDeleted, boolean isDelta, boolean isIncludeBackupAdditionalFiles, boolean isMerge, File restoreDestinationPath) {
      super(backupSetEntry, restoreSource, restoreTarget, pathKeyPrefix, itemAttrKeyPrefix, w, 
            commands, jobs, pathMatchFilter, bDebug, isShowDeleted, isDelta, isIncludeBackupAdditionalFiles, isMerge, restoreDestinationPath, true, true);
      this.parent = parent;
   }
   
   // Returns the greatest listed name other than "Current"
   protected String getRestoreRoot() {      
      // Starting from "" means any non-empty name wins its first comparison; with no names, or
      // only "Current", the result stays "".
      String root = "";
      try {
         for  (Iterator it = BackupSetBasic.listJobNamesForPath(null, restoreTarget, rootPath).iterator(); 
               it.hasNext(); ) {
            String name = (String)it.next();
            if ("Current".equals(name)) {
               continue;
            } else if (name.compareTo(root) > 0) {
               root = name;
            }
         }
      } catch (FileListException ioe) {
         // Wrapped unchecked because getRestoreRoot declares no checked exceptions.
         throw new RuntimeException(ioe);
      }
      return root;
   }
}
