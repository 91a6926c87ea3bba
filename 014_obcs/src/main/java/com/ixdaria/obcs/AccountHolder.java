package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * Holds a user account: its login and its backup sets.
 */
public interface AccountHolder
{
    String getLoginName();

    ArrayList getBackupSets();
}
