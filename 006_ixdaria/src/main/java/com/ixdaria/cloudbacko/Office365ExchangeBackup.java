/*
 * Adapts the Office 365 backup to Exchange Online mail: all connector accessors go through one
 * cast of the inherited cloudConnector to ExchangeOnlineConnector, and both destination lookups
 * resolve to the backup set's Exchange server mail source. Constructors only forward to the
 * superclass.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.cloud.CloudConnector;
import com.ixdaria.afc.cloud.exchange.ExchangeConnector;
import com.ixdaria.afc.cloud.exchange.ExchangeOnlineConnector;
import com.ixdaria.obx.core.backup.office365.Office365Backup;
import com.ixdaria.obx.core.profile.StatsEntry;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.ExchangeServerMailSource;
import com.ixdaria.obx.cxp.cloud.Office365ExchangeOnlineDestination;

public class Office365ExchangeBackup extends Office365Backup
{
	// Constructor with version number = ""
	public Office365ExchangeBackup(BackupSet backupSet)
	{
		this(backupSet, "");
	}

	protected Office365ExchangeBackup(BackupSet backupSet, ExchangeOnlineConnector exchangeDestination)
	{
		super(backupSet, exchangeDestination);
	}

	public Office365ExchangeBackup(BackupSet backupSet, String version)
	{
		super(backupSet, version);
	}

	public Office365ExchangeBackup(StatsEntry aStatsEntry, RestoreLocation aRestoreLocation, String aVersion, TransferInfo aXferInfo)
	{
		super(aStatsEntry, aRestoreLocation, aVersion, aXferInfo);
	}

	public ExchangeServerMailSource getMailSource(BackupSet backupSet)
	{
		return backupSet.getExchangeServerMailSource();
	}

	public ExchangeOnlineConnector getExchangeDestination()
	{
		// The cast throws ClassCastException if cloudConnector holds another connector type; the
		// protected constructor passes an ExchangeOnlineConnector to the superclass.
		return (ExchangeOnlineConnector)cloudConnector;
	}

	@Override
	public ExchangeConnector getExchangeConnector()
	{
		return getExchangeDestination();
	}

	@Override
	public Office365ExchangeOnlineDestination getOffice365Destination(BackupSet backupSet)
	{
		// This compiles only because ExchangeServerMailSource is an
		// Office365ExchangeOnlineDestination, so this override and getDestination share one
		// lookup.
		return getMailSource(backupSet);
	}

	@Override
	public AbstractDestination getDestination(BackupSet backupSet)
	{
		return getMailSource(backupSet);
	}

	@Override
	public CloudConnector getCloudConnector()
	{
		return getExchangeDestination();
	}
}
