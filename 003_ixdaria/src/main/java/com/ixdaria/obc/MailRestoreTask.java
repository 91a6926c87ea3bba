/*
 * Restores one mail file set into an Exchange mailbox or public folder through a MAPI manager,
 * overriding steps of RestoreFileSet. The target path is resolved once in the constructor and
 * reused by the existence checks, folder creation, the displayed task name and the post-restore
 * task. prepareDirectories walks the entry's folders, creating missing ones or reapplying
 * public-folder permissions on existing ones; checkExistingFile reports a mail already present and
 * otherwise calls restoreDelta; postRestore queues a PostRestoreMailTask on the shared task
 * runner. MAPI failures either pass through unchanged or are wrapped in IOException, and
 * @SneakyThrows lets these checked exceptions leave methods that don't declare them.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.util.StringUtil;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * The task class which files of a file set of mail for restoration will be queued in.
 */
public class MailRestoreTask extends RestoreFileSet
{
    private MAPIExMessageBackupManager mapiManager;

    /**
     * Resolved once in the constructor and shared by the existence checks, folder creation, the
     * displayed name and the post-restore task.
     */
    private String restorePath;

    public MailRestoreTask(RequestTask context, RestoreFile2 src, File dest, String name,
            MAPIExMessageBackupManager mapiManager)
    {
        super(context, src, dest, name);
        this.mapiManager = mapiManager;
        // getRestorePath reads context and fileSetEntry, so it must run after the superclass
        // constructor call.
        restorePath = getRestorePath();
    }

    protected void preRestore()
    {
        super.preRestore();
    }

    /**
     * Creates the folder for one entry: store, server and user entries need none, public folders
     * are created with their stored permissions, and any other type makes the manager create the
     * whole restorePath chain. Inactive database and public folder errors become IOExceptions with
     * a localized message naming the folder and server; anything else is wrapped as an unexpected
     * error.
     */
    @SneakyThrows
    protected void createDir(RestoreFile dir)
    {
        try
        {
            // A null type throws NullPointerException here, which the last catch wraps like any
            // other failure.
            if (fileSetEntry.getExtType().equals("PRIVATE_STORE_TYPE")
                    || fileSetEntry.getExtType().equals("PUBLIC_STORE_TYPE")
                    || fileSetEntry.getExtType().equals("SERVER_TYPE")
                    || fileSetEntry.getExtType().equals("USER_TYPE"))
            {
                return;
            }

            if (mapiManager.isPublicFolder(dir.getFullPath(), true))
            {
                if (MAPIExMessageBackupManager.debug)
                    System.out.println("[mkdirs] " + dir.getFullPath() + "is public folder");

                // The node is built on the configured server name with the folder's path, type and
                // display name; its properties are filled from the stored permission string next.
                MAPINodes.PublicFolderNode publicFolder = new MAPINodes.PublicFolderNode(
                        FilterFlags.getServerName(), dir.getFullPath(), dir.getType(), null, 0, dir.getDisplayName(), 0, null);

                if (MAPIExMessageBackupManager.debug)
                    System.out.println("[mkdirs] PublicFolderNode. parse"
                            + dir.getFilePermission());

                publicFolder.parsePropertiesString(dir.getFilePermission());

                if (MAPIExMessageBackupManager.debug)
                    System.out.println("[mkdirs] createPublicFolder ");
                mapiManager.createPublicFolder(publicFolder);
                if (MAPIExMessageBackupManager.debug)
                    System.out.println("[mkdirs] setPublicFolderSecurityDescriptor ");
                mapiManager.setPublicFolderSecurityDescriptor(publicFolder);
            } else
            {
                // Uses the set-level restorePath rather than dir's own path, so every folder of
                // the set asks for the same chain.
                String sRestorePath = restorePath;
                if (MAPIExMessageBackupManager.debug)
                    System.out.println("[mkdirs] sRestorePath " + sRestorePath);
                mapiManager.mkdirs(sRestorePath, fileSetEntry.getExtType());
            }
        } catch (MSExMessageExpt.DatabaseNotActiveExpt e)
        {
            String msg = "[RestoreMapi.mkdir] "
                    + context.res.getMessage("DATABASE_NOT_ACTIVE", dir.getFullPath(), FilterFlags
                            .getServerName());
            throw new IOException(msg);
        } catch (MSExMessageExpt.PublicFolderNotActiveExpt e)
        {
            String msg = "[RestoreMapi.mkdir] "
                    + context.res.getMessage("PUBLIC_FOLDER_NOT_ACTIVE", dir.getFullPath(),
                            FilterFlags.getServerName());
            throw new IOException(msg);
        } catch (Throwable t)
        {
            IOException ioe = new IOException("[RestoreMapi.mkdir] Unexpected error");
            ioe.initCause(t);
            throw ioe;
        }
    }

    /**
     * Looks the mail up by its id in the parent of restorePath, cut at the last File.separator:
     * "Mbx\Inbox\Msg" with a backslash separator gives "Mbx\Inbox". A path with no separator makes
     * substring throw StringIndexOutOfBoundsException, which is not caught here. User- and
     * server-not-found errors are rethrown unchanged; other MAPI errors are wrapped in
     * IOException.
     */
    @SneakyThrows
    private boolean isMailExist()
    {
        try
        {
            String restorePath_ = restorePath.substring(0, restorePath.lastIndexOf(File.separator));
            return mapiManager.isMessageExist(restorePath_, fileSetEntry.getMailId());
        } catch (MSExMessageExpt e)
        {
            if (e instanceof MSExMessageExpt.UserNotFoundExpt
                    || e instanceof MSExMessageExpt.ServerNotFoundExpt)
            {
                throw e;
            } else
            {
                IOException ioe = new IOException("[RestoreMAPI.isFileExist] " + e.getMessage());
                ioe.initCause(e);
                throw ioe;
            }
        }
    }

    /**
     * Checks restorePath, not dir's own path, so the answer is the same for every folder of the
     * set. Errors saying the user, server, database or public folder is unavailable are rethrown
     * unchanged; other MAPI errors become IOExceptions.
     */
    @SneakyThrows
    protected boolean isDirExisting(RestoreFile dir)
    {
        try
        {
            // Only DAG setups check where a public folder is hosted; the server names are compared
            // ignoring case.
            if (mapiManager.isDAGType())
            {
                // public folders not hosted on this Exchange server raise an error
                if (mapiManager.isPublicFolder(dir.getFullPath(), true))
                {
                    MAPINodes.PublicFolderNode publicFolder = new MAPINodes.PublicFolderNode(
                            FilterFlags.getServerName(), dir.getFullPath(), dir.getType(), null, 0, dir
                                    .getDisplayName(), 0, null);
                    publicFolder.parsePropertiesString(dir.getFilePermission());
                    if (!mapiManager.getExchangeServerName().equalsIgnoreCase(
                            publicFolder.getServerName()))
                    {
                        // The folder's display name is passed as the message key; the catch below
                        // rethrows this exception unchanged.
                        throw new MSExMessageExpt.PublicFolderNotActiveExpt(
                                context.res.getMessage(publicFolder.getDisplayName()));
                    }
                }
            }
            return mapiManager.isFolderExist(restorePath);
        } catch (MSExMessageExpt e)
        {
            if (e instanceof MSExMessageExpt.UserNotFoundExpt
                    || e instanceof MSExMessageExpt.ServerNotFoundExpt
                    || e instanceof MSExMessageExpt.DatabaseNotActiveExpt
                    || e instanceof MSExMessageExpt.PublicFolderNotActiveExpt)
            {
                throw e;
            } else
            {
                IOException ioe = new IOException("[RestoreMAPI.isFolderExist] " + e.getMessage());
                ioe.initCause(e);
                throw ioe;
            }
        }
    }

    public String getTaskName()
    {
        return getLocalPath();
    }

    public String getLocalPath()
    {
        return askOverwrite(restorePath);
    }

    /**
     * When the entry has no target path, a display path is built from p, with the mail subject
     * except when p is exactly "T"; a non-empty target path is returned as it is and p is ignored.
     */
    private String askOverwrite(String p)
    {
        if ("".equals(fileSetEntry.getFsObjectTargetPath()))
        {
            if ("T".equals(p))
            {
                return MAPINodes.getDisplayPath(p, context.backupSet.getJobType(), mapiManager);
            } else
            {
                return MAPINodes.getDisplayPath(p, fileSetEntry.getMailSubject(), context.backupSet
                        .getJobType(), mapiManager);
            }
        } else
        {
            return fileSetEntry.getFsObjectTargetPath();
        }
    }

    /**
     * A mail that already exists is only reported on the status line and in the log; it is not
     * restored again.
     */
    protected void checkExistingFile() throws AbortException, InterruptedException
    {
        if (isMailExist())
        {
            String msg = context.res.getMessage("MAIL_SAME_MAIL_MSG", getTaskName());
            context.eventSink.fireStatus(msg);
            context.eventSink.appendLine(msg, "", -1); // append line
        } else
        {
            restoreDelta();
        }
    }

    /**
     * Queues a PostRestoreMailTask that runs on the shared task runner with the local file and
     * restorePath; any failure while building or queuing it is rethrown as an IOException carrying
     * the cause's message.
     */
    @SneakyThrows
    protected void postRestore()
    {
        try
        {
            PostRestoreMailTask task = new PostRestoreMailTask(context, fileSetEntry, restoreName,
                    localFile, mapiManager, restorePath);
            context.taskRunner.addTask(task, new StringBuffer().append("[PostRestoreMailTask] ").append(
                    restoreName).toString());
        } catch (Throwable t)
        {
            IOException ioe = new IOException(new StringBuffer().append(
                    "[RestoreMail.postRestore] Unexpected error. ").append(t.getMessage())
                    .toString());
            ioe.initCause(t);
            throw ioe;
        }
    }

    /**
     * Does nothing for an unchecked entry. Missing folders are announced and created; existing
     * public folders get their stored security descriptor reapplied; other existing folders are
     * left alone.
     */
    @SneakyThrows
    protected void prepareDirectories() throws AbortException
    {
        if (!fileSetEntry.isChecked()) return;

        Iterator dirs = fileSetEntry.getFiles().iterator();
        while (dirs.hasNext())
        {
            // Checked before each folder, so a user stop takes effect between folders.
            if (context.interrupted)
            {
                throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
            }
            RestoreFile dir = (RestoreFile) dirs.next();
            if (!isDirExisting(dir))
            {
                // The status names the set's task name, not the folder being created.
                String msg = context.res.getMessage("RESTORE_MGR_CREATE_DIR", getTaskName());
                context.eventSink.fireStatus(msg);
                context.eventSink.appendLine(msg, "", -1); // append line
                createDir(dir);
            } else
            // restore Public Folder permissions
            {
                if (mapiManager.isPublicFolder(dir.getFullPath(), true))
                {
                    if (MAPIExMessageBackupManager.debug)
                        System.out.println("[restoreDir] " + dir.getFullPath()
                                + "is public folder");

                    MAPINodes.PublicFolderNode publicFolder = new MAPINodes.PublicFolderNode(
                            FilterFlags.getServerName(), dir.getFullPath(), dir.getType(), null, 0, dir
                                    .getDisplayName(), 0, null);

                    if (MAPIExMessageBackupManager.debug)
                        System.out.println("[restoreDir] PublicFolderNode. parse"
                                + dir.getFilePermission());
                    publicFolder.parsePropertiesString(dir.getFilePermission());

                    if (MAPIExMessageBackupManager.debug)
                        System.out.println("[restoreDir] setPublicFolderSecurityDescriptor ");
                    mapiManager.setPublicFolderSecurityDescriptor(publicFolder);
                }
            }
        }
    }

    /**
     * With an empty restoreRoot the manager maps the entry's own path to its original location.
     * Otherwise the entry's path, or its target path, is split on backslashes and its leading
     * parts, as many as restoreRoot has, are replaced by restoreRoot: root "D\Restore" with path
     * "Srv\Mbx\Inbox" gives "D\Restore\Inbox".
     */
    private String getRestorePath()
    {
        if ("".equals(context.restoreRoot))
        {
            return mapiManager.getRestorePath(fileSetEntry.getPath(), fileSetEntry.getExtType());
        } else
        {
            String path = askOverwrite(fileSetEntry.getPath());
            String[] parsedFilePath = StringUtil.split(path, "\\");
            String restorePath = context.restoreRoot;
            String[] restorePaths = StringUtil.split(restorePath, "\\");
            // If restoreRoot has as many parts as the path or more, nothing is appended and
            // restoreRoot is used unchanged.
            for (int i = restorePaths.length; i < parsedFilePath.length; i++)
            {
                restorePath = "" + restorePath + "\\";
                restorePath = restorePath + parsedFilePath[i];
            }

            return mapiManager.getRestorePath(restorePath, fileSetEntry.getExtType());
        }
    }
}
