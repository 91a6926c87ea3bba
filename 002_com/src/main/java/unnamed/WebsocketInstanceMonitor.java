package unnamed;

import com.ixdaria.gwsbackup.InstanceMonitor;

import java.io.File;

/**
 * The instance monitor of the websocket-only cbs (WEBSOCKET_MODE), with its own IPC folder so
 * that it runs beside the main cbs.
 */
public class WebsocketInstanceMonitor extends InstanceMonitor
{
	public static final String IPC_DIR = "ipc" + File.separator + "wsScheduler";

	public WebsocketInstanceMonitor(File homeDir)
	{
		super(homeDir, IPC_DIR);
	}
}
