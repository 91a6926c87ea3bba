package com.ixdaria.obcs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The parameters of a request to the backup server.
 */
public interface ParamList
{
	void add(Param p);

	String getString(String name);

	int write(OutputStream os) throws IOException;
}
