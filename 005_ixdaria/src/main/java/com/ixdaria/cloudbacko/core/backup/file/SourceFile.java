package com.ixdaria.cloudbacko.core.backup.file;

import java.util.ArrayList;

/**
 * A backup source whose items are named, such as the databases of a server.
 */
public interface SourceFile
{
	/**
	 * The names of the items the source holds now.
	 */
	public ArrayList<String> getSelectedNames() throws Exception;
}
