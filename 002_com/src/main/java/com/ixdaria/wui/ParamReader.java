package com.ixdaria.wui;

import com.ixdaria.ani.fsutil.NasFileSystem;
import com.ixdaria.nas.middleware.DirectoryEntry;
import com.ixdaria.nas.middleware.FileListing;
import jakarta.ws.rs.core.MultivaluedMap;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a web API call and runs it. Parameters: <code>action</code>
 * (<code>list</code>, the default: the entries under <code>path</code>, with <code>recursive</code>,
 * <code>offset</code>, <code>limit</code>; <code>dir</code>: one folder with its children, with
 * <code>recursive</code>, <code>depth</code>, <code>size</code>; <code>startJob</code>: back up the
 * set <code>backupSetId</code>). The reply is a JSON object with
 * <code>code</code> 0 and the result, or a code 1 and a <code>message</code>.
 */
public class ParamReader
{
	/**
	 * A call given as URL-encoded text ("action=list&amp;path=/vol1"); the reply as JSON text.
	 */
	public String parseText(String text)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (text != null)
		{
			for (String pair : text.trim().split("&"))
			{
				if (pair.isEmpty())
					continue;
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
				params.put(k, v);
			}
		}
		return run(params).toString();
	}

	/**
	 * A call given as form parameters (the first value of each counts).
	 */
	public JSONObject parseParams(MultivaluedMap<String, String> formParams)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (formParams != null)
		{
			for (String k : formParams.keySet())
			{
				params.put(k, formParams.getFirst(k));
			}
		}
		return run(params);
	}

	private static int intParam(Map<String, String> p, String name)
	{
		String v = p.get(name);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	private JSONObject run(Map<String, String> p)
	{
		JSONObject reply = new JSONObject();
		try
		{
			String action = p.getOrDefault("action", "list");
			String path = p.getOrDefault("path", NasFileSystem.ROOT_PATH);
			boolean recursive = "true".equalsIgnoreCase(p.get("recursive"));
			if ("list".equals(action))
			{
				reply.put("entries", new FileListing(path, recursive, intParam(p, "offset"), intParam(p, "limit")).getEntries());
			}
			else if ("dir".equals(action))
			{
				String name = new java.io.File(path).getName();
				DirectoryEntry dir = new DirectoryEntry(name, path, true, recursive, intParam(p, "depth"), intParam(p, "size"));
				reply.put("entry", DirectoryEntry.dirToJson(dir, true));
			}
			else if ("startJob".equals(action))
			{
				com.ixdaria.cloudbacko.ServiceLocator.setBackupConfig(new com.ixdaria.cloudbacko.BackupConfig(p.get("backupSetId"), p.get("backupType")));
				return ActionFactory.createAction(action).perform();
			}
			else
			{
				throw new IllegalArgumentException("Unknown action '" + action + "'");
			}
			reply.put("code", 0);
			reply.put("path", path);
		}
		catch (Exception e)
		{
			reply = new JSONObject();
			reply.put("code", 1);
			reply.put("message", String.valueOf(e.getMessage()));
		}
		return reply;
	}
}
