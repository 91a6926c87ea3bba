package com.ixdaria.obc.ui;

import java.awt.Image;

import javax.swing.ImageIcon;

import com.ixdaria.obc.core.EditionUtil;

/**
 * Caches a set of images backing most of its GUI components.<br>
 * <br>
 */
public class ImageCache
{

	/**
	 * Timestamp of the latest load date and time.<br>
	 * -1 if never loaded.<br>
	 * Backgrounds are only loaded again after <code>resetLoadTime()</code>.<br>
	 */
	private static long lastLoadTime = -1;

	/**
	 * Background image.<br>
	 */
	private static Image generalBgImage = null;

	/**
	 * Backup View panel background image.<br>
	 */
	private static Image backupCtrlBgImage = null;

	/**
	 * Restore View panel background image.<br>
	 */
	private static Image restoreCtrlBgImage = null;

	/**
	 * Main View panel background image.<br>
	 */
	private static Image mainCtrlBgImage = null;

	/*
	 ************************************ [GETTING IMAGES ONLY ONCE] ***************************
	 */

	/**
	 * Retrieves backup and restore background images for use in all frame panels.<br>
	 * <br>
	 * The images are only loaded for a custom edition; otherwise they stay <b>null</b>.<br>
	 */
	public static void initBackgrounds()
	{

		// No need to query for already loaded images
		if (lastLoadTime != -1) { return; }

		// The fields are cleared first, so after resetLoadTime() a non-custom edition ends with no
		// backgrounds at all.
		generalBgImage = null;
		backupCtrlBgImage = null;
		restoreCtrlBgImage = null;
		mainCtrlBgImage = null;

		// (edition restrictions)
		if (EditionUtil.isCustomEdition())
		{

			// General background
			generalBgImage =
											loadImage("/" + ObcUiContext.addProductPrefix("generalBG.png"));

			// Backup panel background
			backupCtrlBgImage =
												loadImage("/" + ObcUiContext.addProductPrefix("backupCtrlBG.png"));

			// Restore panel background
			restoreCtrlBgImage =
													loadImage("/" +
																				ObcUiContext.addProductPrefix("restoreCtrlBG.png"));

			// Main panel background
			mainCtrlBgImage =
											loadImage("/" + ObcUiContext.addProductPrefix("mainCtrlBG.png"));

		} // custom edition

		// Set even when every load failed, so failed images are not retried until resetLoadTime()
		// is called.
		lastLoadTime = System.currentTimeMillis();

	} // initBackgrounds()

	/**
	 * Obtains an <code>ImageIcon</code> instance for a filename under resource path <code>/images/</code>.<br>
	 * If <b>free</b> edition of software is in use, an attempt to look for the <i>free</i>-version of the filename is given.<br>
	 * <br>
	 * @param filename file name under <code>/images/</code>.
	 * @return the associated image. If <code>filename</code> string is <b>null</b>, or is empty, then
	 * 				 <b>null</b> is given.
	 */
	public static ImageIcon getImageIcon(String filename)
	{
		// Example: "a.png" is loaded from "/images/a.png", or first from "/images/free.a.png" in
		// the free edition.
		return ((filename != null) && (!"".equals(filename))) ? loadIconOrFree("/images/" + filename) : null;

	} // getImageIcon

	/****************************** [INTERNAL METHODS] ******************************/

	/**
	 * Loads an <code>ImageIcon</code> instance from a path.<br>
	 * In addition, for <b>Free</b> edition of software, an attempt is made to first load from a path of reduced-capability icon.<br>
	 * <br>
	 * @param path the package path of the filename, first character of path string is in general <b>/</b>.
	 * @return an image icon storing the loaded images.
	 * @see #loadIcon
	 */
	public static ImageIcon loadIconOrFree(String path)
	{

		if ((path == null) || ("".equals(path))) { return null; }

		// Free edition
		ImageIcon imageIcon = null;
		if (EditionUtil.isFreeEdition())
		{

			// All reduced-capability images shall be prefixed with keyword free
			String modPath = "";
			// "free." goes in front of the file name only, so "/images/a.png" becomes
			// "/images/free.a.png".
			int i = path.lastIndexOf("/");
			if (i == -1)
			{ // special case: path has no directory part
				// With no slash, "a.png" becomes "free.a.png".
				modPath = "free." + path;
			} else
			{
				modPath = path.substring(0, (i + 1)) + "free." + path.substring(i + 1);
			}

			// (Special case) Reduced-capability image loaded as specified by modified path
			imageIcon = loadIcon(modPath);

		} // for free edition

		// Load the original image if modified version was not loaded into image icon
		return (imageIcon != null) ? imageIcon : loadIcon(path);

	} // loadIconOrFree()

	/** Class whose resources are used for loading. */
	static Class loaderClass;

	/**
	 * Loads an <code>ImageIcon</code> instance from a path string.
	 *
	 * @param path package path of the filename, first character of path string is in general <b>/</b>.
	 * @return an image icon storing the loaded image, or <b>null</b> if loading failed.
	 */
	private static ImageIcon loadIcon(String path)
	{

		try
		{
			// Resources are resolved against the loaded class, which is kept after the first call.
			// A missing resource gives a null URL, which ImageIcon rejects with an exception, so
			// this returns null.
			return new ImageIcon(
														(loaderClass == null ? (loaderClass = loadClass("com.ixdaria.obc.ui.ImageCache"))
																																	: loaderClass)
																															.getResource(path));
		} catch (Exception ex)
		{
			// Only Exceptions are caught; the NoClassDefFoundError from loadClass still
			// propagates.
			return null;

		} // failed to load image icon

	} // loadIcon()

	/****************************** [GETTING IMAGES FROM CORE] ******************************/

	/**
	 * Loads a <code>Image</code> instance from a path string.<br>
	 * The string path uses <b>/</b> as directory delimiter.<br>
	 * <br>
	 * @param path the package path of the filename, first character of path string is in general <b>/</b>.
	 * @return an <code>Image</code> instance, or <b>null</b> if no icon was loaded.
	 */
	public static Image loadImage(String path)
	{

		ImageIcon icon = loadIconOrFree(path);
		return icon != null ? icon.getImage() : null;

	} // loadImage

	/****************************** [IMPLEMENTATION MAIN INTERFACE] ******************************/

	/**
	 * Get the backup and restore GENERAL background image loaded.<br>
	 * <br>
	 * @return Background image.<br>
	 */
	public static Image getGeneralBg()
	{

		// Every getter triggers the one-time load, so the images are loaded lazily on first use.
		initBackgrounds();
		return generalBgImage;
	}

	/**
	 * Get the backup panel background image loaded.<br>
	 * @return backup panel Background image.<br>
	 * @see #getGeneralBg()
	 */
	public static Image getBackupCtrlBg()
	{

		initBackgrounds();
		return backupCtrlBgImage;
	}

	/**
	 * Get the restore panel background image loaded.<br>
	 * @return restore panel Background image.<br>
	 * @see #getGeneralBg()
	 */
	public static Image getRestoreCtrlBg()
	{

		initBackgrounds();
		return restoreCtrlBgImage;
	}

	/**
	 * Get the main panel background image loaded.<br>
	 * @return main panel Background image.<br>
	 * @see #getGeneralBg()
	 */
	public static Image getMainCtrlBg()
	{

		initBackgrounds();
		return mainCtrlBgImage;
	}

	/**
	 * Gets the date and time of the cached image.<br>
	 * <br>
	 * @return last load time; -1 if a background image has never been loaded.<br>
	 */
	public static long getLoadTime()
	{
		return lastLoadTime;

	} // getLoadTime

	/**
	 * Resets the load time to its uninitialized state.<br>
	 * <br>
	 */
	public static void resetLoadTime()
	{
		lastLoadTime = -1;
	}

	/**
	 * Standard loading of a class from string; a missing class is rethrown as <code>NoClassDefFoundError</code>.<br>
	 * <br>
	 * @param classname a java class.
	 * @return loaded class.
	 */
	static Class loadClass(String classname)
	{
		try
		{
			// A missing class is rethrown as an Error so that callers need no checked exception.
			return Class.forName(classname);
		} catch (ClassNotFoundException x)
		{
			NoClassDefFoundError e;
			e = new NoClassDefFoundError();
			// Keeps the ClassNotFoundException as the cause so the missing class name stays
			// visible.
			e.initCause(x);
			throw e;
		}

	} // loadClass()

} // end of ImageCache
