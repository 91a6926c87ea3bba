package com.ixdaria.obx.core.restore.file.cdc.output;

import com.ixdaria.afc.bfs.RestoreFile;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The outputs of the files being restored, by path and backup job. At most max of them keep their
 * file open: when more are open, the least recently used one that nobody writes is closed (it
 * opens again on its next write).
 */
public abstract class OutputLimiter
{
	private final int max;
	private final LinkedHashMap<String, RestoreOutput> outputs = new LinkedHashMap<String, RestoreOutput>(16, 0.75f, true);
	private final Set<RestoreOutput> inUse = new HashSet<RestoreOutput>();

	public OutputLimiter(int max)
	{
		this.max = max;
	}

	protected abstract RestoreOutput newOutput(RestoreFile file);

	protected abstract File newTempFile(PartialOutput output);

	/** The file's output, made on first use (null when none is made); the caller releases it. */
	public synchronized RestoreOutput open(String path, long backupJob, OutputSpec spec) throws IOException
	{
		String key = path + "\n" + backupJob;
		RestoreOutput out = outputs.get(key);
		if (out == null)
		{
			if ((out = newOutput(spec.getFile())) == null)
				return null;
			if (out instanceof PartialOutput)
			{
				PartialOutput p = (PartialOutput) out;
				p.setTempFile(spec.getTempFile() != null ? spec.getTempFile() : newTempFile(p));
			}
			outputs.put(key, out);
		}
		inUse.add(out);
		closeIdle();
		return out;
	}

	public synchronized void release(RestoreOutput out)
	{
		inUse.remove(out);
		closeIdle();
	}

	/** Takes the file's output out and finishes it. */
	public synchronized void remove(String path, long backupJob) throws IOException
	{
		RestoreOutput out = outputs.remove(path + "\n" + backupJob);
		if (out != null)
		{
			inUse.remove(out);
			out.finish();
		}
	}

	public synchronized void closeAll()
	{
		for (RestoreOutput out : outputs.values())
		{
			try
			{
				out.close();
			}
			catch (IOException ignore)
			{
			}
		}
		outputs.clear();
		inUse.clear();
	}

	private void closeIdle()
	{
		int open = outputs.size();
		for (Iterator<Map.Entry<String, RestoreOutput>> it = outputs.entrySet().iterator(); it.hasNext() && open > max; )
		{
			RestoreOutput out = it.next().getValue();
			if (inUse.contains(out))
				continue;
			try
			{
				out.close();
			}
			catch (IOException ignore)
			{
			}
			open--;
		}
	}
}
