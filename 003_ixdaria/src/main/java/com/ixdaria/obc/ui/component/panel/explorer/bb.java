/*
 * Extends the ba icon set with folder and item icons, and picks one for an entry from its class
 * type, container flag and file name. getIconForItem first asks the inherited getIconForType for a
 * hierarchy icon and, when that returns null, falls back to getItemIconByClass. That method
 * matches container types against exact names and IPF. prefixes, and item types against IPM.
 * prefixes. Unmatched folders get defaultFIcon, and unmatched or untyped entries get defaultMIcon.
 * Because bb extends ba, ba's static icons are initialized before these fields, so the inherited
 * icons are ready when bb's initializers run.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class bb extends ba
{
    public bb()
    {
        super();
    }

    // folder icons
    protected static final Icon defaultFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_default.gif"));

    protected static final Icon privateFoldersFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_MailboxStore.gif"));
    protected static final Icon publicFoldersFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_PublicFolderStore.gif"));

    protected static final Icon mailboxFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_Mailbox.gif"));

    protected static final Icon calendarFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fCalendar.gif"));
    protected static final Icon contactsFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fContacts.gif"));
    protected static final Icon deletedItemsFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fDeletedItems.gif"));
    protected static final Icon draftsFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fDrafts.gif"));
    protected static final Icon inboxFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fInbox.gif"));
    protected static final Icon journalFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fJournal.gif"));
    protected static final Icon junkEmailFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fJunkE-mail.gif"));
    protected static final Icon notesFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fNotes.gif"));
    protected static final Icon outboxFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fOutbox.gif"));
    protected static final Icon sentItemsFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fSentItems.gif"));
    protected static final Icon tasksFIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_fTasks.gif"));



    // *** ITEMS - E-Mail - Files
    protected static final Icon calendarMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mAppointment.gif"));
    protected static final Icon contactMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mContact.gif"));
    /**
     * The e-mail icon comes from SystemFileIcons for a file name with the .eml extension, not from
     * a bundled image.
     */
    protected static final Icon emailMIcon = SystemFileIcons.getFileTypeIcon("email.eml");
    protected static final Icon journalMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mJournal.gif"));
    protected static final Icon noteMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mNote.gif"));
    protected static final Icon postMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mPost.gif"));
    protected static final Icon taskMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mTask.gif"));
    protected static final Icon taskRequestMIcon = new ImageIcon(loadClass("com.ixdaria.obc.ui.component.panel.explorer.bb").getResource("/images/node_exm_mTaskRequest.gif"));
    // for all unlisted items:
    protected static final Icon defaultMIcon = SystemFileIcons.FILE_ICON;


    // version-specific root icon
    public static Icon getVersionIcon(String version)
    {
        // Hides ba.getVersionIcon with the same mapping; getIconForType calls ba.getVersionIcon
        // explicitly, so both must stay identical for root icons to agree between callers.
        if(    !"6.0".equals(version) &&
               !"6.5".equals(version) &&
               !"8".equals(version) )       //Ex 2007
        {
            return msEx2010Icon;
        }
        else
        {
            return msEx2007Icon;
        }
    }


    // hierarchy icon first, otherwise the folder or item icon for the class
    public static Icon getIconForItem(String version, String classType, boolean isContainer, String extName)
    {
        // Hierarchy types such as ROOT_TYPE, DAG_TYPE or SERVER_TYPE are answered here;
        // PRIVATE_STORE_TYPE, USER_TYPE and all IPF. or IPM. strings get null from getIconForType
        // and fall through.
        Icon icon = getIconForType(version, classType); // To get the higher MS Ex hierarchy icon

        if( icon != null )
        {
            return icon;
        }

        // The class type is passed on as the ext type; for example, a container of type
        // IPF.Appointment.Birthday gets calendarFIcon, while an unlisted IPF.Note folder gets
        // defaultFIcon.
        return getItemIconByClass(isContainer, classType, extName);
    }

    public static Icon getItemIconByClass(boolean isContainer, String extType, String extName)
    {
        // A missing type gives the item default even when isContainer is true, so untyped folders
        // show the file icon.
        if( extType == null || "".equals(extType) )
        {
            return defaultMIcon;
        }


        if( isContainer )
        {
            // *** FOLDER ***
            if( "SERVER_TYPE".equals(extType) )
            {
                return svrIcon;
            }
            else if( "PRIVATE_STORE_TYPE".equals(extType) )
            {
                return privateFoldersFIcon;
            }
            else if( "PUBLIC_STORE_TYPE".equals(extType) )
            {
                return publicFoldersFIcon;
            }
            else if( "USER_TYPE".equals(extType) )
            {
                return mailboxFIcon;
            }
            else if( extType.startsWith("IPF.Appointment") )
            {
                return calendarFIcon;
            }
            else if( extType.startsWith("IPF.Contact") )
            {
                return contactsFIcon;
            }
            else if( extType.startsWith("IPF.DeletedItems") )
            {
                return deletedItemsFIcon;
            }
            else if( extType.startsWith("IPF.Drafts") )
            {
                return draftsFIcon;
            }
            else if( extType.startsWith("IPF.Inbox") )
            {
                return inboxFIcon;
            }
            else if( extType.startsWith("IPF.Journal") )
            {
                return journalFIcon;
            }
            else if( extType.startsWith("IPF.JunkEmail") )
            {
                return junkEmailFIcon;
            }
            else if( extType.startsWith("IPF.Outbox") )
            {
                return outboxFIcon;
            }
            else if( extType.startsWith("IPF.SentItems") )
            {
                return sentItemsFIcon;
            }
            else if( extType.startsWith("IPF.StickyNote") )
            {
                return notesFIcon;
            }
            else if( extType.startsWith("IPF.Task") )
            {
                return tasksFIcon;
            }
            else
            {
                return defaultFIcon;
            }
        }
        else
        {
            // *** ITEM ***
            if( extType.startsWith("IPM.Activity") )
            {
                return journalMIcon;
            }
            else if( extType.startsWith("IPM.Appointment") || extType.startsWith("IPM.Schedule.Meeting.Request") )
            {
                return calendarMIcon;
            }
            else if( extType.startsWith("IPM.Contact") )
            {
                return contactMIcon;
            }
            else if( extType.startsWith("IPM.Document") )
            {
                // Attachments are shown by their file name's type: an extName of report.pdf gets
                // whatever icon SystemFileIcons gives for that name, and a null or empty name gets
                // defaultMIcon.
                if( extName == null || "".equals(extName) )
                {
                    return defaultMIcon;
                }
                else
                {
                    return SystemFileIcons.getFileTypeIcon(extName);
                }
            }
            else if( extType.startsWith("IPM.Note") )
            {
                return emailMIcon;
            }
            else if( extType.startsWith("IPM.Post") )
            {
                return postMIcon;
            }
            else if( extType.startsWith("IPM.StickyNote") )
            {
                return noteMIcon;
            }
            else if( extType.startsWith("IPM.TaskRequest") )
            {
                return taskRequestMIcon;
            }
            else if( extType.startsWith("IPM.Task") )
            {
                return taskMIcon;
            }
            else
            {
                // Any other item class, including IPM strings not listed above, gets the generic
                // file icon.
                return defaultMIcon;
            }
        }

    }

    /**
     * Duplicates ba.loadClass so that bb's static initializers resolve images against bb's own
     * class by name; because the paths start with a slash, the lookup still starts at the
     * classpath root.
     */
    static Class loadClass(String s)
    {
        Class clazz;
        try
        {
            clazz = Class.forName(s);
        }
        catch(ClassNotFoundException cause)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
        return clazz;
    }

}
