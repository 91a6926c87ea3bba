/*
 * Registers the account requests on the server as handlers that answer with UTF-8 XML. Most
 * handlers check the login first, but the advert lookups and the trial and password-reset requests
 * do not. Handlers read and write the store's per-user properties, the profile file the client
 * last uploaded, and fixed files in the data directory; a trial-disabled file there turns off
 * sign-up. A profile reply merges the stored account values with the uploaded USER attributes,
 * except those the server sets itself or grants (ENABLED_ and _QUOTA names), then adds the CONTACT
 * and top-level BACKUP_SET elements. A profile upload is kept as sent once its root is ROOT, and a
 * different non-empty PASSWORD in it replaces the stored one.
 */
package stubs.obs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Part of the backup-server stand-in: the account requests (sign-up, sign-in through the
 * profile, profile upload, password reset, server lookup, default sets, adverts). Add-on modules
 * are granted in the account's user.properties (e.g. ENABLED_CDP=Y); a licence is never granted.
 */
final class AccountHandlers
{
	/** USER attributes that the stand-in sets itself (or, for the licence, never) and never takes from an uploaded profile. */
	private static final String[] OWN = { "LOGIN_NAME", "PASSWORD", "ERROR", "SYSTEM_PROFILE", "LICENSED", "PAID_EDITION", "LICENSE_TYPE" };

	private AccountHandlers()
	{
	}

	static void register(ObsServer s)
	{
		ObsStore st = s.getStore();
		s.register("GetProfile", false, r -> getProfile(st, r));
		s.register("SetProfile", false, r -> setProfile(st, r));
		s.register("NewTrial", false, r -> newTrial(st, r));
		s.register("CheckNewTrialEnable", false, r -> trialDisabled(st) ? ObsServer.utf8("<Reply><DISABLED/></Reply>") : locate(r));
		s.register("ResetPassword", false, r -> ObsServer.utf8(st.userExists(r.login()) ? ObsServer.OK : "<Reply><NO_SUCH_USER/></Reply>"));
		s.register("locateObsr", false, r -> st.userExists(r.login()) ? locate(r) : ObsServer.utf8("<Reply><NO_SUCH_USER/></Reply>"));
		s.register("GetDefaultBackupSet", false, r -> defaultSets(st, r));
		s.register("GetFunctionArea", false, r -> fileOr(st, r, "function-areas.xml", "<Setting/>"));
		s.register("GetNextAdInfoRqt", false, r -> fileOr(st, null, "ads/next.xml", "<Reply><NO_AD/></Reply>"));
		s.register("GetAdFileRqt", false, r -> adFile(st, r));
	}

	private static boolean trialDisabled(ObsStore st)
	{
		return new File(st.getDataDir(), "trial-disabled").exists();
	}

	/**
	 * The user's profile: the account values the stand-in holds, then the USER attributes and
	 * backup sets of the profile the client last uploaded.
	 */
	private static byte[] getProfile(ObsStore st, ObsRequest r) throws Exception
	{
		String login = r.login();
		String error = st.checkLogin(login, r.password());
		if (error != null)
			return ObsServer.loginError(error);
		Properties u = st.user(login);
		StringBuilder sb = new StringBuilder("<ROOT><USER");
		sb.append(ObsServer.attr("LOGIN_NAME", login)).append(ObsServer.attr("PASSWORD", u.getProperty("password", "")));
		Map<String, String> attrs = new LinkedHashMap<>();
		attrs.put("ALIAS", u.getProperty("alias"));
		attrs.put("EMAIL", u.getProperty("email"));
		attrs.put("TIMEZONE", u.getProperty("timezone"));
		attrs.put("LANGUAGE", u.getProperty("language"));
		for (String k : u.stringPropertyNames())
			if (k.startsWith("ENABLED_"))
				attrs.put(k, u.getProperty(k));
		Element profile = load(st.profileFile(login));
		Element user = (profile == null ? null : first(profile, "USER"));
		if (user != null)
		{
			NamedNodeMap a = user.getAttributes();
			for (int i = 0; i < a.getLength(); i++)
				if (!own(a.item(i).getNodeName()))
					attrs.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		}
		for (Map.Entry<String, String> e : attrs.entrySet())
			if (e.getValue() != null)
				sb.append(ObsServer.attr(e.getKey(), e.getValue()));
		sb.append(">");
		// the contacts the client last uploaded, as they were given
		if (user != null)
		{
			org.w3c.dom.NodeList kids = user.getElementsByTagName("CONTACT");
			for (int i = 0; i < kids.getLength(); i++)
			{
				Element c = (Element) kids.item(i);
				sb.append("<CONTACT").append(ObsServer.attr("ID", c.getAttribute("ID"))).append(ObsServer.attr("NAME", c.getAttribute("NAME")))
					.append(ObsServer.attr("EMAIL", c.getAttribute("EMAIL"))).append("/>");
			}
		}
		sb.append("</USER>");
		if (profile != null)
			appendSets(sb, profile);
		return ObsServer.utf8(sb.append("</ROOT>").toString());
	}

	/**
	 * Keeps the profile the client sent in OTHERS (its USER attributes and backup sets).
	 */
	private static byte[] setProfile(ObsStore st, ObsRequest r) throws Exception
	{
		String login = r.login();
		String error = st.checkLogin(login, r.password());
		if (error != null)
			return ObsServer.loginError(error);
		ParamListCodec.Entry others = r.entry("OTHERS");
		if (others == null)
			return ObsServer.utf8("<Reply><ERROR>OTHERS missing</ERROR></Reply>");
		Element root;
		try
		{
			root = parse(others.value);
		}
		catch (Exception e)
		{
			return ObsServer.utf8("<Reply><ERROR>" + e.getMessage() + "</ERROR></Reply>");
		}
		if (!"ROOT".equals(root.getTagName()))
			return ObsServer.utf8("<Reply><ERROR>ROOT tag is missing</ERROR></Reply>");
		st.userDir(login).mkdirs();
		Files.write(st.profileFile(login).toPath(), others.value);
		// the profile carries the account's password: a new one there replaces the old
		NodeList users = root.getElementsByTagName("USER");
		String password = users.getLength() > 0 ? ((Element) users.item(0)).getAttribute("PASSWORD") : "";
		if (!"".equals(password) && !password.equals(r.password()))
		{
			Properties user = st.user(login);
			user.setProperty("password", password);
			st.saveUser(login, user);
		}
		return ObsServer.utf8(ObsServer.OK);
	}

	private static byte[] newTrial(ObsStore st, ObsRequest r) throws Exception
	{
		if (trialDisabled(st))
			return ObsServer.utf8("<Reply><FREE_TRIAL_NOT_ENABLED/></Reply>");
		String login = r.login();
		if (login == null || "".equals(login))
			return ObsServer.utf8("<Reply><CONTAIN_INVALID_CHARACTERS/></Reply>");
		if (login.endsWith("."))
			return ObsServer.utf8("<Reply><ENDS_WITH_DOT/></Reply>");
		Map<String, String> v = new LinkedHashMap<>();
		v.put("alias", r.get("ALIAS"));
		v.put("email", r.get("EMAIL"));
		v.put("timezone", r.get("TIMEZONE"));
		v.put("language", r.get("LANGUAGE"));
		v.put("referralKey", r.get("ReferralKey"));
		return ObsServer.utf8(st.createUser(login, r.password(), v) ? ObsServer.OK : "<Reply><LOGIN_NAME_IS_USED/></Reply>");
	}

	/**
	 * The redirector's answer, a setting with one RdrObc key: the user is served here, at the
	 * address the request came to. It names no licensee and carries no licence key.
	 */
	private static byte[] locate(ObsRequest r)
	{
		String host = ObsRestHandler.addressed(r.exchange).getHostString();
		int port = ObsRestHandler.addressed(r.exchange).getPort();
		String id = (r.login() == null ? "" : r.login()) + "@" + host + ":" + port;
		return ObsServer.utf8("<Setting><com.ixdaria.obx.cxp.RdrObc>"
			+ "<StringValue" + ObsServer.attr("name", "rsv-id") + ObsServer.attr("data", id) + "/>"
			+ "<StringValue name=\"rsv-version\" data=\"1\"/>"
			+ "<StringValue" + ObsServer.attr("name", "rsv-hostname") + ObsServer.attr("data", host) + "/>"
			+ "<LongValue name=\"rsv-port\" data=\"" + port + "\"/>"
			+ "<StringValue name=\"rsv-protocol\" data=\"http\"/>"
			+ "<StringValue name=\"rsv-licensee-name\" data=\"\"/>"
			+ "<StringValue name=\"rsv-license-key\" data=\"\"/>"
			+ "<LongValue name=\"rsv-license-type\" data=\"0\"/>"
			+ "</com.ixdaria.obx.cxp.RdrObc></Setting>");
	}

	/** The default backup sets the operator put in DATA/default-backup-sets.xml (profile form). */
	private static byte[] defaultSets(ObsStore st, ObsRequest r) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		if (error != null)
			return ObsServer.loginError(error);
		StringBuilder sb = new StringBuilder("<ROOT><USER").append(ObsServer.attr("LOGIN_NAME", r.login())).append("/>");
		Element root = load(new File(st.getDataDir(), "default-backup-sets.xml"));
		if (root != null)
			appendSets(sb, root);
		return ObsServer.utf8(sb.append("</ROOT>").toString());
	}

	private static byte[] fileOr(ObsStore st, ObsRequest r, String name, String otherwise) throws Exception
	{
		if (r != null)
		{
			String error = st.checkLogin(r.login(), r.password());
			if (error != null)
				return ObsServer.loginError(error);
		}
		File f = new File(st.getDataDir(), name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : ObsServer.utf8(otherwise);
	}

	private static byte[] adFile(ObsStore st, ObsRequest r) throws Exception
	{
		File f = new File(new File(st.getDataDir(), "ads"), new File(r.get("id", "")).getName() + "." + r.get("img", "gif"));
		return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
	}

	/* ---- XML ---- */

	/**
	 * Also the add-on modules and quotas (ENABLED_..., ..._QUOTA), which the account is granted and
	 * an uploaded profile cannot turn on.
	 */
	private static boolean own(String name)
	{
		if (name.startsWith("ENABLED_") || name.endsWith("_QUOTA"))
			return true;
		for (String o : OWN)
			if (o.equals(name))
				return true;
		return false;
	}

	private static void appendSets(StringBuilder sb, Element root) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		NodeList kids = root.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node n = kids.item(i);
			if (n instanceof Element && "BACKUP_SET".equals(n.getNodeName()))
			{
				StringWriter w = new StringWriter();
				t.transform(new DOMSource(n), new StreamResult(w));
				sb.append(w);
			}
		}
	}

	private static Element first(Element root, String tag)
	{
		NodeList kids = root.getElementsByTagName(tag);
		return (kids.getLength() == 0 ? null : (Element) kids.item(0));
	}

	private static Element load(File f) throws Exception
	{
		return f.isFile() ? parse(Files.readAllBytes(f.toPath())) : null;
	}

	private static Element parse(byte[] xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		return d.getDocumentElement();
	}

	static String text(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}
}
