/*
 * A policy holding thirteen filter-policy IDs, one for each product, data type and platform
 * combination, split between normal and CDP filters. postRead runs the superclass read first and
 * then fills every ID from its matching opt- setting key. Equality, hashing and ordering use only
 * the policy ID. The static isGlobal classifies a group ID by its first character.
 */
package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.SettingException;

public class GlobalFilterPolicy extends Policy
{
    /**
     * Each of these fields is written only through its setter or by postRead.
     */
    private String acbFileWindowsNormalFilterID;
    private String acbFileMacNormalFilterID;
    private String obmFileWindowsNormalFilterID;
    private String obmFileMacNormalFilterID;
    private String obmFileLinuxNormalFilterID;
    private String obmFileNetwareNormalFilterID;
    private String obmDominoWindowsNormalFilterID;
    private String obmDominoLinuxNormalFilterID;
    private String obmNotesWindowsNormalFilterID;
    private String obmFileWindowsCdpFilterID;
    private String obmFileMacCdpFilterID;
    private String obmFileLinuxCdpFilterID;
    private String obmFileNetwareCdpFilterID;

    public GlobalFilterPolicy()
    {
        super("");
    }

    public void setAcbFileWindowsNormalFilterID(String filterPolicyID)
    {
        acbFileWindowsNormalFilterID = filterPolicyID;
    }

    public void setAcbFileMacNormalFilterID(String filterPolicyID)
    {
        acbFileMacNormalFilterID = filterPolicyID;
    }

    public void setObmFileWindowsNormalFilterID(String filterPolicyID)
    {
        obmFileWindowsNormalFilterID = filterPolicyID;
    }

    public void setObmFileMacNormalFilterID(String filterPolicyID)
    {
        obmFileMacNormalFilterID = filterPolicyID;
    }

    public void setObmFileLinuxNormalFilterID(String filterPolicyID)
    {
        obmFileLinuxNormalFilterID = filterPolicyID;
    }

    public void setObmFileNetwareNormalFilterID(String filterPolicyID)
    {
        obmFileNetwareNormalFilterID = filterPolicyID;
    }

    public void setObmDominoWindowsNormalFilterID(String filterPolicyID)
    {
        obmDominoWindowsNormalFilterID = filterPolicyID;
    }

    public void setObmDominoLinuxNormalFilterID(String filterPolicyID)
    {
        obmDominoLinuxNormalFilterID = filterPolicyID;
    }

    public void setObmNotesWindowsNormalFilterID(String filterPolicyID)
    {
        obmNotesWindowsNormalFilterID = filterPolicyID;
    }

    public void setObmFileWindowsCdpFilterID(String filterPolicyID)
    {
        obmFileWindowsCdpFilterID = filterPolicyID;
    }

    public void setObmFileMacCdpFilterID(String filterPolicyID)
    {
        obmFileMacCdpFilterID = filterPolicyID;
    }

    public void setObmFileLinuxCdpFilterID(String filterPolicyID)
    {
        obmFileLinuxCdpFilterID = filterPolicyID;
    }

    public void setObmFileNetwareCdpFilterID(String filterPolicyID)
    {
        obmFileNetwareCdpFilterID = filterPolicyID;
    }

    /**
     * The superclass read runs before the opt- keys are copied, so its handling of the base
     * settings is finished first.
     */
    @Override
    protected void postRead() throws SettingException.InvalidValueTypeExpt
    {
        super.postRead();
        // Each setting is passed straight to its setter; whatever getStringValue returns for an
        // absent key becomes the stored ID.
        setAcbFileWindowsNormalFilterID(getStringValue("opt-acb-file-windows-normal-filter-id"));
        setAcbFileMacNormalFilterID(getStringValue("opt-acb-file-mac-normal-filter-id"));
        setObmFileWindowsNormalFilterID(getStringValue("opt-obm-file-windows-normal-filter-id"));
        setObmFileMacNormalFilterID(getStringValue("opt-obm-file-mac-normal-filter-id"));
        setObmFileLinuxNormalFilterID(getStringValue("opt-obm-file-linux-normal-filter-id"));
        setObmFileNetwareNormalFilterID(getStringValue("opt-obm-file-netware-normal-filter-id"));
        setObmDominoWindowsNormalFilterID(getStringValue("opt-obm-domino-windows-normal-filter-id"));
        setObmDominoLinuxNormalFilterID(getStringValue("opt-obm-domino-linux-normal-filter-id"));
        setObmNotesWindowsNormalFilterID(getStringValue("opt-obm-notes-windows-normal-filter-id"));
        setObmFileWindowsCdpFilterID(getStringValue("opt-obm-file-windows-cdp-filter-id"));
        setObmFileMacCdpFilterID(getStringValue("opt-obm-file-mac-cdp-filter-id"));
        setObmFileLinuxCdpFilterID(getStringValue("opt-obm-file-linux-cdp-filter-id"));
        setObmFileNetwareCdpFilterID(getStringValue("opt-obm-file-netware-cdp-filter-id"));
    }

    public boolean equals(Object obj)
    {
        return compareTo(obj) == 0;
    }

    public int hashCode()
    {
        return getID() == null ? -1 : getID().hashCode();
    }

    /**
     * A null argument sorts before this one, and null IDs sort before non-null ones. Two null IDs
     * are equal. A non-GlobalFilterPolicy argument ends in the ClassCastException path and returns
     * -1, so equals is false for it.
     */
    public int compareTo(Object obj)
    {
        if (obj == null)
        {
            return 1;
        }
        try
        {
            com.ixdaria.afc.cpf.GlobalFilterPolicy filterPolicy = (com.ixdaria.afc.cpf.GlobalFilterPolicy) obj;
            if ((getID() == null) && (filterPolicy.getID() == null))
            {
                return 0;
            }
            if (getID() == null)
            {
                return -1;
            }
            if (filterPolicy.getID() == null)
            {
                return 1;
            }
            return getID().compareTo(filterPolicy.getID());
        }
        catch (ClassCastException e)
        {}
        return -1;
    }

    /**
     * True only when the group ID starts with '-'. For example, "-3" is global and "3" is not. An
     * empty string throws StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public static boolean isGlobal(String groupID)
    {
        if (groupID.charAt(0) != '-')
        {
            return false;
        }
        return true;
    }
}
