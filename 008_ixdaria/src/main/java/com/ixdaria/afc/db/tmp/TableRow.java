package com.ixdaria.afc.db.tmp;

/**
 * A row of a {@link TemporaryTable}: its fields marked {@link com.ixdaria.cloudbacko.TableColumn}
 * are the columns, the class's {@link SortKey} names the key. A row class has a no-argument
 * constructor, used to read rows back.
 */
public interface TableRow extends Comparable<Object>
{
}
