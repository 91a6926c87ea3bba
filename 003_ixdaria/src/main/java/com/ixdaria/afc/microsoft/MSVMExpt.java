/*
 * Checked exception family for the VM manager: the nested subclasses name the failure, such as the
 * native library failing to load or Hyper-V not being installed, so callers can catch each case
 * separately.
 */
package com.ixdaria.afc.microsoft;

public class MSVMExpt
    extends Exception
{
    public MSVMExpt()
    {
        super("Unspecified Exchange exception");
    }
    
    public MSVMExpt(String s)
    {
        super(s);
    }

    public MSVMExpt(String s, Throwable t)
    {
        // The cause is kept only as text: the message is s, then a space, then the message of t.
        super(s + " " + t.getMessage());
    }

	public static class FailLoadNativeDll extends MSVMExpt
	{
		public FailLoadNativeDll()
		{
		}

		public FailLoadNativeDll(String message)
		{
			super(message);
		}
	}

	public static class UnableToLoadLibrary extends MSVMExpt
	{
		public UnableToLoadLibrary()
		{
		}

		public UnableToLoadLibrary(String message)
		{
			super(message);
		}

		public UnableToLoadLibrary(String message, Throwable t)
		{
			super(message, t);
		}
	}

	public static class hyperVNotInstalled extends MSVMExpt
	{
		public hyperVNotInstalled()
		{
		}

		public hyperVNotInstalled(String message)
		{
			super(message);
		}
	}

	public static class noComponentBackupExpt extends MSVMExpt
	{
		public noComponentBackupExpt()
		{
		}

		public noComponentBackupExpt(String message)
		{
			super(message);
		}
	}
}
