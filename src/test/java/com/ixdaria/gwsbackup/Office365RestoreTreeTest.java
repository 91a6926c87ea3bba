/*
 * Backs up four messages of one mailbox from the shared mail store into a temporary folder, then
 * browses them through the restore tree. It checks shortcut nodes, folder children with their
 * checked state, item pages with paging, search and date filters, and the view chosen for each
 * folder. A second test feeds group JSON to getGroupRows. put() and values() fill the store and
 * read one key from each JSON row.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.cloudbacko.Office365ExchangeBackup;
import com.ixdaria.obx.core.backup.office365.Office365BackupSource;
import com.ixdaria.obx.core.profile.RestoreProfile;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.ExchangeServerMailSource;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.m365.ExchangeOnlineStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

public class Office365RestoreTreeTest
{
	/**
	 * Mailbox root in the restore tree: the service, the user, then the Outlook folder; every
	 * folder path below is appended to it.
	 */
	private static final String BOX = "Office 365/Users/alice@h6.test/Outlook";

	@Test
	void backedUpMailboxIsBrowsedInTheRestoreTree(@TempDir File dir) throws Exception
	{
		ExchangeOnlineStore store = ExchangeOnlineStore.getInstance();
		put(store, "Inbox", "m1", "Subject: Hello\r\nFrom: bob@h6.test\r\nDate: Tue, 1 Dec 2026 10:00:00 GMT\r\n\r\nhi");
		put(store, "Inbox", "m2", "Subject: Project plan\r\nFrom: carol@h6.test\r\nDate: Wed, 2 Dec 2026 10:00:00 GMT\r\n\r\nplan");
		put(store, "Inbox/Projects", "m3", "Subject: Budget\r\nFrom: dave@h6.test\r\nDate: Thu, 3 Dec 2026 10:00:00 GMT\r\n\r\n-");
		put(store, "Sent Items", "m4", "Subject: Re: Hello\r\nTo: bob@h6.test\r\nDate: Fri, 4 Dec 2026 10:00:00 GMT\r\n\r\n-");
		BackupSet set = new BackupSet();
		ExchangeServerMailSource source = new ExchangeServerMailSource();
		source.setTenant("h6tenant");
		set.setExchangeServerMailSource(source);
		assertEquals(4, new Office365ExchangeBackup(set).backup(dir).getItems());

		RestoreProfile<BackupSet> profile = new RestoreProfile<>(set, new Office365BackupSource(dir));
		Office365RestoreTree tree = new Office365RestoreTree(profile);
		JSONObject node = tree.getShortcutNode("Office 365", "/Users", "Current", Locale.ENGLISH);
		assertEquals("Office 365/Users", node.getString("Name"));
		assertEquals("MS365_SHORTCUT_USERS", node.getString("ShortcutKey"));
		// No public folders were backed up, so that shortcut comes back as null.
		assertNull(tree.getShortcutNode("Office 365", "/Public Folders", "Current", Locale.ENGLISH));

		com.ixdaria.afc.bfs.RestoreFile inboxFile = new com.ixdaria.afc.bfs.RestoreFile();
		inboxFile.setFullPath(BOX + "/Inbox");
		// Marking Inbox as selected in the profile is what makes its row come back with Checked
		// true, while Sent Items stays unchecked.
		profile.getSelectedFiles().add(inboxFile);
		JSONArray folders = tree.getChildren(BOX, "Current", Locale.ENGLISH).getJSONArray("Items");
		// Only the folders directly under the mailbox are listed, so Projects, which sits under
		// Inbox, is not among them.
		assertEquals(List.of("Inbox", "Sent Items"), values(folders, "DisplayName"));
		assertTrue(folders.getJSONObject(0).getBoolean("Checked"));
		assertFalse(folders.getJSONObject(1).getBoolean("Checked"));

		JSONObject inbox = tree.getItems(BOX + "/Inbox", "Current", 0, 10, "", "", "", false, Locale.ENGLISH);
		assertEquals("INBOX", inbox.getString("View"));
		// Items come newest first: the second message, dated a day later, comes before the first.
		assertEquals(List.of("Project plan", "Hello"), values(inbox.getJSONArray("Items"), "Subject"));
		assertEquals(List.of("carol@h6.test", "bob@h6.test"), values(inbox.getJSONArray("Items"), "From"));
		// Offset 1 with limit 1 skips the newest item and returns only the next one.
		assertEquals(List.of("Hello"), values(tree.getItems(BOX + "/Inbox", "Current", 1, 1, "", "", "", false, Locale.ENGLISH).getJSONArray("Items"), "Subject"));
		// The search matches regardless of case, so PLAN finds the subject Project plan.
		assertEquals(List.of("Project plan"), values(tree.getItems(BOX + "/Inbox", "Current", 0, 10, "", "", "PLAN", false, Locale.ENGLISH).getJSONArray("Items"), "Subject"));
		// Both bounds are epoch milliseconds at midnight UTC of the two Inbox messages' days,
		// passed as decimal strings.
		String day1 = Long.toString(java.time.Instant.parse("2026-12-01T00:00:00Z").toEpochMilli()), day2 = Long.toString(java.time.Instant.parse("2026-12-02T00:00:00Z").toEpochMilli());
		// Only the earlier message falls in the range; the later one, sent mid-morning of the end
		// day, lies past the end bound.
		assertEquals(List.of("Hello"), values(tree.getItems(BOX + "/Inbox", "Current", 0, 10, day1, day2, "", false, Locale.ENGLISH).getJSONArray("Items"), "Subject"));
		// a sub-folder takes the view of the standard folder above it
		JSONObject projects = tree.getItems(BOX + "/Inbox/Projects", "Current", 0, 10, "", "", "", false, Locale.ENGLISH);
		assertEquals("INBOX", projects.getString("View"));
		assertEquals(List.of("Budget"), values(projects.getJSONArray("Items"), "Subject"));
		JSONObject sent = tree.getItems(BOX + "/Sent Items", "Current", 0, 10, "", "", "", false, Locale.ENGLISH);
		assertEquals("OUTBOX", sent.getString("View"));
		assertEquals(List.of("bob@h6.test"), values(sent.getJSONArray("Items"), "To"));
		// OriginalPath is the folder path followed by the message ID.
		assertEquals(BOX + "/Sent Items/m4", sent.getJSONArray("Items").getJSONObject(0).getString("OriginalPath"));
	}

	@Test
	void groupRowsListMembersAndFilter()
	{
		Office365RestoreTree tree = new Office365RestoreTree(null);
		List<com.ixdaria.afc.bfs.RestoreFile> users = new ArrayList<>();
		for (String u : new String[] {"ann@h6.test", "R&D@h6.test"})
		{
			com.ixdaria.afc.bfs.RestoreFile f = new com.ixdaria.afc.bfs.RestoreFile();
			f.setFullPath("Office 365/Users/" + u);
			users.add(f);
		}
		String json = "[{\"groupId\":\"g1\",\"groupName\":\"Team\",\"members\":[{\"userPrincipalName\":\"R&D@h6.test\"}]},{\"groupId\":\"g1\",\"groupName\":\"Again\",\"members\":[]}]";
		JSONArray rows = tree.getGroupRows(json, users, null);
		// The group gives a header row with an empty display name plus one row per member, both
		// named Team; the second entry shares the group ID and adds no rows of its own.
		assertEquals(List.of("Team", "Team"), values(rows, "GroupName"));
		// Member names are HTML-escaped, so the ampersand comes out as an entity.
		assertEquals(List.of("", "R&amp;D@h6.test"), values(rows, "DisplayName"));
		// A filter that matches no member leaves only the group's header row.
		assertEquals(List.of(""), values(tree.getGroupRows(json, users, "zzz"), "DisplayName"));
		// Input that is not JSON gives an empty array instead of an exception.
		assertTrue(tree.getGroupRows("not json", users, null).isEmpty());
	}

	private static void put(ExchangeOnlineStore store, String folder, String id, String text)
	{
		store.putItem("h6tenant", "alice@h6.test", folder, id, text.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> values(JSONArray a, String key)
	{
		List<String> l = new ArrayList<>();
		// Reads the key from each object in array order; getString throws if an object lacks the
		// key.
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString(key));
		return l;
	}
}
