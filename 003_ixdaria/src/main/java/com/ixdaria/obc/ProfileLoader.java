package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcConstants;
import com.ixdaria.obc.core.bset.file.FileBackupException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 *
 * <b>ProfileLoader</b> is a backup task that fetches the user profile
 * from the server.  If an error occurs during this operation, an
 * Exception will be thrown during invocation of the
 * <CODE>fetchProfile</CODE> method.
 *
 */
public class ProfileLoader extends BackupTask
{
	private String  profileName;
	protected boolean saveLocally;

	/**
	 * Constructor
	 *
	 * @param cxt
	 */
	public ProfileLoader(AppConfig cxt)
	{
		// No profile name; the fetched profile is saved locally.
		this(cxt, null);
	}

	/**
	 * Constructor
	 *
	 * @param cxt
	 * @param profileName
	 */
	public ProfileLoader(AppConfig cxt, String profileName)
	{
		this(cxt, profileName, true);
	}

	/**
	 * Constructor
	 *
	 * @param cxt
	 * @param profileName
	 * @param saveLocally
	 */
	public ProfileLoader(AppConfig cxt, String profileName, boolean saveLocally)
	{
		super(cxt);
		this.profileName  = profileName;
		this.saveLocally  = saveLocally;
	}

	/**
	 * Fetch the user profile
	 *
	 * @throws IOException
	 * @throws XmlParseException
	 * @throws LoginException
	 */
	public synchronized void fetchProfile()
	{
		try
		{
			InputStream in = null;
			try
			{
				// The platform check applies only when the context is not yet ready.
				if (!context.isReady())
					if (!context.isObm())
						if (!(Platform.isWindows || Platform.isAcbPlatform)) throw new AcbNotSupportedException();
		
				ServerInfo userAuth = this.context.getUserConfig();
				String      login         = userAuth.getLogin();
				String      passwd        = userAuth.getPassword();
		
				// Server info is resolved from the login before the request is built.
				LocateOBSCmd.setServerInfoByLogin(context, login);
		
				GetProfileRequest httpRequest =
					new GetProfileRequest(this.context, login, passwd, profileName);
					
				BackupLogger.log("GetProfile", "Login: " + login);
		
				in = httpRequest.send();
				BackupSetCatalog catalog = new BackupSetCatalog(this.context, in);
		
				// The fetched catalog becomes both the current and the saved backup set list.
				context.setBackupSetList(catalog);
				context.setSavedBackupSet(catalog);
		
				// The profile is written into the user config only on first load and only when
				// saveLocally is set.
				if (!context.isReady() && saveLocally)
					userAuth.updateProfile(catalog);
		
				// If the server holds a different password, it is adopted. The user config is
				// saved only on first load and only when its system list file does not exist yet.
				if (!passwd.equals(catalog.getPassword()) && saveLocally)
				{
					userAuth.setPassword(catalog.getPassword());
					if (!context.isReady())
					{
						File sysList = userAuth.getSystemListFile();
						if (sysList != null && !sysList.exists())
							userAuth.save();
					}
				}
		
				// Update the local profile
				if (!context.isReady())
				{
					// A system profile is uploaded back. Otherwise the catalog and the derived
					// lists are written locally, creating the profile directory if needed.
					if (catalog.usesSystemProfile())
					{
						(new ProfileUploadTask(this.context, login, passwd, true, false, saveLocally)).uploadProfile();
					}
					else
					{
						File fXmlLocalProfile = context.getProfileFile();
						File dbDir = fXmlLocalProfile.getParentFile();
						if (dbDir != null && !dbDir.exists()) FileUtil.mkdir(dbDir, true);
		
						catalog.saveTo(fXmlLocalProfile);
		
						writeSourceList(context);
						writeFileList(context);
						writeFileListDetailed(context);
					}
				}
			}
			catch (XmlParseException e)
			{
				// XmlParseException, IOException and LoginException pass through unchanged. Any
				// other Throwable becomes an IOException carrying its stack trace text.
				throw e;
			}
			catch(IOException e)
			{
				throw e;
			}
			catch (LoginException e)
			{
				throw e;
			}  	
			catch(Throwable t)
			{
				throw new IOException(FileBackupException.getStackTraceText(t));
			}
			finally
			{
				if (in != null) in.close();
			}  	
		}
		catch (Throwable thrown)
		{
			// fetchProfile declares no exceptions, yet checked ones still escape. Callers must
			// catch Exception or Throwable, as run() does.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Fetches the user profile, with the exceptions that fetchProfile lets through declared.
	 */
	public void load() throws IOException, LoginException
	{
		fetchProfile();
	}

	/**
	 * Implementation of run
	 */
	public void run()
	{
		try
		{
			this.fetchProfile();
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}  	
	}

	/**
	 * Check if a user alias file exists.  If it does not, create one.
	 * @param path The directory for which the alias file will reside
	 * @return The lines of the alias file
	 */
	public static ArrayList loadHomeList(File path)
	{
		// A missing home.txt is created empty and an empty list is returned.
		File homeFile = new File(path, "home.txt");

		ArrayList homeList = new ArrayList();
  
		try
		{
			if (!homeFile.exists())
			{
				homeFile.createNewFile();
				return homeList;
			}
			else
			{
				BufferedReader in = new BufferedReader(new FileReader(homeFile.getAbsolutePath()));
				String tmp = null;

				try
				{
					while((tmp = in.readLine()) != null) homeList.add(tmp);
				}
				finally
				{
					in.close();
				}
			}
		}
		catch(Exception e)
		{
			// errors are ignored; the lines read so far are returned
		}
  
		return homeList;
	}
  
	/**
	 * Check if a user alias file exists.  If it does not, create one.
	 * @param baseDir The directory for which the alias file will reside
	 * @param defaultWorkDir The work directory to use instead of the alias file, may be null
	 * @return The list that points to multiple AppConfig's
	 */
	public static ArrayList loadHomeConnections(File baseDir, File defaultWorkDir)
	throws	IOException,
			ParserConfigurationException,
			SAXException
	{
		// A missing home.txt is created and an empty list is returned, even when defaultWorkDir is
		// given.
		File homeFile = new File(baseDir, "home.txt");

		ArrayList homes = new ArrayList();
  
		if (!homeFile.exists())
		{
			homeFile.createNewFile();
			return homes;
		}
		else if (defaultWorkDir != null && defaultWorkDir.exists())
		{
			// An existing defaultWorkDir is used alone and the lines of home.txt are ignored.
			homes.add(new AppConfig(
				baseDir.getAbsolutePath(),
				defaultWorkDir.getCanonicalPath()));
			return homes;
		}
		else 
		{
			BufferedReader in = new BufferedReader(new FileReader(homeFile.getAbsolutePath()));

			try
			{
				String homeBase = null;
  
				while((homeBase = in.readLine()) != null)
			  	{
					// Each line, including a blank one, becomes one AppConfig.
					homes.add(new AppConfig(baseDir.getAbsolutePath(), homeBase));
		  		} //end - while((homeBase = in.readLine()) != null)
		  	}
	  		finally
			{
				in.close();
			}
		}
  
		return homes;
	}

	/**
	 *
	 * @param list
	 * @param dir
	 * @throws FileNotFoundException
	 */
	public static void saveHomeList(ArrayList list, File dir)
	throws FileNotFoundException
	{
		// Rewrites home.txt with one work directory per line. An empty list leaves an empty file.
		StringBuffer outText = new StringBuffer(200);
		File      outFile = new File(dir, "home.txt");

		for (int i = 0; i < list.size(); i++)
		{
			AppConfig cxt = (AppConfig)list.get(i);
			outText.append(cxt.getWorkDir() + ObcConstants.LINE_SEPARATOR);
		}

		FileOutputStream out = new FileOutputStream(outFile.getAbsolutePath());
		PrintStream ops = new PrintStream(out);

		try
		{
			ops.print(outText);
		}
		finally
		{
			ops.close();
		}
	}

	/**
	 * Add a user to the "home.txt"
	 * @param cxt AppConfig
	 */
	public static void registerHome(AppConfig cxt)
	{
		// Keeps one entry per work directory: any entry with the same canonical path is removed
		// and cxt is appended last.
		File basePath = cxt.getBaseDir();

		try
		{
			// 1. Load users
			ArrayList homes = loadHomeConnections(basePath, null);

			if (homes == null) homes = new ArrayList();
			else if (homes.size() > 0)
			{
				// 2. Remove the user if it already exists
				String workDir = cxt.getWorkDir().getCanonicalPath();
			   
				for(int i = 0; i < homes.size(); )
				{
					try
					{
						String home = ((AppConfig)homes.get(i)).getWorkDir().getCanonicalPath();

						// On Windows the paths are compared in lower case.
						if (Platform.isWindows)
						{
							workDir = workDir.toLowerCase();
							home = home.toLowerCase();
						}
					   
						if (workDir.equals(home)) homes.remove(i);
						else ++i;
					}
					catch(Exception e)
					{
						// An entry whose path cannot be resolved is dropped. i is not advanced,
						// because the next entry has shifted into slot i.
						homes.remove(i);
					}
				}
			}

			// Add the new user to the list
			homes.add(cxt);

			// Save user list into path
			saveHomeList(homes, basePath);
		}
		catch(Exception e)
		{
			// Any failure is reduced to this console message and home.txt may be left unchanged.
			System.out.println("Cannot update \"home.txt\" at " + basePath);
		}
	}

	/**
	 * Rethrows the given exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased, so the original throwable propagates unchanged. The return type lets
		// callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
