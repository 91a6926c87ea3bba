package com.ixdaria.afc.jcom;

import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.AppletEnv;
import com.ixdaria.obc.FilterFlags;
import com.ixdaria.obc.Platform;

/**
 * A composite that encapsulates an ActiveX control and manages
 * the lifecycle (start/stop) of it.
 *
 */
public class JComFlashPlayer extends JComAxControl implements IJComFlashEventListener {

  /** Placeholder message displayed if Axtive-X is not supported on the current platform */
  private static final String FLASH_NOT_SUPPORTED_MSG = "JComFlashPlayer not yet supported on "
      + Platform.osName + " (" + Platform.osVersion + ")";

  /**
   * Fixed at class load. Flash is used only outside an applet, on Windows editions and versions
   * that are not excluded.
   */
  private static final boolean CAN_USE_FLASH =
      !AppletEnv.isApplet && Platform.isWindows && !Platform.isExcludedWindowsEdition && !Platform.isExcludedWindowsVersion;

  /**
   * Shared by all players. Set only after loadLibrary returns, so a failed load leaves it false
   * and isSupported false.
   */
  private static boolean libraryLoaded = false;

  /**
   * Shown as the placeholder when the player is not installed; replaced by the error text when
   * loading fails.
   */
  private String startupError = "JComFlashPlayer failed to start. Please update your Flash player and try again";

  /**
   * 0 means no listener is registered.
   */
  private long flashListenerId = 0;

  private IJCom comImpl2 = null;
  private int comRefCount = 0;
  
    private boolean disposed = false;
  
  /** native to add an event listener to the COM flash object */
  private native long addFlashEventListenerN(long hund, IJComFlashEventListener l);

  /** native to remove an event listener from the COM flash object */
  private native void removeFlashEventListenerN(long hund, long cookie);

  /** nateve to set a variable to a value that flash can read */
  private native void setVariableN(long hund, String var, String val);

  /** nateve to set the URL of the flash content the player will load */
  private native void setUrlN(long hund, String url);

  /** native to start the player */
  private native void playN(long hund);

  /**
   * Attaches/renders the activex object for rendering. Subclasses need to implement this.
   * 
   * @return Handle to the attached/created activex object
   */
  @Override
  protected native long createControl();

  /**
   * Detaches/destroys the activex object for rendering. Subclasses need to implement this.
   * 
   * @param handle Handle to the activex object.
   */
  @Override
  protected native void destroyControl(long handle);

  /**
   * Resizes the activex object according to the new size of the parent window. Subclasses need to
   * implement this.
   */
  @Override
  protected native void resizeControl(long handle, int x, int y, int w, int h);

  /**
   * Constructs the active control to paint within the composite.
   */
  public JComFlashPlayer() {
    try {
      // Returning early leaves the library unloaded, so the control reports unsupported and paints
      // the placeholder.
      if (!Platform.isWindows) {
        return;
      }

      if (!CAN_USE_FLASH) {
        return;
      }

      // The native library is loaded only when the Flash registry key has a value.
      if (isFlashPlayerInstalled()) {
        loadNativeLibrary();
      }
      else {
        System.err.println(startupError);
      }
    }
    catch (UnsatisfiedLinkError e) {
      // Errors are printed and kept as placeholder text; construction still succeeds.
      startupError = "[JComFlashPlayer.<init>] UnsatisfiedLinkError='" + e.getMessage() + "'";
      System.err.println(startupError);
    }
    catch (SecurityException se) {
      startupError = "[JComFlashPlayer.<init>] SecurityException='" + se.getMessage() + "'";
      System.err.println(startupError);
    }
  }

  /**
   * Static and synchronized, so concurrent constructors load the library at most once.
   */
  private synchronized static void loadNativeLibrary() {
    if (libraryLoaded) {
      return;
    }

    // only load library once
    if (Platform.is64Bit) {
      // The library name follows the JVM's bitness.
      System.loadLibrary("JComFlashPlayer64");
    }
    else {
      System.loadLibrary("JComFlashPlayer32");
    }
    libraryLoaded = true;
  }

  /** Add an event listener to the player. */
  public synchronized long addFlashEventListener(long hund, IJComFlashEventListener l) {
    // -1 is returned when the native call is skipped.
    long result = -1;
    // Native calls run only on a started, undisposed control with the library loaded; otherwise
    // they are ignored.
    if (isActive() && !disposed && libraryLoaded) {
      result = addFlashEventListenerN(hund, l);
    }
    return result;
  }

  /** Remove an event listener from the player. */
  public synchronized void removeFlashEventListener(long hund, long cookie) {
    if (isActive() && !disposed && libraryLoaded) {
      removeFlashEventListenerN(hund, cookie);
    }
  }

  /** Sets a flash variable for the player to use. */
  public synchronized void setVariable(String var, String value) {
    if (isActive() && !disposed && libraryLoaded) {
      setVariableN(handle, var, value);
    }
  }

  /** Sets the URL to the flash content the player will load. */
  public synchronized void setUrl(String url) {
    if (isActive() && !disposed && libraryLoaded) {
      setUrlN(handle, url);
    }
  }

  /** Starts the player. */
  public synchronized void play() {
    if (isActive() && !disposed && libraryLoaded) {
      playN(handle);
    }
  }

  /**
   * The first call builds IJCom$Impl, whose constructor initializes COM; later calls reinitialize.
   * Every call is counted.
   */
  public void initCOM() {
    if (comImpl2 == null) {
      comImpl2 = new IJCom$Impl();
    }
    else {
      comImpl2.initialize();
    }
    comRefCount++;
  }

  public void termCOM() {
    // Unmatched calls are ignored, so the count never drops below zero.
    if (comRefCount <= 0) {
      return;
    }
    comImpl2.uninitialize();
    comRefCount--;
  }

  @Override
  public String getNotSupportedMsg() {
    return startupError;
  }

  /** @return true if this control is supported on the current OS/JVM combination. */
  @Override
  public boolean isSupported() {
    // Supported means only that the native library loaded; the OS checks happen in the
    // constructor.
    return libraryLoaded;
  }

  @Override
  public void addNotify() {
    super.addNotify();

    // Registration needs the handle that super.addNotify just created.
    if (isActive() && !disposed && libraryLoaded) {
      flashListenerId = addFlashEventListener(handle, this);
    }
  }

  @Override
  public synchronized void dispose() {
    // Set first, so repeat calls and later native calls are all ignored.
    if (disposed) {
      return;
    }
    disposed = true;

    // Without the library, super.dispose returns at once because isSupported is false.
    if (!libraryLoaded) {
      super.dispose();
      return;
    }

    // A control that never started has no native control or listener to free.
    if (!isStartedOK()) {
      return;
    }

    // JComFlashPlayer specific
    if (0 != flashListenerId) {
      removeFlashEventListenerN(handle, flashListenerId);
      flashListenerId = 0;
    }

    super.dispose();
  }

  /**
   * @param state Readiness of the player
   */
  public void OnReadyStateChange(long state) {}

  /**
   * @param percentDone The percentage progress of the player
   */
  public void OnProgress(long percentDone) {}

  /**
   * @param command The command to process
   * @param args The arguments to process
   */
  public void FSCommand(String command, String args) {}

  /**
   * Check if flash player (activex) is installed on windows platform
   */
  public boolean isFlashPlayerInstalled() {
    // Without registry access the player is assumed to be installed.
    if (FilterFlags.hasWindowsRegistry) {
      boolean isFlashPlayerAvailable = false;

      WindowsUtil winUtil = new WindowsUtil();
      // Default registry view
      String currentVersion =
          winUtil.getRegistryValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Macromedia\\FlashPlayer\\CurrentVersion",
              0, 1);
      // A null or empty value counts as not installed.
      if (currentVersion != null && !"".equals(currentVersion)) {
        isFlashPlayerAvailable = true;
      }
      else {
        // Retry with registry view flag 512
        currentVersion =
            winUtil.getRegistryValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Macromedia\\FlashPlayer\\CurrentVersion",
                512, 1);
        if (currentVersion != null && !"".equals(currentVersion)) {
          isFlashPlayerAvailable = true;
        }
      }

      return isFlashPlayerAvailable;
    }

    return true;
  }
}
