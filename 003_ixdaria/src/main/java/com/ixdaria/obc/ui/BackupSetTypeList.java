package com.ixdaria.obc.ui;

import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.MsWindowsSystemBackup;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.CustomConfig;

import java.util.Vector;

/**
 * Maintains the list of backup set types available to the current edition of software,
 * and answers license questions.<br>
 * <br>
 */
public class BackupSetTypeList
{

	/**
	 * Dynamic list of backup set types. Serve as restrictions according to license.<br>
	 * <br>
	 */
	private static Vector types = null;

	/**
	 * Adds a backup set type into the list of backup set types.<br>
	 * <br>
	 * @param typeName technical name for a backup set type.
	 * @param addedTo a list of backup set types.
	 */
	public static void addType(String typeName, Vector addedTo)
	{
		if (typeName == null || addedTo == null) { return; }
		// Each entry pairs the type's technical name with its display label from getTypeLabel.
		addedTo.add(new BackupSkipResult(typeName, BackupSetUtil.getTypeLabel(typeName)));

	} // addType()

	/**
	 * Obtains list of supported backup set types as according to the software edition.<br>
	 * The list is built once and then cached.<br>
	 * <br>
	 * @return a list of backup set type information.<br>
	 */
	public static Vector getTypes()
	{
		// The list is built on the first call only, so edition or access changes made later are
		// not reflected.
		if (types != null) { return types; }
		else
		{
			types = new Vector();
		}

		// Add those of acceptable edition
		if (FunctionAreaAccess.canRead("OBM-NBSWBSS-10001"))
		{
			// The order of these checks is the order of the types in the returned list.
			addType("FILE", types);
		} // Files, Folders

		// Each type needs both the platform edition flag and read access to its function-area
		// code.
		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10002"))
		{
			addType("Lotus Notes", types);
		} // Lotus Notes

		if ((Platform.isEnterprise || Platform.isAdvanced) && FunctionAreaAccess.canRead("OBM-NBSWBSS-10003"))
		{
			addType("Lotus Domino", types);
		} // Lotus Domino

		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10005"))
		{
			addType("Microsoft Exchange Server", types);
		} // Microsoft Exchange Server

		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10006"))
		{
			addType("Microsoft Exchange Mail (MAPI)", types);
		} // MSEX MAPI MAIL

		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10004"))
		{
			addType("Microsoft SQL Server", types);
		} // Microsoft SQL Server

		if (!Platform.isRestricted && FunctionAreaAccess.canRead("OBM-NBSWBSS-10007"))
		{
			addType("MySQL", types);
		} // MySQL

		// This type depends only on function-area access, not on any edition flag.
		if (FunctionAreaAccess.canRead("OBM-NBSWBSS-10008"))
		{
			addType("Oracle Database Server", types);
		} // Oracle

		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10009"))
		{
			addType("System State", types);
		} // System State

		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10010"))
		{
			addType("ShadowProtect Bare Metal", types);
		} // ShadowProtect Bare Metal

		// This type depends on OS support instead of an edition flag.
		if (MsWindowsSystemBackup.isOsSupported() && FunctionAreaAccess.canRead("OBM-NBSWBSS-10011"))
		{
			addType("Microsoft Windows System Backup", types);
		} // Microsoft Windows System Backup

		if (Platform.isEnterprise && FunctionAreaAccess.canRead("OBM-NBSWBSS-10012"))
		{
			addType("Microsoft Windows Virtualization", types);
		} // Microsoft Windows Virtualization

		if ((Platform.isEnterprise || Platform.isAdvanced || Platform
																																.isPremium) && FunctionAreaAccess.canRead("OBM-NBSWBSS-10013"))
		{
			addType("VMware Virtualization", types);
		} // VMware Virtualization

		return types;

	} // getTypes().

	/******************************************* [RUNTIME MEMORY ACCESSORS (UI NOT NEEDED)] ******************************/

	/**
	 * Obtains backup license.<br>
	 * <br>
	 * @return backup license.
	 */
	public static CustomConfig getLicense()
	{
		final AppConfig context = ObcUiContext.getContext();
		return (context != null) ? context.getCustomConfig() : null;

	} // getLicense()

	/**
	 * Answers whether feature lock checks are suppressed.<br>
	 * @return <b>true</b> When feature allowed under current product profile, and this is not the OBM edition.
	 */
	public static boolean isFeatureAllowed()
	{
		final CustomConfig license = getLicense();
		// In the OBM edition this is always false, whatever the license says.
		return (!ObcUiContext.isObmEdition() && license != null) && license.isFeatureAllowed();

	} // isFeatureAllowed()

	public static boolean hasProfessional()
	{
		final CustomConfig license = getLicense();
		// A missing context or license counts as not licensed.
		return (license != null) && license.hasProfessional();

	} // hasProfessional()

	public static boolean hasAdvanced()
	{
		final CustomConfig license = getLicense();
		return (license != null) && license.hasAdvanced();

	} // hasAdvanced()

	public static boolean hasPremium()
	{
		final CustomConfig license = getLicense();
		return (license != null) && license.hasPremium();

	} // hasPremium()

	public static boolean hasEnterprise()
	{
		final CustomConfig license = getLicense();
		return (license != null) && license.hasEnterprise();

	} // hasEnterprise()

} // end of BackupSetTypeList class
