package com.ixdaria.obc;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;

import lombok.SneakyThrows;

public class LogFile implements LogFileConstants {
	private boolean closed = false;
	private File file; //complete specification and location of the file
	private int maxSize; //maximum size in bytes that the log file can reach
	private LogFileSystem owner; //Log File System that is using the log file
	private short sequence; //sequential number of the file in the family
	private long recordCount; //number of records contained in the file
	private long writePosition; //offset in the file where the next record should be written
	private BufferedRandomAccessFile randomAccessFile; //file used to log records

	/**
	 * Prepares a log file for logging
	 * 
	 * @param file  <code>File</code> used to store the record log
	 * @param maxSize  maximum size for the file
	 * @param owner  reference to the Log File System that controls the log file
	 * @param sequence  sequential number of this part of a Log File System
	 */
	LogFile(File file, int maxSize, LogFileSystem owner, short sequence) throws EOFException, FileNotFoundException {
		this.file = file;
		this.maxSize = maxSize;
		this.owner = owner;
		this.sequence = sequence;
		open();
	}

	/**
	 * Prepares the log file for logging. If the file does not exist, it will be created and a header containing the required fields will be
	 * written to it. If the file exists, the fields will be recovered from the file.
	 */
	@SneakyThrows
	private void open() throws EOFException, FileNotFoundException {
		if (!file.exists()) {
			File path = file.getParentFile();
			if (path != null && !path.exists()) path.mkdirs();
			recordCount = 0;
			writePosition = 16; //header has 2 longs
			randomAccessFile = new BufferedRandomAccessFile(file, "rw", 15);
			randomAccessFile.writeLong(recordCount);
			randomAccessFile.writeLong(writePosition);
		} else {
			randomAccessFile = new BufferedRandomAccessFile(file, "rw", 15);
			recordCount = randomAccessFile.readLong();
			writePosition = randomAccessFile.readLong();
		}
	}

	/** Appends a record to the file if there is room for it */
	synchronized boolean append(LogRecord record) throws IOException {
		int offset = (int) writePosition;
		if ((offset + record.getSize()) >= maxSize) {
			return false; //if there is no room for a new record in this file, do not append.
		}
		randomAccessFile.seek(writePosition);
		record.write(randomAccessFile);
		recordCount++;
		writePosition = randomAccessFile.getFilePointer();
		if (lfsDebug) {
			System.out.println("[LogFile.log] '" + record.getText() + "' Type='" + Integer.toString(record.getType()) + "' Seq='0x"
					+ Integer.toHexString(sequence) + "' Offset='0x" + Integer.toHexString(offset) + "'");
		}
		return true; //success
	}

	/** Writes the header information of the log file. */
	@SneakyThrows
	public synchronized void writeHeader() {
		randomAccessFile.flush(false);
		randomAccessFile.seek(0);
		randomAccessFile.writeLong(recordCount);
		randomAccessFile.writeLong(writePosition);
	}

	/** Completes the header of the log file and closes it. */
	public synchronized void close() {
		if (closed) {
			return;
		}
		try {
			if (false) {
				throw (ClosedChannelException) null;
			}
			writeHeader();
		} catch (ClosedChannelException ce) {
		}
		try {
			if (false) {
				throw (ClosedChannelException) null;
			}
			randomAccessFile.closeFile();
		} catch (ClosedChannelException ce) {
		}
		closed = true;
	}
}
