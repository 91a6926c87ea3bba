/*
 * Builds one message map for a language from three classpath property resources, then adds a
 * TIMESTAMP entry. The resources load in a fixed order, so a key repeated in a later resource
 * overrides the earlier value. replacePlaceholders uses the map to expand %KEY% markers in text.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.afc.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

public class MessageBundle 
{
  private final Map<String, String> messages = new HashMap<>();

  private void loadResource(String aFileName)
  {
    try
    {
      InputStream lStream = getClass().getResourceAsStream(aFileName);

      // A missing resource gives a null stream; the exception from wrapping or reading it is
      // rethrown unchanged, so the constructor fails.
      BufferedReader lBr = new BufferedReader(new InputStreamReader(lStream));
      try
      {
        String lLine;
        while ((lLine = lBr.readLine()) != null)
        {
          lLine = lLine.trim();
          String[] s = StringUtil.split(lLine, "=");
          if (s.length < 2)
          {
            continue;
          }
          String lValue = "";
          // When a line splits into more than two pieces, everything after the key is joined back
          // with '=', so pieces k, a, b store a=b under k.
          if (s.length > 2)
          {
            lValue = String.join("=", Arrays.copyOfRange(s, 1, s.length));
          }
          else
          {
            lValue = s[1];
          }
          lValue = StringUtil.unicodeToUtf8(lValue);
          this.messages.put(s[0], lValue);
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

  public MessageBundle()
  {
    this("en");
  }

  public MessageBundle(String aLangCode) 
  {
    loadLanguage(aLangCode);
  }

  private void loadLanguage(String aLangCode)
  {
    String lSuffix = "_" + aLangCode + ".properties";
    loadResource("/obxRes" + lSuffix);
    loadResource("/cbCoreRes" + lSuffix);
    loadResource("/cbUIRes" + lSuffix);

    long lNow = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    // Set last, so it replaces any TIMESTAMP key from the resources. The value is seconds since
    // the epoch at load time.
    this.messages.put("TIMESTAMP", String.valueOf(lNow));
  }

  public Map<String,String> getMessages()
  {
    return this.messages;
  }

  String replacePlaceholders(String aInput)
  {
    Iterator<Entry<String, String>> lIter = this.messages.entrySet().iterator();
    while (lIter.hasNext())
    {
      Entry<String,String> lPair = lIter.next();
      String lKey = "%" + lPair.getKey() + "%";
      // With NAME=Files, "Open %NAME%" becomes "Open Files". HashMap order is unspecified, so a
      // value that itself holds a marker may or may not be expanded.
      aInput = aInput.replace(lKey, lPair.getValue());
    }
    return aInput;
  }

  // Rethrows the original throwable unchanged, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T
  {
    throw (T) aThrown;
  }
}
