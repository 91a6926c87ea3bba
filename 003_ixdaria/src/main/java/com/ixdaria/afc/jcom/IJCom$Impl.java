package com.ixdaria.afc.jcom;

/**
 * Implementation of COM utility methods.
 * 
 * <p> Currently the underlying implementation of this class only initializes COM support for the
 * current thread.
 * 
 */
public class IJCom$Impl implements IJCom {
  /** Current state of COM for this thread. */
  private static IJCom$Impl$COMImplThreadLocal threadState = new IJCom$Impl$COMImplThreadLocal();

  /** Native methods to init and term COM. */
  private native void initCOM(int mode);

  private native void termCOM();

  /** Default ctor that initializes the COM in mode 2. */
  public IJCom$Impl() {
    // Uses the same default mode, 2, as initialize().
    this(2);
  }

  /**
   * Initializes COM in this thread in the given <code>mode</code>.
   */
  public IJCom$Impl(int mode) {
    initialize(mode);
  }

  /**
   * COM in this thread is initialized in mode 2.
   * 
   * @see IJCom#initialize()
   */
  public void initialize() {
    initialize(2);
  }

  /**
   * COM in this thread is initialized in mode specified in <code>mode</code>,
   * unless it is already initialized.
   * 
   * @see IJCom#initialize(int)
   */
  public void initialize(int mode) {
    // State 1 means this thread already initialized COM, so initCOM is skipped and repeated calls
    // are harmless.
    if (1 == ((Integer) threadState.get()).intValue()) {
      return;
    }
    initCOM(mode);
  }

  /**
   * Terminates COM in this thread unless it was never initialized.
   * 
   * @see IJCom#uninitialize()
   */
  public void uninitialize() {
    // State 0 means COM was never initialized on this thread, so there is nothing to terminate.
    if (0 == ((Integer) threadState.get()).intValue()) {
      return;
    }
    termCOM();
  }

  /**
   * @see IJCom#good()
   * @return
   *         <ul>
   *         <li>true</li> if COM was intialized fine before.
   *         <li>false</li> COM never initialized or there was a problem with previous
   *         initialization.
   *         </ul>
   *         .
   */
  public boolean good() {
    // Only state 1 counts as good; any other stored value reports false.
    return 1 == ((Integer) threadState.get()).intValue();
  }

  /**
   * Uninit'es the current thread's com state.
   */
  @Override
  protected void finalize() {
    // Runs on whichever thread finalizes the object, which need not be the thread that initialized
    // COM.
    uninitialize();
  }

  /** Sets the thread state. */
  private static void setThreadLocal(int state) {
    threadState.set(new Integer(state));
  }

  /** Retrieves the thread state */
  private static int getThreadLocal() {
    return ((Integer) threadState.get()).intValue();
  }
}
