/*
 * Builds the address of the server stub that changed-file blocks are uploaded to, with one class
 * for each backup set type. Each class only overrides getStubURI(), which joins a product stub
 * path, the stub file name, ObcConstants.STUB_SUFFIX and resolveServerAddress(). Each constructor
 * hands its six arguments unchanged to BackupBlock, which supplies everything else. The stub path
 * comes from the static AppConfig.getProduct(), not from the AppConfig given to the constructor,
 * so all instances of one class use the same stub path.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * Uploads the blocks of a file that changed since the last backup (whole file or delta). Like CopyFile, each nested class (loaded by name, e.g.
 * "UpdatedFile$MSSQL") changes only the stub path of its backup set type; CDPFile keeps the file
 * path and uses the stub name "CdpUpdatedFile".
 */
public class UpdatedFile extends BackupBlock
{
	/**
	 * The arguments go straight to BackupBlock; this class adds no fields of its own.
	 */
	public UpdatedFile(String sServer, String sUsername, String sUserID,
		String sHashedPswd, int nEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
			oAppConfig);
	}

	/**
	 * With product file stub path P, suffix S and resolved address A, the result is P +
	 * "UpdatedFile." + S + A. The brackets do not change it, since string concatenation runs left
	 * to right anyway. A subclass that must reach a different stub overrides this method rather
	 * than the constructor.
	 */
	public String getStubURI()
	{
		return (AppConfig.getProduct().getFileStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}

	/**
	 * Because this class and the base class both read getFileStubPath(), changing that path moves
	 * the CDP stub together with the plain one.
	 */
	public static class CDPFile extends UpdatedFile
	{
		public CDPFile(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getFileStubPath() + "CdpUpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * System state sets use their own stub path but the same stub file name as the base class, so
	 * only the path part of the URI differs.
	 */
	public static class SystemState extends UpdatedFile
	{
		public SystemState(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getSystemStateStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSExchange extends UpdatedFile
	{
		public MSExchange(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getExchangeStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * Example: for an MSSQL set the URI is getMsSqlStubPath() + "UpdatedFile." + STUB_SUFFIX +
	 * resolveServerAddress(). Adding a new set type means a new nested class of this shape with
	 * its own path getter.
	 */
	public static class MSSQL extends UpdatedFile
	{
		public MSSQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsSqlStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Domino extends UpdatedFile
	{
		public Domino(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getDominoStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Notes extends UpdatedFile
	{
		public Notes(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getNotesStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class OracleDB extends UpdatedFile
	{
		public OracleDB(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getOracleStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MySQL extends UpdatedFile
	{
		public MySQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMySqlStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class ShadowProtect extends UpdatedFile
	{
		public ShadowProtect(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getShadowProtectStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * Like its siblings, it calls resolveServerAddress() on every request instead of keeping the
	 * result, so the URI follows whatever that method returns at call time.
	 */
	public static class VMware extends UpdatedFile
	{
		public VMware(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getVMwareStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSVM extends UpdatedFile
	{
		public MSVM(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsVmStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MAPIMail extends UpdatedFile
	{
		public MAPIMail(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMapiMailStubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * Its constructor, like the others here, only forwards to UpdatedFile, so any setup added to
	 * UpdatedFile's constructor applies to every nested type.
	 */
	public static class MSSvr08 extends UpdatedFile
	{
		public MSSvr08(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}

		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsSvr08StubPath() + "UpdatedFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
}
