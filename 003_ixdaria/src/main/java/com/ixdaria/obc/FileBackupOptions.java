/*
 * Holds the settings of one file backup run: four flags and up to four dialog controllers sorted
 * by type. Instances come only from create or createWith. setAll stores every flag and then routes
 * the controllers through setControllers. A controller type missing from the array leaves its
 * field null.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.ui.Prompt;
import com.ixdaria.obc.ui.PromptInput;
import com.ixdaria.obc.ui.ReportHandler;
import com.ixdaria.obc.ui.UiBase;

/**
 * <b> File Backup Options </b><br>
 * <p>
 * Options for a file backup, together with the dialog controllers it may use.
 */

public class FileBackupOptions
{
    boolean                    deleteForSync               = false;

    boolean                    followLink                  = false;

    boolean                    marshalTargetPath           = false;

    /**
     * Has no initializer, so it starts false like the other flags.
     */
    boolean                    skipExisting;

    PromptInput                encryptingKeyRequestController;

    ReportHandler                advancedConfirmController;

    Prompt                vmwareLoginDialogCtrl;

    UiBase             vmwareManualShutdownDialogCtrl;

    private FileBackupOptions()
    {
    }

    public static FileBackupOptions create()
    {
        return new FileBackupOptions();
    }

    public static FileBackupOptions createWith( boolean bDeleteForSync, boolean bFollowLink, boolean bMarshalTargetPath, boolean skipExisting, Object obControllers[] )
    {
        FileBackupOptions fbp = new FileBackupOptions();
        fbp.setAll( bDeleteForSync, bFollowLink, bMarshalTargetPath, skipExisting, obControllers );
        return fbp;
    }

    /**
     * The flags are set before the controllers, so if setControllers throws, the new flags stay in
     * place.
     */
    public void setAll( boolean bDeleteForSync, boolean bFollowLink, boolean bMarshalTargetPath, boolean skipExisting, Object obControllers[] )
    {
        setDeleteForSync( bDeleteForSync );
        setFollowLink( bFollowLink );
        setMarshalTargetPath( bMarshalTargetPath );
        setSkipExisting( skipExisting );
        setControllers( obControllers );
    }

    /**
     * Each non-null entry is tested against PromptInput, ReportHandler, Prompt and UiBase in that
     * order, so an object fitting several types lands only in the first matching field. A later
     * entry of the same type replaces an earlier one, and a null array throws NullPointerException
     * on length. Example: {null, aPromptInput, "x"} skips the null, stores the PromptInput, then
     * throws on the String.
     */
    public void setControllers( Object obControllers[] )
    {
        for( int i = 0; i < obControllers.length; i++ )
        {
            Object obController = obControllers[ i ];
            if( obController == null )
                continue;
            if( obController instanceof PromptInput )
            {
                encryptingKeyRequestController = ( PromptInput )obController;
                continue;
            }
            if( obController instanceof ReportHandler )
            {
                advancedConfirmController = ( ReportHandler )obController;
                continue;
            }
            if( obController instanceof Prompt )
            {
                vmwareLoginDialogCtrl = ( Prompt )obController;
                continue;
            }
            if( obController instanceof UiBase )
            {
                vmwareManualShutdownDialogCtrl = ( UiBase ) obController;
                continue;
            }
            else
            {
                // Entries before the unsupported one are already stored when this throws.
                throw new RuntimeException( "Unsupported type of dialog " + obController.getClass() + " of object: " + obController );
            }
        }
    }

    public void setDeleteForSync( boolean bDeleteForSync )
    {
        deleteForSync = bDeleteForSync;
    }

    public boolean isDeleteForSync()
    {
        return deleteForSync;
    }

    public void setFollowLink( boolean bFollow )
    {
        followLink = bFollow;
    }

    public boolean isFollowLink()
    {
        return followLink;
    }

    public void setMarshalTargetPath( boolean bMarshal )
    {
        marshalTargetPath = bMarshal;
    }

    public boolean isMarshalTargetPath()
    {
        return marshalTargetPath;
    }

    public void setSkipExisting( boolean _skipExisting )
    {
        skipExisting = _skipExisting;
    }

    public boolean isSkipExisting()
    {
        return skipExisting;
    }

    public PromptInput getEncryptingKeyRequestController()
    {
        return encryptingKeyRequestController;
    }

    public ReportHandler getAdvancedConfirmController()
    {
        return advancedConfirmController;
    }

    public Prompt getVmwareLoginDialogCtrl()
    {
        return vmwareLoginDialogCtrl;
    }

    public UiBase getVmwareManualShutdownDialogCtrl()
    {
        return vmwareManualShutdownDialogCtrl;
    }

    /**
     * Prints only the first three flags and the first two controllers; skipExisting and the last
     * two controllers are not shown.
     */
    public String toString()
    {
        // 512 is only the starting capacity; the buffer grows as needed.
        StringBuffer sb = new StringBuffer( 512 );
        sb.append( "bDeleteForSync: " );
        sb            .append( deleteForSync );
        sb            .append( "\n" );
        sb            .append( "bFollowLink: " );
        sb            .append( followLink );
        sb            .append( "\n" );
        sb            .append( "bMarshalTargetPath: " );
        sb    		  . append( marshalTargetPath );
        sb            .append( "\n" );
        sb            .append( "EncryptingKeyRequestController: " );
        sb            .append( encryptingKeyRequestController );
        sb            .append( "\n" );
        sb            .append( "AdvancedConfirmController: " );
        sb            .append( advancedConfirmController );
        sb            .append( "\n" );
        return sb.toString();
    }
}
