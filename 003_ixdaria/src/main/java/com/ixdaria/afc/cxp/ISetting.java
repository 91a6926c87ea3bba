package com.ixdaria.afc.cxp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/** A setting file: the keys read from it. */
public interface ISetting
{
	Collection getKeys();

	void read(InputStream input) throws IOException;

	void read(File file) throws IOException;
}
