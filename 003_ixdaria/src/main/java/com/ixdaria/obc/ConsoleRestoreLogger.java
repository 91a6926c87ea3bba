package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.ui.PromptSettings;

import java.io.BufferedReader;
import java.util.Calendar;

/**
 * A console based message restore logger class, which
 * puts out restore messages and log to the console only.<br>
 * Each message is prefixed with a timestamp as follows,<br>
 * <pre>
 *	[2001-12-27 11:01:29] message
 * </pre>
 */
public class ConsoleRestoreLogger extends EventListener2 implements RestoreSettings
{
	/**
	 * Field initializers run in declaration order, so resources must stay above the message fields
	 * that read from it.
	 */
	private ObcRes resources = AppConfig.getObcRes();
	private String startMessage = resources.getMessage("RESTORE_MGR_START_MSG");
	private final String totalSizeMessage = resources.getMessage("RESTORE_MGR_TOTAL_SIZE");
	public static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * One reader for standard input, shared by all prompts, so answers typed ahead are not lost.
	 */
	private static final BufferedReader consoleInput = EncryptKeyPrompt.STDIN;
	/**
	 * Current processed bytes.
	 */
	private long processedBytes = 0;
	
    private String formatTimestamp()
	{
		Calendar cal  = Calendar.getInstance();
		int year      = cal.get(Calendar.YEAR);
		// Calendar months count from zero, so one is added; January becomes 1 and prints as "01".
		int month     = cal.get(Calendar.MONTH) + 1;
		int date      = cal.get(Calendar.DATE);
		int hour      = cal.get(Calendar.HOUR_OF_DAY);
		int minute    = cal.get(Calendar.MINUTE);
		int second    = cal.get(Calendar.SECOND);

		// Each part below two digits gets a leading zero, e.g. 2001, month 3, day 7 at 9:05:04
		// gives "2001-03-07 09:05:04".
		return
			// Year
			Integer.toString(year) +
			"-" +
			// Month
			(month < 10 ? "0" : "") + Integer.toString(month) +
			"-" +
			// Day
			(date < 10 ? "0" : "") + Integer.toString(date) +
			" " +
			// Hours
			(hour < 10 ? "0" : "") + Integer.toString(hour) +
			":" +
			// Minutes
			(minute < 10 ? "0" : "") + Integer.toString(minute) +
			":" +
			// Seconds
			(second < 10 ? "0" : "") + Integer.toString(second);
	}

	/**
	 * Log an event message.
	 *
	 * @param event the event object to be logged.
	 */
	public synchronized void logEvent(ObjectEvent event)
	{
		// The methods are synchronized so that log lines and prompts from different threads do not
		// interleave on the console.
		String timestamp = formatTimestamp();
		System.out.println("[" + timestamp + "] " + event.toString());
	}

	/**
	 * Log a notice message.
	 * @param notice the notice object to be logged.
	 */
	public synchronized void logNotice(ObjectEvent notice)
	{
		String timestamp = formatTimestamp();
		System.out.println("[" + timestamp + "] " + notice.toString());
	}

	/**
	 * Log an error message.
	 * @param error the error object to be logged.
	 */
	public synchronized void logError(ObjectEvent error)
	{
		String timestamp = formatTimestamp();
		Object payload = error.getPayload();
		// An exception payload is shown by its message only; any other payload falls back to the
		// event's own text.
		String message = (payload instanceof Exception) ?
			((Exception)payload).getMessage() : error.toString();
		System.out.println("[" + timestamp + "] " + message);
	}

	/**
	 * Reports an incorrect encrypting key on the console and asks
	 * until a valid choice is entered.
	 *
	 * @param title the title message of the problem file.
	 * @param details the details of the problem file.
	 * @return 1 to input the key, 2 to skip, 3 to skip all, or 0 to cancel (also when the input has ended or cannot be read).
	 */
	public synchronized int promptKeyRetry(String title, String details)
	{
		BufferedReader inputReader = consoleInput;
		
		while(true)
		{
			try
			{
				System.out.println(title);
				System.out.println(details);
			
				System.out.println(lineSeparator + "Incorrect Encrypting Key");
		        System.out.println("Want to input encrypting key?");
				System.out.print("1.YES    2.SKIP    3.SKIP TO ALL    4.CANCEL  >>");
		        String inputString = inputReader.readLine();
		        // the input has ended: nothing can answer, so the restore is cancelled
		        if (inputString == null)
		        {
		        	return 0;
		        }
		        
		        // Non-numeric input throws and is caught below, and numbers outside 1 to 4 fall
		        // through; both reprint the prompt.
		        int choise = Integer.parseInt(inputString);
		        
		        if (choise == 1)
		        {
		        	return 1;
		        }
		        else if (choise == 2)
		        {
		        	return 2;
		        }
		        else if (choise == 3)
		        {
		        	return 3;
		        }
		        else if (choise == 4)
		        {
		        	// Menu choice 4 is reported as 0, the cancel code.
		        	return 0;
		        }
			}
			catch(java.io.IOException e)
			{
				return 0; // input unreadable: as end of input
			}
			catch(Throwable t)
			{
				// invalid input, ask again below
			}
	        System.out.println("Input error! Please input again!");
		}
	}
	
	public synchronized String requestEncryptingKey()
	{
		KeyInput ek = new EncryptKeyPrompt(this.resources.getMessage("INPUT_ENCRYPT_KEY"));
		String encryptingKey = "";
		
		try {
			encryptingKey = ek.readKey();
		} catch (Exception e) {
			// A read failure and an empty key both return this literal text instead of a key, so
			// callers must compare against the same string.
			return "EncryptingKeyRequestDialogController.SKIP_TYPE";
		}
		
		if (encryptingKey.equals(""))
		{
			return "EncryptingKeyRequestDialogController.SKIP_TYPE";
		}
		else
		{
			return encryptingKey;
		}
	}

	/**
	 * Asks on the console whether a file should be overwritten, until a
	 * valid choice is entered. Empty details are not printed.
	 *
	 * @param type the overwrite type.
	 * @param message the overwrite message.
	 * @param firstDetail the first detail line.
	 * @param secondDetail the second detail line.
	 * @param thirdDetail the third detail line.
	 * @return 2 for yes, 3 for yes to all, 4 for no, 5 for no to all,
	 *         0 for cancel (also when the input has ended or cannot be read), or -1 when prompting is disabled.
	 */
	public synchronized int promptOverwrite(int type, String message, String firstDetail, String secondDetail, String thirdDetail)
	{
		// Checked before any console output, so nothing is printed or read when prompting is off.
		if (PromptSettings.disabled)
		{
			return -1;
		}

		BufferedReader inputReader = consoleInput;

		while(true)
		{
			try
			{
				System.out.println(lineSeparator + message);
				if (firstDetail != null && !"".equals(firstDetail))
				{
					System.out.println(firstDetail);
				}
				if (secondDetail != null && !"".equals(secondDetail))
				{
					System.out.println(secondDetail);
				}
				if (thirdDetail != null && !"".equals(thirdDetail))
				{
					System.out.println(thirdDetail);
				}
				System.out.print("1.YES    2.YES TO ALL    3.NO    4.NO TO ALL    5.CANCEL  >>");
				String inputString = inputReader.readLine();
				// the input has ended: nothing can answer, so the restore is cancelled
				if (inputString == null)
				{
					return 0;
				}
				int choise = Integer.parseInt(inputString);

				// Each return code is the menu number plus one, except cancel (5), which returns
				// 0.
				if (choise == 1)
				{
					return 2;
				}
				else if (choise == 2)
				{
					return 3;
				}
				else if (choise == 3)
				{
					return 4;
				}
				else if (choise == 4)
				{
					return 5;
				}
				else if (choise == 5)
				{
					return 0;
				}
			}
			catch(java.io.IOException e)
			{
				return 0; // input unreadable: as end of input
			}
			catch(Throwable t)
			{
				// invalid input, ask again below
			}
			System.out.println("Input error! Please input again!");
		}
	}
}
