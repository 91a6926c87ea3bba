/*
 * Gives the backup set scheduler the spool and upload command names for Oracle database data; all
 * scheduling work comes from the base class.
 */
package com.ixdaria.obcs;

public class OracleDBDataCommand extends BackupSetScheduler
{
  /**
   * Trimming removes the leading space, so the stored name is SpoolOracleDBData.
   */
  private static final String SPOOL_COMMAND = " SpoolOracleDBData"
    .trim();
  private static final String UPLOAD_COMMAND = " UploadOracleDBData"
    .trim();

  public OracleDBDataCommand(AppEnvironment env, BackupSet2 backupSet, OutputListener outputListener)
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
