/*
 * Tests the HTTP request path to the backup server, using a local server started on a free port
 * before each test and stopped after it. Each request is a field-length parameter list with login,
 * password and optional extra data, sent by HttpConnector to a path named after the request.
 * Replies are parsed either as a reply object or as XML. The last test checks host-name
 * verification against a freshly generated certificate through a proxied SSL session.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.net.SimpleHostnameVerifier;

import stubs.obs.ObsServer;

/**
 * The client's link to the backup server: parameter lists posted by HttpConnector to the
 * backup-server stand-in, and the replies read back.
 */
class HttpConnectorTest
{
	/**
	 * JUnit's temporary folder, used as the server's data folder and to hold the generated
	 * keystore.
	 */
	@TempDir
	File data;

	private ObsServer server;

	private int port;

	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(data);
		// Port 0 asks for any free port, and start returns the port actually bound, which every
		// request URL uses.
		port = server.start(0);
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	private InputStream send(String stub, String login, String password, String others) throws Exception
	{
		FieldLengthParamList p = new FieldLengthParamList();
		p.add("LOGIN_NAME", login);
		p.add("PASSWORD", password);
		// OTHERS is added only when given, as UTF-8 bytes. The profile XML travels in it.
		if (others != null)
			p.add("OTHERS", others.getBytes("UTF8"));
		// The path is /obs/obc/<name>.obc, with the login as the u query value.
		return new HttpConnector(null, null, 10000).send("127.0.0.1", Integer.toString(port), "/obs/obc/" + stub + ".obc?u=" + login, p,
			null);
	}

	@Test
	void signUpThenSetAndGetProfile() throws Exception
	{
		assertTrue(Reply.parseReply(send("NewTrial", "alice", "pw", null)) instanceof OkReply);
		String profile = "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"/></ROOT>";
		assertTrue(Reply.parseReply(send("SetProfile", "alice", "pw", profile)) instanceof OkReply);

		// The first child of the parsed reply is ROOT. Its first two children are taken as the
		// user and the set, so the order in the profile matters.
		XmlNode root = XmlDecoder.firstChild(XmlDecoder.parse(send("GetProfile", "alice", "pw", null)));
		XmlDecoder.checkTagName(root, "ROOT");
		java.util.Enumeration e = root.getChildren();
		XmlNode user = (XmlNode) e.nextElement();
		XmlNode set = (XmlNode) e.nextElement();
		// LOGIN_NAME appears in the reply even though the user element sent had only LANGUAGE.
		assertEquals("alice", user.getAttribute("LOGIN_NAME"));
		assertEquals("en", user.getAttribute("LANGUAGE"));
		assertEquals("Docs", set.getAttribute("NAME"));
		assertEquals("1001", set.getAttribute("ID"));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception
	{
		// The reply stream is closed at once, since only the account's creation matters here.
		send("NewTrial", "bob", "right", null).close();
		XmlNode user = XmlDecoder.firstChild(XmlDecoder.firstChild(XmlDecoder.parse(send("GetProfile", "bob", "wrong", null))));
		// A wrong password comes back as an ERROR attribute on the user element, not as an
		// exception.
		assertEquals("PASSWORD_INCORRECT", user.getAttribute("ERROR"));
	}

	@Test
	void httpErrorIsAConnectionException()
	{
		// An unknown request name makes send throw ConnectionException.
		assertThrows(ConnectionException.class, () -> send("NoSuchRequest", "carol", "pw", null));
	}

	@Test
	void strictHostCheckRefusesACertificateOfAnotherName() throws Exception
	{
		File ks = new File(data, "other.p12");
		// keytool from the running JDK writes a PKCS12 keystore holding one RSA key pair whose
		// certificate names other.example. Exit code 0 is required.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keyalg", "RSA",
			"-alias", "k", "-dname", "CN=other.example", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit").start();
		assertEquals(0, p.waitFor());
		Certificate[] chain = { KeyStore.getInstance(ks, "changeit".toCharArray()).getCertificate("k") };
		// The proxy answers getPeerHost with pns.example and every other call with the certificate
		// chain.
		SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
			(o, m, a) -> "getPeerHost".equals(m.getName()) ? "pns.example" : chain);
		// With strict checking on, the host passed in must match the certificate's name.
		// pns.example is refused and other.example is accepted, even though the session's peer
		// host is pns.example.
		assertFalse(new SimpleHostnameVerifier(true).verify("pns.example", session));
		assertTrue(new SimpleHostnameVerifier(true).verify("other.example", session));
	}
}
