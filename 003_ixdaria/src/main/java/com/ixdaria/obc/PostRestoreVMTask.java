/*
 * After a virtual machine's files are restored, removes copies of them from other folders and
 * re-registers or reports the machine on the hypervisor. accepts() matches restore, merge and
 * direct-restore tasks on paths below this path, though not on the path itself. run() reads the VM
 * folder key from the item's mail id and the metadata map from its permission string. It deletes
 * every listed folder other than the physical restore folder, then removes the snapshot entry when
 * the VM type supports an inventory, or logs a manual re-register message. Errors are logged and
 * kept in error.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.PathTask;
import com.ixdaria.afc.util.Task;

import java.util.ArrayList;
import java.util.Map;

public class PostRestoreVMTask implements PathTask, RestoreSettings
{
	private final RequestTask context;

	private RestoreFile2 item;
	private java.lang.String path;

	private Throwable error;
	
	/**
	 * Folder paths that may hold copies of this machine; each is compared as a plain string with
	 * the separator-terminated physical folder.
	 */
	private ArrayList existingFolders;
	private VMHost vmHypervisor = null;

	public PostRestoreVMTask(RequestTask context, RestoreFile2 item, ArrayList existingFolders, java.lang.String path, VMHost vmHypervisor)
	{
	    this.context = context;

		this.item = item;
		this.path = path;
		
		this.existingFolders = existingFolders;
		this.vmHypervisor = vmHypervisor;
	}

	public boolean accepts(Task task)
	{
		if (task instanceof RestoreFileTask2 ||
			task instanceof RestoreTask ||
			task instanceof DeltaMergeTask ||
			task instanceof DirectRestoreTask)
		{
			java.lang.String pathToResolve = "";
			pathToResolve = ((PathTask) task).getPath();

			java.lang.String resolvingPath = FileUtil.getParent(pathToResolve);

			while (resolvingPath != null)
			{
				if (resolvingPath.equals(path))
				{
					return true;
				}

				if (!resolvingPath.startsWith(path) || resolvingPath.length() < path.length())
				{
					break;
				}

				resolvingPath = FileUtil.getParent(resolvingPath);
			}
			
			return false;
		}
		else
			return false;
	}

    public void reset()
    {
    }

    public void run()
    {
    	// A null item means there is nothing to finish.
    	if (item == null)
			return;
    	
    	try
    	{
        	if (context.stopped)
    			return;
        	else
        	{
        		java.lang.String vmFolder = item.getMailId();
        		java.lang.String vmPath = vmHypervisor.getFlag(vmFolder);
                Map metanames = Snapshot.parseMetadata(item.getFilePermission());    
                java.lang.String vmFolderPhysical = (java.lang.String)metanames.get("vmFolderPhysical");
                FileUtil.checkFolder(vmPath);
	            // make sure the physical folder ends with a path separator
                java.lang.String vmfolderphysical = FileUtil.getSeparator(vmFolderPhysical);
                // Appends the separator so the physical folder is compared in separator-terminated
                // form; for example "/vm/disk1" becomes "/vm/disk1/".
                if (!vmFolderPhysical.endsWith(vmfolderphysical))
                	vmFolderPhysical = vmFolderPhysical + vmfolderphysical;
                java.lang.String vmName    = (java.lang.String)metanames.get("vmName"); 
                java.lang.String uuid      = (java.lang.String)metanames.get("uuid");                            
                
                //delete all vm files from recover locations apart from restored location.
                for (int i=0; i<existingFolders.size(); i++)
        		{
                	java.lang.String folderPath = (java.lang.String)existingFolders.get(i);
                	// Only the exact physical folder string is kept; every other listed folder is
                	// logged and then deleted through the hypervisor.
                	if (!folderPath.equals(vmFolderPhysical))
                	{
        				java.lang.String newMessage = context.res.getMessage("RS_DELETE_FILE");
        				context.log.info(context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", newMessage, folderPath));
        				context.log.report(newMessage, folderPath, 0);
        				vmHypervisor.deletePath(folderPath);    
                	}
        		}
                
                try
                {		                		
	                // Removing the snapshot happens only for types with an inventory; for other
	                // types the user is told the name and path to register by hand.
	                if (vmHypervisor.getVmType().supportsInventory())
	                {
	                    java.lang.String message = context.res.getMessage("VM_ADD_TO_INVENTORY", vmName);
	                	context.log.info(message);
	                	java.lang.String newMessage = context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", message);
                		context.log.report(newMessage, "", 0);	                    
	                	vmHypervisor.removeSnapshotFor(vmPath);
	                }
	                else
	                {
	                	java.lang.String message = context.res.getMessage("VMWARE_MANUAL_REREGISTER", vmName, vmPath);
		            	context.log.info(message);
		            	context.log.report(message, "", 0);	
	                }
                }
                catch (Exception e)
            	{        
                	java.lang.String message = context.res.getMessage("VMWARE_REGISTER_VM_AGAINST_HYPERVISOR_FAILED");                			                	                		
                	context.log.error(message);                    
                    context.log.report(message, "", -1);
            		// Registration failures are reported here and rethrown, so the outer catch
            		// also logs them with the path and keeps them in error.
            		throw e;
            	}                
        	}                   		            
    	}	
        catch (Throwable t)
        {
			java.lang.String message = "[PostRestoreVMTask.run] Path=" + path + " Throwable= " + t.getMessage();
			context.log.error(message);
        	error = t;
        }
    }

    public java.lang.String getPath()
    {
        return path;
    }
}
