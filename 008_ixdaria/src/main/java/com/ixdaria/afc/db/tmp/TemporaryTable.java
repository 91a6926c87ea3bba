/*
 * Keeps rows of one annotated class in a SQLite table of a shared TemporaryStore, mapping each
 * TableColumn field to a column by reflection. The constructor derives the columns, the key and
 * the ORDER BY text once, and creates the table. Every method builds its SQL from these and runs
 * it while holding the store's monitor, since all tables share the store's one connection. Lookups
 * by key go through an access-ordered cache, which insert and delete clear for the key they touch.
 * Values pass through toSql on the way in and fromSql on the way out, chosen by field type.
 */
package com.ixdaria.afc.db.tmp;

import com.ixdaria.cloudbacko.TableColumn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A table of rows of one {@link TableRow} class in a {@link TemporaryStore}. The class's
 * {@link TableColumn} fields are the columns: numbers and booleans as integers, strings as text,
 * any other (serializable) value as a blob. Its {@link SortKey} is the key: inserting a row whose
 * key is taken fails when the table is unique, and rows iterate in key order.
 */
public class TemporaryTable<T extends TableRow>
{
	public enum SortOrder
	{
		ASCEND, DESCEND
	}

	private final TemporaryStore store;
	private final Class<T> rowClass;
	private final Constructor<T> constructor;
	private final String name;
	private final Field[] columns;
	private final Field[] keys;
	private final String orderBy;
	private final int cacheSize;
	/**
	 * Rows found by get, keyed by the list of their key values; access order makes it evict the
	 * least recently used entry.
	 */
	private final Map<List<Object>, T> cache;
	/**
	 * Set only after DROP succeeds, so a repeated drop does nothing and a failed one can be tried
	 * again.
	 */
	private boolean dropped = false;

	/**
	 * @param unique    the key is unique (a primary key)
	 * @param cacheSize how many rows found by key are kept in memory (0: none)
	 */
	public TemporaryTable(TemporaryStore store, Class<T> rowClass, boolean unique, int cacheSize)
	{
		this.store = store;
		this.rowClass = rowClass;
		this.cacheSize = cacheSize;
		this.cache = new LinkedHashMap<List<Object>, T>(16, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<List<Object>, T> eldest)
			{
				// Runs after every put: with cacheSize 2, putting a third key evicts the key read
				// or written longest ago.
				return size() > TemporaryTable.this.cacheSize;
			}
		};
		try
		{
			// The row class needs a no-argument constructor of any visibility, which read uses for
			// each row; if it is missing, NoSuchMethodException is wrapped as
			// IllegalStateException below.
			this.constructor = rowClass.getDeclaredConstructor();
			this.constructor.setAccessible(true);
			List<Field> cols = new ArrayList<Field>();
			// Walks from the row class up to Object, inserting each class's columns at the front,
			// so superclass columns precede subclass ones in every column list; static fields
			// never become columns.
			for (Class<?> c = rowClass; c != null && c != Object.class; c = c.getSuperclass())
			{
				List<Field> own = new ArrayList<Field>();
				for (Field f : c.getDeclaredFields())
				{
					if (f.isAnnotationPresent(TableColumn.class) && !Modifier.isStatic(f.getModifiers()))
					{
						f.setAccessible(true);
						own.add(f);
					}
				}
				cols.addAll(0, own);
			}
			this.columns = cols.toArray(new Field[0]);
			SortKey sk = rowClass.getAnnotation(SortKey.class);
			if (sk == null)
			{
				throw new IllegalArgumentException(rowClass.getName() + " has no @SortKey");
			}
			this.keys = new Field[sk.columns().length];
			StringBuilder order = new StringBuilder();
			for (int i = 0; i < keys.length; i++)
			{
				// Each key name must name a column; otherwise column throws
				// IllegalArgumentException, which the catch below does not wrap.
				keys[i] = column(sk.columns()[i]);
				// Missing orders default to ascending: columns {path, job} with orders {DESCEND}
				// give "path DESC, job ASC".
				SortOrder o = i < sk.orders().length ? sk.orders()[i] : SortOrder.ASCEND;
				order.append(i == 0 ? "" : ", ").append(keys[i].getName()).append(o == SortOrder.DESCEND ? " DESC" : " ASC");
			}
			this.orderBy = order.toString();
			// Appends the store's next counter value, as in FileRow_3, so names never repeat
			// within a store, even for one row class.
			this.name = store.nextTableName(rowClass.getSimpleName());
			StringBuilder ddl = new StringBuilder("CREATE TABLE " + name + " (");
			for (int i = 0; i < columns.length; i++)
			{
				ddl.append(i == 0 ? "" : ", ").append(columns[i].getName()).append(' ').append(sqlType(columns[i].getType()));
			}
			// A unique table enforces its key as PRIMARY KEY, so inserting a taken key fails;
			// otherwise duplicates are allowed and an index on the key serves lookups and
			// ordering.
			if (unique)
			{
				ddl.append(", PRIMARY KEY (").append(keyList()).append(")");
			}
			ddl.append(")");
			// Taken, as by every statement here, because all tables share the store's single
			// connection.
			synchronized (store)
			{
				try (Statement st = store.getConnection().createStatement())
				{
					st.execute(ddl.toString());
					if (!unique)
					{
						st.execute("CREATE INDEX " + name + "_key ON " + name + " (" + keyList() + ")");
					}
				}
			}
		}
		catch (SQLException | ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot create temporary table of " + rowClass.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Finds a key name among the columns by field name, so a static or unannotated field is
	 * rejected.
	 */
	private Field column(String fieldName)
	{
		for (Field f : columns)
		{
			if (f.getName().equals(fieldName))
			{
				return f;
			}
		}
		throw new IllegalArgumentException("No column '" + fieldName + "' in " + rowClass.getName());
	}

	private String keyList()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++)
		{
			sb.append(i == 0 ? "" : ", ").append(keys[i].getName());
		}
		return sb.toString();
	}

	private String keyCondition()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++)
		{
			// IS rather than = lets a null key value match a stored null.
			sb.append(i == 0 ? "" : " AND ").append(keys[i].getName()).append(" IS ?");
		}
		return sb.toString();
	}

	private static String sqlType(Class<?> t)
	{
		// Sets the declared type only: booleans and int, long, short and byte map to INTEGER,
		// floating types to REAL, String to TEXT, and every other type to BLOB.
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class || t == Integer.class || t == Long.class || t == Boolean.class)
		{
			return "INTEGER";
		}
		if (t == double.class || t == float.class || t == Double.class || t == Float.class)
		{
			return "REAL";
		}
		return t == String.class ? "TEXT" : "BLOB";
	}

	private static Object toSql(Object v) throws SQLException
	{
		// Numbers, strings and null are bound unchanged, Boolean becomes 1 or 0, and Character
		// becomes its code ('A' is 65); anything else is Java-serialized, and a value that cannot
		// be serialized fails as SQLException.
		if (v == null || v instanceof Number || v instanceof String)
		{
			return v;
		}
		if (v instanceof Boolean)
		{
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof Character)
		{
			return (int) (Character) v;
		}
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ObjectOutputStream oos = new ObjectOutputStream(bos))
			{
				oos.writeObject(v);
			}
			return bos.toByteArray();
		}
		catch (java.io.IOException e)
		{
			throw new SQLException("Cannot store value of " + v.getClass().getName() + ": " + e.getMessage(), e);
		}
	}

	private static Object fromSql(ResultSet rs, int col, Class<?> t) throws SQLException
	{
		// wasNull tells SQL NULL from 0: a boxed field gets null, while a primitive field gets 0,
		// false or 0.0.
		if (t == int.class || t == Integer.class)
		{
			int v = rs.getInt(col);
			return rs.wasNull() && t == Integer.class ? null : v;
		}
		if (t == long.class || t == Long.class)
		{
			long v = rs.getLong(col);
			return rs.wasNull() && t == Long.class ? null : v;
		}
		if (t == short.class || t == Short.class)
		{
			short v = rs.getShort(col);
			return rs.wasNull() && t == Short.class ? null : v;
		}
		if (t == byte.class || t == Byte.class)
		{
			byte v = rs.getByte(col);
			return rs.wasNull() && t == Byte.class ? null : v;
		}
		if (t == char.class || t == Character.class)
		{
			int v = rs.getInt(col);
			return rs.wasNull() && t == Character.class ? null : (char) v;
		}
		if (t == boolean.class || t == Boolean.class)
		{
			int v = rs.getInt(col);
			return rs.wasNull() && t == Boolean.class ? null : v != 0;
		}
		if (t == double.class || t == Double.class)
		{
			double v = rs.getDouble(col);
			return rs.wasNull() && t == Double.class ? null : v;
		}
		if (t == float.class || t == Float.class)
		{
			float v = rs.getFloat(col);
			return rs.wasNull() && t == Float.class ? null : v;
		}
		if (t == String.class)
		{
			return rs.getString(col);
		}
		// Other types were stored serialized by toSql and are deserialized back here.
		byte[] b = rs.getBytes(col);
		if (b == null)
		{
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b)))
		{
			return ois.readObject();
		}
		catch (java.io.IOException | ClassNotFoundException e)
		{
			throw new SQLException("Cannot read value of column " + col + ": " + e.getMessage(), e);
		}
	}

	private List<Object> keyOf(Object row) throws IllegalAccessException
	{
		// Reads the key fields by reflection, so key must be an instance of the row class, and its
		// other fields are ignored. Arrays.asList gives the element-wise equals and hashCode that
		// the cache map needs.
		Object[] v = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			v[i] = keys[i].get(row);
		}
		return Arrays.asList(v);
	}

	private T read(ResultSet rs) throws SQLException, ReflectiveOperationException
	{
		T row = constructor.newInstance();
		for (int i = 0; i < columns.length; i++)
		{
			// Column indexes are 1-based and follow columnList, which every SELECT here uses, so
			// index i+1 is field i.
			Object v = fromSql(rs, i + 1, columns[i].getType());
			// Null is set only into reference fields; a primitive field keeps the value the
			// constructor gave it.
			if (v != null || !columns[i].getType().isPrimitive())
			{
				columns[i].set(row, v);
			}
		}
		return row;
	}

	private String columnList()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
		{
			sb.append(i == 0 ? "" : ", ").append(columns[i].getName());
		}
		return sb.toString();
	}

	/**
	 * Wraps checked failures as IllegalStateException naming the method and the table.
	 */
	private RuntimeException fail(String what, Exception e)
	{
		return new IllegalStateException("[TemporaryTable." + what + "] " + name + ": " + e.getMessage(), e);
	}

	/**
	 * The row with the key of the given row (only its key fields count), or null.
	 */
	public T find(T key)
	{
		return get(key);
	}

	public T get(Object key)
	{
		synchronized (store)
		{
			try
			{
				List<Object> k = keyOf(key);
				// A hit returns the cached object itself without touching the database.
				T cached = cacheSize > 0 ? cache.get(k) : null;
				if (cached != null)
				{
					return cached;
				}
				// In a non-unique table several rows can share the key; LIMIT 1 returns one of
				// them, with no ORDER BY fixing which.
				try (PreparedStatement ps = store.getConnection().prepareStatement("SELECT " + columnList() + " FROM " + name + " WHERE " + keyCondition() + " LIMIT 1"))
				{
					for (int i = 0; i < keys.length; i++)
					{
						ps.setObject(i + 1, toSql(k.get(i)));
					}
					try (ResultSet rs = ps.executeQuery())
					{
						T row = rs.next() ? read(rs) : null;
						if (row != null && cacheSize > 0)
						{
							// Only found rows are cached, so a missing key is asked of the
							// database again next time.
							cache.put(k, row);
						}
						return row;
					}
				}
			}
			catch (SQLException | ReflectiveOperationException e)
			{
				throw fail("get", e);
			}
		}
	}

	/**
	 * In a unique table, a taken key makes SQLite's constraint error surface, wrapped by fail.
	 */
	public void insert(T row)
	{
		synchronized (store)
		{
			try
			{
				insertRow(row);
			}
			catch (SQLException | ReflectiveOperationException e)
			{
				throw fail("insert", e);
			}
		}
	}

	private void insertRow(T row) throws SQLException, ReflectiveOperationException
	{
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
		{
			marks.append(i == 0 ? "?" : ", ?");
		}
		try (PreparedStatement ps = store.getConnection().prepareStatement("INSERT INTO " + name + " (" + columnList() + ") VALUES (" + marks + ")"))
		{
			for (int i = 0; i < columns.length; i++)
			{
				ps.setObject(i + 1, toSql(columns[i].get(row)));
			}
			ps.executeUpdate();
		}
		// Evicted only after the insert succeeds, so the next get for this key reads the table
		// again.
		cache.remove(keyOf(row));
	}

	/**
	 * Replaces the row with the key of <code>oldRow</code> by <code>newRow</code> (whose key may
	 * differ).
	 */
	public void update(T oldRow, T newRow)
	{
		synchronized (store)
		{
			Connection c = store.getConnection();
			try
			{
				// Saves the caller's auto-commit mode to restore it afterwards. commit covers
				// every change pending on the shared connection, such as uncommitted work done
				// through a TempDatabase, not just this delete and insert.
				boolean auto = c.getAutoCommit();
				c.setAutoCommit(false);
				try
				{
					// Deleting first lets newRow reuse the old key in a unique table; deleteRow
					// removes every row with the old key.
					deleteRow(oldRow);
					insertRow(newRow);
					c.commit();
				}
				catch (SQLException | ReflectiveOperationException e)
				{
					// Undoes the delete too, so the old row survives a failed insert; the
					// exception then reaches the outer catch.
					c.rollback();
					throw e;
				}
				finally
				{
					c.setAutoCommit(auto);
				}
			}
			catch (SQLException | ReflectiveOperationException e)
			{
				throw fail("update", e);
			}
		}
	}

	private void deleteRow(Object key) throws SQLException, ReflectiveOperationException
	{
		List<Object> k = keyOf(key);
		try (PreparedStatement ps = store.getConnection().prepareStatement("DELETE FROM " + name + " WHERE " + keyCondition()))
		{
			for (int i = 0; i < keys.length; i++)
			{
				ps.setObject(i + 1, toSql(k.get(i)));
			}
			ps.executeUpdate();
		}
		// Evicted after the delete, so a later get cannot return the removed row.
		cache.remove(k);
	}

	/**
	 * The first row, in the query's order, that matches the query for the parameter; or null.
	 */
	public T query(TableQuery query, Object param)
	{
		synchronized (store)
		{
			// The query's condition goes after WHERE and LIMIT 1 after its ORDER BY, so the first
			// row in that order is returned.
			try (PreparedStatement ps = store.getConnection().prepareStatement("SELECT " + columnList() + " FROM " + name + " WHERE " + query.getCondition() + " LIMIT 1"))
			{
				// bind fills the condition's ? marks from param; their count and order belong to
				// the query.
				query.bind(ps, param);
				try (ResultSet rs = ps.executeQuery())
				{
					return rs.next() ? read(rs) : null;
				}
			}
			catch (SQLException | ReflectiveOperationException e)
			{
				throw fail("query", e);
			}
		}
	}

	/**
	 * The rows in key order. The rows are read when the iterator opens.
	 */
	public TableIterator openIterator()
	{
		synchronized (store)
		{
			final List<T> rows = new ArrayList<T>();
			// All rows are read into memory under the lock, so the iterator holds no cursor or
			// lock and does not see rows changed later.
			try (Statement st = store.getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT " + columnList() + " FROM " + name + " ORDER BY " + orderBy))
			{
				while (rs.next())
				{
					rows.add(read(rs));
				}
			}
			catch (SQLException | ReflectiveOperationException e)
			{
				throw fail("openIterator", e);
			}
			return new TableIterator()
			{
				private int next = 0;

				@Override
				public boolean hasNext()
				{
					return next < rows.size();
				}

				@Override
				public Object next()
				{
					if (next >= rows.size())
					{
						throw new NoSuchElementException();
					}
					return rows.get(next++);
				}

				@Override
				public void close()
				{
					// Frees the rows; after close, hasNext returns false.
					rows.clear();
				}
			};
		}
	}

	public void drop()
	{
		synchronized (store)
		{
			if (dropped)
			{
				return;
			}
			try (Statement st = store.getConnection().createStatement())
			{
				st.execute("DROP TABLE IF EXISTS " + name);
				dropped = true;
				cache.clear();
			}
			catch (SQLException e)
			{
				throw fail("drop", e);
			}
		}
	}
}
