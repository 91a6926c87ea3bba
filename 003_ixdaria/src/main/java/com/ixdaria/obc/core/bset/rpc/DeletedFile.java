/*
 * Builds the server address used to report a deleted file, with one subclass for each backup set
 * type. The outer class and its thirteen nested subclasses all sit under BackupBlock, hand their
 * constructor arguments straight up, and override only getStubURI. Each URI joins three parts in
 * order: a stub path from AppConfig.getProduct(), the stub name with a dot and
 * ObcConstants.STUB_SUFFIX, and the text that resolveServerAddress() returns. None of these
 * classes stores anything, so every call looks up the product path and the address again.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * Tells the server a file is gone from the backup source. Like CopyFile, each nested class (loaded by name, e.g.
 * "DeletedFile$MSSQL") changes only the stub path of its backup set type; CDPFile keeps the file
 * path and uses the stub name "CdpDeletedFile".
 */
public class DeletedFile extends BackupBlock
{
	/**
	 * All six arguments go to the BackupBlock constructor unchanged and in the same order. This
	 * class adds no fields, so the server, login and encryption settings are held only by
	 * BackupBlock.
	 */
	public DeletedFile(String sServer, String sUsername, String sUserID,
		String sHashedPswd, int nEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
			oAppConfig);
	}

	/**
	 * Take a stub path P, a suffix S and address text A; the result is P + "DeletedFile." + S + A.
	 * The parentheses only group, because joining strings left to right gives the same text
	 * without them.
	 */
	public String getStubURI()
	{
		return (AppConfig.getProduct().getFileStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}

	/**
	 * This is the one subclass that keeps the outer path getter and changes the stub name instead;
	 * every other sibling does the reverse.
	 */
	public static class CDPFile extends DeletedFile
	{
		public CDPFile(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// With the same P, S and A as above, this gives P + "CdpDeletedFile." + S + A. It
			// shares a directory with the outer URI and differs only in the file name.
			return (AppConfig.getProduct().getFileStubPath() + "CdpDeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class SystemState extends DeletedFile
	{
		public SystemState(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// Only the directory part changes here, through getSystemStateStubPath; the name stays
			// "DeletedFile." as in the outer class.
			return (AppConfig.getProduct().getSystemStateStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSExchange extends DeletedFile
	{
		public MSExchange(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getExchangeStubPath is read from the product on each call; the name, suffix and
			// address follow as in the outer class.
			return (AppConfig.getProduct().getExchangeStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSSQL extends DeletedFile
	{
		public MSSQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getMsSqlStubPath picks the directory, and the rest of the URI is built as in the
			// outer class.
			return (AppConfig.getProduct().getMsSqlStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Domino extends DeletedFile
	{
		public Domino(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getDominoStubPath here and getNotesStubPath in the next class are separate getters,
			// so these two types can get different URIs even though their name part is the same.
			return (AppConfig.getProduct().getDominoStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Notes extends DeletedFile
	{
		public Notes(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getNotesStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class OracleDB extends DeletedFile
	{
		public OracleDB(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getOracleStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MySQL extends DeletedFile
	{
		public MySQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMySqlStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class ShadowProtect extends DeletedFile
	{
		public ShadowProtect(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getShadowProtectStubPath is called when the URI is asked for, not when the object is
			// built, so the path reflects the product at that moment.
			return (AppConfig.getProduct().getShadowProtectStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class VMware extends DeletedFile
	{
		public VMware(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getVMwareStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSVM extends DeletedFile
	{
		public MSVM(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsVmStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MAPIMail extends DeletedFile
	{
		public MAPIMail(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMapiMailStubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * This is the last of the thirteen subclasses. The same thirteen names appear in NewFile,
	 * MovedFile and UpdateHeader, each with its own stub name.
	 */
	public static class MSSvr08 extends DeletedFile
	{
		public MSSvr08(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getMsSvr08StubPath supplies the directory; like every getStubURI here, this builds a
			// new string on each call.
			return (AppConfig.getProduct().getMsSvr08StubPath() + "DeletedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
}
