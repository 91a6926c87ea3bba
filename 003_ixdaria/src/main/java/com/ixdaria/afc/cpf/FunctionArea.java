/*
 * A policy entry that records a product, a group, a resource key and a bit field of access flags.
 * The read and write flags are decoded from accessMode. postRead reloads the ID, name, option and
 * these fields from the stored rsv- settings. Equality, hashing and ordering all depend only on
 * the ID.
 */
package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.SettingException;

import java.util.ArrayList;
import java.util.Collection;

public class FunctionArea extends Policy implements com.ixdaria.afc.cpf.IAcbFunctionAreaConstant, com.ixdaria.afc.cpf.IGroupable, com.ixdaria.afc.cpf.IObmFunctionAreaConstant, com.ixdaria.afc.cpf.IObsFunctionAreaConstant
{
    private String product;
    private String group;
    private String resourceKey;
    private long accessMode;
    private Collection items;

    private boolean allowMultiple;

    public FunctionArea()
    {
        // Empty strings and an access mode of 0, so all four access flags report false.
        this("", "", "", "", "", 0L);
    }

    public FunctionArea(String id, String policyName, String product, String group, String resourceKey, long accessMode)
    {
        this(id, policyName, "", product, group, resourceKey, accessMode, new ArrayList(), false);
    }

    public FunctionArea(String id, String policyName, String policyOption, String product, String group, String resourceKey, long accessMode, Collection items, boolean allowMultiple)
    {
        super("com.ixdaria.afc.cpf.FunctionArea");        
        setID(id);
        setPolicyName(policyName);
        setPolicyOption(policyOption);
        setAllowMultiple(false);
        this.product = product;
        this.group = group;
        this.resourceKey = resourceKey;
        this.accessMode = accessMode;
        this.items = items;
        this.allowMultiple = allowMultiple;
    }

    /**
     * Passes only the class name to Policy; the fields of this class keep their Java defaults
     * (null and 0).
     */
    public FunctionArea(String className)
    {
        super(className);
    }

    /**
     * Bits 4 to 7 of accessMode are show-write, enable-write, show-read and enable-read. For
     * example, 0xC0 shows and enables read only, and 0x50 shows both read and write but enables
     * neither.
     */
    public boolean isShowRead()
    {
        return (0x40L & accessMode) >> 6 == 1L;
    }

    public boolean isEnableRead()
    {
        return (0x80L & accessMode) >> 7 == 1L;
    }

    public boolean isShowWrite()
    {
        return (0x10L & accessMode) >> 4 == 1L;
    }
    
    public boolean isEnableWrite()
    {
        return (0x20L & accessMode) >> 5 == 1L;
    }

    /**
     * Only the scalar fields are restored here; items and allowMultiple are not read from the
     * settings.
     */
    protected void postRead() throws SettingException.InvalidValueTypeExpt
    {
        setID(getStringValue("rsv-id"));
        setPolicyName(getStringValue("rsv-name"));
        setPolicyOption(getStringValue("rsv-option"));
        product = getStringValue("rsv-product");
        group = getStringValue("rsv-group");
        resourceKey = getStringValue("rsv-resource-key");
        accessMode = getLongValue("rsv-access-mode");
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
     * A null argument sorts before this one. Between two areas, a null ID sorts first and two null
     * IDs are equal. Otherwise the IDs are compared as strings. Any non-FunctionArea gives -1, so
     * equals returns false for it.
     */
    public int compareTo(Object obj)
    {
        if (obj == null)
        {
            return 1;
        }
        try
        {
            com.ixdaria.afc.cpf.FunctionArea area = (com.ixdaria.afc.cpf.FunctionArea) obj;

            if ((getID() == null) && (area.getID() == null))
            {
                return 0;
            }
            if (getID() == null)
            {
                return -1;
            }
            if (area.getID() == null)
            {
                return 1;
            }
            return getID().compareTo(area.getID());
        }
        catch (ClassCastException e)
        {}
        return -1;
    }
}
