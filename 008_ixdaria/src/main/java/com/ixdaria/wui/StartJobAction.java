/*
 * Starts a backup job for a web UI action by replacing the runner in ActionFactory's shared static
 * field with a new JobRunner built from the located config and client context, then returns a JSON
 * result holding a deadline.
 */
package com.ixdaria.wui;

import com.ixdaria.cloudbacko.ServiceLocator;
import com.ixdaria.cloudbacko.BackupConfig;
import com.ixdaria.cloudbacko.ClientContext;
import com.ixdaria.cloudbacko.ListenerRegistry;
import com.ixdaria.cloudbacko.ResultListener;
import com.ixdaria.cloudbacko.TimeoutSettings;

import org.json.JSONObject;

public class StartJobAction extends BaseAction {

    protected StartJobAction() {
    }

    @Override
    protected JSONObject startJob() {

        JSONObject res = new JSONObject();
        try {
            // Stop any previously started job runner before starting a new one
            if (ActionFactory.jobRunner != null) {
                ActionFactory.jobRunner.stop();
                // Clearing the field first means a failed rebuild leaves no stopped runner
                // referenced.
                ActionFactory.jobRunner = null;
            }

            BackupConfig backupConfig = ServiceLocator.getBackupConfig();
            ClientContext clientContext = ServiceLocator.getClientContext();

            ListenerRegistry listenerRegistry = new ListenerRegistry();
            listenerRegistry.addListener(new ResultListener());

            ActionFactory.jobRunner = new JobRunner(clientContext, listenerRegistry, backupConfig);
            ActionFactory.jobRunner.start();

            // The deadline is absolute epoch milliseconds, so timeoutSeconds 30 at time T gives T
            // + 30000.
            res.put("timeoutTimeMillisec", System.currentTimeMillis() + (TimeoutSettings.timeoutSeconds * 1000));

            res.put("code", "0");
        } catch (Throwable t) {
            // Any Throwable, including Errors, becomes ActionFactory's error JSON rather than
            // propagating.
            return ActionFactory.errorResult(t);
        }

        return res;
    }
}
