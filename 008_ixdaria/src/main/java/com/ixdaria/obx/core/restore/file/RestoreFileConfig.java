/*
 * Constants and sort orders shared by the restore classes that implement this interface. It holds
 * a system flag, three confirm-dialog options, a debug switch and three comparators over restore
 * files, and it also passes on ProfileConstants.
 */
package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.profile.ProfileConstants;
import com.ixdaria.obx.ui.AdvancedConfirmController;

import java.util.Comparator;

public interface RestoreFileConfig extends ProfileConstants
{
    boolean systemFlag = SystemInfo.SYSTEM_FLAG;
    AdvancedConfirmController.OPTION UNKNOWN_OPTION = AdvancedConfirmController.OPTION.UNKNOWN;
    AdvancedConfirmController.OPTION YES_TO_ALL_OPTION = AdvancedConfirmController.OPTION.YES_TO_ALL;
    AdvancedConfirmController.OPTION NO_TO_ALL_OPTION = AdvancedConfirmController.OPTION.NO_TO_ALL;
    /**
     * True only when the system property equals "true", ignoring case. An unset property gives
     * null, which equalsIgnoreCase treats as false.
     */
    boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.cloudbacko.core.rset.file.debug"));
    /**
     * Sorts by file system object order, then by full path when the orders are equal. Among entries
     * with equal order, those with no full path sort first and compare as equal to each other.
     */
    Comparator<RestoreFile> fileOrder1 = new Comparator<RestoreFile>()
    {
        public int compare(RestoreFile o1, RestoreFile o2)
        {
            // The sign of the difference picks the order. For example, orders 3 and 5 give -2, so
            // o1 sorts first.
            long order1 = o1.getFileSystemObjectOrder() - o2.getFileSystemObjectOrder();
            if(order1 == 0)
            {
                // Same order, use path order
                if(o1.getFullPath() != null)
                {
                    return o2.getFullPath() == null ? 1 : o1.getFullPath().compareTo(o2.getFullPath());
                }
                else if(o2.getFullPath() != null)
                {
                    return -1;
                }
            }
            else if(order1 < 0)
            {
                return -1;
            }
            else if(order1 > 0)
            {
                return 1;
            }
            return 0;
        }
    };
    /**
     * Sorts by full path alone, so both entries must have a non-null full path, since compareTo is
     * called on o1's path.
     */
    Comparator<RestoreFile> fileOrder2 = new Comparator<RestoreFile>()
    {
        public int compare(RestoreFile o1, RestoreFile o2)
        {
            return o1.getFullPath().compareTo(o2.getFullPath());
        }
    };
    /**
     * Sorts by source path, and likewise needs a non-null source path on o1.
     */
    Comparator<RestoreFile> fileOrder3 = new Comparator<RestoreFile>()
    {
        public int compare(RestoreFile o1, RestoreFile o2)
        {
            return o1.getSourcePath().compareTo(o2.getSourcePath());
        }
    };
}
