/*
 * Reads the auto-discovery server and client ports from autoDiscovery.xml in the given home
 * directory. When that file is missing it first writes one with ports 10000 and 10001. It then
 * puts the client port on the request and runs discovery with both ports. Any failure while
 * reading the config is printed and the built-in defaults are used, so discovery still runs.
 */
package com.ixdaria.obc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public class AutoDiscoveryPorts
	implements AutoDiscoveryConstants
{
	public static Collection discoverPorts(File homeDir, AutoDiscoveryRequest request)
		throws IOException
	{
		File portCfgFile = new File(homeDir, "autoDiscovery.xml");

		// These defaults stay in force when readPortConfig throws or returns null, which happens
		// only when the parser yields no node.
		int serverPort = 10000;

		int clientPort = 10001;

		PortConfig pc = null;

		try { pc = readPortConfig(portCfgFile); }
		catch(Exception e) { e.printStackTrace(); }

		if (pc != null)
		{
			serverPort = pc.getServerPort();

			clientPort = pc.getClientPort();
		}

		if (debug) System.out.println("Server port = "+serverPort+", client port = "+clientPort);

		// The client port goes onto the request as a string before discovery runs, e.g. 10001
		// becomes "10001".
		request.setHttpPort(new Integer(clientPort).toString());

		return AutoDiscoveryClient.discover(500, serverPort, clientPort, request);
	}

	private static PortConfig readPortConfig(File file)
		throws ConnectionException, IOException
	{
		// Writing the file is best effort: a failed write is swallowed, and the second existence
		// check below then parses the same default XML from memory instead.
		if (!file.exists())
		{
			FileOutputStream fos = null;

			try
			{
				try
				{
					fos = new FileOutputStream(file);

					fos.write("<Root><AutoDiscovery server-port=\"10000\" client-port=\"10001\" /></Root>".getBytes());
				}
				finally
				{
					if (fos != null) fos.close();
				}
			}
			catch(Exception e) {if (debug) e.printStackTrace();}
		}

		String fileName = file.getAbsolutePath();

		// A missing or empty attribute leaves its port at -1, which is passed on unchanged in the
		// PortConfig. A non-numeric value throws NumberFormatException, which discoverPorts
		// catches.
		int serverPort = -1;

		int clientPort = -1;

		XmlParser parser = new XmlParser();

		XmlNode node = null;

		InputStream is = null;

		if (!file.exists())
			is = new ByteArrayInputStream(
			"<Root><AutoDiscovery server-port=\"10000\" client-port=\"10001\" /></Root>".getBytes()
			);
		else is = new FileInputStream(fileName);

		try
		{
			is = new BufferedInputStream(is);

			node = XmlParser.parse(is);
		}
		finally
		{
			is.close();
		}

		PortConfig pc = null;

		if (node != null)
		{
			// Only the first child at each level is read: the document's first child is checked
			// against the tag name Root, and Root's first child supplies both attributes.
			XmlNode root = (XmlNode)node.getChildren().nextElement();

			XmlParser.checkTagName(root, "Root");

			XmlNode autodiscovery = (XmlNode)root.getChildren().nextElement();

			String sPort = XmlParser.getAttribute(autodiscovery, "server-port");

			String cPort = XmlParser.getAttribute(autodiscovery, "client-port");

			if (sPort != null && sPort.length() > 0) serverPort = Integer.parseInt(sPort);

			if (cPort != null && cPort.length() > 0) clientPort = Integer.parseInt(cPort);

			pc = new PortConfig(serverPort, clientPort);
		}

		return pc;
	}
}
