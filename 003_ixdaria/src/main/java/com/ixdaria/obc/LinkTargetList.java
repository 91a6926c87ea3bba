package com.ixdaria.obc;

/**
 * The reverse link list of a backup file under the name BackupFile uses; see LinkList.
 */
public class LinkTargetList extends LinkList
{
}
