/*
 * Parses the command line, builds the application configuration from the home directory and an
 * optional user-settings directory, and sets up the UI context, look and feel, fonts and splash
 * screen. The stored user configuration then chooses the first screen: the registration wizard
 * when there is no login name, a direct login when auto-login is "Y", and the login frame
 * otherwise. Bad arguments, a missing home directory or a missing user configuration end the
 * process with status -1.
 */
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.ui.DefaultFonts;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.JLoginFrame;
import com.ixdaria.obc.ui.JMainFrame;
import com.ixdaria.obc.ui.JRegistrationWizard;
import com.ixdaria.obc.ui.JSplashScreen;
import com.ixdaria.obc.ui.LanguageManager;
import com.ixdaria.obc.ui.LookAndFeelLoader;
import com.ixdaria.obc.ui.ObcUiContext;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Main entry point of the client user interface.
 */
public class obc
{
	public static void main(String[] args)
	{
		int i = 0;
		
        // One to three arguments are accepted. A leading "--debug" turns on debug logging, and a
        // leading empty string is skipped.
        if (1 > args.length || args.length > 3)
        {
            System.err.println("Usage : java obc [--debug] APPLICATION_HOME [USER_SETTING_HOME]");
            System.exit(-1);
        }
        if ("--debug".equals(args[i]))
        {
            BackupLogger.debug = true;
            i ++;
        }
        else if ("".equals(args[i]))
        {
            i ++;
        }

        // Checked again because "--debug" alone leaves no APPLICATION_HOME. With ["--debug",
        // "/app"], i ends at 1 and appHome is "/app".
        if (args.length <= i)
        {
            System.err.println("Usage : java obc [--debug] APPLICATION_HOME [USER_SETTING_HOME]");
            System.exit(-1);
        }

        String appHome = args[i++];
        File file = new File(appHome);
        if (!file.isDirectory())
        {
            System.err.println("APPLICATION_HOME directory \"" + file.getAbsolutePath() + "\" does not exist.");
            System.err.println("Usage : java obc [--debug] APPLICATION_HOME [USER_SETTING_HOME]");
            System.exit( -1);
        }

        AppConfig locConfig = null;
        try
        {
	        // Any argument after APPLICATION_HOME becomes the user-settings home. With three
	        // arguments and no flag, the third one is ignored.
	        if (args.length > i)
	        {
	        	locConfig = new AppConfig(appHome, args[i]);
	        }
	        else
	        {
	        	locConfig = new AppConfig(appHome);
	        }
	        ObcUiContext.setContext(locConfig);
	        
	    	SystemFileIcons.init(EventBus.getInstance());
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	System.exit(-1);
        }

        // The loaded look and feel is replaced on Windows by the native one, and a failure there
        // is ignored so the loaded one stays.
        LookAndFeelLoader.loadLookAndFeel();

        DefaultFonts.setDefaultFont(DefaultFonts.getDefaultFont());
        
        if (Platform.isWindows)
        {
        	try { UIManager.setLookAndFeel(new WindowsLookAndFeel()); } catch (Exception e) {}
        }

        JSplashScreen.showSplash();

        ServerInfo locUserConfig = locConfig.getUserConfig();
        // The splash is already showing, yet this still exits the process.
        if (locUserConfig == null)
        {
            System.out.println("[UI] Cannot get user configuration file.");
            System.exit( -1);
        }
        LanguageManager.setLanguage(locUserConfig.getLanguage());
        String locRegError = locUserConfig.getLoginName();
        // The variable holds the login name; with no login name stored, the user is sent to
        // registration.
        if (locRegError == null || "".equals(locRegError))
        {
            JRegistrationWizard.showWizard();
        }
        else if ("Y".equals(locUserConfig.getAutoLogin()))
        {
            try
            {
                // A failed direct login falls back to showing the login frame with auto-login
                // turned on.
                JLoginFrame.login(null);
                JMainFrame.startApplication();
            }
            catch (Exception ne)
            {
            	//Must execute these in Swing event dispatch thread
	            Runnable autoLogin = new LoginFrameOpener();
                SwingUtilities.invokeLater(autoLogin);
            }
        }
        else
        {
            JLoginFrame.showLoginFrame();
        }
	}
}
