package com.ixdaria.obx.core.restore.file;

/**
 * Where a restore writes: back to the original place, or to another destination.
 */
public class RestoreLocation
{
	public enum TYPE { ORIGINAL, ALTERNATE, RAW }

	private final TYPE type;
	private RestoreDestination destination;

	public RestoreLocation(TYPE type, RestoreDestination destination)
	{
		this.type = type;
		this.destination = destination;
	}

	public TYPE getType()
	{
		return type;
	}

	public boolean isAlternateLocation()
	{
		return type == TYPE.ALTERNATE;
	}

	public RestoreDestination getDestination()
	{
		return destination;
	}

	public void setDestination(RestoreDestination destination)
	{
		this.destination = destination;
	}

	/** Options of a restore to Microsoft 365 Exchange Online. */
	public static class Office365ExchangeOnline
	{
		/** A user's restore: its mail, shared (mailbox) and own (OneDrive) items, filter and mode. */
		public static class UserOptions implements RestoreLocationOptions
		{
			/** Download instead of restoring into the account: files only, or also as HTML. */
			public enum Mode { QuickDownloadFileOnly, QuickDownloadWithHtml }

			private Mode mode;

			private MailUserOptions mailOptions;

			private Office365SharePointOnline.UserOptions sharedOptions;

			private Office365SharePointOnline.UserOptions userOptions;

			private ItemFilter filter;

			public void setMode(Mode mode)
			{
				this.mode = mode;
			}

			public void setMailOptions(MailUserOptions mailOptions)
			{
				this.mailOptions = mailOptions;
			}

			public Office365SharePointOnline.UserOptions getSharedOptions()
			{
				return sharedOptions;
			}

			public void setSharedOptions(Office365SharePointOnline.UserOptions sharedOptions)
			{
				this.sharedOptions = sharedOptions;
			}

			public Office365SharePointOnline.UserOptions getUserOptions()
			{
				return userOptions;
			}

			public void setUserOptions(Office365SharePointOnline.UserOptions userOptions)
			{
				this.userOptions = userOptions;
			}

			public void setFilter(ItemFilter filter)
			{
				this.filter = filter;
			}
		}

		/** How a user's mail is restored. */
		public static class MailUserOptions
		{
			public enum Format { PST }

			private Format format;

			public void setFormat(Format format)
			{
				this.format = format;
			}
		}
	}

	/** Options of a restore to SharePoint Online (sites and drives). */
	public static class Office365SharePointOnline
	{
		public static class UserOptions
		{
			/** Items that exist at the destination are merged with the restored ones. */
			public enum Mode { MERGE_IF_EXIST }

			private boolean enabled, skipExisting, fullRestore;

			private Mode mode;

			public void setEnabled(boolean enabled)
			{
				this.enabled = enabled;
			}

			public void setSkipExisting(boolean skipExisting)
			{
				this.skipExisting = skipExisting;
			}

			public void setMode(Mode mode)
			{
				this.mode = mode;
			}

			/** The whole of the chosen item is restored, not only its chosen children. */
			public void setFullRestore(boolean fullRestore)
			{
				this.fullRestore = fullRestore;
			}
		}
	}
}
