package com.ixdaria.obx.core;

import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

/**
 * A backup set as the restore profiles see it.
 */
public interface BackupSetModel
{
	/** The Microsoft 365 tenant that the set backs up (its Exchange mail source). */
	public Office365ExchangeOnlineDestination getOffice365ExchangeOnlineDestination();
}
