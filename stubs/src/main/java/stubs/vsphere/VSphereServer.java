/*
 * Answers SOAP calls on /sdk and datastore file requests on /folder over HTTPS on the loopback
 * address, from an in-memory entity map loaded from the inventory folder. Login stores a random
 * key in the session map and returns it as a cookie. Every SOAP call other than service content
 * and login needs that cookie, and so does each file request. Snapshots and tasks made by calls go
 * into the same entity map, with ids from one counter, so later property reads see them.
 */
package stubs.vsphere;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a vCenter server's web service (vSphere SOAP API at /sdk), for tests on this
 * machine; a real vCenter can't run here. It answers the calls a client makes to log in and
 * read the inventory: RetrieveServiceContent, Login (refused with an InvalidLogin fault for a
 * wrong user name or password), Logout, CurrentTime, RetrieveProperties(Ex), and the licence
 * queries, which it answers with no licence assigned.
 *
 * The inventory is kept in a folder: "vcenter.properties" (user, password, name, version) and
 * "inventory.txt", one entity a line: "TYPE ID PARENT-ID NAME [prop=value ...]" (PARENT-ID "-"
 * for the root folder). Property selection is plain: an object spec gives its own object, and
 * with a traversal set every entity under it; each object answers the properties its type asks
 * for (name, parent, childEntity and the listed ones). A value naming an entity id is a reference
 * to it; a value with commas ("vm-1,vm-2" or "host-9,") is a list of references. A virtual
 * machine's config and runtime are made from its props (vmPathName, template, version, uuid,
 * guest, memoryMB, host, powerState); a host system is connected and powered on, its product
 * version from its version prop.
 *
 * Start: java stubs.vsphere.VSphereServer INVENTORY_DIR [PORT] (HTTPS with a key made by the
 * JDK's keytool).
 */
public class VSphereServer
{
	private final File dir;
	private final Properties settings = new Properties();
	private final Map<String, Entity> entities = new LinkedHashMap<String, Entity>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private HttpsServer server;
	private String rootId;
	private int nextId = 1;

	static class Entity
	{
		String type, id, parent, name;
		Map<String, String> props = new LinkedHashMap<String, String>();
	}

	public VSphereServer(File dir) throws IOException
	{
		this.dir = dir;
		InputStream in = new FileInputStream(new File(dir, "vcenter.properties"));
		try
		{
			settings.load(in);
		}
		finally
		{
			in.close();
		}
		for (String line : Files.readAllLines(new File(dir, "inventory.txt").toPath(), StandardCharsets.UTF_8))
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] p = line.split("\\s+");
			Entity e = new Entity();
			e.type = p[0];
			e.id = p[1];
			e.parent = "-".equals(p[2]) ? null : p[2];
			e.name = p[3].replace("%20", " ");
			for (int i = 4; i < p.length; i++)
			{
				int eq = p[i].indexOf('=');
				if (eq > 0) e.props.put(p[i].substring(0, eq), p[i].substring(eq + 1).replace("%20", " "));
			}
			entities.put(e.id, e);
			if (e.parent == null) rootId = e.id;
		}
		// the licence manager: it answers every licence query with no assigned licence
		for (String type : new String[] { "LicenseManager", "LicenseAssignmentManager" })
		{
			Entity e = new Entity();
			e.type = e.id = e.name = type;
			entities.put(type, e);
		}
		entities.get("LicenseManager").props.put("licenseAssignmentManager", "LicenseAssignmentManager");
	}

	public int start(int port) throws Exception
	{
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/sdk", this::handle);
		server.createContext("/folder", this::handleFile);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		if (server != null) server.stop(0);
	}

	private SSLContext sslContext() throws Exception
	{
		File ks = new File(dir, "server.p12");
		if (!ks.exists())
		{
			String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "vcenter", "-dname", "CN=localhost",
				"-validity", "365", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(ks);
		try
		{
			store.load(in, "changeit".toCharArray());
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length == 0)
			{
				reply(ex, 200, "");
				return;
			}
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element op = firstElement((Element) doc.getElementsByTagNameNS("*", "Body").item(0));
			String name = op.getLocalName();
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if ("RetrieveServiceContent".equals(name))
			{
				reply(ex, 200, envelope(response(name, serviceContent())));
			}
			else if ("Login".equals(name))
			{
				String user = text(op, "userName");
				String password = text(op, "password");
				if (!settings.getProperty("user", "").equals(user) || !settings.getProperty("password", "").equals(password))
				{
					fault(ex, "InvalidLogin", "Cannot complete login due to an incorrect user name or password.");
					return;
				}
				String key = UUID.randomUUID().toString();
				sessions.put(key, user);
				ex.getResponseHeaders().add("Set-Cookie", "vmware_soap_session=\"" + key + "\"; Path=/; HttpOnly");
				String now = now();
				reply(ex, 200, envelope(response(name, "<key>" + key + "</key><userName>" + esc(user) + "</userName><fullName>" + esc(user)
					+ "</fullName><loginTime>" + now + "</loginTime><lastActiveTime>" + now + "</lastActiveTime><locale>en</locale><messageLocale>en</messageLocale>")));
			}
			else if (!loggedIn(cookie))
			{
				fault(ex, "NotAuthenticated", "The session is not authenticated.");
			}
			else if ("Logout".equals(name))
			{
				sessions.remove(sessionKey(cookie));
				reply(ex, 200, envelope("<LogoutResponse xmlns=\"urn:vim25\"></LogoutResponse>"));
			}
			else if ("CurrentTime".equals(name))
			{
				reply(ex, 200, envelope(response(name, now())));
			}
			else if ("RetrieveProperties".equals(name))
			{
				reply(ex, 200, envelope("<RetrievePropertiesResponse xmlns=\"urn:vim25\">" + retrieve(op) + "</RetrievePropertiesResponse>"));
			}
			else if ("FindByInventoryPath".equals(name))
			{
				Entity found = byInventoryPath(text(op, "inventoryPath"));
				reply(ex, 200, envelope(found == null ? "<" + name + "Response xmlns=\"urn:vim25\"></" + name + "Response>"
					: response(name, found.id).replace("<returnval>", "<returnval type=\"" + found.type + "\">")));
			}
			else if ("FindByDatastorePath".equals(name))
			{
				Entity found = null;
				for (Entity e : entities.values())
				{
					// The datacenter argument is ignored here and the whole inventory is searched,
					// keeping the last match; vCenter searches only the datacenter the call names.
					if ("VirtualMachine".equals(e.type) && text(op, "path").equals(e.props.get("vmPathName"))) found = e;
				}
				reply(ex, 200, envelope(found == null ? "<" + name + "Response xmlns=\"urn:vim25\"></" + name + "Response>"
					: response(name, found.id).replace("<returnval>", "<returnval type=\"" + found.type + "\">")));
			}
			else if ("CreateSnapshot_Task".equals(name))
			{
				Entity vm = entities.get(text(op, "_this"));
				Entity snap = add("VirtualMachineSnapshot", "snapshot-", null, text(op, "name"));
				snap.props.put("vm", vm.id);
				snap.props.put("description", text(op, "description") == null ? "" : text(op, "description"));
				snap.props.put("quiesced", String.valueOf("true".equals(text(op, "quiesce"))));
				snap.props.put("createTime", now());
				reply(ex, 200, envelope(taskResponse(name, vm, snap)));
			}
			else if ("RemoveSnapshot_Task".equals(name))
			{
				Entity snap = entities.remove(text(op, "_this"));
				// An unknown snapshot id gives a task in error state in this stub, while vCenter
				// answers a call on an object that does not exist with a ManagedObjectNotFound
				// fault.
				Entity vm = snap == null ? null : entities.get(snap.props.get("vm"));
				reply(ex, 200, envelope(taskResponse(name, vm, null)));
			}
			else if ("QueryAssignedLicenses".equals(name))
			{
				reply(ex, 200, envelope("<" + name + "Response xmlns=\"urn:vim25\"></" + name + "Response>"));
			}
			else if ("RetrievePropertiesEx".equals(name))
			{
				reply(ex, 200, envelope(response(name, retrieve(op))));
			}
			else
			{
				fault(ex, "NotSupported", "The operation " + name + " is not supported by this server.");
			}
		}
		catch (Exception e)
		{
			fault(ex, "SystemError", String.valueOf(e));
		}
	}

	private boolean loggedIn(String cookie)
	{
		String key = sessionKey(cookie);
		return key != null && sessions.containsKey(key);
	}

	private static String sessionKey(String cookie)
	{
		if (cookie == null) return null;
		int pos = cookie.indexOf("vmware_soap_session=");
		if (pos < 0) return null;
		String v = cookie.substring(pos + "vmware_soap_session=".length());
		int end = v.indexOf(';');
		if (end >= 0) v = v.substring(0, end);
		return v.replace("\"", "").trim();
	}

	private String serviceContent()
	{
		String root = rootId;
		StringBuilder sb = new StringBuilder();
		sb.append(mor("rootFolder", "Folder", root));
		sb.append(mor("propertyCollector", "PropertyCollector", "propertyCollector"));
		sb.append("<about><name>").append(esc(settings.getProperty("name", "VMware vCenter Server"))).append("</name>");
		sb.append("<fullName>").append(esc(settings.getProperty("name", "VMware vCenter Server") + " " + settings.getProperty("version", "6.7.0"))).append("</fullName>");
		sb.append("<vendor>VMware, Inc.</vendor><version>").append(esc(settings.getProperty("version", "6.7.0"))).append("</version>");
		sb.append("<build>1</build><localeVersion>INTL</localeVersion><localeBuild>000</localeBuild><osType>linux-x64</osType>");
		// The API version is fixed at 6.0 whatever version the settings give, unlike vCenter,
		// whose about block reports the API version of its own release.
		sb.append("<productLineId>vpx</productLineId><apiType>VirtualCenter</apiType><apiVersion>6.0</apiVersion>");
		sb.append("<instanceUuid>").append(esc(settings.getProperty("uuid", "00000000-0000-0000-0000-000000000001"))).append("</instanceUuid></about>");
		sb.append(mor("sessionManager", "SessionManager", "SessionManager"));
		sb.append(mor("customFieldsManager", "CustomFieldsManager", "CustomFieldsManager"));
		sb.append(mor("searchIndex", "SearchIndex", "SearchIndex"));
		sb.append(mor("fileManager", "FileManager", "FileManager"));
		sb.append(mor("virtualDiskManager", "VirtualDiskManager", "virtualDiskManager"));
		sb.append(mor("licenseManager", "LicenseManager", "LicenseManager"));
		return sb.toString();
	}

	/**
	 * The objects an object spec selects (itself unless skipped; with a traversal set all under
	 * it), with the properties their type asks for.
	 */
	private String retrieve(Element op)
	{
		Map<String, List<String>> wanted = new LinkedHashMap<String, List<String>>();
		Map<String, Boolean> all = new LinkedHashMap<String, Boolean>();
		List<Entity> selected = new ArrayList<Entity>();
		for (Element spec : children(op, "specSet"))
		{
			for (Element ps : children(spec, "propSet"))
			{
				String type = text(ps, "type");
				List<String> paths = new ArrayList<String>();
				for (Element path : children(ps, "pathSet")) paths.add(path.getTextContent().trim());
				wanted.put(type, paths);
				all.put(type, "true".equals(text(ps, "all")));
			}
			for (Element os : children(spec, "objectSet"))
			{
				Element obj = children(os, "obj").get(0);
				Entity start = entities.get(obj.getTextContent().trim());
				if (start == null) continue;
				if (!"true".equals(text(os, "skip")) && !selected.contains(start)) selected.add(start);
				if (!children(os, "selectSet").isEmpty()) addBelow(start, selected);
			}
		}
		StringBuilder objects = new StringBuilder();
		for (Entity e : selected)
		{
			List<String> paths = null;
			boolean every = false;
			for (Map.Entry<String, List<String>> w : wanted.entrySet())
			{
				// A ManagedEntity spec matches every object here, tasks and the licence managers
				// included, and a later matching spec overrides an earlier one; in vSphere, Task
				// and LicenseManager are not managed entities.
				if (w.getKey().equals(e.type) || "ManagedEntity".equals(w.getKey()))
				{
					paths = w.getValue();
					every = all.get(w.getKey());
				}
			}
			if (paths == null) continue;
			objects.append("<objects>").append(morValue("obj", e.type, e.id));
			if (every)
			{
				paths = new ArrayList<String>(List.of("name", "parent", "childEntity"));
				paths.addAll(e.props.keySet());
			}
			for (String p : paths) objects.append(prop(e, p));
			objects.append("</objects>");
		}
		if (op.getLocalName().endsWith("Ex"))
		{
			return objects.toString();
		}
		// RetrieveProperties answers the object contents themselves as returnval elements
		return objects.toString().replace("<objects>", "<returnval>").replace("</objects>", "</returnval>");
	}

	private synchronized Entity add(String type, String prefix, String parent, String name)
	{
		Entity e = new Entity();
		e.type = type;
		e.id = prefix + (nextId++);
		e.parent = parent;
		e.name = name;
		entities.put(e.id, e);
		return e;
	}

	/**
	 * A finished task (the stand-in does the work at once) that tells its entity and result.
	 */
	private String taskResponse(String op, Entity entity, Entity result)
	{
		Entity task = add("Task", "task-", null, op);
		task.props.put("state", entity == null ? "error" : "success");
		if (entity != null) task.props.put("entity", entity.id);
		if (result != null) task.props.put("result", result.id);
		return response(op, task.id).replace("<returnval>", "<returnval type=\"Task\">");
	}

	private Entity byInventoryPath(String path)
	{
		if (path == null) return null;
		Entity at = entities.get(rootId);
		for (String part : path.split("/"))
		{
			if (part.length() == 0) continue;
			Entity next = null;
			for (Entity e : entities.values())
			{
				if (at.id.equals(e.parent) && e.name.equals(part)) next = e;
			}
			if (next == null) return null;
			at = next;
		}
		return at;
	}

	private String snapshotTree(Entity snap)
	{
		Entity vm = entities.get(snap.props.get("vm"));
		// Snapshot state is always poweredOff here, while vCenter records the power state the VM
		// had when the snapshot was taken.
		return "<snapshot type=\"VirtualMachineSnapshot\">" + snap.id + "</snapshot><vm type=\"VirtualMachine\">" + vm.id + "</vm>"
			+ "<name>" + esc(snap.name) + "</name><description>" + esc(snap.props.get("description")) + "</description><id>"
			+ snap.id.substring("snapshot-".length()) + "</id><createTime>" + snap.props.get("createTime") + "</createTime>"
			+ "<state>poweredOff</state><quiesced>" + snap.props.get("quiesced") + "</quiesced>";
	}

	private void addBelow(Entity parent, List<Entity> out)
	{
		for (Entity e : entities.values())
		{
			if (parent.id.equals(e.parent) && !out.contains(e))
			{
				out.add(e);
				addBelow(e, out);
			}
		}
	}

	private String prop(Entity e, String path)
	{
		String val;
		if ("name".equals(path))
		{
			val = "<val xsi:type=\"xsd:string\">" + esc(e.name) + "</val>";
		}
		else if ("parent".equals(path))
		{
			if (e.parent == null) return "";
			Entity p = entities.get(e.parent);
			val = "<val type=\"" + p.type + "\" xsi:type=\"ManagedObjectReference\">" + p.id + "</val>";
		}
		else if ("childEntity".equals(path))
		{
			StringBuilder sb = new StringBuilder("<val xsi:type=\"ArrayOfManagedObjectReference\">");
			for (Entity c : entities.values())
			{
				if (e.id.equals(c.parent)) sb.append("<ManagedObjectReference type=\"").append(c.type).append("\" xsi:type=\"ManagedObjectReference\">").append(c.id).append("</ManagedObjectReference>");
			}
			val = sb.append("</val>").toString();
		}
		else if ("Task".equals(e.type) && "info".equals(path))
		{
			Entity target = entities.get(e.props.get("entity"));
			Entity result = entities.get(e.props.get("result"));
			val = "<val xsi:type=\"TaskInfo\"><key>" + e.id + "</key><task type=\"Task\">" + e.id + "</task><name>" + esc(e.name) + "</name>"
				+ "<descriptionId>" + esc(e.name) + "</descriptionId>"
				+ (target != null ? "<entity type=\"" + target.type + "\">" + target.id + "</entity><entityName>" + esc(target.name) + "</entityName>" : "")
				+ "<state>" + e.props.get("state") + "</state><cancelled>false</cancelled><cancelable>false</cancelable>"
				+ ("error".equals(e.props.get("state")) ? "<error><fault xsi:type=\"NotFound\"></fault><localizedMessage>The object was not found.</localizedMessage></error>" : "")
				+ (result != null ? "<result type=\"" + result.type + "\" xsi:type=\"ManagedObjectReference\">" + result.id + "</result>" : "")
				+ "<queueTime>" + now() + "</queueTime><eventChainId>1</eventChainId></val>";
		}
		else if ("VirtualMachine".equals(e.type) && "snapshot".equals(path))
		{
			StringBuilder list = new StringBuilder();
			Entity current = null;
			for (Entity s : entities.values())
			{
				if ("VirtualMachineSnapshot".equals(s.type) && e.id.equals(s.props.get("vm")))
				{
					// Each snapshot of the VM is listed at the top level with no child snapshot
					// nesting, and the last one found counts as current; vCenter nests each
					// snapshot under its parent and reports the snapshot the VM actually runs
					// from.
					list.append("<rootSnapshotList>").append(snapshotTree(s)).append("</rootSnapshotList>");
					current = s;
				}
			}
			if (current == null) return "";
			val = "<val xsi:type=\"VirtualMachineSnapshotInfo\"><currentSnapshot type=\"VirtualMachineSnapshot\">" + current.id
				+ "</currentSnapshot>" + list + "</val>";
		}
		else if ("VirtualMachine".equals(e.type) && "config".equals(path))
		{
			// CPU count is always 1 and guest id always otherGuest here, whatever the props say;
			// vCenter reports the values configured for the VM.
			val = "<val xsi:type=\"VirtualMachineConfigInfo\"><changeVersion>1</changeVersion><modified>" + now() + "</modified><name>"
				+ esc(e.name) + "</name><guestFullName>" + esc(e.props.getOrDefault("guest", "Other")) + "</guestFullName><version>"
				+ esc(e.props.getOrDefault("version", "vmx-13")) + "</version><uuid>" + esc(e.props.getOrDefault("uuid", e.id)) + "</uuid><template>"
				+ e.props.getOrDefault("template", "false") + "</template><guestId>otherGuest</guestId><alternateGuestName></alternateGuestName>"
				+ "<files><vmPathName>" + esc(e.props.get("vmPathName")) + "</vmPathName></files><hardware><numCPU>1</numCPU>"
				+ "<memoryMB>" + e.props.getOrDefault("memoryMB", "1024") + "</memoryMB></hardware></val>";
		}
		else if ("VirtualMachine".equals(e.type) && "runtime".equals(path))
		{
			Entity host = entities.get(e.props.get("host"));
			val = "<val xsi:type=\"VirtualMachineRuntimeInfo\">" + (host == null ? "" : mor("host", host.type, host.id))
				+ "<connectionState>connected</connectionState><powerState>" + e.props.getOrDefault("powerState", "poweredOn")
				+ "</powerState></val>";
		}
		else if ("HostSystem".equals(e.type) && "runtime".equals(path))
		{
			val = "<val xsi:type=\"HostRuntimeInfo\"><connectionState>connected</connectionState><powerState>poweredOn</powerState>"
				+ "<inMaintenanceMode>false</inMaintenanceMode></val>";
		}
		else if ("HostSystem".equals(e.type) && "config".equals(path))
		{
			String version = esc(e.props.getOrDefault("version", "6.7.0"));
			val = "<val xsi:type=\"HostConfigInfo\">" + mor("host", e.type, e.id) + "<product><name>VMware ESXi</name><fullName>VMware ESXi "
				+ version + "</fullName><vendor>VMware, Inc.</vendor><version>" + version + "</version><build>1</build><osType>vmnix-x86</osType>"
				+ "<productLineId>embeddedEsx</productLineId><apiType>HostAgent</apiType><apiVersion>6.0</apiVersion></product></val>";
		}
		else if (e.props.containsKey(path) && e.props.get(path).contains(","))
		{
			StringBuilder sb = new StringBuilder("<val xsi:type=\"ArrayOfManagedObjectReference\">");
			for (String id : e.props.get(path).split(","))
			{
				Entity ref = entities.get(id);
				if (ref != null) sb.append("<ManagedObjectReference type=\"").append(ref.type).append("\" xsi:type=\"ManagedObjectReference\">").append(ref.id).append("</ManagedObjectReference>");
			}
			val = sb.append("</val>").toString();
		}
		else if (e.props.containsKey(path))
		{
			String v = e.props.get(path);
			Entity ref = entities.get(v);
			val = ref != null
				? "<val type=\"" + ref.type + "\" xsi:type=\"ManagedObjectReference\">" + ref.id + "</val>"
				: "<val xsi:type=\"xsd:string\">" + esc(v) + "</val>";
		}
		else
		{
			return "";
		}
		return "<propSet><name>" + esc(path) + "</name>" + val + "</propSet>";
	}

	/**
	 * Datastore files over HTTP: /folder/PATH?dcPath=DC&dsName=DS is the file
	 * INVENTORY_DIR/datastores/DS/PATH (HEAD, GET, PUT), for a logged-in session.
	 */
	private void handleFile(HttpExchange ex) throws IOException
	{
		if (!loggedIn(ex.getRequestHeaders().getFirst("Cookie")))
		{
			reply(ex, 401, "");
			return;
		}
		String query = ex.getRequestURI().getRawQuery();
		String ds = null;
		for (String kv : query == null ? new String[0] : query.split("&"))
		{
			// Only dsName picks the folder and dcPath is ignored, while vCenter uses dcPath to
			// find the datacenter that holds the datastore.
			if (kv.startsWith("dsName=")) ds = java.net.URLDecoder.decode(kv.substring(7), "UTF-8");
		}
		String rel = ex.getRequestURI().getPath().substring("/folder".length());
		if (ds == null || rel.contains(".."))
		{
			reply(ex, 404, "");
			return;
		}
		File f = new File(new File(new File(dir, "datastores"), ds), rel);
		String method = ex.getRequestMethod();
		if ("PUT".equals(method))
		{
			f.getParentFile().mkdirs();
			OutputStream out = new java.io.FileOutputStream(f);
			try
			{
				ex.getRequestBody().transferTo(out);
			}
			finally
			{
				out.close();
			}
			reply(ex, 201, "");
		}
		else if (!f.isFile())
		{
			reply(ex, 404, "");
		}
		else
		{
			ex.getResponseHeaders().add("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
				java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified()), java.time.ZoneOffset.UTC)));
			if ("HEAD".equals(method))
			{
				ex.getResponseHeaders().add("Content-Length", Long.toString(f.length()));
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
			else
			{
				ex.sendResponseHeaders(200, f.length());
				OutputStream os = ex.getResponseBody();
				Files.copy(f.toPath(), os);
				os.close();
			}
		}
	}

	private void fault(HttpExchange ex, String type, String message) throws IOException
	{
		reply(ex, 500, envelope("<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + esc(message)
			+ "</faultstring><detail><" + type + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + type + "\"></" + type + "Fault></detail></soapenv:Fault>"));
	}

	private static void reply(HttpExchange ex, int code, String xml) throws IOException
	{
		byte[] out = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String envelope(String body)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soapenv:Envelope xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\""
			+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n<soapenv:Body>\n" + body + "\n</soapenv:Body>\n</soapenv:Envelope>";
	}

	private static String response(String op, String value)
	{
		return "<" + op + "Response xmlns=\"urn:vim25\"><returnval>" + value + "</returnval></" + op + "Response>";
	}

	private static String mor(String field, String type, String id)
	{
		return "<" + field + " type=\"" + type + "\">" + id + "</" + field + ">";
	}

	private static String morValue(String field, String type, String id)
	{
		return mor(field, type, id);
	}

	private static String now()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element firstElement(Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> list = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			if (nl.item(i) instanceof Element && name.equals(((Element) nl.item(i)).getLocalName())) list.add((Element) nl.item(i));
		}
		return list;
	}

	private static String text(Element parent, String name)
	{
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	public static void main(String[] args) throws Exception
	{
		VSphereServer s = new VSphereServer(new File(args[0]));
		int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("vSphere stand-in on https://127.0.0.1:" + port + "/sdk");
	}
}
