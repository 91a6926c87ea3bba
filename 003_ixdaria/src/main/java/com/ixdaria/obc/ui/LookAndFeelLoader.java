/*
 * Finds the look-and-feel XML file under the configured base directory and keeps the setting
 * parsed from it in a static field. getLookAndFeel loads once and then returns the kept instance.
 * loadLookAndFeel falls back to a default setting when there is no config, no base directory or no
 * file, or when parsing throws.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.EditionUtil;

import java.io.File;

public class LookAndFeelLoader
{
  /**
   * Null until the first load. loadLookAndFeel replaces it only when the file exists.
   */
  private static LookAndFeelSetting lookAndFeel = null;
  
  public static LookAndFeelSetting getLookAndFeel()
  {
    if (lookAndFeel != null)
    {
      return lookAndFeel;
    }
    lookAndFeel = loadLookAndFeel();
    return lookAndFeel;
  }
  
  public static File getLookAndFeelFile()
  {
    AppConfig config = ObcUiContext.getContext();
    if (config == null)
    {
      return null;
    }
    File baseDir = config.getBaseDir();
    if (baseDir == null)
    {
      return null;
    }
    if (!baseDir.exists())
    {
      return null;
    }
    // The free edition tries the "free." prefixed name first and falls back to the plain name when
    // that file is absent.
    String filename = ObcUiContext.addProductPrefix("lookandfeel.xml");
    File laf = null;
    // The free edition prefers a "free." prefixed file if it exists
    if (EditionUtil.isFreeEdition())
    {
      File f = new File(baseDir, "free." + filename);
      laf = (f.exists() ? f : null);
    }
    if (laf == null)
    {
      laf = new File(baseDir, filename);
    }
    return laf;
  }
  
  public static LookAndFeelSetting loadLookAndFeel()
  {
    File laf = getLookAndFeelFile();
    if (laf == null)
    {
      // This default is not stored by loadLookAndFeel itself, but getLookAndFeel stores whatever
      // it returns.
      return new LookAndFeelSetting();
    }
    if (laf.exists())
    {
      
      LookAndFeelSetting setting = null;
      try
      {
        setting = new LookAndFeelSetting(laf);
      }
      catch (Exception e)
      {
        // A parse failure only prints its message, and the default setting below takes over.
        System.out.println(e.getMessage());
      }
      if (setting == null)
      {
        setting = new LookAndFeelSetting();
      }
      lookAndFeel = setting;
      
      return lookAndFeel;
    }
    else
    {
      return new LookAndFeelSetting();
    }
  }
}
