package com.ixdaria.obc.core;

import java.util.Comparator;

/**
 * Product constants: the extension and the paths of the backup server's request stubs. A request
 * goes to the path of its backup set type, then its name, "." and the extension, e.g.
 * "/obs/file/CopyFile.obc". {@link ObmConstants} and {@link StandardConstants} name the two
 * products; the server serves both under the same paths.
 */
public abstract class ObcConstants
{
	/** Extension of every request stub, under each of the names the callers use. */
	public static final String EXTENSION = "obc";
	public static final String STUB_SUFFIX = EXTENSION;
	public static final String STUB_EXTENSION = EXTENSION;
	public static final String servletExtension = EXTENSION;

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Length of a backup job name, "yyyy-MM-dd-HH-mm-ss". */
	public static final int JOB_NAME_LENGTH = 19;
	public static final int CURRENT_LENGTH = "Current".length();
	public static final int ALL_LENGTH = "ALL".length();

	/** Job names sort by time as text. */
	public static final Comparator JOB_NAME_COMPARATOR = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return String.valueOf(o1).compareTo(String.valueOf(o2));
		}
	};

	public static final boolean ENCODE_ALL = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.ObcConstants.encodeAll"));
	public static final boolean START_RESTORE_DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.ObcConstants.startRestoreDebug"));

	/** Root of every stub path on the server. */
	protected static final String ROOT = "/obs/";

	/** Product name, also the name of the default settings folder ("." + name in user.home). */
	public abstract String getProductName();

	public String getName()
	{
		return getProductName();
	}

	public String getVersion()
	{
		return "29.0.0";
	}

	/** Message key of the product and version lines. */
	public String getTitle() { return getStartMessageKey(); }
	public String getVersionMessageKey() { return getStartMessageKey(); }

	/** Message key of the "backup started" line. */
	public String getStartMessageKey()
	{
		return "BS_GEN_START";
	}

	/* ---- paths of the account requests ---- */

	/** Requests made before a user signs in (trial, trial check). */
	public String getDefaultHome() { return ROOT + "obc/"; }
	/** Requests of a signed-in user (profile, password, function area). */
	public String getWorkDir() { return ROOT + "obc/"; }
	public String getDefaultUrlPrefix() { return ROOT + "obc/"; }
	public String getUriPrefix() { return ROOT + "obc/"; }
	public String getServletPath() { return ROOT + "obc/"; }
	public String getAltServletPath() { return ROOT + "obc/"; }
	public String getActionPath() { return ROOT + "obc/"; }
	public String getServiceUrl() { return ROOT + "obc/"; }
	/** Path of the restore requests (restoreFile.do, endRestore.do). */
	public String getServerUrl() { return getServiceUrl(); }

	/** Root path on the advert server; its requests are under "ads/". */
	public String getBackupDir() { return "/"; }
	/** Path of the product's own requests on the backup server (adverts when no advert server is used). */
	public String getProduct() { return getDefaultUrlPrefix(); }

	/** Path of the servlet that serves the backup server with the given id. */
	public String getServletPathFor(String serverId)
	{
		return getServletPath();
	}

	/* ---- paths per backup set type ---- */

	public String getFileStubPath() { return ROOT + "file/"; }
	public String getSystemStateStubPath() { return ROOT + "systemstate/"; }
	public String getSystemStateUrlPrefix() { return getSystemStateStubPath(); }
	public String getExchangeStubPath() { return ROOT + "msexchange/"; }
	public String getMsExchangeUrlPrefix() { return getExchangeStubPath(); }
	public String getMapiMailStubPath() { return ROOT + "msexchangemail/"; }
	public String getMsExchangeMailUrlPrefix() { return getMapiMailStubPath(); }
	public String getMsSqlStubPath() { return ROOT + "mssql/"; }
	public String getMsSqlUrlPrefix() { return getMsSqlStubPath(); }
	public String getDominoStubPath() { return ROOT + "lotusdomino/"; }
	public String getLotusDominoUrlPrefix() { return getDominoStubPath(); }
	public String getNotesStubPath() { return ROOT + "lotusnotes/"; }
	public String getLotusNotesUrlPrefix() { return getNotesStubPath(); }
	public String getOracleStubPath() { return ROOT + "oracle/"; }
	public String getOracleUrlPrefix() { return getOracleStubPath(); }
	public String getMySqlStubPath() { return ROOT + "mysql/"; }
	public String getMySqlUrlPrefix() { return getMySqlStubPath(); }
	public String getShadowProtectStubPath() { return ROOT + "shadowprotect/"; }
	public String getShadowProtectUrlPrefix() { return getShadowProtectStubPath(); }
	public String getMsVmStubPath() { return ROOT + "msvm/"; }
	public String getMsvmUrlPrefix() { return getMsVmStubPath(); }
	public String getMsSvr08StubPath() { return ROOT + "mssvr08/"; }
	public String getMsBareMetalUrlPrefix() { return getMsSvr08StubPath(); }
	public String getVMwareStubPath() { return ROOT + "vmware/"; }
	public String getVmwareUrlPrefix() { return getVMwareStubPath(); }

	/* ---- features of the product ---- */

	public boolean isVssSupported() { return true; }
	public boolean isDagSupported() { return true; }
	public boolean isPreCommandSupported() { return true; }
	public boolean isPostCommandSupported() { return true; }
	public boolean isLocalCopySupported() { return true; }
	public boolean isExtraLocalBackupSupported() { return true; }
}
