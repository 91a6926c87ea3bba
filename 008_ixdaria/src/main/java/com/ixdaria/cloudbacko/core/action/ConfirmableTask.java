/*
 * Base for a Tibero step that asks for confirmation through the owning TiberoBackupAction's
 * confirm UI before it runs, and runs without asking when that UI is null. Subclasses supply a
 * name and the work in doExecute. confirmAndExecute turns the user's answer into a boolean result,
 * and pause gives a fixed wait.
 */
package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.ResponseValue;
import com.ixdaria.afc.util.Sleeper;
import com.ixdaria.cloudbacko.core.bset.tiberodb.TiberoInstance;
import com.ixdaria.obx.ui.AdvancedConfirmController;

abstract class ConfirmableTask
{
    final TiberoBackupAction owner;
    protected TiberoInstance target;

    protected ConfirmableTask(TiberoBackupAction owner, TiberoInstance target)
    {
        this.owner = owner;
        this.target = target;
    }

    protected abstract String getName();

    protected abstract boolean doExecute() throws Exception;

    /**
     * Shows the command's description with the owner's execute title when a confirm UI exists,
     * then runs the command. No response is read here.
     */
    protected void executeCommand(TiberoCommand command) throws Exception
    {
        if (owner.confirmUi != null) {
            owner.confirmUi.showMessage(3, "Execute : " + command.getDescription() + "?", owner.executeTitle, 0);
        }
        command.execute();
    }

    /**
     * Returns doExecute's result for YES and true for NO without running anything. A null response
     * or any other value returns false. With no confirm UI the answer is taken as YES.
     */
    protected boolean confirmAndExecute() throws Exception
    {
        ResponseValue result = null;
        if (owner.confirmUi != null) {
            owner.confirmUi.showMessage(3, "Execute : " + getName() + "?", owner.confirmTitle, 0);
            result = owner.confirmUi.getResponse();
        } else {
            result = new ResponseValue(AdvancedConfirmController.OPTION.YES.name());
        }

        if (result != null) {
            if (result.getValue().equals(AdvancedConfirmController.OPTION.NO.name())) {
                return true;
            } else if (result.getValue().equals(AdvancedConfirmController.OPTION.YES.name())) {
                return doExecute();
            }
        }

        return false;
    }

    /**
     * Blocks the calling thread for 2000 ms.
     */
    protected void pause()
    {
        Sleeper sleeper = new Sleeper();
        sleeper.sleep(2000L);
    }
}
