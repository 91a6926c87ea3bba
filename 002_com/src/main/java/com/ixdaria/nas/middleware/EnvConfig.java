/*
 * Loads key/value settings at construction from the env file in the wui folder beside the
 * container base, and serves lookups from the resulting map. Any read failure, including a missing
 * file, leaves the constructor as the original exception.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class EnvConfig 
{
  private final HashMap<String,String> env = new HashMap<>();

  public EnvConfig()
  {
    try
    {
      String lCatalinaBase = System.getProperty("catalina.base");
      if (lCatalinaBase == null || lCatalinaBase.isEmpty())
      {
        lCatalinaBase = new File("").getAbsolutePath();
      }
      File lEnvFile = new File(FileUtil.getParent(lCatalinaBase) + "/wui/env");
      
      BufferedReader lBr = new BufferedReader(new FileReader(lEnvFile));
      try
      {
        String lLine;
        while ((lLine = lBr.readLine()) != null)
        {
          lLine = lLine.trim();
          // Lines that do not hold a key=value pair, blank ones included, are skipped.
          String[] lKeyValue = StringUtil.split(lLine, "=");
          if (lKeyValue.length < 2)
          {
            continue;
          }
          // Only the first two split pieces are stored, so any extra pieces are dropped, and a
          // later duplicate key overwrites an earlier one.
          env.put(lKeyValue[0], lKeyValue[1]);
        }
      }
      finally
      {
        lBr.close();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public HashMap<String, String> getEnvMap()
  {
    // Returns the live map, so changes made by callers are seen by getEnvValue.
    return env;
  }

  public String getEnvValue(String aKey)
  {
    return env.get(aKey);
  }

  // Rethrows the original throwable unchanged, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T
  {
    // The cast to T is erased at run time, so the original throwable is what gets thrown. The
    // return type lets callers write throw sneakyThrow(t) so the compiler sees that branch end.
    throw (T) aThrown;
  }
}
