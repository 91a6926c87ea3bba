/*
 * Discovers backup servers on the network and groups their addresses by IP. fetchHostList builds
 * an AutoDiscoveryRequest from a fixed version string, the upper-cased product name, this
 * machine's dotted address and a port, and runs AutoDiscoveryPorts.discoverPorts. Through addHost
 * it merges each HTTP and HTTPS address of every response into a map keyed by IP. It returns the
 * map's DualPortServerAddress values, or null when nothing usable was found.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class NetworkHostLookup
{
    public static String getLocalIpAddress()
    {
        // Returns an empty string when the local host cannot be resolved, instead of throwing.
        String ret = "";
        try
        {
            byte[] temp = InetAddress.getLocalHost().getAddress();

            for (int i = 0; i < temp.length; i++)
            {
                if (i > 0)
                {
                    ret += ".";
                }
                // Masking with 0xff turns each signed byte into 0 to 255, so a byte of -1 is
                // written as 255, not -1.
                ret += (temp[i] & 0xff);
            }
        } catch (UnknownHostException ue) {}

        return ret;
    }

    public static Collection fetchHostList(AppConfig context) throws IOException
    {
        ObcConstants prop = AppConfig.getProduct();
        String versionStr = "6.29.0.0";
        String productName = prop.getName().toUpperCase();
        String clientIPAddress = getLocalIpAddress();

        AutoDiscoveryRequest adRequest = new AutoDiscoveryRequest(versionStr, productName, clientIPAddress, (new Long(10001)).toString());
        Collection responseSet = AutoDiscoveryPorts.discoverPorts(context.getBaseDir(), adRequest);

        HashMap serverMap = new HashMap();
        for (Iterator itor = responseSet.iterator(); itor.hasNext();)
        {
            AutoDiscoveryResponse response = (AutoDiscoveryResponse)itor.next();
            for (Iterator i = response.getHttpAddresses().iterator(); i.hasNext();)
            {
                addHost(serverMap, response.getProduct(), response.getVersion(), "http", (String)i.next(), response.getHttpPort());
            }

            for (Iterator i = response.getHttpsAddresses().iterator(); i.hasNext();)
            {
                addHost(serverMap, response.getProduct(), response.getVersion(), "https", (String)i.next(), response.getHttpsPort());
            }

        }
        // An empty map yields null rather than an empty collection, so callers must test for null.
        if (serverMap.isEmpty())
        {
            return null;
        }
        else
        {
            return serverMap.values();
        }
    }

    private static void addHost(HashMap aHostMap, String aProduct, String aVersion, String aProtocol, String aIp, String aPort)
    {
        // Null fields become empty strings, and every field is trimmed before use.
        String product = (aProduct != null) ? aProduct.trim() : "";
        String version = (aVersion != null) ? aVersion.trim() : "";
        String protocol = (aProtocol != null) ? aProtocol.trim() : "";
        String ip = (aIp != null) ? aIp.trim() : "";
        String port = (aPort != null) ? aPort.trim() : "";

        // Entries whose IP is not four dotted digit groups are dropped, and nothing is added when
        // the map is null.
        if (aHostMap != null && isIpAddress(ip) == true)
        {
            // A later entry for a known IP, such as the HTTPS address after the HTTP one, adds its
            // protocol and calls setPort on the existing entry instead of creating a new one;
            // product and version stay those of the first entry.
            DualPortServerAddress dpAddress = (DualPortServerAddress)aHostMap.get(ip);
            if (dpAddress != null)
            {
                dpAddress.addProtocol(protocol);
                dpAddress.setPort(port);
            }
            else
            {
                dpAddress = new DualPortServerAddress(product, version, protocol, ip, port);
                aHostMap.put(ip, dpAddress);
            }
        }
    }

    public static boolean isIpAddress(String ip)
    {
        if (ip == null)
        {
            return false;
        }
        // String.matches must match the whole string, four groups of one to three digits separated
        // by dots, so surrounding spaces fail; addHost trims first for that reason.
        String ipTempl = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
        return ip.matches(ipTempl);
    }
}
