/*
 * Reads three boolean switches from JVM system properties once, when the interface is initialized,
 * and offers a helper that parses a long system property with a fallback.
 */
package com.ixdaria.mbs.service;

public interface ServiceSettings {
  static boolean testMode = "true".equals(System.getProperty("test"));
  static boolean appleMode = "true".equals(System.getProperty("apple"));
  static boolean debugMode = "true".equals(System.getProperty("com.ixdaria.mbs.service.RestService.debug")); 

  /**
   * Returns aDefaultValue when the property is unset or is not a valid long, so "12x" gives the
   * default and "42" gives 42.
   */
  static long getLongProperty(String aPropertyName, long aDefaultValue)
  {
    String lValue = System.getProperty(aPropertyName);
    
    long lResult = aDefaultValue;
    
    if (lValue != null)
    {
      try
      {
        lResult = Long.parseLong(lValue);
      }
      catch (NumberFormatException e) {}
    }
    
    return lResult;
  }
}
