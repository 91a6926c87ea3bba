package com.ixdaria.obcs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Architecture of the Lotus Domino / Notes installation on Windows: 0 for 32-bit, 1 for 64-bit.
 * Read from the registry key HKLM\Software\Lotus\PRODUCT in the 64-bit view, then the 32-bit one.
 */
public class LotusEnvironment
{
    public static int getArchitecture(String product)
    {
        String key = "HKLM\\Software\\Lotus\\" + product;
        if (Settings.is64Bit && hasPath(key, "/reg:64"))
            return 1;
        if (hasPath(key, "/reg:32"))
            return 0;
        return Settings.is64Bit ? 1 : 0;
    }

    private static boolean hasPath(String key, String view)
    {
        try
        {
            java.lang.Process p = new ProcessBuilder("reg", "query", key, "/v", "Path", view).redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            boolean found = false;
            String line;
            while ((line = r.readLine()) != null)
                if (line.trim().startsWith("Path"))
                    found = true;
            return p.waitFor() == 0 && found;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
