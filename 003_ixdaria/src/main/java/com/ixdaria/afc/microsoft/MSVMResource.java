package com.ixdaria.afc.microsoft;

import java.util.ArrayList;

/**
 * A source of Hyper-V virtual machines: the entries under a selection path.
 */
public interface MSVMResource
{
	ArrayList list(String sPath);
}
