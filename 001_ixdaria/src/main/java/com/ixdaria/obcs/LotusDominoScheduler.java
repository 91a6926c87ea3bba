package com.ixdaria.obcs;

/**
 * This represents a scheduler which schedules the running of the Lotus Domino
 * backup sets.
 */
public class LotusDominoScheduler extends BackupSetScheduler {
	/**
	 * Main classes passed to the child JVMs for spooling and uploading. trim() runs once at class
	 * load, so the stored names carry no leading space.
	 */
	private static final String SPOOL_CLASS_NAME = " SpoolLotusDominoData".trim();
	private static final String UPLOAD_CLASS_NAME = " UploadLotusDominoData".trim();
	/**
	 * Constructs a Lotus Domino backup scheduler.
	 * 
	 * @param appenv
	 *            The environment object for the current application.
	 * @param backupset
	 *            The backup set where this scheduler will be used for.
	 * @param outputlistener
	 *            The console or socket for storing output.
	 */
	public LotusDominoScheduler(AppEnvironment appenv, BackupSet2 backupset,
			OutputListener outputlistener) {
		super(appenv, backupset, outputlistener);
	}

	public String getSpoolClassName() {
		return SPOOL_CLASS_NAME;
	}

	public String getUploadClassName() {
		return UPLOAD_CLASS_NAME;
	}	
}
