/*
 * Defines a user setting key registered under its own class name; after a read, postRead copies
 * the rsv-id and rsv-login-name string values into fields.
 */
package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.Key;
import com.ixdaria.afc.cxp.SettingException;

import java.util.ArrayList;
import java.util.Collection;

public class User extends Key
implements IGroupable, Comparable
{
    private String rsvId;
    private String loginName;
    private Collection groups = new ArrayList();
    private Collection roles = new ArrayList();

    public User() {
        super("com.ixdaria.afc.cpf.User");
    }

    @Override
    protected void postRead() throws SettingException.InvalidValueTypeExpt {
        this.rsvId = getStringValue("rsv-id");
        this.loginName = getStringValue("rsv-login-name");
    }
}
