/*
 * Asks the server to start a backup of one backup set through StartBackup. It uses the login from
 * the user configuration, in schedule mode when BackupSetCmd.schedulerEnabled is set and in manual
 * mode otherwise. run does nothing, so sendCommand must be called directly; it returns without
 * contacting the server when context.isReady() is true.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.rpc.BackupMode;
import com.ixdaria.obc.core.bset.rpc.StartBackup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RemoteCommandTask extends BackupTask
{
	private BackupSet command;

	public RemoteCommandTask(AppConfig ctx, BackupSet command)
	{
		super(ctx);
		this.command = command;
	}

	public void run()
	{
	}

	public void sendCommand()
	{
		try {
			if(context.isReady()) {
				return;
			}
			ServerInfo si = context.getUserConfig();
			String login = si.getLoginName();
			String password = si.getPassword();

			InputStream stream = new StartBackup(context, login, password, command, BackupSetCmd.schedulerEnabled ? BackupMode.SCHEDULE : BackupMode.MANUAL).send();
			String reply;
			try {
				reply = new BufferedReader(new InputStreamReader(stream)).readLine();
			} finally {
				stream.close();
			}
			// Only the first line is read; a single OK reply or two in a row is accepted, and
			// anything else, null included, is thrown carrying that text.
			if((!"<Reply><OK/></Reply>".equals(reply)) && (!"<Reply><OK/></Reply><Reply><OK/></Reply>".equals(reply))) 
				throw new Exception(reply);
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
		throws T
	{
		throw (T)thrown;
	}
}
