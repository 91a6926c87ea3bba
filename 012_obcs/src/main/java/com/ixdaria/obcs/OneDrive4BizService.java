package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.OneDrive4BizAccount;
import com.ixdaria.afc.cloud.OneDriveAccount;
import com.ixdaria.afc.cloud.onedrive.OneDriveService;

/**
 * The OneDrive for Business storage of a tenant's user: the same drive API at the account's
 * SharePoint address.
 */
public class OneDrive4BizService extends OneDriveService
{
  private final OneDrive4BizAccount bizAccount;

  public OneDrive4BizService(OneDrive4BizAccount account)
  {
    super(new OneDriveAccount(account.getUrl(), account.getTopDir()));
    this.bizAccount = account;
  }

  public String getTenantName()
  {
    return bizAccount.getTenantName();
  }
}
