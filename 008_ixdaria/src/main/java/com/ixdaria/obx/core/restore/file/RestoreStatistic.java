package com.ixdaria.obx.core.restore.file;

import java.io.Serializable;

/**
 * The restore statistic of one file, kept with the file's row in the restore's file table while
 * the file is restored (the rows store it as a serialized value).
 */
public class RestoreStatistic implements Serializable
{
	private static final long serialVersionUID = 1L;
}
