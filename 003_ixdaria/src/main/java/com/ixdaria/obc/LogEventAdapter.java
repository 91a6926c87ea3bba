/*
 * Turns Exchange backup manager events into backup-set log output. Each handler builds a message
 * from the resources returned by getResources and sends it to the owner's BackupSetEvent: a log
 * event at the handler's level, a FileStatusEvent through fireLogBackupEvent, and a local log
 * event at the same level. Snapshot start and finish also go to the server log. Leading spaces
 * grow with nesting (two for a service, four for a storage group, six for a database or log step,
 * eight for a file), so the info log reads as a tree. Every FileStatusEvent built here carries
 * fileSize -1.
 */
package com.ixdaria.obc;

import static com.ixdaria.obc.ExchangeBackupAgent.getBackupSetEvent;
import static com.ixdaria.obc.ExchangeBackupAgent.getResources;

import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;

class LogEventAdapter extends MSExchangeBackupEvent.Adapter
{
    /**
     * The agent whose BackupSetEvent receives every message; it is looked up through
     * getBackupSetEvent on each call rather than stored.
     */
    private final ExchangeBackupAgent owner;
    
    LogEventAdapter(ExchangeBackupAgent owner)
    {
        this.owner = owner;
    }

    /**
     * Info text is passed through untranslated: object.toString() goes verbatim to the info log,
     * into the status event's detail with an empty file field, and to the local info log.
     */
    public void doInfo(ObjectEvent object)
    {
        getBackupSetEvent(owner).fireLogInfoEvent(object.toString());
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = object.toString();        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(object.toString());
    }

    /**
     * Same three-way fan-out as doInfo at warn level, again with the raw event text.
     */
    public void doWarn(ObjectEvent object)
    {
        getBackupSetEvent(owner).fireLogWarnEvent(object.toString());
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = object.toString();        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);
        getBackupSetEvent(owner).fireLogLocalWarnEvent(object.toString());
    }

    /**
     * Unlike info and warn, the event text is treated as a resource key and resolved through
     * getMessage first, so all three sinks receive the translated message.
     */
    public void doError(ObjectEvent object)
    {
        String value = getResources().getMessage(object.toString());
        getBackupSetEvent(owner).fireLogErrorEvent(value);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalErrorEvent(value);
    }

    /**
     * Snapshot start and finish are the only events also copied to the server log. The start label
     * is wrapped through BS_GENERAL_MSG_WITH_SYMBOL, and the event object is ignored.
     */
    public void doStartSnapShot(ObjectEvent object)
    {
        String value = getResources().getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("SC_SNAPSHOT_START"));
        getBackupSetEvent(owner).fireLogInfoEvent(value);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);
        
        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
        getBackupSetEvent(owner).fireLogServerInfoEvent(value);
    }

    /**
     * The finish message is used as looked up, without the symbol wrapper that the start message
     * gets.
     */
    public void doFinishSnapShot(ObjectEvent object)
    {
        String value = getResources().getMessage("SC_SNAPSHOT_CREATED");
        getBackupSetEvent(owner).fireLogInfoEvent(value);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
        getBackupSetEvent(owner).fireLogServerInfoEvent(value);
    }

    /**
     * The event text is inserted into the SC_RETRY_MSG template and the result is logged at warn
     * level; unlike the other snapshot events, there is no server copy.
     */
    public void doRetrySnapShot(ObjectEvent object)
    {
        String value = object.toString();
        
        value = getResources().getMessage("SC_RETRY_MSG", value);
        getBackupSetEvent(owner).fireLogWarnEvent(value);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalWarnEvent(value);
    }

    /**
     * The literal text is itself the lookup key for getMessage. It carries no indentation because
     * this is the outermost level.
     */
    public void doStartBackup(ObjectEvent object)
    {
        String value = getResources().getMessage("Start Microsoft Exchange backup");
        getBackupSetEvent(owner).fireLogInfoEvent(value);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }

    /**
     * Closes the outermost level, mirroring doStartBackup with no indentation.
     */
    public void doEndBackup(ObjectEvent object)
    {
        String value = getResources().getMessage("End Microsoft Exchange backup.");
        getBackupSetEvent(owner).fireLogInfoEvent(value);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }

    /**
     * Start handlers for server, service, storage group and database share one shape. value is the
     * translated label wrapped by BS_GENERAL_MSG_WITH_SYMBOL, and value2 is the event text.
     * BS_GENERAL_MSG joins them into text for the info and local logs. For a server named S, both
     * logs get BS_GENERAL_MSG(wrapped label, S).
     */
    public void doStartBackupServer(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("[Start] Exchange Server"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, value2);
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        // The status event keeps the pair apart instead: the label goes in detail and the event
        // text in file, so detail does not contain the name.
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    /**
     * End handlers skip the BS_GENERAL_MSG_WITH_SYMBOL step and pass the bare label and the event
     * text to the BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER template.
     */
    public void doEndBackupServer(ObjectEvent object)
    {
        String value = getResources().getMessage("[End] Exchange Server");
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
        		value, value2);
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    public void doStartBackupService(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("[Start] Service"));
        String value2 = object.toString();
        
        // Two leading spaces mark the service level. Here the indented text goes to both the info
        // and the local log, whereas the database and file ends indent only the info line.
        String text = new StringBuffer().append("  ").append(getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, value2)).toString();
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    public void doEndBackupService(ObjectEvent object)
    {
        String value = getResources().getMessage("[End] Service");
        String value2 = object.toString();
        
        String text = new StringBuffer().append("  ").append(getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
        		value, value2)).toString();
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    public void doStartBackupStorageGroup(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("[Start] Storage Group"));
        String value2 = object.toString();
        
        // Four spaces put storage groups one level under services.
        String text = new StringBuffer().append("    ").append(getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, value2)).toString();
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    public void doEndBackupStorageGroup(ObjectEvent object)
    {
        String value = getResources().getMessage("[End] Storage Group");
        String value2 = object.toString();
        
        String text = new StringBuffer().append("    ").append(getResources().getMessage(
        	"BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER",
        	value, value2)).toString();
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    public void doStartBackupDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("[Start] Database"));
        String value2 = object.toString();
        
        // Six spaces for a database, the same depth as the log backup and truncation steps.
        String text = new StringBuffer().append("      ").append(getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, value2)).toString();
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }
    
    /**
     * The end of a database carries no name: the event text is ignored and the file field is
     * empty. Only the info line gets the six-space indent, while the local log gets the bare
     * label.
     */
    public void doEndBackupDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage("[End] Database");
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("      ").append(value).toString());
               
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }
    
    /**
     * Eight spaces nest each file under its database; detail holds the translated "Backing up"
     * label and file holds the event text.
     */
    public void doStartBackupFile(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("Backing up"));
        String value2 = object.toString();
        
        String text = new StringBuffer().append("        ").append(getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, value2)).toString();
        getBackupSetEvent(owner).fireLogInfoEvent(text);
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    /**
     * BS_END is shared by the ends of a file, the log backup and the truncation step. In the info
     * log only the indent tells them apart: eight spaces here and six for the other two.
     */
    public void doEndBackupFile(ObjectEvent object)
    {
        String value = getResources().getMessage("BS_END");
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("        ").append(value).toString());
               
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }
    
    /**
     * Log backup has no name of its own, so the message is just the wrapped label. It is indented
     * six spaces for the info log only, and the event text is ignored.
     */
    public void doStartBackupLog(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("[Start] Backing up log files"));
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("      ").append(value).toString());
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }

    public void doEndBackupLog(ObjectEvent object)
    {
        String value = getResources().getMessage("BS_END");
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("      ").append(value).toString());
               
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }
    
    /**
     * Truncation follows the pattern of doStartBackupLog: a wrapped label, an empty file field,
     * and indentation only on the info line.
     */
    public void doStartTruncateLog(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("[Start] Truncating log files"));
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("      ").append(value).toString());
        
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }
    
    /**
     * Each removed log file is reported eight spaces deep, between doStartTruncateLog and
     * doEndTruncateLog. The indent is added to the info line only, while the local log gets text
     * unindented.
     */
    public void doRemoveLogFile(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("Removing"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, value2);
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("        ").append(text).toString());
               
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = value2;	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(text);
    }

    /**
     * Closes the truncation block at six spaces, matching doStartTruncateLog.
     */
    public void doEndTruncateLog(ObjectEvent object)
    {
        String value = getResources().getMessage("BS_END");
        
        getBackupSetEvent(owner).fireLogInfoEvent(
        		new StringBuffer().append("      ").append(value).toString());
               
        FileStatusEvent event = new FileStatusEvent();        
        event.detail = value;        
        event.file = "";	
        event.fileSize = -1; 	 
        getBackupSetEvent(owner).fireLogBackupEvent(event);

        getBackupSetEvent(owner).fireLogLocalInfoEvent(value);
    }

}
