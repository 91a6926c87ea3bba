package com.ixdaria.obc;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/*
 * Contains serialization and deserialization utilities.
 */
public abstract class SerialNode implements VimEnumConstants
	{
		/**
		 * Backup context
		 */
		private ConnectionContext context;
		
		/**
		 * List of dependencies
		 */
		protected ArrayList children = new ArrayList();

		/**
		 * Create new SerialNode instance.
		 */
		public SerialNode(ConnectionContext context)
			{
				this.context = context;
			}

		/**
		 * Returns backup context
		 * 
		 * @return The backup context
		 */
		public ConnectionContext getContext()
			{
				return context;
			}

		/**
		 * Returns service instance
		 * 
		 * @return Returns the service instance
		 */
		public ServiceInstance getServiceInstance()
			{
				return context.getServiceInstance();
			}

		/**
		 * Returns codec
		 * 
		 * @return Returns the data codec
		 */
		public DataCodec getCodec()
			{
				return context.getCodec();
			}

		/**
		 * Write boolean value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeBoolean(DataOutput output, boolean value)
			{
				getCodec().writeBoolean(output, value);
			}

		/**
		 * Read boolean value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public boolean readBoolean(DataInput input, boolean ignore)
			{
				return getCodec().readBoolean(input, ignore);
			}

		/**
		 * Write Boolean value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeBoolean(DataOutput output, Boolean value)
			{
				getCodec().writeBoolean(output, value);
			}

		/**
		 * Read Boolean value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public Boolean readBoolean(DataInput input, Boolean ignore)
			{
				return getCodec().readBoolean(input, ignore);
			}

		/**
		 * Write byte value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeByte(DataOutput output, byte value)
			{
				getCodec().writeByte(output, value);
			}

		/**
		 * Read byte value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public byte readByte(DataInput input, byte ignore)
			{
				return getCodec().readByte(input, ignore);
			}

		/**
		 * Write long value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeLong(DataOutput output, long value)
			{
				getCodec().writeLong(output, value);
			}

		/**
		 * Read long value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public long readLong(DataInput input, long ignore)
			{
				return getCodec().readLong(input, ignore);
			}

		/**
		 * Write Long value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeLong(DataOutput output, Long value)
			{
				getCodec().writeLong(output, value);
			}

		/**
		 * Read Long value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public Long readLong(DataInput input, Long ignore)
			{
				return getCodec().readLong(input, ignore);
			}

		/**
		 * Write integer value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeInt(DataOutput output, int value)
			{
				getCodec().writeInt(output, value);
			}

		/**
		 * Read integer value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public int readInt(DataInput input, int ignore)
			{
				return getCodec().readInt(input, ignore);
			}

		/**
		 * Write Integer value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeInt(DataOutput output, Integer value)
			{
				getCodec().writeInt(output, value);
			}

		/**
		 * Read Integer value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public Integer readInt(DataInput input, Integer ignore)
			{
				return getCodec().readInt(input, ignore);
			}

		/**
		 * Write short value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeShort(DataOutput output, short value)
			{
				getCodec().writeShort(output, value);
			}

		/**
		 * Read short value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public short readShort(DataInput input, short ignore)
			{
				return getCodec().readShort(input, ignore);
			}

		/**
		 * Write Short value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeShort(DataOutput output, Short value)
			{
				getCodec().writeShort(output, value);
			}

		/**
		 * Read Short value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public Short readShort(DataInput input, Short ignore)
			{
				return getCodec().readShort(input, ignore);
			}

		/**
		 * Write string to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeString(DataOutput output, String value)
			{
				getCodec().writeString(output, value);
			}

		/**
		 * Read string from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public String readString(DataInput input, String ignore)
			{
				return getCodec().readString(input, ignore);
			}

		/**
		 * Write object value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeObject(DataOutput output, Object value)
			{
				getCodec().writeObject(output, value);
			}

		/**
		 * Read object value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public Object readObject(DataInput input, Object ignore)
			{
				return getCodec().readObject(input, ignore);
			}

		/**
		 * Write calendar value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeCalendar(DataOutput output, Calendar value)
			{
				getCodec().writeCalendar(output, value);
			}

		/**
		 * Read calendar value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public Calendar readCalendar(DataInput input, Calendar ignore)
			{
				return getCodec().readCalendar(input, ignore);
			}

		/**
		 * Write length value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output length
		 */
		public void writeLength(DataOutput output, int value)
			{
				// Lengths are written as int but read back as a short, so a count read back never
				// exceeds 32767. Callers check for counts above zero before allocating.
				getCodec().writeLength(output, value);
			}

		/**
		 * Read length value from input.
		 * 
		 * @param input
		 *          the data input source
		 */
		public short readLength(DataInput input)
			{
				return getCodec().readLength(input);
			}

		/**
		 * Write presence marker of the object to output. Returns true when the object is present.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output object
		 */
		public boolean writeNullableObject(DataOutput output, Object value)
			{
				return getCodec().writeNullableObject(output, value);
			}

		/**
		 * Read presence marker from input. Returns true when an object follows.
		 * 
		 * @param input
		 *          the data input source
		 */
		public boolean writePresent(DataOutput output, Object value)
			{
				return writeNullableObject(output, value);
			}

		public boolean readPresent(DataInput input)
			{
				return getCodec().readPresent(input);
			}

		/**
		 * Write enum value to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param value
		 *          the data output value
		 */
		public void writeEnum(DataOutput output, Enum value)
			{
				getCodec().writeEnum(output, value);
			}

		/**
		 * Read enum ordinal from input. A negative value stands for null.
		 * 
		 * @param input
		 *          the data input source
		 */
		public short readOrdinal(DataInput input)
			{
				return getCodec().readOrdinal(input);
			}

		/** 
		 * Write inventory object reference to output.
		 * 
		 * @param output
		 *          the data output destination
		 * @param moRef
		 *          the object reference
		 */
		protected void writeReference(DataOutput output, ManagedObjectReference moRef)
			{
				// References are written as a ManagedEntityLink, and readReference reads them back
				// through the same class.
				new ManagedEntityLink(context, moRef).write(output);
			}

		/** 
		 * Read inventory object reference from input.
		 * 
		 * @param input
		 *          the data input source
		 * @param ignore
		 *          not used
		 */
		protected ManagedObjectReference readReference(DataInput input, ManagedObjectReference ignore)
			{
				// Read link reference from input source
				ManagedEntityLink link = new ManagedEntityLink(context, (ManagedObjectReference) null);
				link.read(input);
				// Each link that is read is kept as a child, so isValid checks it too.
				children.add(link);
				return link.getReference();
			}

		/**
		 * Fields must be written in the exact order the matching read uses. Checksum and
		 * equalsByChecksum also run this method.
		 */
		public abstract void write(DataOutput output);

		/**
		 * Returns true when all child nodes are valid.
		 */
		public boolean isValid()
			{
				// Returns true when there are no children. Once a child is invalid, && skips
				// asking the rest.
				boolean valid = true;
				for (int i = 0; i < children.size(); i++)
					valid = valid && ((SerialNode) children.get(i)).isValid();
				return valid;
			}

		public void log(String message)
			{
				context.log(message);
			}

		// CRC32 of the serialized node
		private int checksum() throws IOException
			{
				// DataOutputStream over CheckedOutputStream over a byte buffer feeds every byte
				// write produces to CRC32. The 4096 is only the initial capacity.
				ByteArrayOutputStream target = new ByteArrayOutputStream(4096);
				try
				{
					CheckedOutputStream stream = new CheckedOutputStream(target, new CRC32());
					try
					{
						DataOutputStream output = new DataOutputStream(stream);
						try
						{
							write(output);
						}
						finally
						{
							// Streams are closed from the inside out, so all written bytes reach
							// the checked stream before the value is taken.
							output.close();
						}
					}
					finally
					{
						stream.close();
					}
					// CRC32 yields an unsigned 32-bit value in a long; the cast keeps the bits, so
					// 0xFFFFFFFF becomes -1.
					return (int) stream.getChecksum().getValue();
				}
				finally
				{
					target.close();
				}
			}

		/**
		 * Equal when both nodes' write output has the same CRC32, whatever their classes. Any
		 * exception, including a null argument, gives false. Nodes whose write reads live server
		 * data can differ between calls.
		 */
		public boolean equalsByChecksum(SerialNode o)
			{

				try
				{
					return checksum() == o.checksum();
				}
				catch (Exception e)
				{
					return false;
				}
			}
	}
