/*
 * Sets up an auto-update agent from a context directory and hands all work to an Updater. The
 * constructor loads and initializes settings from that directory, picks an agent version by the
 * legacy flag, and loads the agent info, recreating a default file once if loading fails. Any
 * setup failure is printed and rethrown, so no agent exists without its updater.
 */
package unnamed;

import com.ixdaria.obcs.AgentInfo;
import com.ixdaria.obcs.AgentInfoException;
import com.ixdaria.obcs.AutoUpdateSettings;
import com.ixdaria.obcs.Updater;

import java.io.File;
import java.io.FileNotFoundException;

public class AutoUpdateAgent implements Runnable {
    private Updater updater;

    public AutoUpdateAgent(String obContextPath) throws Exception {
        AutoUpdateSettings settings = new AutoUpdateSettings(new File(obContextPath));
        try {
            // With a context path of "/srv/ob" and a "/" separator, this reads
            // "/srv/ob/aua/config.xml".
            settings.loadConfig(new File(obContextPath + File.separator + "aua" + File.separator + "config.xml").getAbsolutePath());
            settings.initialize();
            // legacy installations report the older agent version
            String agentVer = settings.isLegacy() ? "6.0.2.10" : "10.1.2.10";

            AgentInfo agent = new AgentInfo(agentVer, settings.getContext().getDirectory().getAbsolutePath());
            try {
                agent.load();
            } catch (FileNotFoundException | AgentInfoException e) {
                // missing or unreadable: recreate it, then load again
                AgentInfo.createDefault(agentVer, settings.getContext().getDirectory().getAbsolutePath());
                // If this second load also fails, the exception goes to the outer catches below.
                agent.load();
            }

            updater = new Updater(settings, agent, null);
        }
        catch (FileNotFoundException e) {
            System.out.println("Setting file not found: " + e.getMessage());
            System.out.println("Exit AutoUpdateAgent NOW");
            throw e;
        }
        catch (Exception e) {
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
        // Runs the updater on the calling thread, or on a thread this object was passed to.
        this.updater.run();
    }

    public void update() {
        this.updater.update();
    }
}
