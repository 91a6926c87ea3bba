public class RunDebug extends BackupSetHelper {
  /**
   * The entry point of the RunDebug class.
   * @param args java.lang.String[]
   */
  public static void main(String[] args) {
    // runDebug has an empty body, so this runs nothing and exits.
    try {
      runDebug();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static void runDebug() {
  }
}
