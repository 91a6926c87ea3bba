/*
 * Writes each event from three of the adapter's callbacks to standard output, prefixed by a
 * message head built from the owning RunBackupSet's locale and ready state. Nothing is printed
 * while BackupSetCmd reports the scheduler as enabled.
 */
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.BackupSetCmd;

class BackupSetEventLogger extends EventListenerAdapter
{
    private final RunBackupSet backupSet;
    
    BackupSetEventLogger(RunBackupSet backupSet)
    {
        super();
        
        this.backupSet = backupSet;
    }

    public void onEvent2(ObjectEvent e)
    {
        printEvent(e);
    }
 
    public void onEvent3(ObjectEvent e)
    {
        printEvent(e);
    }
 
    public void onEvent4(ObjectEvent e)
    {
        printEvent(e);
    }
 
    /**
     * All three callbacks share this one path, so the scheduler check and the prefix format apply
     * to each of them alike.
     */
    private void printEvent(ObjectEvent e)
    {
    	if (!BackupSetCmd.schedulerEnabled)
    	{
	        String msgHead = DebugUtil.getMessageHead(RunBackupSet.getLocale(backupSet), RunBackupSet.isReady(backupSet));
	        System.out.println(new StringBuffer().append(msgHead).append(" ").append(e.toString()).toString());
    	}
    }
}
