package com.ixdaria.afc.cloud.obs;

import java.util.Map;

/**
 * Readies the query parameters of a backup-server request.
 */
public class ObsRequestUtil
{
	/**
	 * A null value is sent as an empty parameter; others as their text.
	 */
	public static void prepare(Map<String, Object> urlTemplateParams)
	{
		if (urlTemplateParams == null)
			return;
		for (Map.Entry<String, Object> parm : urlTemplateParams.entrySet())
			parm.setValue(parm.getValue() == null ? "" : String.valueOf(parm.getValue()));
	}
}
