/*
 * Checks that VSS config XML directories, as judged by MSVMManager, contain both components.xml
 * and writers.xml. hasNext advances the wrapped iterator and flags either file when it is the last
 * completed entry of the current file list. onEnd works only when isCancelled() is true: it adds
 * an error for each missing file unless an equal one is listed, then clears both flags. reset
 * fires every collected error through the event source.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.Message;
import com.ixdaria.afc.microsoft.MSVMManager;

import java.util.ArrayList;

public class MSVmBSetValidator extends BackupItemIteratorWrapper
{

	/*
	 * The backup file paths for backing up MsVM should contain components and writers xml.
	 */

	public boolean componentsXmlFound = false;

	/**
	 * Public, so code outside this class can read or change both flags; onEnd clears them after
	 * each VSS path.
	 */
	public boolean writersXmlFound = false;

	public MSVmBSetValidator(FileBSetValidator validator)
	{
		super(validator);
	}

	@Override
	public boolean hasNext()
	{
		boolean r = super.hasNext();

		String path = getName();

		if (isVssPath(path))
		{
			// Once both files have been seen, the file list is not examined again until onEnd
			// clears the flags.
			if (componentsXmlFound && writersXmlFound)
			{
				return r;
			}

			ArrayList files = getFileList();

			if (files != null && !files.isEmpty())
			{
				BackupFile file = (BackupFile) files.get(files.size() - 1);

				if (!file.isDir() && file.isCompleted())
				{
					String fileName = com.ixdaria.afc.util.PathNameUtil.getFileName(file.getFullPath());

					if (enabled)
					{
						System.out.println("[MSVmBSetValidator] [hasNext] Validate path=\"" + path + "\" Check FileName =" + fileName);
					}

					// Names are compared exactly, so case matters; other names change nothing.
					if ("components.xml".equals(fileName))
					{
						if (enabled)
						{
							System.out.println("[MSVmBSetValidator] [hasNext] Validate path=\"" + path + "\" COMPONENTS_XML found");
						}

						componentsXmlFound = true;

					}
					else if ("writers.xml".equals(fileName))
					{
						if (enabled)
						{
							System.out.println("[MSVmBSetValidator] [hasNext] Validate path=\"" + path + "\" WRITERS_XML found");
						}

						writersXmlFound = true;
					}
				}
			}
		}

		return r;
	}

	@Override
	public void reset()
	{
		// Messages stay in the list, so calling reset again fires them again.
		for (Message m : (ArrayList<Message>) getErrorList())
			getEventSource().fireErrorEvent(m);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixdaria.obc.BackupItemIteratorWrapper#onEnd()
	 */
	@Override
	protected void onEnd()
	{
		if (!isCancelled())
		{
			return;
		}

		String path = getName();

		if (!isVssPath(path))
		{
			return;
		}

		if (enabled)
		{
			System.out.println("[MSVmBSetValidator][checkError] Validate Path=\"" + path + "\"" + " FoundComponents Xml=" + componentsXmlFound + " FoundWriters Xml="
					+ writersXmlFound);
		}

		if (!componentsXmlFound)
		{
			setEnabled(true);

			Object args[] =
			{ path };

			Message msg = new Message("NO_COMPONENTS_XML_TPLATE", args);

			if (!getErrorList().contains(msg))
			{
				addError(msg);
			}

			if (enabled)
			{
				System.out.println("[MSVmBSetValidator] [checkError] validate Path=\"" + path + "\" no Component xml found");
			}

		}

		if (!writersXmlFound)
		{
			setEnabled(true);

			Object args[] =
			{ path };

			Message msg = new Message("NO_WRITERS_XML_TPLATE", args);

			if (!getErrorList().contains(msg))
			{
				addError(msg);
			}

			if (enabled)
			{
				System.out.println("[MSVmBSetValidator] [checkError] validate Path=\"" + path + "\" no writer xml found");
			}

		}

		// Flags are cleared only after a VSS path is checked; for other paths, or when
		// isCancelled() is false, they carry over.
		componentsXmlFound = false;

		writersXmlFound = false;

	}

	private boolean isVssPath(String path)
	{
		return MSVMManager.isVSSConfigXMLDir(path);
	}
}
