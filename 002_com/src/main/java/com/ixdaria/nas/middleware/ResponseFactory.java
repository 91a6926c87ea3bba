/*
 * Builds JSON and HTML responses for numeric result codes. They use a code-to-message map read
 * from error.list in the wui folder beside the container base and translated through a
 * per-language properties file. setLanguage rebuilds the map and can be called again to switch
 * languages. Both builders look the code up, fall back to "Error <code>" and append any detail
 * text. Every response carries HTTP status 200, with the result code in the body.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ResponseFactory 
{

  private Map<String, String> messages;

  /**
   * Parses key=value lines with the same rules as the message bundle: lines with fewer than two
   * pieces are skipped, and extra pieces are joined back with '='. A missing file or read error is
   * rethrown unchanged.
   */
  private Map<String, String> loadProperties(String aFileName) 
  {
    try
    {
      String lCatalinaBase = System.getProperty("catalina.base");
      if (lCatalinaBase == null || lCatalinaBase.isEmpty())
      {
        lCatalinaBase = new File("").getAbsolutePath();
      }
      String lPath = FileUtil.getParent(lCatalinaBase) + "/wui/" + aFileName;
      
      Map<String,String> lMap = new HashMap<>();
      
      File lPropFile = new File(lPath);
      BufferedReader lBr = new BufferedReader(new InputStreamReader(new FileInputStream(lPropFile)));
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
          if (s.length > 2)
          {
            lValue = String.join("=", Arrays.copyOfRange(s, 1, s.length));
          }
          else
          {
            lValue = s[1];
          }
          lValue = StringUtil.unicodeToUtf8(lValue);
          lMap.put(s[0], lValue);
        }
      }
      finally
      {
        lBr.close();
      }
      return lMap;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  public ResponseFactory()
  {
    this("en");
  }
  
  public ResponseFactory(String aLangCode) 
  {
    messages = new HashMap<>();
    setLanguage(aLangCode);
  }
  
  public void setLanguage(String aLangCode)
  {
    String lLangPath = "languages/cbUIRes_" + aLangCode + ".properties";
    // The language file is read before the current map is touched, so if reading it fails, the
    // existing messages stay as they were.
    Map<String,String> lMsgMap = this.loadProperties(lLangPath);

    messages.clear();
    // error.list maps each code to a message key, and its map replaces the field rather than
    // refilling the old one.
    this.messages = loadProperties("error.list");

    // Replace each error code's message key with its translated text
    Iterator<Entry<String, String>> it = messages.entrySet().iterator();
    while(it.hasNext())
    {
      Entry<String, String> c = it.next();	
      // Putting an existing key only changes its value, so the iteration does not fail. A code
      // whose key is absent from the language file keeps the raw key as its message. For example,
      // 7=MSG_X together with MSG_X=Disk full maps 7 to Disk full.
      if (lMsgMap.containsKey(c.getValue())) {
        messages.put(c.getKey(), lMsgMap.get(c.getValue()));
      }
    }
  }

  public String getMessage(String aKey) 
  {
    return this.messages.get(aKey);
  }

  public Response jsonResponse(int aCode, String aMessage) 
  {
    return jsonResponseLookup(aCode, aMessage, true);
  }

  public Response jsonResponseLookup(int aCode, String aMessage, boolean aLookup)
  {
    String lMessage = aMessage;
    if (aLookup)
    {
      String lCodeStr = String.valueOf(aCode);
      lMessage = getMessage(lCodeStr);
      if (lMessage == null) {
        lMessage = "Error " + lCodeStr;     
      }
      if (aMessage != null)
      {
        lMessage += ": " + aMessage;
      }
    }
    JSONObject res = new JSONObject();
    res.put("code", aCode);
    res.put("msg", lMessage);
    // Content-Length is the UTF-8 byte count, so non-ASCII text is measured in bytes, not
    // characters.
    byte[] b = res.toString().getBytes(StandardCharsets.UTF_8);
    return Response.ok(b)
      .header("Content-Length",b.length)
      .status(Response.Status.OK.getStatusCode())
      .type(MediaType.APPLICATION_JSON_TYPE)
      .build(); 
  }

  public Response htmlResponse(int aCode)
  {
    return htmlResponseWithDetail(aCode, null);
  }
  
  public Response htmlResponseWithDetail(int aCode, String aMessage) 
  {
    String lCodeStr = String.valueOf(aCode);
    String lMessage = getMessage(lCodeStr);
    if (lMessage == null) {
      lMessage = "Error " + lCodeStr;     
    }
    if (aMessage != null)
    {
      lMessage += ": " + aMessage;
    }
    String lHtml = "<html><body>\nCode: " + aCode + "<br>\nError: " + lMessage + "\n</body></html>";
    byte[] b = lHtml.getBytes(StandardCharsets.UTF_8);
    return Response.ok(b)
      .header("Content-Length",b.length)
      .status(Response.Status.OK.getStatusCode())
      .type(MediaType.TEXT_HTML_TYPE)
      .build();
  }

  // Rethrows the original throwable unchanged, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrown) throws T
  {
    throw (T) aThrown;
  }

}
