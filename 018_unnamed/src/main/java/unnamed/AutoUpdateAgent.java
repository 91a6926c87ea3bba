/*
 * Wraps an UpdateAgent as a Runnable. The constructor loads and prepares settings from
 * aua/config.xml under the home directory, then loads the version file from the settings' work
 * directory, recreating it once if it is missing or invalid. run and stop forward to that agent.
 */
package unnamed;

import com.ixdaria.obcs.AgentSettings;
import com.ixdaria.obcs.InvalidDataException;
import com.ixdaria.obcs.UpdateAgent;
import com.ixdaria.obcs.VersionFile;

import java.io.File;
import java.io.FileNotFoundException;

public class AutoUpdateAgent implements Runnable {

   private UpdateAgent agent;

   public AutoUpdateAgent(String home) throws Exception {
      AgentSettings setting = new AgentSettings(new File(home));

      try {
         setting.load(new File(home + File.separator + "aua" + File.separator + "config.xml").getAbsolutePath());

         setting.prepare();
         // The same version string is used both to load the version file and to recreate it.
         String version = setting.isLegacy() ? "10.2.0.0" : "10.3.0.0";

         VersionFile versionFile = new VersionFile(version, setting.getPaths().getWorkDir().getAbsolutePath());

         try {
            versionFile.load();
         } catch (FileNotFoundException | InvalidDataException e) {
            // missing or unreadable: recreate it, then load again
            VersionFile.create(version, setting.getPaths().getWorkDir().getAbsolutePath());
            // A second failure here is not caught by the inner block and goes to the outer
            // handlers.
            versionFile.load();
         }

         agent = new UpdateAgent(setting, versionFile, null);
      } catch (FileNotFoundException e) {
         System.out.println("Setting file not found: " + e.getMessage());
         System.out.println("Exit AutoUpdateAgent NOW");
         // Rethrown after logging, so the caller never gets a half-built object.
         throw e;
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("Failed to Initialize AutoUpdateAgent: " + e.getMessage());
         System.out.println("AutoUpdateAgent Service may be already engaged, or setting files corrupted");
         System.out.println("Please retry after 10 seconds");
         System.out.println("Exit AutoUpdateAgent NOW");

         throw e;
      }

   }

   @Override
   public void run() {
      // agent is assigned only when the constructor completes, so it is never null here.
      agent.run();
   }

   public void stop() {
      agent.stop();
   }
}
