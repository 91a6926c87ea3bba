/*
 * Adapts a FileBSetValidator to the Iterator and ValidatedIterator interfaces by forwarding each
 * call to it, and adds an end hook and error reporting. hasNext calls onEnd once the validator is
 * exhausted and has a non-empty title. reset sends every error the validator collected to its
 * event listener.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Iterator;

import com.ixdaria.afc.event.FileValidatorEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.Message;

public class BackupItemIteratorWrapper implements ValidatedIterator, Iterator
{
	protected static final boolean enabled = FileBSetValidator.debug;

	private FileBSetValidator iterator = null;
	
	public BackupItemIteratorWrapper(FileBSetValidator iterator)
	{
		this.iterator = iterator;
	}
	
	public void remove()
	{ 
		iterator.remove();
	}
	
	public boolean hasNext()
	{
		if( !iterator.hasNext() )
		{
			// onEnd runs on every hasNext call that finds no more items, so repeated calls repeat
			// the hook.
			if( getName()!=null && getName().length()>0 )
				onEnd();
	  	  	return false;
		}
		return true;
	}

	public BackupFile next()
	{
		return iterator.next();
	}

	public void reset()
	{
		java.util.ArrayList errors = getErrorList();
		for( Iterator it=errors.iterator(); it.hasNext(); )
		{
			Message msg = (Message)it.next();
			// FileValidatorEvent listeners receive the backup job name and set id with each
			// message; any other listener receives the message alone.
			if( getEventSource() instanceof FileValidatorEvent )
				((FileValidatorEvent)getEventSource()).fireErrorEvent2(msg, getJob().getBackupJobName(), getJob().getBackupSetId());
			else
				getEventSource().fireErrorEvent(msg);
		}
	}

	protected void onEnd()
	{
	}

	public void setEnabled(boolean enabled)
	{
		iterator.setModified(enabled);
	}

	public GeneralEvent getEventSource()
	{
		return iterator.getEventListener();
	}
	
	public String getName()
	{
		return iterator.getTitle();
	}
	
	
	public ArrayList getFileList()
	{
		return iterator.getPendingFiles();
	}
	
	public boolean isCancelled()
	{
		return iterator.hasSourceMore();
	}
	
	public ArrayList getErrorList()
	{
		return iterator.getEvents();
	}
	
	public void addError(Message msg)
	{
		iterator.addEvent( msg );
	}
	
	protected BackupFileSystem getJob()
	{
		return iterator.getBackupFileSystem();
	}
}
