/*
 * Exercises three backup-set settings panels directly on a BackupSet, with no window shown: each
 * test binds a set, changes the panel's fields and checks that the set follows. The retention
 * panel writes the simple number, added policies, value and unit into the set's Retention. The
 * schedule panel turns the schedule on and adds or removes weekly schedules. The options panel
 * applies its own compression choice only while defaults are off.
 */
package com.ixdaria.obc.ui.component.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.Retention;
import com.ixdaria.obc.RetentionPolicy;
import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.WeeklySchedule;

/** The retention, schedule and options tabs of the backup-set settings dialog (G7) editing a set. */
class SettingPanelsTest
{
	@Test
	void retentionTabEditsTheSetsRetentionAndPolicies()
	{
		BackupSet set = new BackupSet(null);
		// The panel edits this same list, so the checks below read it directly.
		ArrayList rules = new ArrayList();
		rules.add(new RetentionPolicy("DAILY", 7));
		set.setRetention(new Retention("DAYS", 7, rules, new ArrayList()));
		JOBMRetentionSettingPanel panel = new JOBMRetentionSettingPanel();
		panel.setBackupSet(set);
		// The number box is tied to the first policy, as changing it to 14 next shows.
		assertTrue(panel.jCustomizeCheckBox.isSelected());
		assertEquals("7", panel.jSimpleRetentionNumComboBox.getSelectedItem());

		panel.jSimpleRetentionNumComboBox.setSelectedItem("14");
		assertEquals(14, ((RetentionPolicy) rules.get(0)).getRetentionNum());
		panel.jSimpleRetentionNumComboBox.setSelectedItem("0");
		// 0 is refused: the box goes back to the last accepted 14, and the policy keeps 14.
		assertEquals("14", panel.jSimpleRetentionNumComboBox.getSelectedItem(), "a number not above 0 is put back");
		assertEquals(14, ((RetentionPolicy) rules.get(0)).getRetentionNum());

		// Adding through the listener grows both the set's list and the policy combo box to two
		// entries.
		panel.policyListener.onItemAdded(new ValueEvent(panel.settingsPanel.getController(), new RetentionPolicy("WEEKLY", 4)));
		assertEquals(2, rules.size());
		assertEquals(2, panel.jPolicyComboBox.getItemCount());

		panel.jValueSpinner.setValue(30);
		// Unit index 1 is JOBS; value and unit reach the set as soon as they change, before any
		// applyChanges.
		panel.jUnitComboBox.setSelectedIndex(1);
		assertEquals("JOBS", set.getRetention().getUnit());
		assertEquals(30, set.getRetention().getValue());

		panel.jCustomizeCheckBox.setSelected(false);
		assertFalse(panel.jPolicyComboBox.isEnabled());
		panel.applyChanges();
		// With customizing off, applyChanges drops every policy from the set's retention.
		assertTrue(set.getRetention().getRules().isEmpty(), "not customized: no policies kept");
	}

	@Test
	void scheduleTabTurnsTheScheduleOnAndKeepsAddedSchedules()
	{
		BackupSet set = new BackupSet(null);
		ArrayList sets = new ArrayList();
		sets.add(set);
		set.setScheduleEnabled(false);
		JOBMScheduleSettingPanel panel = new JOBMScheduleSettingPanel(sets);
		panel.setProfile(set);
		assertFalse(panel.jRunScheduleCheckBox.isSelected());
		panel.jRunScheduleCheckBox.setSelected(true);
		assertTrue(set.isScheduleEnabled());

		int before = set.getWeeklySchedules().size();
		WeeklySchedule extra = new WeeklySchedule();
		extra.setId("extra"); // ids are taken from the clock: the panel's default may share this millisecond
		// Adding one schedule through the listener grows the list by exactly one, whatever the
		// panel added by default; removing takes that same object out.
		panel.policyListener.onItemAdded(new ValueEvent(panel, extra));
		assertEquals(before + 1, set.getWeeklySchedules().size());
		panel.policyListener.onItemRemoved(new ValueEvent(panel, extra));
		assertFalse(set.getWeeklySchedules().contains(extra));
	}

	@Test
	void optionsTabKeepsTheSetsOptionsUnlessDefaultsAreUsed()
	{
		BackupSet set = new BackupSet(null);
		JOBMOptionsSettingPanel panel = new JOBMOptionsSettingPanel();
		panel.setBackupSet(set);
		boolean compress = set.isCompress();
		panel.jCompressCheckBox.setSelected(!compress);
		// With defaults on, the compression box is disabled and applyChanges keeps the set's
		// original value although the box was flipped; turning defaults off then applies the
		// flipped value.
		panel.jDefaultCheckBox.setSelected(true);
		assertFalse(panel.jCompressCheckBox.isEnabled());
		panel.applyChanges();
		assertEquals(compress, set.isCompress());
		panel.jDefaultCheckBox.setSelected(false);
		panel.applyChanges();
		assertEquals(!compress, set.isCompress());
	}
}
