/*
 * Turns SQL Server backup progress events into log output on the owning session's BackupSetEvent.
 * Each handler fires a text log event, then a FileStatusEvent with status -1, and most also fire a
 * local or server info event. Start handlers also put the event's text in the status path. The
 * session attaches this listener to its SQLServerBackupEvent only while backupDatabase runs, and
 * this class reads the session's BackupSetEvent and ObcRes through package-level static accessors.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.microsoft.SQLServerBackupEvent;

// Forwards SQL Server backup events to the backup set log
class SQLServerBackupLogListener
	extends SQLServerBackupEvent.Adapter
{
	private final SQLServerBackupSession owner;

	SQLServerBackupLogListener( SQLServerBackupSession owner )
	{
		this.owner = owner;
	}

	/**
	 * Of the three plain-message handlers, only info also reaches the server info log. Warnings
	 * and errors go only to the warn or error log and the status event.
	 */
	public void doInfo( ObjectEvent event )
	{
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( event.toString() );
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = event.toString();
		fse.path = "";
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogServerInfoEvent( event.toString() );
	}

	public void doWarn( ObjectEvent event )
	{
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogWarnEvent( event.toString() );
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = event.toString();
		fse.path = "";
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
	}

	public void doError( ObjectEvent event )
	{
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogErrorEvent( event.toString() );
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = event.toString();
		fse.path = "";
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
	}

	public void doStartBackup( ObjectEvent event )
	{
		// The label is localized first, then wrapped by the BS_GENERAL_MSG_WITH_SYMBOL template.
		// fullMsg joins that result with the event text through BS_GENERAL_MSG.
		String msg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_GENERAL_MSG_WITH_SYMBOL", SQLServerBackupSession.getObcRes( owner ).getMessage( "[Start] Backing up database" ) );

		String param = event.toString();
		String fullMsg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_GENERAL_MSG", msg, param );

		// The info log gets fullMsg indented by two spaces. The status event keeps msg and the
		// event text apart, as message and path. The local log gets fullMsg without the indent.
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( new StringBuffer().append( "  " ).append( fullMsg ).toString() );
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = msg;
		fse.path = param;
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogLocalInfoEvent( fullMsg );
	}

	public void doEndBackup( ObjectEvent event )
	{
		// End handlers use the plain localized label with no template and no event text, so the
		// status path stays empty.
		String msg = SQLServerBackupSession.getObcRes( owner ).getMessage( "[End] Backing up database" );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( new StringBuffer().append( "  " ).append( msg ).toString() );

		FileStatusEvent fse = new FileStatusEvent();
		fse.message = msg;
		fse.path = "";
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogLocalInfoEvent( msg );
	}

	public void doStartBackupDatabase( ObjectEvent event )
	{
		// Same three-step logging as doStartBackup, with the database label.
		String msg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_GENERAL_MSG_WITH_SYMBOL", SQLServerBackupSession.getObcRes( owner ).getMessage( "[Start] Database" ) );

		String param = event.toString();
		String fullMsg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_GENERAL_MSG", msg, param );

		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( new StringBuffer().append( "  " ).append( fullMsg ).toString() );
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = msg;
		fse.path = param;
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogLocalInfoEvent( fullMsg );
	}

	public void doEndBackupDatabase( ObjectEvent event )
	{
		// Mirrors doEndBackup, with the database label.
		String msg = SQLServerBackupSession.getObcRes( owner ).getMessage( "[End] Database" );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( new StringBuffer().append( "  " ).append( msg ).toString() );

		FileStatusEvent fse = new FileStatusEvent();
		fse.message = msg;
		fse.path = "";
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogLocalInfoEvent( msg );
	}

	public void doStartBackupLog( ObjectEvent event )
	{
		// Same pattern as doStartBackup, with the log-files label.
		String msg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_GENERAL_MSG_WITH_SYMBOL", SQLServerBackupSession.getObcRes( owner ).getMessage( "[Start] Backing up log files" ) );

		String param = event.toString();
		String fullMsg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_GENERAL_MSG", msg, param );

		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( new StringBuffer().append( "  " ).append( fullMsg ).toString() );
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = msg;
		fse.path = param;
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogLocalInfoEvent( fullMsg );
	}

	public void doEndBackupLog( ObjectEvent event )
	{
		// Unlike the other end handlers, this one uses the BS_END message, the same message
		// backupDatabase logs in its finally block.
		String msg = SQLServerBackupSession.getObcRes( owner ).getMessage( "BS_END" );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogInfoEvent( new StringBuffer().append( "  " ).append( msg ).toString() );

		FileStatusEvent fse = new FileStatusEvent();
		fse.message = msg;
		fse.path = "";
		fse.status = -1;
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogBackupEvent( fse );
		SQLServerBackupSession.getBackupSetEvent( owner ).fireLogLocalInfoEvent( msg );
	}
}
