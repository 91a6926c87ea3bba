package com.ixdaria.obc.ui;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.HashUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.BackupJobLogger;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetCatalog;
import com.ixdaria.obc.BackupSetNode;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.EncryptionSettings;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.window.JBSetEncryptingKeyRequestDialog;
import com.ixdaria.obc.ui.window.JEncryptionDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BackupSetUtil
{

	/**
	 * <b>true</b> if this is not the OBM edition.<br>
	 * <br>
	 */
	private static boolean notObmEdition = !ObcUiContext.isObmEdition();

	/******************************************* [UTILITIES] ******************************/

	/**
	 * Checks whether a list of backup sets holds a set with the given name.<br>
	 * Homogeneous assumption applies - all items in <code>setList</code> are instances of <code>BackupSet</code> class.<br>
	 * <br>
	 * @param setList list of <code>BackupSet</code> items.
	 * @param name set name to look for.
	 * @return <b>true</b> if a set with that name is found. If <code>setList</code> or <code>name</code> is <b>null</b>,
	 *         or <code>setList</code> is empty, <b>false</b> is given.
	 */
	public static boolean containsSetNamed(ArrayList setList, String name)
	{
		// Every item is cast to BackupSet, so a list holding any other type throws
		// ClassCastException here; the name match is exact and case-sensitive.
		if (name == null || setList == null || setList.size() <= 0) { return false; }

		BackupSet s;
		Iterator i = setList.iterator();
		while (i.hasNext())
		{
			s = (BackupSet) i.next();
			if (s.getName().equals(name)) { return true; }
		} // while

		// (Note) Didn't find the set name, return false
		return false;

	} // containsSetNamed()

	/******************************************* [UTILITIES] ******************************/

	/**
	 * Checks if a backup set is an instance of <code>BackupSetNode</code> class.<br>
	 * <br>
	 * @return <b>true</b> if <code>bSet</code> is a <code>BackupSetNode</code> instance. Otherwise, return <b>false</b>.
	 */
	public static boolean isSpecialSet(final BackupSet bSet)
	{
		return (bSet instanceof BackupSetNode);

	} // isSpecialSet()

	/******************************************* [ACCESSORS FOR LIST OF BACKUP SETS] ******************************/

	/**
	 * Obtains the list of backup sets for a given <code>BackupSetCatalog</code>.<br>
	 * <br>
	 * @param catalog the <code>BackupSetCatalog</code> instance.
	 * @return a list of <code>BackupSet</code> instances. If <code>catalog</code> instance is
	 *		 	   <b>null</b>, <b>null</b> is returned.
	 */
	public static ArrayList listSets(final BackupSetCatalog catalog)
	{
		return (catalog != null) ? catalog.getSets() : null;

	} // listSets()

	/**
	 * Obtains the list of backup sets of the current user profile.<br>
	 * <br>
	 * @return a list of <code>BackupSet</code> instances. If there is no user profile, <b>null</b> is returned.
	 */
	public static ArrayList currentSets()
	{
		return listSets(ProfileHandler.getUserProfile());

	} // currentSets()

	/**
	 * Stores the list of backup sets on the current user profile.<br>
	 * <br>
	 * @param setList list of sets to be stored.
	 */
	public static void storeSets(ArrayList setList)
	{
		// profile could be <b>null</b>
		final BackupSetCatalog profile = ProfileHandler.getUserProfile();
		if (profile != null)
		{
			profile.setSets(setList);
		}

	} // storeSets()

	/******************************************* [ACCESSORS FOR BACKUP SET LIST ITEMS] ******************************/

	/**
	 * Find a backup set within a list captured into position <code>index</code>.<br>
	 * <br>
	 * @param setList the list of backup sets.
	 * @param index position index, zero-based indexing.
	 * @return the backup set found in give index of <code>setList</code>. If <code>setList</code> is
	 * 				 <b>null</b>, or <code>index</code> is out of bounds, <b>null</b> is returned.
	 */
	public static BackupSet getSetAt(final ArrayList setList, final int index)
	{
		// Returns null instead of throwing for a null list or an index outside 0..size()-1, so
		// callers can pass unchecked positions.
		return ((setList != null) && (index >= 0) && (index < setList.size())) ? (BackupSet) setList.get(index) : null;

	} // getSetAt()

	/**
	 * Find a backup set within a list captured into position <code>index</code>.<br>
	 * <br>
	 * @param index position index, zero-based indexing.
	 * @return the backup set found in give index. If index is out of bounds, <b>null</b> is given.
	 */
	public static BackupSet getCurrentSetAt(int index)
	{
		return getSetAt(currentSets(), index);

	} // getCurrentSetAt()

	/**
	 * Find backup set with <code>itemID</code> as unique ID.<br>
	 * <br>
	 * @param setList the list of backup sets.
	 * @param itemID unique ID.
	 * @return the backup set found in the list. If <code>itemID</code> is not found, <b>null</b> is given.
	 */
	public static BackupSet findSet(final ArrayList setList, String itemID)
	{
		int setIndex = indexOfSet(setList, itemID);
		// indexOfSet only gives an index other than -1 when setList is non-null, so this get
		// cannot run on a null list.
		return (setIndex == -1) ? null : (BackupSet) setList.get(setIndex);

	} // findSet

	/**
	 * Find backup set with <code>itemID</code> as unique ID.<br>
	 * <br>
	 * @param itemID unique ID.
	 * @return the backup set found in the list. If <code>itemID</code> is not found, <b>null</b> is given.
	 */
	public static BackupSet findCurrentSet(String itemID)
	{
		return findSet(currentSets(), itemID);

	} // findCurrentSet

	/**
	 * Find position index of a backup set with <code>itemID</code> as unique ID.<br>
	 * <br>
	 * @param setList the list of backup sets.
	 * @param itemID unique ID.
	 * @return the position index of backup set found in the list, zero-based indexing. If <code>itemID</code> is not found, return -1.
	 */
	public static int indexOfSet(final ArrayList setList, String itemID)
	{
		// Unlike containsSetNamed, items that are not BackupSet instances are skipped here, not
		// cast.
		if ((setList == null) || (itemID == null)) { return -1; }

		Object item;
		BackupSet setItem;

		// Traverse through backup set list, looking for matching backup set unique ID
		for (int index = 0; index < setList.size(); index++)
		{
			item = setList.get(index);
			if (item instanceof BackupSet)
			{
				setItem = (BackupSet) item;
				// The first set with this ID wins; a duplicate ID later in the list is never
				// found.
				if (itemID.equals(setItem.getId())) { return index; }
			}
		} // for each backup set

		// Item id is invalid
		return -1;

	} // indexOfSet

	/**
	 * Gets the display name for a <code>BackupSet</code> instance.<br>
	 * If the backup set name is empty, a fixed format string comprising of backup set keyword and backup set ID is displayed.<br>
	 * <br>
	 * @param bSet a <code>BackupSet</code> instance.
	 * @return the displayed name, or <code>""</code> if <code>bSet</code> is <b>null</b>.
	 */
	public static String getSetDisplayName(BackupSet bSet)
	{
		if (bSet == null) { return ""; }

		// Determine backup set name of text to be used on GUI components
		String setName = bSet.getName();
		// A null or whitespace-only name counts as no name.
		setName = (setName != null) ? setName.trim() : "";

		// If backup set is anonymous
		if ("".equals(setName))
		{

			// Build a default backup set name
			StringBuffer descBuf = new StringBuffer();

			// For a blank name and ID "7", the result is the BACKUP_SET message followed by " (ID
			// : 7)".
			descBuf.append(ObcUiResources.resources.getMessage("BACKUP_SET"));
			descBuf.append(" (ID : ");
			descBuf.append(bSet.getId()).append(")");
			setName = descBuf.toString();

		} // anonymous backup set

		return setName;

	} // getSetDisplayName

	/**
	 * Gets the number of HyperV VMs source items found in the current sets.<br>
	 * <br>
	 * @return HyperV sets in the list of sets.<br>
	 */
	public static int countHyperVSets()
	{
		return countHyperVSetsIn(currentSets());

	} // countHyperVSets()

	/**
	 * Gets the number of HyperV VMs source items found in a list of backup sets. Homogeneous item assumption applies.<br>
	 * <br>
	 * @param bSetList a list of backup set instances of <code>BackupSet</code> class.
	 * @return HyperV set count.
	 */
	public static int countHyperVSetsIn(ArrayList bSetList)
	{
		// The type string must match the set's type exactly after trimming; the result counts
		// items, not sets.
		return countTypeSets(bSetList, "Microsoft Windows Virtualization");

	} // countHyperVSetsIn()

	/**
	 * Gets the number of Vmware sets in the current sets.<br>
	 * <br>
	 * @return Vmware sets in the list of sets.<br>
	 */
	public static int countVmwareSets()
	{
		return countVmwareSetsIn(currentSets());

	} // countVmwareSets()

	/**
	 * Gets the number of VMware backup sets, with backup contents in a list of backup sets.
	 * Homogeneous item assumption applies.<br>
	 * <br>
	 * @param bSetList a list of backup set instances of <code>BackupSet</code> class.
	 * @return Vmware set count.
	 */
	public static int countVmwareSetsIn(ArrayList bSetList)
	{
		return countTypeSets(bSetList, "VMware Virtualization");

	} // countVmwareSetsIn()

	/**
	 * Gets the number of items in a backup set.<br>
	 * <br>
	 * @param bSet backup set.
	 * @return backup set item count. If bSet is <b>null</b>, zero is given.
	 */
	public static int countItems(final BackupSet bSet)
	{
		int itemCount = 0;
		// A set with no item list counts as zero items.
		ArrayList backupData = (bSet != null) ? bSet.getItems() : null;
		itemCount = (backupData != null) ? backupData.size() : 0;
		return itemCount;

	} // countItems

	/**
	 * Sums the item counts of all backup sets of a given type in a list.<br>
	 * <br>
	 * @param bSetList a list of backup set instances of <code>BackupSet</code> class.
	 * @param setType backup set type.
	 * @return item count; zero if the list or type is <b>null</b>, or the type is empty.
	 */
	public static int countTypeSets(ArrayList bSetList, String setType)
	{
		if (bSetList == null || setType == null)
		{
			return 0;
		} else
		{
			// Only the argument is trimmed; the set's own type is compared as stored.
			setType = setType.trim();
			if ("".equals(setType)) { return 0; }
		}

		int setCount = 0;
		BackupSet bSet;
		Object item;

		// Traverse list, finding backup sets of the given type
		for (int setIndex = 0; setIndex < bSetList.size(); setIndex++)
		{
			item = bSetList.get(setIndex);
			bSet = (BackupSet) item;

			// Is a backup set of the given type
			if ((item instanceof BackupSet) && setType.equals(bSet.getType())) { setCount = setCount + countItems(bSet); }
		} // for other sets

		return setCount;

	} // countTypeSets()

	/******************************************* [ACCESSORS FOR BACKUP SET ITEM OPTIONS] ******************************/

	/**
	 * Utility method to get two flags of a backup set item.<br>
	 * Returns integer base-two numeric representation of them, the higher bit for the first flag,
	 * the lower bit for the second flag.<br>
	 * <br>
	 * @param bSet backup set instance.
	 * @param vmId item ID string.
	 * @return flags: 0-false/false ; 1-false/true; 2-true/false; 3-true/true.
	 *         Zero if <code>bSet</code> or <code>vmId</code> is <b>null</b>, or <code>vmId</code> is empty.
	 */
	public static int getCredentialFlags(BackupSet bSet, String vmId)
	{
		// vmId is not trimmed, so a blank-but-nonempty ID is still passed on to the set.
		if (bSet == null || vmId == null || "".equals(vmId)) { return 0; }
		else { return flagsToInt(bSet.isFlagOneSet(vmId), bSet.isFlagTwoSet(vmId)); }

	} // getCredentialFlags()

	/**
	 * Internal method to assemble integer representation of two boolean flags.<br>
	 * <br>
	 * @param flagOne boolean for first flag.
	 * @param flagTwo boolean for second flag.
	 * @return integer representation of two flags combined.
	 */
	private static int flagsToInt(boolean flagOne, boolean flagTwo)
	{
		// The first flag is the high bit: (true, false) gives 2 and (false, true) gives 1.
		if (flagOne) { return (flagTwo) ? 3 : 2; }
		return (flagTwo) ? 1 : 0;

	} // flagsToInt()

	/******************************************* [ACCESSORS FOR BACKUP SET HEADERS] ******************************/

	/**
	 * Obtains a list of the latest backup entries, one per backup set of the current sets.<br>
	 * For each backup set, the entry is the last log name, in sorted order, that parses as a
	 * <code>yyyy-MM-dd-HH-mm-ss</code> date-time-stamp.<br>
	 * <br>
	 * Each entry is stored into <code>BackupSkipResult</code> instance.<br>
	 * <br>
	 * @return a list of latest backup entries, sorted descending by their string form, ignoring case.<br>
	 * If there is no application context, or if there are no backup sets, an empty list is given.
	 * <br>
	 */
	public static ArrayList latestBackupEntries()
	{
		ArrayList entries = new ArrayList();

		AppConfig cfgHandler = ObcUiContext.getContext();
		// Log names are looked up through the application context, so without one there is nothing
		// to list.
		if (cfgHandler == null) { return entries; }

		ArrayList sourceList = currentSets();
		if (sourceList == null || sourceList.size() <= 0) { return entries; }

		BackupSet bSet;
		Object item;
		List lastBackupDateList;
		Object logDir;

		// Find entries
		for (int itemIndex = 0; itemIndex < sourceList.size(); itemIndex++)
		{
			item = sourceList.get(itemIndex);
			if (!(item instanceof BackupSet)) { continue; } // skip if not a backup set
			else
			{ // is a backup set
				bSet = (BackupSet) item;
			}

			// Gets a list of log names of the backup set
			String bSetID = bSet.getId();
			lastBackupDateList = BackupJobLogger.listLogs(bSetID, cfgHandler);
			// A set with no logs adds no entry at all.
			if (lastBackupDateList == null || (lastBackupDateList.size() <= 0)) { continue; }

			// Names shaped yyyy-MM-dd-HH-mm-ss sort lexically in time order, so after this
			// ascending sort the newest such name is last.
			Collections.sort(lastBackupDateList);

			// Locate in inverse order which log name could be a date string
			// representation, whose pattern is 0000-00-00-00-00-00
			for (int logIndex = lastBackupDateList.size() - 1; logIndex >= 0; logIndex--)
			{

				// Scanning from the end, the first name that parses is the latest one. Names that
				// do not parse are skipped, and a set with none adds no entry.
				logDir = lastBackupDateList.get(logIndex);
				String logName = logDir.toString();
				Object headerDate = DebugUtil.parseTimestamp(logName, "yyyy-MM-dd-HH-mm-ss");

				// Does Not Match the pattern
				if (headerDate == null) { continue; }

				// (Note) Store item, associate it with backup result skip instance
				entries.add(new BackupSkipResult(bSetID, logName));

				// Go to fetch next set
				break;

			} // try each list item for a latest backup entry

		} // across backup sets

		// Sort them descending, case-insensitive
		Collections.sort(entries, new ReverseCaseInsensitiveComparator());
		return entries;

	} // latestBackupEntries()

	/**
	 * Obtains label string to use for a backup set type.<br>
	 * <br>
	 * @param type backup set type.
	 * @return label, or <code>type</code> itself if the backup set type is not recognized.
	 */
	public static String getTypeLabel(String type)
	{
		// Matching is exact and case-sensitive; an unknown type is returned as is, and a null type
		// returns null.
		if ("FILE".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_FILE"); }
		else if ("Lotus Domino".equals(type)) { return ObcUiResources.resources
																																													.getMessage("BSETTYPE_LOTUS_DOMINO"); }
		else if ("Lotus Notes".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_LOTUS_NOTES"); }
		else if ("Microsoft Exchange Server".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_MSEX"); }
		else if ("Microsoft Exchange Mail".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_MSEX_MAIL"); }
		else if ("Microsoft Exchange Mail (MAPI)".equals(type)) { return ObcUiResources.resources
																																													.getMessage("BSETTYPE_MSEX_MAPIMAIL"); }
		else if ("Microsoft SQL Server".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_MSSQL"); }
		else if ("MySQL".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_MYSQL"); }
		else if ("Oracle Database Server".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_ORACLE"); }
		else if ("System State".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_SYSTATE"); }
		else if ("ShadowProtect Bare Metal".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_SHADOW_PROTECT"); }
		else if ("Microsoft Windows System Backup".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_MSWIN_SYSTEM"); }
		else if ("Microsoft Windows Virtualization".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_MSVM"); }
		else if ("VMware Virtualization".equals(type)) { return ObcUiResources.resources.getMessage("BSETTYPE_VMWARE"); }

		// (nothing else left)
		return type;

	} // getTypeLabel()

	/******************************************* [ACCESSORS FOR SETUP FUNCTIONS] ******************************/

	/**
	 * Verifies whether a domain/user pair matches the credentials on the backup set.<br>
	 * The matching rules:
	 * <br>
	 * <ol>
	 * <li>If backup set is <b>null</b>, or domain and user are both empty, return false</li>
	 * <li>If feature locks are suppressed, return true</li>
	 * <li>Otherwise, return true only if the backup set has stored credentials and both
	 * domain and user match them, ignoring case</li>
	 * </ol>
	 * <br>
	 * @param bSet backup set instance to compare with.
	 * @param domain domain name.
	 * @param user user name.
	 * @return <b>true</b> if the credentials match as described above.
	 */
	public static boolean matchesCredentials(BackupSet bSet, String domain, String user)
	{
		// null safe
		if (bSet == null) { return false; }

		// empty = null
		// ("", "") -> false
		String labelDomain = (domain != null) ? domain
																							.trim() : "";
		// A null domain or user is treated as empty, so one blank part alone does not refuse the
		// match.
		String labelUser = (user != null) ? user.trim() : "";

		// Checked before the feature-lock test, so blank credentials are refused even when locks
		// are suppressed.
		if ("".equals(labelDomain) && "".equals(labelUser)) { return false; }

		// No credentials matching when feature locks are suppressed
		return BackupSetTypeList.isFeatureAllowed() || (bSet.hasStoredCredentials()
																																		&& labelDomain.equalsIgnoreCase(bSet.getDomainName())
																																		&& labelUser.equalsIgnoreCase(bSet.getUsername()));

	} // matchesCredentials

	/**
	 * Verifies whether current user profile <code>matchesCredentials()</code>
	 * the backup set's credentials.
	 * @see #matchesCredentials
	 */
	public static boolean matchesCurrentUser(BackupSet bSet)
	{
		String domain = "";
		String user = "";

		// Without a logon user both parts stay empty, and matchesCredentials then returns false.
		WindowsUtil logon = EventBus.getLogonUser();
		if (logon != null)
		{
			domain = logon.getDomainName();
			user = logon.getUsername();

		} // logon credentials retrieved

		return matchesCredentials(bSet, domain, user);

	} // matchesCurrentUser

	/*
	 * Answers whether the credentials of a backup set can be applied.
	 * @param bSet backup set instance.
	 * @return true if applying the backup set's credentials succeeds.
	 */
	public static boolean canDecrypt(BackupSet bSet)
	{
		try
		{
			// Any Throwable, including the one a null bSet causes here, makes the answer false.
			ActionHandler.applyUserSettings(bSet.getUsername(), bSet.getDomainName(), bSet.getPassword());

		} catch (Throwable e)
		{
			// Failed
			return false;

		} // possible exception cases

		return true;

	} // canDecrypt

	/**
	 * Fills user credentials to a backup set if <code>needsUsername()</code>
	 * returns true and the set's user name is blank.
	 * @param bSet backup set instance.
	 */
	public static void fillUserIfBlank(BackupSet bSet)
	{
		if (bSet == null) { return; }

		// A user name already present is kept; only a null or blank one is replaced.
		if (bSet.needsUsername())
		{
			if (bSet.getUsername() == null
					|| "".equals(bSet.getUsername()
																	.trim())) // first time for this set
			{
				fillUserCredentials(bSet);

			} // fill set

		} // needs credentials

	} // fillUserIfBlank()

	/**
	 * Fills user credentials to a backup set.
	 * Does not do anything if the user credentials information is incomplete.<br>
	 * <br>
	 * @param bSet backup set instance.
	 */
	public static void fillUserCredentials(BackupSet bSet)
	{
		final WindowsUtil logon = EventBus.getLogonUser();
		if (bSet == null || logon == null) { return; }

		String domain = logon.getDomainName();
		String user = logon.getUsername();
		// Both the domain and the user must be non-empty; they are not trimmed, so whitespace
		// passes.
		if ((domain == null) || ("".equals(domain)) || (user == null) || ("".equals(user))) { return; }

		// !!! NOTE : Forced user credentials, no stored credentials taken into account
		bSet.setDomainName(domain);
		bSet.setUsername(user);
		// The password is cleared so that no stored password stays paired with the new logon
		// identity.
		bSet.setPassword("");

		return;
	} // fillUserCredentials()

	/******************************************* [ACCESSORS FOR THE SET ENCRYPTION WIZARD] ******************************/

	/**
	 * Answers encryption object for a back set.<br>
	 * <br>
	 * @param bSet backup set instance.
	 * @return the encryption object belonging to the set. If its hash key is empty, <b>null</b> is given.
	 * @exception IllegalArgumentException thrown if <code>bSet</code> is <b>null</b>.
	 */
	public static EncryptionSettings getHashEncryption(BackupSet bSet)
	{
		if (bSet == null) { throw new IllegalArgumentException("[BSetHandler.getHashEncryption] bSet == null"); }

		// case 1 of 2
		EncryptionSettings setting = bSet.getEncryptionSettings();

		// An empty hash key means the set carries no hash-based encryption, so callers treat it
		// like absent settings.
		if ("".equals(setting.getHashKey()))
		{
			setting = null;
		}

		return setting;

	} // getHashEncryption()

	/**
	 * Resolves an encrypting key.<br>
	 * <br>
	 * @param parent associated UI component.
	 * @param bSet backup set instance.
	 * @param setting settings holding encryption.
	 * @return encrypting key, or <b>null</b> if the user cancelled the key request.
	 */
	private static CryptoSettings resolveKey(final Window parent, final BackupSet bSet, final EncryptionSettings setting,
																					 final boolean isRestore)
	{
		// Evaluate current settings
		final String hashKey = setting.getHashKey();

		CryptoSettings cryptoSetting = CryptoSettings.createEmpty();

		// (Special case:) the empty settings are used for this hash key
		if (hashKey.equals("1B2M2Y8AsgTpgAmY7PhCfg==")) { return cryptoSetting; }

		// Verify default key
		String key = CryptoHandler.getConfigCrypto().getDefaultKey();
		// When the stored hash equals the hash of the default key, the default key is used and the
		// user is not asked.
		if (!hashKey.equals(HashUtil.hash(key)))
		{ // default key not matched
			// Request for a user key
			key = JBSetEncryptingKeyRequestDialog.requestKey(parent, bSet, hashKey, isRestore);
			// A null key from the dialog means the user cancelled; nothing is built and the caller
			// stores nothing.
			if (key == null)
			{ // cancelled
				return null;
			}

		} // retries

		// An empty key leaves the empty settings from createEmpty() unchanged.
		if (!"".equals(key))
		{
			// Fill in encryption items
			EncryptionSettings setObject = bSet.getEncryptionSettings();

			cryptoSetting.setKey(key);
			cryptoSetting.setAlgorithm(setObject.getAlgorithm());
			cryptoSetting.setMode(setObject.getMode());
			cryptoSetting.setPadding("PKCS7Padding");
			// The key length is passed on as a string, so a length of 256 becomes "256".
			cryptoSetting.setKeySize(Integer.toString(setObject.getKeyLength()));
		}

		return cryptoSetting;

	} // resolveKey ()

	/**
	 * Shows an encryption dialog for a backup set.
	 * @param parent parent GUI component.
	 * @param bSet backup set instance.
	 * @param isRestore flag indicating whether active operation is a restore or a backup.
	 * @return <b>null</b> if <b>cancelled</b>.
	 */
	private static CryptoSettings showEncryptionDialog(final Window parent, final BackupSet bSet, boolean isRestore)
	{
		return JEncryptionDialog.showDialog(parent, bSet, isRestore);

	} // showEncryptionDialog()

	/**
	 * Requests for a backup set encryption settings.<br>
	 * If the backup set already has crypto settings, these are returned.
	 * Otherwise the method may ask user for encryption key.<br>
	 * <br>
	 * @param parent parent GUI component.
	 * @param bSet backup set instance.
	 * @param isRestore flag indicating whether active operation is a restore or a backup.
	 * @return encryption settings for the <code>bSet</code> instance.
	 * @exception IllegalArgumentException if <code>bSet</code> instance is <b>null</b>.
	 */
	public static CryptoSettings requestEncryption(Window parent, BackupSet bSet, boolean isRestore)
	{

		if (bSet == null) { throw new IllegalArgumentException("[BSetHandler.requestEncryption] bSet == null"); }

		// Settings already on the set are returned first, so the dialogs below run at most once
		// per set unless cancelled.
		if (bSet.hasCryptoSettings()) { return bSet.getCryptoSettings(); }

		CryptoSettings setup = null;

		// case 1 of 2 : from encrypted backup sets, unaffected by user interaction
		EncryptionSettings setting = getHashEncryption(bSet);

		// case 2 of 2 : from locally saved configuration
		CryptoSettings stored = CryptoHandler.getBackupSetCrypto(bSet);

		// Verify if this backup set has an encryption key
		if ((setting == null) && (stored == null))
		{
			// Prompt user for encryption key
			setup = showEncryptionDialog(parent, bSet, isRestore);

			// resolved
			if (setup != null)
			{
				// A cancelled dialog leaves the set without settings, so the next call prompts
				// again.
				bSet.setCryptoSettings(setup);
			}

		} else if (stored != null)
		{

			// case 2 of 2: from locally saved settings
			bSet.setCryptoSettings(stored);
			// Locally saved settings take precedence over the set's hash settings whenever both
			// exist.
			setup = stored;

		} // from locally stored

		else { // case 1 of 2 : encrypted backup set, check the default key or ask for a key

			// Resolve should we need to use encryption
			setup = resolveKey(parent, bSet, setting, isRestore);

			// resolved
			if (setup != null)
			{
				bSet.setCryptoSettings(setup);
			}

		} // from encrypted backup set

		return setup;

	} // requestEncryption()

} // end of BackupSetUtil class
