package com.ixdaria.obx.core.restore.file.io.db.tmp;

import com.ixdaria.afc.db.tmp.SortKey;
import com.ixdaria.afc.db.tmp.TableRow;
import com.ixdaria.afc.db.tmp.TemporaryTable.SortOrder;
import com.ixdaria.cloudbacko.TableColumn;

/**
 * Whether the file with a key is among the files chosen for the restore (decided once per file).
 */
@SortKey(columns = "fileKey", orders = SortOrder.ASCEND)
public class IsFileSelectedInfo implements TableRow
{
	@TableColumn private String fileKey;
	@TableColumn private boolean selected;

	public IsFileSelectedInfo()
	{
	}

	public IsFileSelectedInfo(String fileKey)
	{
		this(fileKey, false);
	}

	public IsFileSelectedInfo(String fileKey, boolean selected)
	{
		this.fileKey = fileKey;
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public int compareTo(Object o)
	{
		return fileKey.compareTo(((IsFileSelectedInfo) o).fileKey);
	}
}
