package stubs.obs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request the client sent to the backup-server stand-in: its name (the last path segment
 * without its extension, e.g. "GetProfile" for "/obs/obc/GetProfile.obc"), the path before it
 * (the backup set type's stub path), the query, and the body: a binary parameter list, or an HTML
 * form for the ".do" requests.
 */
public class ObsRequest
{
	public final HttpExchange exchange;
	public final String name;
	public final String stubPath;
	public final Map<String, String> query;
	public final byte[] body;

	/** Parameters of a binary list; nested lists (FILE1, FILE2 ...) stay in their raw value. */
	public final List<ParamListCodec.Entry> params;

	/** Values of a form body. */
	public final Map<String, String> form;

	ObsRequest(HttpExchange exchange) throws IOException
	{
		this.exchange = exchange;
		String path = exchange.getRequestURI().getPath();
		int slash = path.lastIndexOf('/');
		String last = path.substring(slash + 1);
		int dot = last.indexOf('.');
		this.name = (dot == -1 ? last : last.substring(0, dot));
		this.stubPath = path.substring(0, slash + 1);
		this.query = decodeForm(exchange.getRequestURI().getRawQuery());
		this.body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
		{
			this.form = decodeForm(new String(body, StandardCharsets.UTF_8));
			this.params = new ArrayList<>();
		}
		else
		{
			this.form = new LinkedHashMap<>();
			this.params = (body.length > 0 && body[0] == 80 ? ParamListCodec.parse(body) : new ArrayList<>());
		}
	}

	static Map<String, String> decodeForm(String s)
	{
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String kv : s.split("&"))
		{
			int i = kv.indexOf('=');
			String k = (i == -1 ? kv : kv.substring(0, i));
			String v = (i == -1 ? "" : kv.substring(i + 1));
			m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** A parameter of the list, else a form value, else a query value; null when absent. */
	public String get(String name)
	{
		ParamListCodec.Entry e = entry(name);
		if (e != null)
			return e.text();
		if (form.containsKey(name))
			return form.get(name);
		return query.get(name);
	}

	public String get(String name, String otherwise)
	{
		String v = get(name);
		return (v == null ? otherwise : v);
	}

	public ParamListCodec.Entry entry(String name)
	{
		for (ParamListCodec.Entry e : params)
			if (e.name.equals(name))
				return e;
		return null;
	}

	/** The user the request is for: LOGIN_NAME, LOGIN or the "u" query value. */
	public String login()
	{
		String v = get("LOGIN_NAME");
		if (v == null)
			v = get("LOGIN");
		if (v == null)
			v = query.get("u");
		return v;
	}

	public String password()
	{
		String v = get("PASSWORD");
		return (v == null ? get("PWD") : v);
	}

	/** The backup set id: BACKUP_SET, BSET or the "bset" query value. */
	public String backupSet()
	{
		String v = get("BACKUP_SET");
		if (v == null)
			v = get("BSET");
		if (v == null)
			v = query.get("bset");
		return v;
	}

	/** The file blocks (FILE1, FILE2, ...) of a backup block, each parsed. */
	public List<List<ParamListCodec.Entry>> fileBlocks() throws IOException
	{
		List<List<ParamListCodec.Entry>> blocks = new ArrayList<>();
		for (ParamListCodec.Entry e : params)
			if (e.name.matches("FILE[0-9]+") && e.value.length > 0 && e.value[0] == 80)
				blocks.add(ParamListCodec.parse(e.value));
		return blocks;
	}

	public static String get(List<ParamListCodec.Entry> list, String name)
	{
		for (ParamListCodec.Entry e : list)
			if (e.name.equals(name))
				return e.text();
		return null;
	}
}
