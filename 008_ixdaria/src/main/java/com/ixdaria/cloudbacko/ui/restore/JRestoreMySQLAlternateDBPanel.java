/*
 * Builds a two-column grid that pairs each selected, restorable database name with an editable new
 * name for restoring to a MySQL location. The constructor checks the restore option, collects the
 * selected names into `dbNameMap` (original to new) and `newNamesLowerCase`, and asks the
 * location's restorer for the names already on the server. Each new-name field validates itself
 * when it loses focus: blank names and names used by another row (case-insensitive) are rejected,
 * and names already on the server get a warning. `saveMapping` validates the focused field and
 * asks for confirmation if any new name exists on the server. Only then does it write `dbNameMap`
 * into the location.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.uicomponent.JIxdariaScrollPane;
import com.ixdaria.afc.uicomponent.JIxdariaScrollablePanel;
import com.ixdaria.afc.uicomponent.JIxdariaTextField;
import com.ixdaria.afc.uicomponent.JIxdariaTextLabel;
import com.ixdaria.cloudbacko.DatabaseRestorer;
import com.ixdaria.cloudbacko.MySQLRestoreLocation;
import com.ixdaria.cloudbacko.RestoreLocation2;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestorePanel;
import com.ixdaria.cloudbacko.ui.RestorePanelContainer;
import com.ixdaria.cloudbacko.ui.UiMessages;
import com.ixdaria.cloudbacko.uicomponent.JBasicConfirmPanel;
import com.ixdaria.cloudbacko.uicomponent.JFixedWidthPanel;
import com.ixdaria.cloudbacko.uicomponent.JSectionTitleLabel;
import com.ixdaria.cloudbacko.uicomponent.explorer.MySQLTreeRestorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * For MySQL database restore. Single panel with original name and new name.
 */
public class JRestoreMySQLAlternateDBPanel extends JPanel implements RestorePanel {

  /**
   * The steps run in a fixed order: check inputs, build the name map, query the server, and only
   * then build the UI, because the mapping rows read `existingDbNames`.
   */
  public JRestoreMySQLAlternateDBPanel(RestoreOption opt, RestorePanelContainer parentContainer, Color sectionColor)
      throws SQLException {
    this.restoreOption = opt;
    if (restoreOption == null) {
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] RestoreOption cannot be null.");
    }

    this.parentContainer = parentContainer;
    this.sectionColor = sectionColor;

    // Validate restore location
    RestoreLocation2 loc = restoreOption.getRestoreLocation();
    // The class is compared exactly, so an instance of a subclass of the required location class
    // is rejected unless a subclass panel overrides getLocationClass to return it.
    if (loc == null || loc.getClass() != getLocationClass()) {
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] " + getLocationName() + " is required.");
    }

    // Extract selected databases
    RestoreSet restoreSet = restoreOption.getRestoreSet();
    if (restoreSet == null) {
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] RestoreSet cannot be null.");
    }

    ArrayList<RestoreFile> selectedSrcList = restoreSet.getSelectedSrc();
    // An empty selection fails fast here, so later code never has to handle zero rows.
    if (selectedSrcList.isEmpty()) {
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] Selected source cannot be empty");
    }

    selectedFiles = selectedSrcList;

    // Build database name map: original -> editable name
    dbNameMap = new HashMap<>();
    newNamesLowerCase = new HashSet<>();
    Set<String> dbNames = collectSelectedNames(restoreSet);
    // Every name starts mapped to itself, so an untouched row restores under its original name;
    // the lowercase set is seeded to match.
    for (String name : dbNames) {
      dbNameMap.put(name, name);
      newNamesLowerCase.add(name.toLowerCase());
    }

    // Fetch existing database names on restore location
    DatabaseRestorer restorer = ((MySQLRestoreLocation) loc).createRestorer(restoreOption.backupSet,
        restoreOption.backupSet.getRestoreTempWorkingDir().getAbsolutePath(), null);
    // The restorer is closed in the finally block even when listing fails; the SQLException then
    // leaves the constructor and no panel is built.
    try {
      existingDbNames = new HashSet<>();
      for (String dbName : restorer.listDatabaseNames()) {
        // Names are stored lowercased so later checks ignore case; for example, typing "sales"
        // matches a server database named "Sales".
        existingDbNames.add(dbName.toLowerCase());
      }
    } finally {
      restorer.close();
    }

    // This must come after existingDbNames is filled, because createMappingRow calls contains on
    // it.
    initUi();
  }

  protected RestoreOption restoreOption = null;

  protected RestorePanelContainer parentContainer = null;
  protected Color sectionColor = null;
  protected ArrayList<RestoreFile> selectedFiles = null;
  // key: original name, value: editable new name
  protected Map<String, String> dbNameMap = null;
  // existing db names on restore location (lowercase)
  protected HashSet<String> existingDbNames = null;
  // all new names (lowercase) for uniqueness validation
  protected HashSet<String> newNamesLowerCase = null;

  /**
   * A selected source whose canonical path equals the restore set type is treated as a root, and
   * its children (listed with the "ALL" filter) are kept only if selected and restorable. Any
   * other source is checked by itself. The Set collapses duplicate database names.
   */
  public Set<String> collectSelectedNames(RestoreSet restoreSet) {
    Set<String> rfNameSet = new HashSet<String>();
    for (RestoreFile srcFile : restoreSet.getSelectedSrc()) {
      if (srcFile.getCanonicalPath().equals(restoreSet.getType())) {
        for (RestoreFile rf : restoreSet.listRestoreFiles(srcFile, "ALL", "", "")) {
          if (restoreSet.isSelected(rf) && isRestorable(rf)) {
            rfNameSet.add(DatabaseRestorer.getDatabaseName(rf.getName()));
          }
        }
      } else {
        if (isRestorable(srcFile)) {
          rfNameSet.add(DatabaseRestorer.getDatabaseName(srcFile.getName()));
        }
      }
    }

    return rfNameSet;
  }

  /**
   * Any exception from validateSelection means "not restorable"; the exception is swallowed and
   * that entry is simply left out.
   */
  protected boolean isRestorable(RestoreFile rf) {
    try {
      MySQLTreeRestorer.validateSelection(restoreOption.getRestoreSet(), rf);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * A subclass can override this hook, together with getLocationName, to accept a different
   * location type and report it in the constructor's error.
   */
  protected Class getLocationClass() {
    return MySQLRestoreLocation.class;
  }

  protected String getLocationName() {
    return "RestoreLocation.MySQL";
  }

  /////////////////////////////////////////////////////////////////////
  // GUI Components
  /////////////////////////////////////////////////////////////////////
  private void initUi() {
    // Any failure while building the UI is printed and swallowed, so the panel can end up only
    // partly built instead of failing construction.
    try {
      initComponents();
      updateLabels();
      // Components must exist before updateLabels replaces their default English text with bundle
      // messages.
      initSection();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void updateLabels() {
    sectionTitleLabel.setText(UiMessages.bundle.getMessage("TARGET_DATABASES"));
    originalNameLabel.setText(UiMessages.bundle.getMessage("ORIGINAL_NAME"));
    newNameLabel.setText(UiMessages.bundle.getMessage("NEW_NAME"));
  }

  private void initSection() {
    // A null color leaves the default title color set in initComponents.
    setSectionTitleColor(sectionColor);
    buildMappingRows();
  }

  ///////////////////////////////////////////////////////////////////////
  // Action methods
  ///////////////////////////////////////////////////////////////////////
  private void buildMappingRows() {
    // Each entry adds two cells to the two-column grid: the original-name label, then the editable
    // row. Rows follow HashMap iteration order, not any sorted order.
    for (Map.Entry<String, String> entry : dbNameMap.entrySet()) {
      String origName = entry.getKey();
      String currName = entry.getValue();

      JIxdariaTextLabel origLabel = new JIxdariaTextLabel();
      origLabel.setText(origName);
      jMappingPanel.add(origLabel);

      JPanel newNameRow = createMappingRow(origName, currName);
      jMappingPanel.add(newNameRow);
    }
  }

  /**
   * Creates a new name row: [ERRIco] newNameTextField This allows user to edit the new name.
   */
  private JPanel createMappingRow(String origName, String currName) {
    JPanel panel = new JPanel(new BorderLayout(5, 0));
    panel.setOpaque(false);

    // The icon label keeps a fixed 16x16 size even when empty, so text fields line up whether or
    // not a status icon is shown.
    JIxdariaTextLabel errIcon = new JIxdariaTextLabel(null, null);
    errIcon.setPreferredSize(new Dimension(16, 16));
    JNewNameTextField textField = new JNewNameTextField(origName, errIcon);
    textField.setInputText(currName);

    // This shows the warning at build time, before any edit, when a name is already on the server.
    if (existingDbNames.contains(currName.toLowerCase())) {
      errIcon.setIcon(WARN_ICON);
      errIcon.setToolTipText(UiMessages.bundle.getMessage("DB_NAME_ALREADY_EXISTS"));
    }

    panel.add(errIcon, BorderLayout.WEST);
    panel.add(textField, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Validate user inputs before saving.
   */
  public boolean saveMapping() {
    // Validate the name in the currently focused field
    if (focusedNameField != null) {
      // The focused field may not have fired its focus-lost validation yet, so it is checked here;
      // a failure returns false and writes nothing to the location.
      if (!focusedNameField.validateName()) {
        return false;
      }
    }

    // Ask user confirmation if any new name already exists on restore location
    boolean hasTargetDbs = false;
    // One clash between a new name and an existing server database is enough to ask for overwrite
    // confirmation.
    for (String name : newNamesLowerCase) {
      if (existingDbNames.contains(name)) {
        hasTargetDbs = true;
        break;
      }
    }

    if (hasTargetDbs) {
      JBasicConfirmPanel confirmPanel = new JBasicConfirmPanel(parentContainer);
      confirmPanel.setSectionColor(sectionColor);
      confirmPanel.showMessage(JOptionPane.WARNING_MESSAGE, UiMessages.bundle.getMessage("DB_OVERWRITE_CONFIRM_MSG"), true);
      // If the user declines, the mapping stays unsaved in the location and the caller gets false.
      if (!confirmPanel.isConfirmed()) {
        return false;
      }
    }

    // Write mapping to the restore location object (on user confirm)
    ((MySQLRestoreLocation) restoreOption.getRestoreLocation()).setDatabaseNameMap(dbNameMap);

    return true;
  }

  /**
   * Returns the map's live key view, which reflects any later changes to dbNameMap.
   */
  public Set<String> getOriginalNames() {
    return dbNameMap.keySet();
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Helper methods
  ///////////////////////////////////////////////////////////////////////////////
  public void setSectionTitleColor(Color color) {
    // A null color is ignored and the current color is kept.
    if (null == color) {
      return;
    }

    this.sectionTitleLabel.setForeground(color);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Field mapping text field listener
  ///////////////////////////////////////////////////////////////////////////////
  protected final static Icon ERRO_ICON = new ImageIcon(JRestoreMySQLAlternateDBPanel.class.getResource("/images/msgtype_erro_16.png"));
  /**
   * The warning icon marks a name that already exists on the server (accepted); ERRO_ICON marks a
   * blank or duplicate name (rejected).
   */
  protected final static Icon WARN_ICON = new ImageIcon(JRestoreMySQLAlternateDBPanel.class.getResource("/images/msgtype_warn_16.png"));

  /**
   * A text field that validates new name on focus lost.
   */
  class JNewNameTextField extends JIxdariaTextField {
    /**
     * Key into dbNameMap for this row; it never changes, although the row's value does.
     */
    private final String originalName;
    private final JIxdariaTextLabel statusLabel;

    public JNewNameTextField(String originalName, JIxdariaTextLabel statusLabel) {
      this.originalName = originalName;
      this.statusLabel = statusLabel;

      // Any edit clears the status icon, so an old error or warning is not shown for text that has
      // not been validated yet.
      addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          clearStatus();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          clearStatus();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          clearStatus();
        }
      });
    }

    @Override
    protected void onFocusGained(FocusEvent e) {
      // Registering here lets saveMapping validate this field when it still has focus.
      focusedNameField = this;
      super.onFocusGained(e);
    }

    @Override
    protected void onFocusLost(FocusEvent e) {
      // Cleared only if this field is still the one registered, so a newer registration by another
      // field is not wiped out.
      if (focusedNameField == this) {
        focusedNameField = null;
      }

      // On failure, focus is requested back (only while showing) and onFocusGained runs again so
      // focusedNameField points back to this field for saveMapping.
      if (validateName()) {
        super.onFocusLost(e);
      } else {
        if (isShowing()) {
          // validate return false, return focus to current field
          component.requestFocusInWindow();
        }
        onFocusGained(e);
      }
    }

    final boolean validateName() {
      // Trimmed, so a name of only spaces counts as blank.
      String currName = getInputText().trim();
      if (currName.isEmpty()) {
        setStatus(ERRO_ICON, UiMessages.bundle.getMessage("DB_NAME_CANNOT_BE_LEFT_BLANK"));
        return false;
      }

      // name must be unique except if name unchanged
      String nmOldName = dbNameMap.get(originalName); // old name
      // An unchanged name skips the duplicate check. The equality test here is case-sensitive but
      // isUsedByOtherRow is not: with rows a→"db1" and b→"db2", typing "DB2" into row a fails as a
      // duplicate.
      if (!currName.equals(nmOldName) && isUsedByOtherRow(currName)) {
        setStatus(ERRO_ICON, UiMessages.bundle.getMessage("DB_NAME_MUST_BE_UNIQUE"));
        return false;
      }

      // A name that exists on the server only gets a warning; it is still accepted below.
      if (existingDbNames.contains(currName.toLowerCase())) {
        setStatus(WARN_ICON, UiMessages.bundle.getMessage("DB_NAME_ALREADY_EXISTS"));
      } else {
        clearStatus();
      }

      System.out.println(originalName + " -> " + currName);

      // accept - update new names set
      dbNameMap.put(originalName, currName);
      // dbNameMap already holds the new value, so this checks only other rows. For example,
      // changing "db1" to "db9" when no other row uses "db1" drops "db1" and adds "db9".
      if (!isUsedByOtherRow(nmOldName)) {
        newNamesLowerCase.remove(nmOldName.toLowerCase());
      }
      newNamesLowerCase.add(currName.toLowerCase());
      return true;
    }

    /**
     * Skips this row by its original-name key and compares values ignoring case.
     */
    private boolean isUsedByOtherRow(String name) {
      for (Map.Entry<String, String> entry : dbNameMap.entrySet()) {
        if (!entry.getKey().equals(originalName) && entry.getValue().equalsIgnoreCase(name)) {
          return true;
        }
      }
      return false;
    }

    final void clearStatus() {
      statusLabel.setIcon(null);
      statusLabel.setToolTipText(null);
    }

    private void setStatus(Icon icon, String tooltip) {
      statusLabel.setIcon(icon);
      statusLabel.setToolTipText(tooltip);
    }
  }

  /**
   * Shared between the field listeners and saveMapping; null when no name field has focus.
   */
  volatile JNewNameTextField focusedNameField = null;

  /////////////////////////////////////////////////////////////////////
  // Variables definition
  /////////////////////////////////////////////////////////////////////
  private JIxdariaScrollablePanel contentPanel;
  private JIxdariaScrollPane scrollPane;
  private JFixedWidthPanel fixedWidthPanel;
  private JPanel jMappingPanel;
  private JIxdariaTextLabel newNameLabel;
  private JIxdariaTextLabel originalNameLabel;
  private JSectionTitleLabel sectionTitleLabel;
  // End of variables declaration

  private void initComponents()
  {
    java.awt.GridBagConstraints gridBagConstraints;

    sectionTitleLabel = new JSectionTitleLabel();
    scrollPane = new JIxdariaScrollPane();
    contentPanel = new JIxdariaScrollablePanel();
    fixedWidthPanel = new JFixedWidthPanel();
    jMappingPanel = new JPanel();
    originalNameLabel = new JIxdariaTextLabel();
    newNameLabel = new JIxdariaTextLabel();

    setOpaque(false);
    setLayout(new BorderLayout());

    sectionTitleLabel.setForeground(RESTORE_SECTION_COLOR);
    sectionTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // Default text; updateLabels replaces it with the localized message.
    sectionTitleLabel.setText("Target Databases");
    add(sectionTitleLabel, BorderLayout.NORTH);

    // The 49 px empty top border leaves room below the north title.
    scrollPane.setBorder(BorderFactory.createEmptyBorder(49, 0, 0, 0));
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    contentPanel.setLayout(new GridBagLayout());

    fixedWidthPanel.setLayout(new BorderLayout());

    jMappingPanel.setOpaque(false);
    // Zero rows means as many rows as needed, with two columns and a 9 px vertical gap; the two
    // header labels added next fill the first row.
    jMappingPanel.setLayout(new GridLayout(0, 2, 0, 9));

    originalNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    originalNameLabel.setText("Original Name");
    originalNameLabel.setFont(boldTextFont);
    jMappingPanel.add(originalNameLabel);

    newNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    newNameLabel.setText("New Name");
    newNameLabel.setFont(boldTextFont);
    jMappingPanel.add(newNameLabel);

    fixedWidthPanel.add(jMappingPanel, BorderLayout.CENTER);

    // With vertical fill and weight in both directions, the fixed-width panel keeps its preferred
    // width and sits centered horizontally.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    contentPanel.add(fixedWidthPanel, gridBagConstraints);

    scrollPane.setViewportView(contentPanel);

    add(scrollPane, BorderLayout.CENTER);
  }
}
