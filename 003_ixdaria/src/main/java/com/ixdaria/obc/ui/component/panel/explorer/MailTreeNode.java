/*
 * Specializes restore file nodes for mail backups. A node whose restore job reports the mail
 * platform string replaces its display name, date, size and icon with mail-specific values. Each
 * child gets a mail type derived from its ext type and its parent's type. Children of a private
 * store folder are re-sorted with the restorer's item comparator. Both collectFiles overloads
 * delegate listing to DecryptListCmd and report a count of 0 instead of throwing.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SimpleNameFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

public class MailTreeNode extends RestoreFileNode
{

    /**
     * Mail item category code that formatMailDate uses to choose sent or received time. It is set
     * by the parent's createFileNode; under a non-mail backup set it is copied from the parent.
     */
    protected byte mailType = 0;

    public MailTreeNode()
    {
        super();
    }

    public MailTreeNode(RestoreFile restFile, FileDecryptSet handler, String sbRootPathFormated)
    {
        super(restFile, handler, sbRootPathFormated);
        BackupSetEntry restoreJob = restoreSet.getRestoreJob();
        // Only jobs on the mail platform get the mail name, date, size and icon; other jobs keep
        // what the superclass derived.
        if (restoreJob != null && "Microsoft Exchange Mail (MAPI)".equals(restoreJob.getPlatform()))
        {
            displayName = JMSExchangeMailTreeRestorer.getMailDisplayName(restFile);
            date = formatMailDate(restFile);
            size = formatMailSize(restFile);
            icon = bb.getItemIconByClass(!restFile.isFile(), restFile.getExtType(),
                                                          restFile.getExMailSubject());
        }
    }

    public MailTreeNode(RestoreFile restFile, FileDecryptSet handler, Icon displayIcon, String path,
                            boolean isdir, boolean canLoad, boolean isLazy, boolean isPaged)
    {
        super(restFile, handler, displayIcon, path, isdir, canLoad, isLazy,isPaged);
    }

    protected String formatMailDate(RestoreFile file)
    {
        // Folders show no date. Document and contact items use their last-modified time in a fixed
        // pattern with the restorer's locale, or "-" when no time is known.
        if (!file.isFile()) return "";
        String extType = file.getExtType();
        if (extType != null && (extType.startsWith("IPM.Document") || extType.startsWith("IPM.Contact")))
        {
            Date d = com.ixdaria.obc.RestoreFileUtil.getLastModified(file);
            return d != null ? com.ixdaria.afc.util.DebugUtil.formatDate(d,
                                          "EEE M/d/yyyy h:mm a",
                                          JMSExchangeMailTreeRestorer.dateLocale) : "-";
        }

        // Other items read a millisecond timestamp string chosen by this node's mailType; a null
        // or non-numeric string makes parseLong throw, and "-" is shown.
        long dateMilSec = 0;
        try
        {
            // folder types whose items are dated by sent time
            if (mailType == 52
                || mailType == 57
                || mailType == 58)
            {
                dateMilSec = Long.parseLong(file.getExMailSentDate());
            }
            // folder types whose items are dated by received time
            else if (mailType == 53
                     || mailType == 55)
            {
                dateMilSec = Long.parseLong(file.getExMailRecievedDate());
            }
            else
            {
                Date d = com.ixdaria.obc.RestoreFileUtil.getLastModified(file);
                if (d != null) return com.ixdaria.afc.util.DebugUtil.formatDate(d, com.ixdaria.obc.ui.EventBus.getDateTimeFormat());
            }
        }
        catch (Exception e)
        {
            return "-";
        }
        // If last-modified is null, dateMilSec stays 0 and the epoch date is shown.
        return com.ixdaria.afc.util.DebugUtil.formatDate(new Date(dateMilSec),
                                      "EEE M/d/yyyy h:mm a",
                                      JMSExchangeMailTreeRestorer.dateLocale);
    }

    protected String formatMailSize(RestoreFile file)
    {
        // Folders show no size; for files, the raw size string is passed to SizeFormatter.
        if (!file.isFile()) return "";
        return com.ixdaria.afc.util.SizeFormatter.format(file.getActualOrgFileSize(), 0);
    }

    protected ExplorerTreeNode createChild(Object origFile, boolean recycle)
    {
        // The recycle flag is ignored; objects that are not RestoreFile get an empty default node.
        if (!(origFile instanceof RestoreFile)) return new MailTreeNode();
        return createFileNode((RestoreFile) origFile);
    }

    protected FileExplorerNode createFileNode(RestoreFile restFile)
    {
        String sbRootPath = "";        
        
        // Returns null when this node's restore set is not a FileDecryptSet, because the child
        // constructor requires one.
        if(!(restoreSet instanceof FileDecryptSet))
            return null;
        
        if (userObject instanceof RestoreFile)
        {
            // This node's full path becomes the child's root path, so the child's display path is
            // relative to this folder.
            sbRootPath =
              ((RestoreFile) userObject).getFullPath();
        }
        MailTreeNode newFile = new MailTreeNode(restFile, (FileDecryptSet)restoreSet, sbRootPath);
        
        BackupSet bset = com.ixdaria.obc.ui.BackupSetUtil.findCurrentSet(restoreSet.getJobId());
        // On a mail backup set, the child's type is derived from its ext type, its directory flag
        // and this node's type; otherwise the child copies this node's type.
        if (bset != null && "Microsoft Exchange Mail (MAPI)".equals(bset.getBackupSetType()))
        {
            newFile.mailType = JMSExchangeMailTreeExplorer.getMailType(restFile
              .getExtType(),!restFile.isFile(), mailType);
        }
        else
        {
            newFile.mailType = mailType;
        }
        return newFile;
    }
    
    public Collection loadChildrenOf(RestoreFile parentRestoreFolder)
    {        
        Collection children = super.loadChildrenOf(parentRestoreFolder);
        // Only two or more children under a private store folder are re-sorted, and the sort runs
        // on a new list, so the superclass's collection is not reordered here.
        if (children != null && children.size() > 1)
        {
            String extType = parentRestoreFolder.getExtType();
            if (extType != null && "PRIVATE_STORE_TYPE".equals(extType))
            {

                List sorted = new ArrayList(children);
                Collections.sort(sorted,
                                 JMSExchangeMailTreeRestorer.itemComparator);
                return sorted;
            }
        }             
        return children;            
    }

    protected int collectFiles(RestoreSet set, List files, String parentPath, String serverBackupPath,
                               int start, int max, SimpleNameFilter filter, String targetPath, String jobId,
                               String compressType)
    {
        // check restore handler/restore manager
        if (set == null || !(set instanceof FileDecryptSet)
            || files == null || parentPath == null) return 0;
        
        try
        {
            FileDecryptSet decSet = (FileDecryptSet) set;
            
            // if selected options contain files selected from multiple jobs, use each file job as job ID
            boolean isMulti = decSet.getDateFilter().equals("");
            
            return com.ixdaria.obc.DecryptListCmd.collectFiles(decSet, files, parentPath, serverBackupPath, 
                                                    isMulti ? jobId : decSet.getDateFilter(), 
                                                    start, max, 
                                                    "FILE",
                                                    filter, targetPath, 
                                                    isMulti ? "ALL" : "", 
                                                    compressType);
        }
        catch (Throwable t)
        {
            return 0;
        }
    }

    protected int collectFiles(RestoreSet set, List files, RestoreFile root, int start, int max, SimpleNameFilter filter)
    {
        // A missing root, or a root that is a file, has nothing to list and returns 0.
        if (root == null || root.isFile()) return 0;
        String parentPath = root.getFullPath();
        
        // check restore handler/restore manager
        if (set == null || !(set instanceof FileDecryptSet)
            || files == null || parentPath == null) return 0;
        
        try
        {
            FileDecryptSet decSet = (FileDecryptSet) set;
            
            // if selected options contain files selected from multiple jobs, use each file job as job ID
            boolean isMulti = decSet.getDateFilter().equals("");
            
            // Uses the same delegation as the other overload, but the server path, job id, target
            // path and final argument come from the root file itself.
            return com.ixdaria.obc.DecryptListCmd.collectFiles(decSet, files, parentPath, root.getVirtualPath(), 
                                                    isMulti ? root.getFullBackupJob() : decSet.getDateFilter(), 
                                                    start, max, 
                                                    "FILE",
                                                    filter, root.getFileSystemObjectTargetCanonicalPath(), 
                                                    isMulti ? "ALL" : "",
                                                    root.getInBackupJob());
        }
        catch (Throwable t)
        {
            return 0;
        }
    }
}
