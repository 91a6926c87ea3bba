package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudAccount;

/**
 * A storage service of one cloud account, connected once it has a session.
 */
public interface CloudService
{
  CloudAccount getAccount();

  boolean isConnected();

  CloudSession getSession();
}
