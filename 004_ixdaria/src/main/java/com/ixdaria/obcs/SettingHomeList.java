package com.ixdaria.obcs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the setting homes of an application home from its home.txt, one path a line.
 */
public class SettingHomeList
{
	/**
	 * A given, existing setting home is used alone. A missing home.txt is created empty. Blank
	 * lines are skipped.
	 */
	public static ArrayList load(File obcHome, File settingHome) throws IOException
	{
		ArrayList homes = new ArrayList();
		File homeFile = new File(obcHome, "home.txt");
		if (settingHome != null && settingHome.exists())
		{
			homes.add(new SettingHomeInfo(obcHome, settingHome.getCanonicalFile()));
			return homes;
		}
		if (!homeFile.exists())
		{
			homeFile.createNewFile();
			return homes;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(homeFile), "UTF-8"));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if ("".equals(line))
				{
					continue;
				}
				homes.add(new SettingHomeInfo(obcHome, new File(line).getCanonicalFile()));
			}
		}
		finally
		{
			in.close();
		}
		return homes;
	}
}
