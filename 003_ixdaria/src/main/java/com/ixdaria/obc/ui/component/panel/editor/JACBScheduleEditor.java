package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.afc.ui.JIxdariaCheckBoxPanel;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ColoredLineBorder;
import com.ixdaria.obc.Time;
import com.ixdaria.obc.WeeklySchedule;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetTypeList;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * JACBScheduleEditor
 *
 *<p><p>
 *This class can be used to create a profile value editor which allows local user
 *to edit backup schedule for each ACB backup set.
 *
 *<p>Usage:
 *<pre>
 *  JACBScheduleEditor scheduleEditor = new JACBScheduleEditor();
 *  scheduleEditor.setProfile(profile);
 *</pre>
 */
public class JACBScheduleEditor extends JOBMScheduleEditor
{
  // The border color of each setting group
  protected Color settingGroupBorderColor = ColorUtil.toColor("CECECE");
  
  /**
   * Holds the schedule at index 0 of the profile's list; it is null while no profile is set.
   */
  protected WeeklySchedule currentSchedule = null;
  
  JPanel jDayPanel = new JPanel();
  /**
   * Field initializers run in declaration order, so settingGroupBorderColor must stay declared
   * above this border.
   */
  ColoredLineBorder dayPanelBorder = new ColoredLineBorder(settingGroupBorderColor, 1);
  BorderLayout dayBorderLayout = new BorderLayout();
  JIxdariaCheckBoxPanel jRunScheduleCheckBox = new JIxdariaCheckBoxPanel(ObcUiResources.resources.getMessage("RUN_SCHEDULED_BACKUP_ON_THIS_COMPUTER"));
  /**
   * The 4-pixel gap is vertical, between the checkbox, the day panel and the time panel.
   */
  BorderLayout thisBorderLayout = new BorderLayout(0, 4);
  
  public JACBScheduleEditor()
  {
    initialize();
  }

  private void initialize()
  {
    // A failure here is only printed, so construction still succeeds with a partly built editor.
    try
    {
      configureComponents();
      layoutComponents();
      addListeners();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void configureComponents()
  {
    this.setLayout(thisBorderLayout);
    
    jDayPanel.setOpaque(false);
    jDayPanel.setBorder(dayPanelBorder);
    jDayPanel.setLayout(dayBorderLayout);
    
    // This is only the initial state; loadEnabled overwrites it whenever a profile is set.
    jRunScheduleCheckBox.setSelected(true);
  }
  
  private void layoutComponents()
  {
    // Clears any children already on this panel, so only the three regions added below remain.
    this.removeAll();

    this.add(jRunScheduleCheckBox, BorderLayout.NORTH);
    
    jWeeklyTypePanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
    
    jDayPanel.add(jWeeklyTypePanel, BorderLayout.NORTH);
    
    this.add(jDayPanel, BorderLayout.CENTER);
    
    // Only the weekly days and the start/stop time are offered; the other time option panels stay
    // hidden.
    jTimeOptionsPanel.setVisible(false);
    jPeriodicalTimePanel.setVisible(false);
    
    // jTimePanel is inherited from JOBMScheduleEditor
    this.add(jTimePanel, BorderLayout.SOUTH);
  }

  protected boolean isEditAllowed()
  {
    // A read-only profile blocks editing whatever the access rights are. Otherwise special sets
    // are checked against a different function area.
    if (profile != null && profile.isReadOnly())
    {
      return false;
    }
    else
    {
      return FunctionAreaAccess.canWrite( BackupSetUtil.isSpecialSet(profile) ? "ACB-NBSW-10002" : "ACB-BSCD-10001");
    }
  }
  
  protected void refreshState()
  {
    // This is null while the superclass constructor runs, because subclass field initializers have
    // not run yet.
    if (jRunScheduleCheckBox == null)
    {
      // Not ready yet
      return;
    }
    
    super.refreshState();
    // The rights switch every control; with them, a schedule that is off keeps its controls off.
    if (isEnabled())
      setScheduleControlsEnabled(jRunScheduleCheckBox.isSelected());
  }

  /**
   * Hides the run-schedule box, for a panel that shows its own and keeps this one in step
   * through setRunSchedule.
   */
  public void hideRunScheduleBox()
  {
    jRunScheduleCheckBox.setVisible(false);
  }

  public void setRunSchedule(boolean run)
  {
    jRunScheduleCheckBox.setSelected(run);
  }

  private void addListeners()
  {
    jRunScheduleCheckBox.addItemListener(new ScheduleItemListener(this));
  }
  
  private void onRunScheduleToggled(ItemEvent event)
  {
    boolean enabled = event.getStateChange() == ItemEvent.SELECTED;
    // The decrypt check applies only when the box is being turned on. If it still fails after the
    // setup call, the box is unchecked and the controls are left as they were.
    if (enabled && BackupSetTypeList.isFeatureAllowed()
      && profile != null && !BackupSetUtil.canDecrypt(profile))
    {
      // Errors from the setup call are ignored; only the second canDecrypt check decides the
      // outcome.
      try
      {
        ActionHandler.setupWindowsUser(
          getTopLevelAncestor(), profile);
      }
      catch (Throwable t)
      {
        // ignore
      }
      if (!BackupSetUtil.canDecrypt(profile))
      {
        jRunScheduleCheckBox.setSelected(false);
        return;
      }
    }
    setScheduleControlsEnabled(enabled);
  }

  private void setScheduleControlsEnabled(boolean enabled)
  {
    jWeeklyMsgLabel.setEnabled(enabled);
    jSunCheckBox.setEnabled(enabled);
    jMonCheckBox.setEnabled(enabled);
    jTueCheckBox.setEnabled(enabled);
    jWedCheckBox.setEnabled(enabled);
    jThuCheckBox.setEnabled(enabled);
    jFriCheckBox.setEnabled(enabled);
    jSatCheckBox.setEnabled(enabled);
    
    jStartTimeLabel.setEnabled(enabled);
    jStartHourComboBox.setEnabled(enabled);
    jStartTimeColonLabel.setEnabled(enabled);
    jStartMinuteComboBox.setEnabled(enabled);
    jStartAMPMComboBox.setEnabled(enabled);
    
    jStopTimeLabel.setEnabled(enabled);
    
    // A stop mode's label and combo are enabled only when the schedule is on and that radio button
    // is chosen. The radio buttons themselves follow the schedule.
    boolean stopOnCompleteEnabled = enabled && jStopOnCompleteRadioButton.isSelected();
    jStopOnCompleteRadioButton.setEnabled(enabled);
    jStopOnCompleteLabel.setEnabled(stopOnCompleteEnabled);
    
    boolean stopAfterEnabled = enabled && jStopAfterRadioButton.isSelected();
    jStopAfterRadioButton.setEnabled(enabled);
    jStopAfterLabel.setEnabled(stopAfterEnabled);
    jStopAfterComboBox.setEnabled(stopAfterEnabled);
    jStopAfterHourLabel.setEnabled(stopAfterEnabled);
  }

  // Start of override methods.
  /**
   * Set the value of the BackupSet.
   * It can also be a NULL value.
   */
  public void setProfile(BackupSet profile)
  {
    this.profile = profile;
    
    // Cleared first, so a null profile leaves no schedule from the previous profile behind.
    currentSchedule = null;
    
    if (profile != null)
    {
      ArrayList schedules = profile.getSchedules();
      if (schedules == null)
      {
        // The new list is stored on the profile, so the schedule added below becomes part of the
        // profile.
        schedules = new ArrayList();
        profile.setSchedules(schedules);
      }
      
      if (schedules.size() > 0)
      {
        Object obj = schedules.get(0);
        // Only index 0 is examined. If it is not a WeeklySchedule, a new one is inserted in front
        // of it and it moves to index 1.
        if (obj instanceof WeeklySchedule)
        {
          currentSchedule = (WeeklySchedule)obj;
        }
      }
      
      if (currentSchedule == null)
      {
        // Create a new by default
        currentSchedule = new WeeklySchedule();
        // The id is the current time in milliseconds, as a decimal string.
        currentSchedule.setId(Long.toString(System.currentTimeMillis()));
        schedules.add(0, currentSchedule);
      }
      
      // This is forced on every load, so the profile is modified even if save is never called.
      if (currentSchedule.getInterval() != -1)
      {
        currentSchedule.setInterval(-1);
      }
    }
    
    // Controls are filled before refreshState, so the refresh sees the loaded values.
    loadSettings();
    refreshState();
  }
  
  /**
   * Reset the content to the latest value of the BackupSet object.
   */
  public void reset()
  {
    setProfile(BackupSetUtil.getCurrentSetAt(0));
  }
  
  /**
   * Save current input value to the BackupSet object passed in via
   * setProfile method.  If the schedule is enabled but no day is selected,
   * an exception will be thrown.
   */
  public void save()
  {
    try
    {
      // Validation runs before any write, so nothing is saved when the schedule is on but no day
      // is ticked.
      if (jRunScheduleCheckBox.isSelected()
        && !jSunCheckBox.isSelected()
        && !jMonCheckBox.isSelected()
        && !jTueCheckBox.isSelected()
        && !jWedCheckBox.isSelected()
        && !jThuCheckBox.isSelected()
        && !jFriCheckBox.isSelected()
        && !jSatCheckBox.isSelected())
      {
        throw new Exception(ObcUiResources.resources.getMessage("NO_DAY_SELECTED_MSG"));
      }
      
      saveEnabled();
      
      saveDays();
      
      saveTime();
    }
    catch (Throwable t)
    {
      // Rethrows the original throwable unwrapped, including checked ones, even though save
      // declares none.
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Save the data on the backup days.
   */
  protected void saveDays()
  {
    if (currentSchedule == null)
    {
      // Not ready yet
      return;
    }
    
    // Day indexes run from 0 for Sunday to 6 for Saturday, in the same order as loadDays.
    if (jSunCheckBox.isSelected()) currentSchedule.enableDay(0); else currentSchedule.disableDay(0);
    if (jMonCheckBox.isSelected()) currentSchedule.enableDay(1); else currentSchedule.disableDay(1);
    if (jTueCheckBox.isSelected()) currentSchedule.enableDay(2); else currentSchedule.disableDay(2);
    if (jWedCheckBox.isSelected()) currentSchedule.enableDay(3); else currentSchedule.disableDay(3);
    if (jThuCheckBox.isSelected()) currentSchedule.enableDay(4); else currentSchedule.disableDay(4);
    if (jFriCheckBox.isSelected()) currentSchedule.enableDay(5); else currentSchedule.disableDay(5);
    if (jSatCheckBox.isSelected()) currentSchedule.enableDay(6); else currentSchedule.disableDay(6);
  }

  /**
   * Load the backup on the backup days from WeeklySchedule object.
   * If no backup days has been set, the default day will be everyday.
   */
  protected void loadDays()
  {
    // Without a schedule, every day defaults to ticked.
    boolean sun = true;
    boolean mon = true;
    boolean tue = true;
    boolean wed = true;
    boolean thu = true;
    boolean fri = true;
    boolean sat = true;
    
    if (currentSchedule != null)
    {
      sun = currentSchedule.isDayEnabled(0);
      mon = currentSchedule.isDayEnabled(1);
      tue = currentSchedule.isDayEnabled(2);
      wed = currentSchedule.isDayEnabled(3);
      thu = currentSchedule.isDayEnabled(4);
      fri = currentSchedule.isDayEnabled(5);
      sat = currentSchedule.isDayEnabled(6);
    }
    
    jSunCheckBox.setSelected(sun);
    jMonCheckBox.setSelected(mon);
    jTueCheckBox.setSelected(tue);
    jWedCheckBox.setSelected(wed);
    jThuCheckBox.setSelected(thu);
    jFriCheckBox.setSelected(fri);
    jSatCheckBox.setSelected(sat);
  }

  /**
   * Save the starting time on the backup days.
   */
  protected void saveTime()
  {
    if (currentSchedule == null)
    {
      // Not ready yet
      return;
    }
    
    int second;
    try
    {
      second = getStartSecond();
    }
    catch(Exception e)
    {
      // Fall back to 1
      second = 1;
    }
    
    Time startTime = new Time(getStartHour(), getStartMinute(), second);
    currentSchedule.setStartTime(startTime);
  }

  /**
   * Load the start time from the WeeklySchedule object.
   * If no start time has been set, 21:00 is used.
   */
  protected void loadTime()
  {
    int hour = 21;
    int min = 0;
    // -1 is passed on unchanged when the schedule has no start time.
    int sec = -1;
    
    if (currentSchedule != null)
    {
      Time startTime = currentSchedule.getStartTime();
      if (startTime != null)
      {
        hour = startTime.getHour();
        min = startTime.getMinute();
        sec = startTime.getSecond();
      }
    }
    
    setStartHour(hour);
    setStartMinute(min);
    setStartSecond(sec);
  }
  
  /**
   * Save the enabled state.
   */
  protected void saveEnabled()
  {
    if (profile == null)
    {
      // Not ready yet
      return;
    }
    
    // The enabled flag is stored on the profile, not on currentSchedule.
    profile.setScheduleEnabled(jRunScheduleCheckBox.isSelected());
  }

  /**
   * Load the enabled state from the BackupSet object.
   * If no profile has been set, the schedule is enabled.
   */
  protected void loadEnabled()
  {
    boolean enabled = true;
    
    if (profile != null)
    {
      enabled = profile.isScheduleEnabled();
    }
    
    jRunScheduleCheckBox.setSelected(enabled);
  }
  
  protected void loadSettings()
  {
    loadDays();
    loadTime();
    // Enabled state is loaded last, after the controls it enables or disables already hold their
    // values.
    loadEnabled();
  }

  /**
   * Static bridge that lets the package-level listener reach the private toggle handler.
   */
  static void handleItemEvent(JACBScheduleEditor editor, ItemEvent event)
  {
    editor.onRunScheduleToggled(event);
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
