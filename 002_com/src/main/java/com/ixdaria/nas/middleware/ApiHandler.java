/*
 * Sets up the process-wide ProjectInfo once, when the class is first initialized, from directories
 * derived from the container's base path. After that, each call hands raw text or form parameters
 * to a new ParamReader. Any failure during setup aborts class initialization, so the handler
 * cannot be constructed at all.
 */
package com.ixdaria.nas.middleware;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.wui.ParamReader;

import jakarta.ws.rs.core.MultivaluedMap;

import java.io.File;

import org.json.JSONObject;

public class ApiHandler 
{
  static
  {
    // Without catalina.base, the current working directory is used as the base.
    String lCatalinaBase = System.getProperty("catalina.base");
    if (lCatalinaBase == null || lCatalinaBase.isEmpty())
    {
      lCatalinaBase = new File("").getAbsolutePath();
    }
    File lAppHome = new File(FileUtil.getParent(lCatalinaBase));
    if (!lAppHome.exists() || !lAppHome.isDirectory())
    {
      throw new RuntimeException("Invalid APP_HOME!");
    }
    // The settings directory is the .obm folder that sits next to the application home, in its
    // parent directory.
    File lSettingHome = new File(lAppHome.getParentFile(), ".obm");
    if (!lSettingHome.exists() || !lSettingHome.isDirectory())
    {
      throw new RuntimeException("Invalid SETTING_HOME!");
    }

    try 
    {
      ProjectInfoHolder.setProjectInfo(new ProjectInfo(lAppHome.getAbsolutePath(), lSettingHome.getAbsolutePath(), true, false, false, false));     
    }
    catch (Throwable t)
    {
      throw new RuntimeException("Failed to init ProjectInfo. Reason=" + t.getMessage(), t);
    }
  }

  public ApiHandler()
  {
  }

  public String processText(String aText)
  {
    ParamReader lParamReader = new ParamReader();
    return lParamReader.parseText(aText);
  }

  public JSONObject processParams(MultivaluedMap<String, String> aFormParams)
  {
    ParamReader lParamReader = new ParamReader();
    return lParamReader.parseParams(aFormParams);
  }

}
