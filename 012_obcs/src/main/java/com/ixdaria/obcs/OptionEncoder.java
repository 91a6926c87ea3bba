package com.ixdaria.obcs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Makes an option value safe to send as an HTTP header: printable ASCII is kept, anything else
 * is sent URL-encoded (UTF-8).
 */
public class OptionEncoder
{
  public static String encode(String name, String value)
  {
    if (value == null)
      return "";
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c < 0x20 || c > 0x7e)
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
    return value;
  }
}
