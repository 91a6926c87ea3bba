package com.ixdaria.obc;

import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ArrayUpdateSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the holders that keep a vSphere data object (a spec or info of the vim25 API) in the
 * inventory stream. A data object is written behind its class name, one public field after the
 * other (super class first, each class's fields by name); readData builds it again in the same
 * order. References to inventory entities are written as links (paths), so that they resolve again
 * on the server restored to; other references keep their type and value.
 */
public abstract class VimDataNode extends SerialNode implements LinkSource
{
	private static final byte D_NULL = 0, D_VALUE = 1, D_ENUM = 2, D_LINK = 3, D_REF = 4, D_ARRAY = 5, D_DATA = 6;
	private static final String VIM = "com.vmware.vim25.";

	protected VimDataNode(ConnectionContext context)
	{
		super(context);
	}

	protected void writeData(DataOutput out, Object value)
	{
		try
		{
			if (value == null)
				writeByte(out, D_NULL);
			else if (value instanceof Enum)
			{
				writeByte(out, D_ENUM);
				writeString(out, ((Enum) value).getDeclaringClass().getName());
				writeString(out, ((Enum) value).name());
			}
			else if (value instanceof ManagedObjectReference)
			{
				ManagedObjectReference ref = (ManagedObjectReference) value;
				if (isEntity(ref.getType()))
				{
					writeByte(out, D_LINK);
					writeReference(out, ref);
				}
				else
				{
					writeByte(out, D_REF);
					writeString(out, ref.getType());
					writeString(out, ref.getVal());
				}
			}
			else if (value.getClass().isArray())
			{
				writeByte(out, D_ARRAY);
				writeString(out, value.getClass().getComponentType().getName());
				int length = Array.getLength(value);
				writeInt(out, length);
				for (int i = 0; i < length; i++)
					writeData(out, Array.get(value, i));
			}
			else if (value.getClass().getName().startsWith(VIM))
			{
				writeByte(out, D_DATA);
				writeString(out, value.getClass().getName());
				for (Field field : fields(value.getClass()))
					writeData(out, field.get(value));
			}
			else
			{
				writeByte(out, D_VALUE);
				writeObject(out, value);
			}
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected Object readData(DataInput in)
	{
		try
		{
			switch (readByte(in, D_NULL))
			{
				case D_VALUE:
					return readObject(in, null);
				case D_ENUM:
					Class type = Class.forName(readString(in, null));
					return Enum.valueOf(type, readString(in, null));
				case D_LINK:
					return readReference(in, null);
				case D_REF:
					ManagedObjectReference ref = new ManagedObjectReference();
					ref.setType(readString(in, null));
					ref.setVal(readString(in, null));
					return ref;
				case D_ARRAY:
					Class component = classFor(readString(in, null));
					int length = readInt(in, 0);
					Object array = Array.newInstance(component, length);
					for (int i = 0; i < length; i++)
						Array.set(array, i, readData(in));
					return array;
				case D_DATA:
					Object data = Class.forName(readString(in, null)).getDeclaredConstructor().newInstance();
					for (Field field : fields(data.getClass()))
					{
						Object value = readData(in);
						if (value != null)
							field.set(data, value);
					}
					return data;
				default:
					return null;
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * One new "add" entry of the given array update type per info, holding the info in its "info"
	 * field; null for no infos.
	 */
	protected static <T extends ArrayUpdateSpec> T[] addSpecs(Object[] infos, Class<T> type)
	{
		if (infos == null || infos.length == 0)
			return null;
		T[] specs = (T[]) Array.newInstance(type, infos.length);
		try
		{
			for (int i = 0; i < infos.length; i++)
			{
				specs[i] = type.getDeclaredConstructor().newInstance();
				specs[i].setOperation(ArrayUpdateOperation.add);
				type.getField("info").set(specs[i], infos[i]);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return specs;
	}

	private static boolean isEntity(String type)
	{
		try
		{
			return ManagedEntity.class.isAssignableFrom(Class.forName("com.vmware.vim25.mo." + type));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static List<Field> fields(Class type)
	{
		List<Field> fields = new ArrayList<Field>();
		if (type.getSuperclass() != null && type.getSuperclass().getName().startsWith(VIM))
			fields.addAll(fields(type.getSuperclass()));
		Field[] own = type.getDeclaredFields();
		Arrays.sort(own, Comparator.comparing(Field::getName));
		for (Field field : own)
		{
			int mod = field.getModifiers();
			if (Modifier.isPublic(mod) && !Modifier.isStatic(mod))
				fields.add(field);
		}
		return fields;
	}

	private static Class classFor(String name) throws ClassNotFoundException
	{
		switch (name)
		{
			case "int": return int.class;
			case "long": return long.class;
			case "short": return short.class;
			case "byte": return byte.class;
			case "boolean": return boolean.class;
			case "double": return double.class;
			case "float": return float.class;
			default: return Class.forName(name);
		}
	}
}
