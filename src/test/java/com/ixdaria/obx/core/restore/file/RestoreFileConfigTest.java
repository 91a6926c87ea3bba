/*
 * Checks the restore-file comparators. fileOrder1 sorts plain files (object type 0) by path first,
 * then links to files (type 1, target 1), then links to folders (type 1, target 0). A file reached
 * through a virtual path sorts before the first plain file under fileOrder3 and after it under
 * fileOrder2.
 */
package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.RestoreFile;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class RestoreFileConfigTest
{
	private static RestoreFile file(String path, int objectType, int targetType)
	{
		RestoreFile f = new RestoreFile();
		f.setFullPath(path);
		f.setFileSystemObjectType((byte) objectType);
		f.setFileSystemObjectTargetType((byte) targetType);
		return f;
	}

	@Test
	void plainFilesComeBeforeLinksToFilesAndLinksToFoldersComeLast()
	{
		// The input order is scrambled, so the sorted result shows the comparator's order rather
		// than the insertion order.
		List<RestoreFile> files = new ArrayList<RestoreFile>(List.of(file("/a/dirLink", 1, 0), file("/b/z.txt", 0, -1), file("/a/fileLink", 1, 1), file("/a/y.txt", 0, -1)));
		files.sort(RestoreFileConfig.fileOrder1);
		assertEquals(List.of("/a/y.txt", "/b/z.txt", "/a/fileLink", "/a/dirLink"), files.stream().map(RestoreFile::getFullPath).toList());
		RestoreFile viaLink = file("/b/z.txt", 0, -1);
		viaLink.setVirtualPath("/0/z.txt");
		assertTrue(RestoreFileConfig.fileOrder3.compare(viaLink, files.get(0)) < 0);
		assertTrue(RestoreFileConfig.fileOrder2.compare(viaLink, files.get(0)) > 0);
	}
}
