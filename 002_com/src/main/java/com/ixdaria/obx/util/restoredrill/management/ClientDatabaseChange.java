/*
 * Turns one change of the job table into bytes. toByteArray writes the subclass's type byte and
 * then calls its write, which builds on the shared writeString and writeRow helpers. Add carries
 * one row, Update an action number with the old and new row, Delete the three strings that name a
 * user's backup set at a destination, and FullSync a counted list of rows.
 */
package com.ixdaria.obx.util.restoredrill.management;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A change of a client's restore drill job table, as it is sent to the backup server: a type
 * byte, then the type's fields (strings as modified UTF-8, null as an empty string with a flag).
 */
public abstract class ClientDatabaseChange
{
	/**
	 * The type bytes 1 to 4 lead each record and tell which fields follow.
	 */
	public static final byte ADD = 1;

	public static final byte UPDATE = 2;

	public static final byte DELETE = 3;

	public static final byte FULL_SYNC = 4;

	protected abstract byte getType();

	protected abstract void write(DataOutputStream out) throws IOException;

	/**
	 * The bytes are taken only after the try block has closed the stream, once every field is
	 * written. For example, Delete("u1", null, "d") gives 03, then 01 00 02 'u' '1', then 00 00
	 * 00, then 01 00 01 'd'.
	 */
	public byte[] toByteArray() throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(b))
		{
			out.writeByte(getType());
			write(out);
		}
		return b.toByteArray();
	}

	/**
	 * writeUTF puts a two-byte length before the text, so a string whose modified UTF-8 form is
	 * longer than 65535 bytes throws UTFDataFormatException.
	 */
	protected static void writeString(DataOutputStream out, String s) throws IOException
	{
		out.writeBoolean(s != null);
		out.writeUTF(s == null ? "" : s);
	}

	/**
	 * Writes eleven fields in this fixed order. The row's encrypt key, alert time, corrupted data
	 * note, drill type and result numbers are not written.
	 */
	protected static void writeRow(DataOutputStream out, RestoreDrillJob.Row r) throws IOException
	{
		writeString(out, r.getID());
		writeString(out, r.getUserID());
		writeString(out, r.getBackupSetID());
		writeString(out, r.getDestinationID());
		out.writeLong(r.getStartTime());
		writeString(out, r.getMode() == null ? null : r.getMode().name());
		writeString(out, r.getOptions());
		writeString(out, r.getIndexJobID());
		writeString(out, r.getEndStatus() == null ? null : r.getEndStatus().name());
		out.writeLong(r.getEndTime());
		out.writeBoolean(r.isReportSent());
	}

	public static class Add extends ClientDatabaseChange
	{
		private final RestoreDrillJob.Row row;

		public Add(RestoreDrillJob.Row row)
		{
			this.row = row;
		}

		@Override
		protected byte getType()
		{
			return ADD;
		}

		@Override
		protected void write(DataOutputStream out) throws IOException
		{
			writeRow(out, row);
		}
	}

	public static class Update extends ClientDatabaseChange
	{
		private final int action;

		private final RestoreDrillJob.Row oldRow;

		private final RestoreDrillJob.Row newRow;

		public Update(int action, RestoreDrillJob.Row oldRow, RestoreDrillJob.Row newRow)
		{
			this.action = action;
			this.oldRow = oldRow;
			this.newRow = newRow;
		}

		@Override
		protected byte getType()
		{
			return UPDATE;
		}

		@Override
		protected void write(DataOutputStream out) throws IOException
		{
			out.writeInt(action);
			writeRow(out, oldRow);
			writeRow(out, newRow);
		}
	}

	public static class Delete extends ClientDatabaseChange
	{
		private final String userID;

		private final String backupSetID;

		private final String destinationID;

		public Delete(String userID, String backupSetID, String destinationID)
		{
			this.userID = userID;
			this.backupSetID = backupSetID;
			this.destinationID = destinationID;
		}

		@Override
		protected byte getType()
		{
			return DELETE;
		}

		@Override
		protected void write(DataOutputStream out) throws IOException
		{
			writeString(out, userID);
			writeString(out, backupSetID);
			writeString(out, destinationID);
		}
	}

	public static class FullSync extends ClientDatabaseChange
	{
		private final List<RestoreDrillJob.Row> rows;

		public FullSync(List<RestoreDrillJob.Row> rows)
		{
			// The list is copied, so later changes to the caller's list leave this change as it
			// was, but the rows themselves are shared.
			this.rows = new ArrayList<RestoreDrillJob.Row>(rows);
		}

		@Override
		protected byte getType()
		{
			return FULL_SYNC;
		}

		@Override
		protected void write(DataOutputStream out) throws IOException
		{
			out.writeInt(rows.size());
			for (RestoreDrillJob.Row r : rows)
			{
				writeRow(out, r);
			}
		}
	}
}
