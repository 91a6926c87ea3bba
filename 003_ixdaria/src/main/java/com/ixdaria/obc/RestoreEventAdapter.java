/*
 * Turns Exchange restore events into log output on the owner's restore context. Each handler makes
 * one level-specific log call and one logEvent call with a detail, a file name and -1. Info and
 * warn pass the event text unchanged, while error resolves it as a resource key first. The
 * database-step handlers share one shape: a translated label wrapped by
 * BS_GENERAL_MSG_WITH_SYMBOL, joined by BS_GENERAL_MSG with the event text in double quotes.
 */
package com.ixdaria.obc;

import static com.ixdaria.obc.ExchangeBackupAgent.getResources;
import static com.ixdaria.obc.ExchangeBackupAgent.getRestoreContext;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupEvent;

class RestoreEventAdapter extends MSExchangeBackupEvent.Adapter
{
    /**
     * The agent whose restore context is fetched through getRestoreContext on every log call.
     */
    private final ExchangeBackupAgent owner;
    
    RestoreEventAdapter(ExchangeBackupAgent owner)
    {
        this.owner = owner;
    }

    /**
     * The raw event text serves as both the log line and the event detail, with an empty file
     * field.
     */
    public void doInfo(ObjectEvent object)
    {
    	getRestoreContext(owner).logInfo(object.toString());
    	getRestoreContext(owner).logEvent(object.toString(), "", -1);
    }

    public void doWarn(ObjectEvent object)
    {
    	getRestoreContext(owner).logWarn(object.toString());
    	getRestoreContext(owner).logEvent(object.toString(), "", -1);
    }

    /**
     * The text is looked up with getMessage, so a key reported by the manager reaches both logs
     * translated.
     */
    public void doError(ObjectEvent object)
    {
        String value = getResources().getMessage(object.toString());
    	getRestoreContext(owner).logError(value);
    	getRestoreContext(owner).logEvent(value, "", -1);
    }
    
    /**
     * For a database named DB1, logInfo receives BS_GENERAL_MSG applied to the wrapped label and
     * "DB1" with quotes. logEvent receives the wrapped label as detail and DB1 unquoted as the
     * file.
     */
    public void doStartRestoreDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("BS_START_RESTORE_EXCHANGE_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }

    public void doEndRestoreDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("BS_END_RESTORE_EXCHANGE_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }

    /**
     * Dismount, mount, restore-to-database, suspend, resume and update differ from
     * doStartRestoreDatabase only in the label key.
     */
    public void doDismountDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("BS_DISMOUNT_EXCHANGE_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }

    public void doMountDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("BS_MOUNT_EXCHANGE_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }

    public void doRestoreFileToDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",
        		getResources().getMessage("BS_RESTORE_TO_EXCHANGE_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }
    
    /**
     * The suspend, resume and update labels use keys without the BS_ prefix but are formatted the
     * same way.
     */
    public void doSuspendDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",	
        		getResources().getMessage("SUSPEND_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);        
    }

    public void doResumeDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",	
        		getResources().getMessage("RESUME_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }

    public void doUpdateDatabase(ObjectEvent object)
    {
        String value = getResources().getMessage(
        		"BS_GENERAL_MSG_WITH_SYMBOL",	
        		getResources().getMessage("UPDATE_DATABASE"));
        String value2 = object.toString();
        
        String text = getResources().getMessage(
        		"BS_GENERAL_MSG",
        		value, "\"" + value2 + "\"");
        getRestoreContext(owner).logInfo(text);
    	getRestoreContext(owner).logEvent(value, value2, -1);
    }

}
