/*
 * Produces the server address for reporting a moved or renamed file, one address for each backup
 * set type. MovedFile and its thirteen nested subclasses extend BackupBlock, forward their six
 * constructor arguments as given, and differ only in getStubURI. The URI is the product's stub
 * path for the type, then "MovedFile." or "CdpMovedFile.", then ObcConstants.STUB_SUFFIX, then the
 * result of resolveServerAddress(). No field is kept here; each call rebuilds the string from
 * those lookups.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * Tells the server a file was moved or renamed in the backup source. Like CopyFile, each nested class (loaded by name, e.g.
 * "MovedFile$MSSQL") changes only the stub path of its backup set type; CDPFile keeps the file
 * path and uses the stub name "CdpMovedFile".
 */
public class MovedFile extends BackupBlock
{
	/**
	 * Adds nothing to BackupBlock: the server, user name, user ID, hashed password, encryption
	 * number and AppConfig are passed up in this order. A subclass that reordered them would hand
	 * BackupBlock the wrong values.
	 */
	public MovedFile(String sServer, String sUsername, String sUserID,
		String sHashedPswd, int nEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
			oAppConfig);
	}

	/**
	 * For a stub path P, suffix S and address text A, the result reads P + "MovedFile." + S + A.
	 * The address text always comes last, after the suffix.
	 */
	public String getStubURI()
	{
		return (AppConfig.getProduct().getFileStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}

	/**
	 * Shares getFileStubPath with the outer class, so the two URIs sit in one directory under
	 * different names.
	 */
	public static class CDPFile extends MovedFile
	{
		public CDPFile(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// The same P, S and A give P + "CdpMovedFile." + S + A.
			return (AppConfig.getProduct().getFileStubPath() + "CdpMovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * From here on, each subclass keeps the name "MovedFile." and changes only which path getter
	 * of the product it calls.
	 */
	public static class SystemState extends MovedFile
	{
		public SystemState(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getSystemStateStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSExchange extends MovedFile
	{
		public MSExchange(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getExchangeStubPath is read from the product on every call and is never cached in
			// the instance.
			return (AppConfig.getProduct().getExchangeStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSSQL extends MovedFile
	{
		public MSSQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getMsSqlStubPath gives the directory; the suffix and address follow exactly as in
			// the outer class.
			return (AppConfig.getProduct().getMsSqlStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Domino extends MovedFile
	{
		public Domino(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getDominoStubPath and, in the next class, getNotesStubPath are separate getters, so
			// the two types can point at different directories.
			return (AppConfig.getProduct().getDominoStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Notes extends MovedFile
	{
		public Notes(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getNotesStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class OracleDB extends MovedFile
	{
		public OracleDB(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getOracleStubPath here and getMySqlStubPath below are distinct lookups that share
			// the same name part.
			return (AppConfig.getProduct().getOracleStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MySQL extends MovedFile
	{
		public MySQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMySqlStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class ShadowProtect extends MovedFile
	{
		public ShadowProtect(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getShadowProtectStubPath sets the directory; the name part stays "MovedFile." as it
			// does for the other typed subclasses.
			return (AppConfig.getProduct().getShadowProtectStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class VMware extends MovedFile
	{
		public VMware(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getVMwareStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSVM extends MovedFile
	{
		public MSVM(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsVmStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MAPIMail extends MovedFile
	{
		public MAPIMail(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMapiMailStubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * This is the last nested class. The same thirteen names appear in NewFile, DeletedFile and
	 * UpdateHeader.
	 */
	public static class MSSvr08 extends MovedFile
	{
		public MSSvr08(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getMsSvr08StubPath supplies the directory, and a fresh string is joined on each
			// call.
			return (AppConfig.getProduct().getMsSvr08StubPath() + "MovedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
}
