/*
 * Builds the server address for updating a file's recorded attributes, with one subclass for each
 * backup set type. Unlike the deleted, moved and new file requests, UpdateHeader takes seven
 * values (login name, password, backup set, backup job, timeout, others and AppConfig) and hands
 * them to a different BackupBlock constructor. The thirteen nested subclasses repeat that
 * constructor and override only getStubURI. Each URI joins the product's stub path,
 * "UpdateHeader." or "CdpUpdateHeader.", ObcConstants.STUB_SUFFIX and resolveServerAddress(), all
 * looked up afresh on each call.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * Updates the recorded attributes of a file whose content did not change. Like CopyFile, each nested class (loaded by name, e.g.
 * "UpdateHeader$MSSQL") changes only the stub path of its backup set type; CDPFile keeps the file
 * path and uses the stub name "CdpUpdateHeader".
 */
public class UpdateHeader extends BackupBlock
{
	/**
	 * The seven values go to BackupBlock in the order received. timeout is the only int among
	 * them, and this class keeps no field.
	 */
	public UpdateHeader(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
	{
		super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
	}

	/**
	 * With stub path P, suffix S and address text A, the result is P + "UpdateHeader." + S + A.
	 * The parts are joined left to right, so the parentheses change nothing.
	 */
	public String getStubURI()
	{
		return (AppConfig.getProduct().getFileStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}

	/**
	 * Uses the same path getter as the outer class; it is the only subclass that changes the name
	 * part instead.
	 */
	public static class CDPFile extends UpdateHeader
	{
		public CDPFile(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// The same P, S and A give P + "CdpUpdateHeader." + S + A.
			return (AppConfig.getProduct().getFileStubPath() + "CdpUpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * From here on, every subclass keeps "UpdateHeader." and picks another path getter; this one
	 * calls getSystemStateStubPath.
	 */
	public static class SystemState extends UpdateHeader
	{
		/**
		 * Like each nested constructor here, it passes all seven values through unchanged. A new
		 * subclass with a different parameter list would no longer match its siblings.
		 */
		public SystemState(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getSystemStateStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSExchange extends UpdateHeader
	{
		public MSExchange(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getExchangeStubPath is read on each call, so the URI follows the product as it is at
			// that moment.
			return (AppConfig.getProduct().getExchangeStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSSQL extends UpdateHeader
	{
		public MSSQL(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getMsSqlStubPath supplies the directory; the remaining parts match the outer class.
			return (AppConfig.getProduct().getMsSqlStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Domino extends UpdateHeader
	{
		public Domino(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getDominoStubPath and getNotesStubPath, in the next class, are separate getters, so
			// the two types can use different directories.
			return (AppConfig.getProduct().getDominoStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Notes extends UpdateHeader
	{
		public Notes(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getNotesStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class OracleDB extends UpdateHeader
	{
		public OracleDB(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getOracleStubPath and getMySqlStubPath below are separate lookups that share the
			// same name part.
			return (AppConfig.getProduct().getOracleStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MySQL extends UpdateHeader
	{
		public MySQL(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMySqlStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class ShadowProtect extends UpdateHeader
	{
		public ShadowProtect(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getShadowProtectStubPath supplies the directory for this type; nothing else differs
			// from the outer URI.
			return (AppConfig.getProduct().getShadowProtectStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class VMware extends UpdateHeader
	{
		public VMware(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getVMwareStubPath and, below, getMsVmStubPath are distinct getters despite their
			// similar names.
			return (AppConfig.getProduct().getVMwareStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSVM extends UpdateHeader
	{
		public MSVM(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsVmStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MAPIMail extends UpdateHeader
	{
		public MAPIMail(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getMapiMailStubPath gives the directory; the address text still follows the suffix.
			return (AppConfig.getProduct().getMapiMailStubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * This is the last nested class. The same thirteen names appear in NewFile, DeletedFile and
	 * MovedFile, each joined to its own stub name.
	 */
	public static class MSSvr08 extends UpdateHeader
	{
		public MSSvr08(String loginName, String password, String backupSet, String backupJob, int timeout, String others, AppConfig projectInfo)
		{
			super(loginName, password, backupSet, backupJob, timeout, others, projectInfo);
		}

		public String getStubURI()
		{
			// getMsSvr08StubPath gives the directory, and a new string is built on every call.
			return (AppConfig.getProduct().getMsSvr08StubPath() + "UpdateHeader." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
}
