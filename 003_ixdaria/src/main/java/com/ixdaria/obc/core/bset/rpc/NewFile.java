/*
 * Gives the server address that a new file of the backup set is sent to, choosing the address by
 * backup set type. NewFile and its thirteen nested subclasses extend BackupBlock, pass their six
 * constructor arguments straight through, and override getStubURI alone. Every URI is built from
 * the stub path, the stub name "NewFile." or "CdpNewFile.", ObcConstants.STUB_SUFFIX, and then
 * resolveServerAddress(). The stub path comes from AppConfig.getProduct() at call time, so an
 * instance keeps no copy of it.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * Uploads the blocks of a file that is new in the backup set. Like CopyFile, each nested class (loaded by name, e.g.
 * "NewFile$MSSQL") changes only the stub path of its backup set type; CDPFile keeps the file
 * path and uses the stub name "CdpNewFile".
 */
public class NewFile extends BackupBlock
{
	/**
	 * This class has no fields of its own: the six values reach BackupBlock in the order received,
	 * and every nested constructor repeats that order.
	 */
	public NewFile(String sServer, String sUsername, String sUserID,
		String sHashedPswd, int nEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
			oAppConfig);
	}

	/**
	 * For example, with stub path P, suffix S and address text A, the result is P + "NewFile." + S
	 * + A. The outer parentheses do not change the result, because string joining runs left to
	 * right.
	 */
	public String getStubURI()
	{
		return (AppConfig.getProduct().getFileStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}

	/**
	 * This is the only subclass whose URI differs from the outer class while it still uses the
	 * same path getter.
	 */
	public static class CDPFile extends NewFile
	{
		public CDPFile(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// Gives P + "CdpNewFile." + S + A for the same P, S and A.
			return (AppConfig.getProduct().getFileStubPath() + "CdpNewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * All the remaining subclasses keep "NewFile." and swap the path getter; SystemState reads
	 * getSystemStateStubPath.
	 */
	public static class SystemState extends NewFile
	{
		public SystemState(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getSystemStateStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSExchange extends NewFile
	{
		public MSExchange(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// The path is looked up on every call, so if the product's getter later returns a
			// different value, the next URI follows it.
			return (AppConfig.getProduct().getExchangeStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSSQL extends NewFile
	{
		public MSSQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// MSSQL sets go to getMsSqlStubPath, followed by the shared name, suffix and address.
			return (AppConfig.getProduct().getMsSqlStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Domino extends NewFile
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
			// so these types need not share a directory.
			return (AppConfig.getProduct().getDominoStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Notes extends NewFile
	{
		public Notes(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getNotesStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class OracleDB extends NewFile
	{
		public OracleDB(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getOracleStubPath and, below, getMySqlStubPath each pick their own directory.
			return (AppConfig.getProduct().getOracleStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MySQL extends NewFile
	{
		public MySQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMySqlStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class ShadowProtect extends NewFile
	{
		public ShadowProtect(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getShadowProtectStubPath gives the directory; like its siblings, this class adds no
			// constructor logic beyond the call to super.
			return (AppConfig.getProduct().getShadowProtectStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class VMware extends NewFile
	{
		public VMware(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getVMwareStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSVM extends NewFile
	{
		public MSVM(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsVmStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MAPIMail extends NewFile
	{
		public MAPIMail(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getMapiMailStubPath gives the directory; the suffix and address are added after the
			// name, as everywhere in this file.
			return (AppConfig.getProduct().getMapiMailStubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * This is the last of the thirteen; DeletedFile, MovedFile and UpdateHeader carry the same set
	 * of nested names.
	 */
	public static class MSSvr08 extends NewFile
	{
		public MSSvr08(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			// getMsSvr08StubPath gives the directory; the string is rebuilt on each call rather
			// than stored.
			return (AppConfig.getProduct().getMsSvr08StubPath() + "NewFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
}
