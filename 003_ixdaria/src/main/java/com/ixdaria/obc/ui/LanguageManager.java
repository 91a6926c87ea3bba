package com.ixdaria.obc.ui;

import com.ixdaria.obc.BackupSkipResult;

import javax.swing.UIManager;

public class LanguageManager
{
  /**
   * Empty until the first getLanguages call, and refilled only when loadLanguages is called with
   * isReload true.
   */
  protected static BackupSkipResult[] languages = null;
  
  public static BackupSkipResult[] getLanguages()
  {
    return loadLanguages(false);
  }
  
  /**
   * Fetches again when nothing is cached or when isReload is set. A null result is cached as well,
   * so the next call fetches again.
   */
  public static BackupSkipResult[] loadLanguages(boolean isReload)
  {
    if (languages == null || isReload)
    {
      languages = ObcUiContext.getContext().getSupportedLanguages(true);
    }
    return languages;
  }
  
  public static String getLanguage()
  {
    // The resources keep the language as a locale; its code is "en", "pt_BR" and so on.
    java.util.Locale language = ObcUiResources.getLanguage();
    return (language == null ? null : language.toString());
  }
  
  /**
   * An unknown language falls back to the first supported entry. If the list is null or empty, the
   * given value is applied unchanged. Returns the language actually applied, or null without side
   * effects for null input.
   */
  public static String setLanguage(String aLanguage)
  {
    if (aLanguage == null)
    {
      return null;
    }
    BackupSkipResult[] langs = getLanguages();
    if (langs != null && langs.length > 0)
    {
      int index = BackupSkipResult.indexOf(langs, aLanguage);
      if (index == -1)
      {
        index = 0;
      }
      aLanguage = langs[index].getLanguage();
    }
    
    ObcUiResources.setLanguage(aLanguage);
    
    // Set JOptionPane's button text explicitly in case it is not
    // translated to the current language by default
    Object[] defaults = new Object[]
    {
      "OptionPane.yesButtonText", ObcUiResources.resources.getMessage("YES"),
      "OptionPane.noButtonText", ObcUiResources.resources.getMessage("NO"),
      "OptionPane.okButtonText", ObcUiResources.resources.getMessage("OK"),
      "OptionPane.cancelButtonText", ObcUiResources.resources.getMessage("CANCEL"),
      // Set JFileChooser's label text explicitly in case it is not
      // translated to the current language by default
      "FileChooser.lookInLabelText", ObcUiResources.resources.getMessage("FC_LABEL_LOOKIN") + " :",
      "FileChooser.fileNameLabelText", ObcUiResources.resources.getMessage("FC_LABEL_FILENAME") + " :",
      "FileChooser.filesOfTypeLabelText", ObcUiResources.resources.getMessage("FC_LABEL_FILESOFTYPE") + " :",
      "FileChooser.cancelButtonText", ObcUiResources.resources.getMessage("CANCEL")
    };
    // Placed after setLanguage so getMessage reads the new language, and before the event so
    // listeners see the updated button texts.
    UIManager.getDefaults().putDefaults(defaults);
    
    EventBus.event.fireSecond();
    return aLanguage;
  }
}
