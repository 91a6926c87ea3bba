/*
 * Tests three bare-metal explorers. One builds a source tree of disks, LVM volume groups and
 * selected devices that are gone, from a fake sysfs block folder. One restores image files only as
 * raw files when this host is not set up for bare-metal recovery. One exports ShadowProtect
 * volumes as image files and refuses them for an alternate location.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalConfig;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalSource;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalSupport;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BareMetalExplorerTest
{
	@Test
	void sourceTreeShowsDisksVolumeGroupsAndDevicesThatAreGone(@TempDir Path tmp) throws Exception
	{
		// this machine: disk sda with sda1, and logical volume "root" of group "vg-data" on sdb1
		Files.createDirectories(tmp.resolve("block/sda/sda1"));
		Files.writeString(tmp.resolve("block/sda/size"), "2048");
		Files.writeString(tmp.resolve("block/sda/sda1/partition"), "1");
		Files.writeString(tmp.resolve("block/sda/sda1/size"), "1024");
		Files.createDirectories(tmp.resolve("block/dm-0/dm"));
		Files.createDirectories(tmp.resolve("block/dm-0/slaves/sdb1"));
		Files.writeString(tmp.resolve("block/dm-0/size"), "512");
		// Device-mapper names double each dash inside a name, so "vg--data-root" splits into group
		// "vg-data" and volume "root".
		Files.writeString(tmp.resolve("block/dm-0/dm/name"), "vg--data-root\n");
		// These static fields point device scanning at the temporary folders, so they must be set
		// before scan runs.
		NixBareMetalConfig.sysBlockDir = tmp.resolve("block").toString();
		NixBareMetalConfig.deviceDir = tmp.resolve("dev").toString();
		BackupSet set = new BackupSet();
		set.setID("bm");
		set.getSelectedSourceList().add("/dev/sda");
		// "/dev/sdc1" is not present on this fake machine, so it is kept as a top-level entry of
		// its own after the disk and the volume-group header.
		set.getSelectedSourceList().add("/dev/sdc1");
		NixBareMetalExplorer explorer = new NixBareMetalExplorer(new RestoreItemTable(), NixBareMetalSource.scan());
		explorer.load(set);

		ExplorerNode root = explorer.getRootNode();
		assertEquals(List.of("sda", "Volume Groups", "/dev/sdc1"), List.of(root.getChildAt(0).toString(), root.getChildAt(1).toString(), root.getChildAt(2).toString()));
		ExplorerNode sda = (ExplorerNode) root.getChildAt(0), groups = (ExplorerNode) root.getChildAt(1);
		sda.loadChildren();
		// sda1 shows as selected because its whole disk "/dev/sda" is in the set's sources.
		assertTrue(((ExplorerNode) sda.getChildAt(0)).isSelected());
		// The "Volume Groups" header and the physical volume below a group only group entries and
		// cannot be ticked.
		assertFalse(groups.isCheckable());
		groups.loadChildren();
		ExplorerNode vg = (ExplorerNode) groups.getChildAt(0);
		assertEquals("vg-data", vg.toString());
		vg.loadChildren();
		// Under a group the physical volume "sdb1" comes first, then the logical volume.
		ExplorerNode pv = (ExplorerNode) vg.getChildAt(0), lv = (ExplorerNode) vg.getChildAt(1);
		assertEquals("sdb1", pv.toString());
		assertFalse(pv.isCheckable());
		explorer.userSelect(lv);
		// Selecting the logical volume stores its path as "/dev/<group>/<volume>".
		assertTrue(set.getSelectedSourceList().contains("/dev/vg-data/root"));
	}

	@Test
	void devicesAreRestoredOnlyOnARecoveryHost(@TempDir File dir) throws Exception
	{
		RestoreSet restoreSet = TestIndex.restoreSet(dir, "bm", new String[] { "/" }, "1, 5, INFO@disks.json, ", "1, 6, sda1.img, ");
		BareMetalRestoreExplorer explorer = new BareMetalRestoreExplorer(new RestoreItemTable(), restoreSet);
		explorer.loadRestoreSet(restoreSet);
		FileTreeNode top = explorer.treePane.rootNode;
		assertEquals(1, top.getChildCount());
		assertEquals("sda1.img", top.getChildAt(0).toString());
		assertFalse(explorer.isSelected());
		explorer.treePane.onMouseClicked(null, (ExplorerNode) top.getChildAt(0));
		assertTrue(explorer.isSelected());

		// Bare-metal support is off in this run, so device restores are refused.
		assertFalse(NixBareMetalSupport.enabled);
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));
		restoreSet.setRestoreAll(true);
		// Restoring everything is not enough; the selection passes only once raw file restore is
		// also set.
		assertThrows(InvalidUserSelectException.class, () -> explorer.validateSelection(restoreSet));
		restoreSet.setRawFileRestore(true);
		explorer.validateSelection(restoreSet);
		restoreSet.getProfile().getFileBrowser().close();
	}

	@Test
	void shadowProtectVolumesAreExportedAsImagesAndOneAtATimeToAnotherPlace(@TempDir File dir) throws Exception
	{
		// The system property sets the folder that exported images are written to.
		System.setProperty("ShadowProtect.imageDir", new File(dir, "images").getPath());
		RestoreSet restoreSet = TestIndex.restoreSet(dir, "sp", new String[] { "/" }, "1, 5, C:, SHADOW_PROTECT_NODE_VOLUME", "1, 6, D:, SHADOW_PROTECT_NODE_VOLUME");
		RestoreTableView view = new RestoreTableView(new RestoreItemTable(), restoreSet);
		view.loadRestoreSet(restoreSet);
		List<RestoreFile> volumes = restoreSet.getProfile().getFileBrowser().listFiles("/");
		restoreSet.getProfile().setSelectedFiles(new ArrayList<RestoreFile>(volumes));

		view.saveFiles(restoreSet);
		view.saveFilesTo(restoreSet, new File(dir, "out").getPath());
		// Each volume becomes a ".spi" file named after its drive letter, with the colon of "C:"
		// written as "_".
		assertTrue(new File(dir, "out/C_.spi").isFile() && new File(dir, "out/D_.spi").isFile());
		restoreSet.setAlternateRestore(true);
		// An alternate restore location is refused for these volumes.
		assertThrows(InvalidUserSelectException.class, () -> view.validateSelection(restoreSet));
		restoreSet.getProfile().getFileBrowser().close();
	}
}
