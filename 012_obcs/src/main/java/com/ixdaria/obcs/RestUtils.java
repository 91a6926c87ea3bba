/*
 * Helpers for URL-encoding single values and for reading JSON into a given type.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RestUtils {

  public static String encodePath(String path) throws CloudException
  {
    String encPath;

    try
    {
      // URLEncoder writes spaces as "+" and plus signs as "%2B", so this swap only touches spaces:
      // "My File+1" becomes "My%20File%2B1". Slashes are encoded too.
      encPath = URLEncoder.encode(path, "UTF-8").replaceAll("\\+", "%20");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new CloudException("Unable to encode path: " + path, e);
    }

    return encPath;
  }


  public static Object fromJson(String objStr, Class objType) throws IOException
  {
    // A new mapper on each call ignores unknown properties.
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    return mapper.readValue(objStr.getBytes("UTF-8"), objType);
  }
}
