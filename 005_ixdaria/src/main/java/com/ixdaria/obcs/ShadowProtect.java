package com.ixdaria.obcs;

import com.ixdaria.afc.util.TaskMonitor;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The entry types of a ShadowProtect image backup as a restore tree shows them, and the images a
 * restore prepares: files in the image folder (system property ShadowProtect.imageDir, else
 * "ShadowProtect" in the temporary folder), exported to where they are restored to.
 */
public class ShadowProtect
{
	private static final File imageDir = new File(System.getProperty("ShadowProtect.imageDir", new File(System.getProperty("java.io.tmpdir"), "ShadowProtect").getPath()));

	/** The session of a restore of a profile's images. */
	public ShadowProtect(RestoreProfile profile, RestoreOptions options, String workDir, TaskMonitor monitor)
	{
	}

	/** The image file name of a name: characters a file name cannot hold become "_", with the ".spi" extension. */
	public static String getImageName(String name)
	{
		String n = name.replaceAll("[^A-Za-z0-9._-]", "_");
		return n.endsWith(".spi") ? n : n + ".spi";
	}

	/** Makes the image, empty. */
	public static void initImage(String imageName) throws IOException
	{
		Files.createDirectories(imageDir.toPath());
		new File(imageDir, imageName).createNewFile();
	}

	public static void setImageSize(String imageName, long size) throws IOException
	{
		try (RandomAccessFile f = new RandomAccessFile(new File(imageDir, imageName), "rw"))
		{
			f.setLength(size);
		}
	}

	/** Copies the image into the folder. */
	public static void exportImage(String path, String imageName) throws IOException
	{
		Files.createDirectories(new File(path).toPath());
		Files.copy(new File(imageDir, imageName).toPath(), new File(path, imageName).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Removes the images left in the image folder. */
	public void cleanup() throws IOException
	{
		File[] images = imageDir.listFiles();
		for (File f : images == null ? new File[0] : images)
			Files.deleteIfExists(f.toPath());
	}

	/** A backed-up volume (shown as its drive letter). */
	public static final String VOLUME_TYPE = "SHADOW_PROTECT_NODE_VOLUME";

	/** The backed-up machine. */
	public static final String MACHINE_TYPE = "SHADOW_PROTECT_NODE_MACHINE";

	/** Whether entries of this type are shown when not everything is restored: ShadowProtect nodes. */
	public static boolean isSupportedType(String extType)
	{
		return VOLUME_TYPE.equals(extType) || MACHINE_TYPE.equals(extType);
	}
}
