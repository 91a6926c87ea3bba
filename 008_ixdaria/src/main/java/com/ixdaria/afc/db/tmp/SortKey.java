package com.ixdaria.afc.db.tmp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key columns of a {@link TableRow} class, in order, and the order its rows are iterated in.
 * Two rows with the same key values are the same row.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SortKey
{
	String[] columns();

	TemporaryTable.SortOrder[] orders();
}
