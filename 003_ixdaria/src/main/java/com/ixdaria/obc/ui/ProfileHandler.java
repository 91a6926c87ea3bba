package com.ixdaria.obc.ui;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.ProfileUploadTask;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers over the context's user profile. Connect and save synchronize on the class, so a
 * load and an upload cannot interleave.
 */
public class ProfileHandler
{
  /**
   * Returns an empty AccountName when no profile is loaded.
   */
  public static AccountName getProfileSummary()
  {
    BackupSetCatalog profile = getUserProfile();
    if (profile == null)
    {
      return new AccountName();
    }
    else
    {
      return new AccountName(profile.getLoginName());
    }
  }

  public static BackupSetCatalog getUserProfile()
  {
    return ObcUiContext.getContext().getBackupSetList();
  }

  /**
   * Returns 0 when no profile is loaded. The other two setting getters do the same.
   */
  public static int getProfileSetting1()
  {
    BackupSetCatalog profile = getUserProfile();
    return (profile != null ? profile.getProfileSetting1() : 0);
  }

  public static int getProfileSetting2()
  {
    BackupSetCatalog profile = getUserProfile();
    return (profile != null ? profile.getProfileSetting2() : 0);
  }

  public static int getProfileSetting3()
  {
    BackupSetCatalog profile = getUserProfile();
    return (profile != null ? profile.getProfileSetting3() : 0);
  }

  /**
   * The three profile settings are the add-on quotas, in the order the server's account XML
   * writes them: Hyper-V (MS_VM_QUOTA), VMware (VMWARE_QUOTA), Exchange DAG (MSEXCHANGE_QUOTA).
   */
  public static int getHyperVQuota()
  {
    return getProfileSetting1();
  }

  public static int getVmwareQuota()
  {
    return getProfileSetting2();
  }

  public static int getDagServerQuota()
  {
    return getProfileSetting3();
  }

  /**
   * Connected once the login loaded the profile from the backup server.
   */
  public static boolean isServerConnected()
  {
    return ObcUiContext.getContext().isServerConnected();
  }

  public static void applyProfile(BackupSetCatalog aProfile)
  {
    // A null list means nothing to fill. Each entry is cast to BackupSet, so the list must
    // hold only those.
    ArrayList backupSetList = BackupSetUtil.listSets(aProfile);
    if (backupSetList == null)
    {
      return;
    }
    for (int i = 0; i < backupSetList.size(); i++)
    {
      BackupSetUtil.fillUserIfBlank((BackupSet) backupSetList.get(i));
    }
  }

  public static synchronized void connectDefaultProfile()
  {
    // Passes null as the server address.
    connectAndLoadProfile(null);
  }

  public static synchronized void connectAndLoadProfile(String serverAddress)
  {
      ProfileLoader loader = null;
      
      try
      {
        loader = new ProfileLoader(ObcUiContext.getContext(), serverAddress);
        
        loader.fetchProfile();
      }
      catch (Exception ex)
      {
        // fetchProfile throws its checked exceptions undeclared: only a failed connection
        // (IOException) is reported as CANT_CONNECT; a refused login passes through as it is.
        if (!(ex instanceof IOException))
        {
          throw ProfileHandler.<RuntimeException>sneakyThrow(ex);
        }
        if (BackupLogger.debug)
        {
          ex.printStackTrace();
        }
        // The IOException is rethrown as an undeclared checked Exception with the localised
        // CANT_CONNECT message, keeping the original as its cause.
        Exception e = new Exception(ObcUiResources.resources.getMessage("CANT_CONNECT"));
        e.initCause(ex);
        throw ProfileHandler.<RuntimeException>sneakyThrow(e);
      }
      
      BackupSetCatalog profile = getUserProfile();
      if (profile == null)
      {
        // A fetch that succeeds without leaving a profile is treated as an error.
        throw new NullPointerException("[UI] userProfile = null");
      }
      applyProfile(profile);
      ObcUiContext.getContext().setServerConnected(true);
      
      // Fired only after every set has been filled in.
      EventBus.event.fireFirst();
  }

  public static synchronized void saveProfile(BackupSetCatalog aProfile, String password)
    throws IOException
  {
    if (aProfile == null)
    {
      throw new IllegalArgumentException("[ProfileHandler.saveProfileToServer] userProfile = null");
    }

    if (password == null)
    {
      throw new IllegalArgumentException("[ProfileHandler.saveProfileToServer] password = null");
    }

    AppConfig pInfo = ObcUiContext.getContext();
    if (pInfo == null)
    {
      throw new NullPointerException("[ProfileHandler.saveProfileToServer] pInfo = null");
    }

    // Set the current language when uploading the profile
    aProfile.setLanguage(LanguageManager.getLanguage());

    // The local set list is updated only after the upload returns. A failed upload throws and
    // leaves it unchanged.
    ProfileUploadTask task = new ProfileUploadTask(pInfo, aProfile.getLoginName(), password);
    task.uploadProfile();
    pInfo.setBackupSetList(aProfile);
  }

  /**
   * Save the current profile at server
   * @throws IOException
   */
  public static void saveCurrentProfile()
    throws IOException
  {
    BackupSetCatalog profile = getUserProfile();
    if (profile == null)
    {
      throw new NullPointerException("[UI][ProfileHandler][saveProfileToServer] userProfile = null");
    }

    // Re-uploads using the password stored in the profile.
    saveProfile(profile, profile.getPassword());
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // This never returns normally. T is inferred as RuntimeException at the call site, which hides
    // the checked type, and "throw sneakyThrow(e)" tells the compiler the branch ends here.
    throw (T) thrown;
  }
}
