/*
 * Gives the backup set scheduler the spool and upload command names for system state data; all
 * scheduling work comes from the base class.
 */
package com.ixdaria.obcs;

public class SystemStateDataCommand extends BackupSetScheduler
{
  /**
   * Trimming removes the leading space, so the stored name is SpoolSystemStateData.
   */
  private static final String SPOOL_COMMAND = " SpoolSystemStateData"
    .trim();
  private static final String UPLOAD_COMMAND = " UploadSystemStateData"
    .trim();

  public SystemStateDataCommand(AppEnvironment env, BackupSet2 backupSet, OutputListener outputListener)
  {
    super(env, backupSet, outputListener);
  }

  public String getSpoolClassName() {
    return SPOOL_COMMAND;
  }

  public String getUploadClassName() {
    return UPLOAD_COMMAND;
  }
}
