/*
 * Holds the colours used to paint dialogs, the logo, menus and panel headers, each starting from a
 * built-in hex default. The file constructor lets the Setting base read the file, then walks its
 * top-level keys and sends each one by name to the parser for that section. Each parser overwrites
 * a colour only when the matching value is a StringValue, so absent or non-string entries keep
 * their defaults. The menu and panel sections also search their sub-keys for the first button or
 * header key that parses without an exception.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.cxp.Key;
import com.ixdaria.afc.cxp.Setting;
import com.ixdaria.afc.cxp.StringValue;
import com.ixdaria.afc.cxp.Value;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.ui.lookandfeel.ButtonKey;
import com.ixdaria.obc.ui.lookandfeel.DialogKey;
import com.ixdaria.obc.ui.lookandfeel.HeaderKey;
import com.ixdaria.obc.ui.lookandfeel.LogoKey;
import com.ixdaria.obc.ui.lookandfeel.MenuKey;
import com.ixdaria.obc.ui.lookandfeel.PanelKey;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class LookAndFeelSetting extends Setting
{
  /**
   * Defaults are hex strings converted by ColorUtil.toColor when the object is built. The parse
   * methods may replace them, and any colour the file does not supply stays as set here.
   */
  private Color dialogBgColor = ColorUtil.toColor("D3E4F0");
  private Color dialogTextColor = ColorUtil.toColor("000000");
  
  private Color logoBgColor = ColorUtil.toColor("227EBF");
  private Color logoBorderColor = ColorUtil.toColor("227EBF");
  private Color logoTextColor = ColorUtil.toColor("FFFFFF");
  
  private Color menuUpperGradientBgColor = ColorUtil.toColor("DDE7EE");
  private Color menuLowerGradientBgColor = ColorUtil.toColor("F6F9FB");
  private Color menuBorderColor = ColorUtil.toColor("B2D4EC");
  private Color menuTextColor = ColorUtil.toColor("000000");
  private Color menuButtonTextColor = ColorUtil.toColor("177DC5");
  
  private Color panelBorderColor = ColorUtil.toColor("B1B1B1");
  private Color panelHeaderInnerBorderColor = ColorUtil.toColor("FFFFFF");
  
  private Color panelHeaderTopBgColor = ColorUtil.toColor("E7E7E7");
  private Color panelHeaderUpperBottomGradientBgColor = ColorUtil.toColor("DCDCDC");
  private Color panelHeaderLowerBottomGradientBgColor = ColorUtil.toColor("EEEEEE");
  private Color panelHeaderTextColor = ColorUtil.toColor("000000");
  
  /**
   * Leaves every colour at its field default. LookAndFeelLoader uses this when no file is
   * available or parsing fails.
   */
  public LookAndFeelSetting()
  {
    super();
  }
  
  /**
   * The IOException comes from the Setting base reading the file. Field initializers run after
   * super returns, so parseKeys must run here afterwards; colours assigned during the base
   * constructor would be reset to the defaults.
   */
  public LookAndFeelSetting(File settingFile)
    throws IOException
  {
    super(settingFile);
    
    parseKeys();
  }
  
  public Color getDialogBgColor()
  {
    return dialogBgColor;
  }
  
  public Color getDialogTextColor()
  {
    return dialogTextColor;
  }

  public Color getLogoBgColor()
  {
    return logoBgColor;
  }
  
  public Color getLogoBorderColor()
  {
    return logoBorderColor;
  }
  
  public Color getLogoTextColor()
  {
    return logoTextColor;
  }
  
  public Color getMenuUpperGradientBgColor()
  {
    return menuUpperGradientBgColor;
  }
  
  public Color getMenuLowerGradientBgColor()
  {
    return menuLowerGradientBgColor;
  }
  
  public Color getMenuBorderColor()
  {
    return menuBorderColor;
  }
  
  public Color getMenuTextColor()
  {
    return menuTextColor;
  }
  
  public Color getMenuButtonTextColor()
  {
    return menuButtonTextColor;
  }
  
  public Color getPanelBorderColor()
  {
    return panelBorderColor;
  }
  
  public Color getPanelHeaderInnerBorderColor()
  {
    return panelHeaderInnerBorderColor;
  }
  
  public Color getPanelHeaderTopBgColor()
  {
    return panelHeaderTopBgColor;
  }
  
  public Color getPanelHeaderUpperBottomGradientBgColor()
  {
    return panelHeaderUpperBottomGradientBgColor;
  }
  
  public Color getPanelHeaderLowerBottomGradientBgColor()
  {
    return panelHeaderLowerBottomGradientBgColor;
  }
  
  public Color getPanelHeaderTextColor()
  {
    return panelHeaderTextColor;
  }

  private void parseKeys()
  {
    // getKeys comes from the Setting base. A null or empty collection leaves every default in
    // place.
    Collection keys = getKeys();
    if (keys == null || keys.size() <= 0)
    {
      return;
    }
    // Copies the keys into a list for index access. Entries that are not Key instances are
    // skipped.
    ArrayList keys_array = new ArrayList(keys);
    for (int i = 0; i < keys_array.size(); i++)
    {
      Object obj = keys_array.get(i);
      if (!(obj instanceof Key))
      {
        continue;
      }
      Key key = (Key) obj;
      // Names are compared with each section class's NAME constant, and unmatched keys are
      // ignored. A section that appears twice is parsed twice, so values from the later one win.
      if (DialogKey.NAME.equals(key.getName()))
        parseDialogKey(key);
      else if (LogoKey.NAME.equals(key.getName()))
        parseLogoKey(key);
      else if (MenuKey.NAME.equals(key.getName()))
        parseMenuKey(key);
      else if (PanelKey.NAME.equals(key.getName()))
        parsePanelKey(key);
    }
  }

  /**
   * Reads backgroundColor and textColor independently, so a dialog key holding only textColor
   * keeps the default background.
   */
  private void parseDialogKey(Key key)
  {
    if (key == null)
    {
      return;
    }
    
    Value value = key.getValue("backgroundColor");
    if (value instanceof StringValue)
    {
      dialogBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    

    value = key.getValue("textColor");
    if (value instanceof StringValue)
    {
      dialogTextColor = ColorUtil.toColor(((StringValue) value).getString());
    }
  }

  /**
   * Same pattern for the logo's background, border and text colours; each one missing from the key
   * keeps its current value.
   */
  private void parseLogoKey(Key key)
  {
    if (key == null)
    {
      return;
    }
    
    Value value = key.getValue("backgroundColor");
    if (value instanceof StringValue)
    {
      logoBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("borderColor");
    if (value instanceof StringValue)
    {
      logoBorderColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("textColor");
    if (value instanceof StringValue)
    {
      logoTextColor = ColorUtil.toColor(((StringValue) value).getString());
    }
  }

  /**
   * Applies the menu's own four colours first, then takes the button text colour from a button
   * sub-key.
   */
  private void parseMenuKey(Key key)
  {
    if (key == null)
    {
      return;
    }
    
    Value value = key.getValue("upperGradientBgColor");
    if (value instanceof StringValue)
    {
      menuUpperGradientBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("lowerGradientBgColor");
    if (value instanceof StringValue)
    {
      menuLowerGradientBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("borderColor");
    if (value instanceof StringValue)
    {
      menuBorderColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("textColor");
    if (value instanceof StringValue)
    {
      menuTextColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    // Without sub-keys, the button text colour keeps its default.
    Collection keys = key.getSubKeys();
    if (keys == null || keys.size() <= 0)
    {
      return;
    }
    ArrayList keys_array = new ArrayList(keys);
    for (int i = 0; i < keys_array.size(); i++)
    {
      Object obj = keys_array.get(i);
      if (!(obj instanceof Key))
      {
        continue;
      }
      Key k = (Key)obj;
      // The break comes only after a successful parse, so the first button key that does not throw
      // is the one applied. If it throws, the loop moves on to the next button key.
      if (ButtonKey.NAME.equals(k.getName()))
        try
        {
          parseMenuButtonKey(k);
          break;
        }
        catch (Exception ex)
        {
          // ignore and try the next button key
        }
    }
  }

  /**
   * A button key contributes only its textColor. Since this sets a single field, a throw from the
   * conversion leaves the colour unchanged.
   */
  private void parseMenuButtonKey(Key key)
  {
    if (key == null)
    {
      return;
    }
    
    Value value = key.getValue("textColor");
    if (value instanceof StringValue)
    {
      menuButtonTextColor = ColorUtil.toColor(((StringValue) value).getString());
    }
  }

  /**
   * Reads the panel border colour, then hands the first header sub-key that parses without
   * throwing to parsePanelHeaderKey.
   */
  private void parsePanelKey(Key key)
  {
    if (key == null)
    {
      return;
    }
    
    Value value = key.getValue("borderColor");
    if (value instanceof StringValue)
    {
      panelBorderColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    Collection keys = key.getSubKeys();
    if (keys == null || keys.size() <= 0)
    {
      return;
    }
    ArrayList keys_array = new ArrayList(keys);
    for (int i = 0; i < keys_array.size(); i++)
    {
      Object obj = keys_array.get(i);
      if (!(obj instanceof Key))
      {
        continue;
      }
      Key k = (Key)obj;
      if (HeaderKey.NAME.equals(k.getName()))
        try
        {
          parsePanelHeaderKey(k);
          // Stops after the first header that parses fully. If parsePanelHeaderKey throws partway,
          // the colours it already set stay changed, and a later header key may overwrite them.
          break;
        }
        catch (Exception ex)
        {
          // ignore and try the next header key
        }
    }
  }

  /**
   * Sets five header colours independently. For example, a header key with only textColor changes
   * panelHeaderTextColor and leaves the other four at their defaults.
   */
  private void parsePanelHeaderKey(Key key)
  {
    if (key == null)
    {
      return;
    }
    
    Value value = key.getValue("innerBorderColor");
    if (value instanceof StringValue)
    {
      panelHeaderInnerBorderColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("topBgColor");
    if (value instanceof StringValue)
    {
      panelHeaderTopBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("upperBottomGradientBgColor");
    if (value instanceof StringValue)
    {
      panelHeaderUpperBottomGradientBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("lowerBottomGradientBgColor");
    if (value instanceof StringValue)
    {
      panelHeaderLowerBottomGradientBgColor = ColorUtil.toColor(((StringValue) value).getString());
    }
    
    value = key.getValue("textColor");
    if (value instanceof StringValue)
    {
      // Last of the five header values. A failure on an earlier one skips this assignment, and the
      // caller then tries the next header key.
      panelHeaderTextColor = ColorUtil.toColor(((StringValue) value).getString());
    }
  }
}
