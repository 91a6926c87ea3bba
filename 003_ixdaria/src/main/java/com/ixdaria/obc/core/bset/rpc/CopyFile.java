/*
 * Builds the server stub address for copy-file requests, with one address per backup type.
 * CopyFile adds nothing to BackupBlock except an override of getStubURI. Each nested subclass does
 * the same again: it passes its six constructor arguments straight up and uses a different product
 * stub path, or, for CDPFile, a different stub file name. A caller picks the class that matches
 * the backup set type and gets the same request flow aimed at another stub.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * Plain file backups use this class directly. All thirteen nested classes below extend it, so a
 * change to this constructor's parameters must be repeated in every one of them.
 */
public class CopyFile extends BackupBlock
{
	/**
	 * Arguments go to BackupBlock unchanged; nothing is checked or stored here.
	 */
	public CopyFile(String sServer, String sUsername, String sUserID,
		String sHashedPswd, int nEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
			oAppConfig);
	}

	/**
	 * Joins the product's file stub path, the fixed name "CopyFile." and ObcConstants.STUB_SUFFIX,
	 * then appends whatever resolveServerAddress returns. For a stub path P the result is P +
	 * "CopyFile." + suffix + server part. The parentheses group the stub location but do not
	 * change the concatenation order.
	 */
	public String getStubURI()
	{
		return (AppConfig.getProduct().getFileStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}
	
	//interface for CDP backup 
	public static class CDPFile extends CopyFile
	{
		public CDPFile(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		/**
		 * Keeps the parent's file stub path but uses the stub name "CdpCopyFile.", so CDP uploads
		 * reach a separate stub from plain file copies.
		 */
		public String getStubURI()
		{
			return (AppConfig.getProduct().getFileStubPath() + "CdpCopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	/**
	 * This class and the ones after it keep the name "CopyFile." and change only the directory,
	 * taken from a type-specific getter on AppConfig.getProduct().
	 */
	public static class SystemState extends CopyFile
	{
		public SystemState(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getSystemStateStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSExchange extends CopyFile
	{
		public MSExchange(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			// Exchange backups reuse the parent's request flow; only the stub path read from the
			// product settings differs.
			return (AppConfig.getProduct().getExchangeStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSSQL extends CopyFile
	{
		public MSSQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			// The SQL Server variant reads its own stub path, so the two database types never
			// share a stub directory with plain files.
			return (AppConfig.getProduct().getMsSqlStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Domino extends CopyFile
	{
		public Domino(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getDominoStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class Notes extends CopyFile
	{
		public Notes(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			// Notes and Domino read separate paths, getNotesStubPath and getDominoStubPath, even
			// though both keep the same stub file name.
			return (AppConfig.getProduct().getNotesStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class OracleDB extends CopyFile
	{
		public OracleDB(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getOracleStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
	
	public static class MySQL extends CopyFile
	{
		public MySQL(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getMySqlStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class ShadowProtect extends CopyFile
	{
		public ShadowProtect(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getShadowProtectStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
	
	public static class VMware extends CopyFile
	{
		public VMware(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			// The VMware path is looked up on every call rather than cached, so a product change
			// is seen by the next request.
			return (AppConfig.getProduct().getVMwareStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
	
	public static class MSVM extends CopyFile
	{
		public MSVM(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getMsVmStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MAPIMail extends CopyFile
	{
		public MAPIMail(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			return (AppConfig.getProduct().getMapiMailStubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}

	public static class MSSvr08 extends CopyFile
	{
		public MSSvr08(String sServer, String sUsername, String sUserID,
			String sHashedPswd, int nEncryption, AppConfig oAppConfig)
		{
			super(sServer, sUsername, sUserID, sHashedPswd, nEncryption,
				oAppConfig);
		}
		
		public String getStubURI()
		{
			// Last variant. A new backup type needs another nested class like this one, overriding
			// getStubURI in the same way.
			return (AppConfig.getProduct().getMsSvr08StubPath() + "CopyFile." + ObcConstants.STUB_SUFFIX)
				+ resolveServerAddress();
		}
	}
}
