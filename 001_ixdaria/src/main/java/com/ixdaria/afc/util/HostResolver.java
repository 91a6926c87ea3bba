package com.ixdaria.afc.util;

import java.net.InetAddress;

public class HostResolver
    {
    /**
     * Keeps the port suffix, including its colon, and appends it after the resolved address.
     * Returns the input unchanged for null, "" or a failed lookup.
     */
    public static String resolveHost(String host) // resolves a hostname into an IP address
        {
        if (host == null || "".equals(host))
            return host;
        
        String port = "";
        
        String hostname = host;
        
        int index = hostname.lastIndexOf(":"); // check if there is port after the host name
        
        if (index != -1)
            {
            port = hostname.substring(index);
            
            hostname = hostname.substring(0, index);
            }
        
        try
            {
            InetAddress inetAddr = InetAddress.getByName(hostname);
            
            host =  inetAddr.getHostAddress() + port;
            }
        catch (Exception ex)
            {
            // return host value if cannot resolve
            }
        
        return host;
        }
    }
