package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.office365.sharepoint.Constant;
import com.ixdaria.afc.util.SizeFormatUtil;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * How SharePoint items of a restore profile are shown: an icon (whose description is its image
 * path) and a size per item type.
 */
public class SharePointView
{
	public Icon getIcon(RestoreFile rf, String parentPath)
	{
		String kind = rf.isDir() ? (Constant.FolderType.LIST.name().equals(rf.getExtType()) ? "list" : "folder") : (Constant.FileType.METADATA.name().equals(rf.getExtType()) ? "metadata" : "file");
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "images/sharepoint/" + kind + ".png");
	}

	/** Folders and lists have no size ("-"). */
	public String getSize(RestoreFile rf)
	{
		return rf.isDir() ? "-" : SizeFormatUtil.format(rf.getFileSize());
	}
}
