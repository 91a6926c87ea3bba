/*
 * Collects host, port, username and password for the destination MySQL or MariaDB server,
 * prefilled from the connection info saved with the backup set. The constructor requires a
 * MySQL-type restore location, builds the form, applies localized labels and then loads saved
 * values. validateInput checks that no field is blank and builds a new location of the type that
 * matches the backup set. It then copies the fields into it with applyConnection and tests a live
 * connection through a restorer. buildProfile turns the checksum checkbox into restore settings.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.uicomponent.JIxdariaCheckBox;
import com.ixdaria.afc.uicomponent.JIxdariaPasswordField;
import com.ixdaria.afc.uicomponent.JIxdariaScrollPane;
import com.ixdaria.afc.uicomponent.JIxdariaScrollablePanel;
import com.ixdaria.afc.uicomponent.JIxdariaTextField;
import com.ixdaria.afc.uicomponent.JIxdariaTextLabel;
import com.ixdaria.cloudbacko.DatabaseRestorer;
import com.ixdaria.cloudbacko.MariaDBRestoreLocation;
import com.ixdaria.cloudbacko.MySQLRestoreLocation;
import com.ixdaria.cloudbacko.ui.RestorePanel;
import com.ixdaria.cloudbacko.ui.UiMessages;
import com.ixdaria.cloudbacko.uicomponent.JFixedWidthPanel;
import com.ixdaria.cloudbacko.uicomponent.JSectionTitleLabel;
import com.ixdaria.obx.core.profile.RestoreSettings;
import com.ixdaria.obx.core.restore.file.BackupSetInfo;
import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/** Panel for the destination MySQL server connection info (host, port, credentials), loaded from the backup set. */
public class JRestoreMySQLServerInfoPanel extends JPanel implements RestorePanel {

  /**
   * The instanceof check also accepts subclasses such as MariaDBRestoreLocation, which is assigned
   * to a MySQLRestoreLocation variable in validateInput.
   */
  public JRestoreMySQLServerInfoPanel(RestoreOption opt) {
    this.restoreOption = opt;
    if (restoreOption == null) {
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] RestoreOption cannot be null.");
    }

    if (!(restoreOption.getRestoreLocation() instanceof MySQLRestoreLocation)){
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] RestoreLocation must be RestoreLocation.MySQL.");
    }

    initUi();
  }

  protected RestoreOption restoreOption = null;

  /////////////////////////////////////////////////////////////////////
  // GUI Components
  /////////////////////////////////////////////////////////////////////
  private void initUi() {
    // Components are created before labels are localized and saved values loaded; any exception is
    // printed and swallowed, leaving the form partly filled.
    try {
      createComponents();
      updateLabels();
      loadFromBackupSet();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void updateLabels() {
    sectionTitleLabel.setText(UiMessages.bundle.getMessage("SERVER_INFO"));
    hostLabel.setText(UiMessages.bundle.getMessage("HOST"));
    portLabel.setText(UiMessages.bundle.getMessage("PORT"));
    usernameLabel.setText(UiMessages.bundle.getMessage("USERNAME"));
    passwordLabel.setText(UiMessages.bundle.getMessage("PASSWORD"));
    verifyChecksumBox.setText(UiMessages.bundle.getMessage("RESTORE_VERIFY_DELTA_FILE_CHECKSUM"));
  }

  ///////////////////////////////////////////////////////////////////////
  // Action methods
  ///////////////////////////////////////////////////////////////////////
  /** Auto load saved connection info(host, port, user, password) from the backup set profile. */
  protected ServerConnectionInfo getFileInfo(BackupSetInfo bsInfo) {
    // A null info returns null, which makes loadFromBackupSet skip prefilling.
    if (bsInfo == null) {
      return null;
    } else {
      // Only the exact type "MySQL" picks the MySQL info; every other type reads the MariaDB info.
      return "MySQL".equals(restoreOption.backupSet.getType()) ? bsInfo.getMySQLConnectionInfo() : bsInfo.getMariaDBConnectionInfo();
    }
  }

  private void loadFromBackupSet() {
    // Nothing is set when no saved info exists, so the fields keep their empty defaults.
    ServerConnectionInfo fileInfo = getFileInfo(restoreOption.getRestoreSet().getBackupSetInfo());
    if (fileInfo != null) {
      hostField.setInputText(fileInfo.getHost());
      portField.setInputText(fileInfo.getPort());
      usernameField.setInputText(fileInfo.getUsername());
      passwordField.setPasswordText(fileInfo.getPassword());
    }
  }

  /**
   * Host, port and username are trimmed, so surrounding spaces are dropped before blank checks and
   * before they are applied.
   */
  public String getHost() {
    return hostField.getInputText().trim();
  }

  public String getPort() {
    return portField.getInputText().trim();
  }

  public String getUsername() {
    return usernameField.getInputText().trim();
  }

  /**
   * Not trimmed, unlike the other fields, so leading or trailing spaces in a password are kept when
   * it is checked or sent.
   */
  public String getPassword() {
    return passwordField.getPasswordText();
  }

  /**
   * Fields are checked in a fixed order (host, port, username, password), and the first blank one
   * throws with its localized message. A password of only spaces passes, because it is not
   * trimmed.
   */
  public void validateInput() throws Exception {
    if (this.getHost().isEmpty()) {
      throw new Exception(UiMessages.bundle.getMessage("HOST_CANNOT_BE_LEFT_BLANK"));
    }

    if (this.getPort().isEmpty()) {
      throw new Exception(UiMessages.bundle.getMessage("PORT_CANNOT_BE_LEFT_BLANK"));
    }

    if (this.getUsername().isEmpty()) {
      throw new Exception(UiMessages.bundle.getMessage("CANNOT_BE_LEFT_BLANK_MSG", UiMessages.bundle.getMessage("USERNAME")));
    }

    if (this.getPassword().isEmpty()) {
      throw new Exception(UiMessages.bundle.getMessage("PASSWORD_CANNOT_BE_LEFT_BLANK"));
    }

    // Only "MariaDB" and "MySQL" are handled; any other type throws before a connection is tried.
    String backupSetType = restoreOption.getBackupSet().getType();
    MySQLRestoreLocation location;
    if ("MariaDB".equals(backupSetType)) {
      location = new MariaDBRestoreLocation();
    } else if ("MySQL".equals(backupSetType)) {
      location = new MySQLRestoreLocation();
    } else {
      throw new RuntimeException("[JRestoreMySQLAlternateDBPanel] Unsupported backup set type: " + backupSetType);
    }

    // The values go into this new location object, not the option's restore location, so testing
    // does not change the option.
    applyConnection(location);

    String workingDir = restoreOption.backupSet.getRestoreTempWorkingDir().getAbsolutePath();
    // The restorer uses the backup set's temporary restore working directory.
    DatabaseRestorer restorer = location.createRestorer(restoreOption.backupSet, workingDir, null);
    // Any failure from testConnection passes to the caller as the validation error; the restorer
    // is closed in the finally block either way.
    try {
      restorer.testConnection();
    } finally {
      restorer.close();
    }
  }

  /**
   * The trimmed host, port and username and the untrimmed password are passed through as strings;
   * the port is not parsed here.
   */
  public void applyConnection(MySQLRestoreLocation loc) {
    String host = getHost();
    String port = getPort();
    String username = getUsername();
    String password = getPassword();
    loc.setServerInfo(host, port, username, password, null);
  }

  /**
   * Only the checkbox state varies; the other three flags passed to createRestoreSettings are
   * fixed.
   */
  public RestoreSettings buildProfile() {
    boolean verifyChecksum = verifyChecksumBox.isSelected();
    return JRestoreSelectLocationPanel.createRestoreSettings(restoreOption.getBackupSet(), false, true, false, verifyChecksum);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Helper methods
  ///////////////////////////////////////////////////////////////////////////////
  public void setSectionTitleColor(Color color) {
    // A null color is ignored and the current title color is kept.
    if (null == color) {
      return;
    }

    this.sectionTitleLabel.setForeground(color);
  }

  /////////////////////////////////////////////////////////////////////
  // Variables definition
  /////////////////////////////////////////////////////////////////////
  private JIxdariaScrollablePanel contentPanel;
  private JIxdariaScrollPane scrollPane;
  private JFixedWidthPanel fixedWidthPanel;
  private JIxdariaTextLabel hostLabel;
  private JIxdariaTextField hostField;
  private JPanel jMySQLSettingPanel;
  private JPanel jOptionPanel;
  private JIxdariaTextLabel passwordLabel;
  private JIxdariaPasswordField passwordField;
  private JIxdariaTextLabel portLabel;
  private JIxdariaTextField portField;
  private JSectionTitleLabel sectionTitleLabel;
  private JIxdariaTextLabel usernameLabel;
  private JIxdariaTextField usernameField;
  private JIxdariaCheckBox verifyChecksumBox;
  // End of variables declaration

  private void createComponents()
  {
    java.awt.GridBagConstraints gridBagConstraints;

    sectionTitleLabel = new JSectionTitleLabel();
    scrollPane = new JIxdariaScrollPane();
    contentPanel = new JIxdariaScrollablePanel();
    fixedWidthPanel = new JFixedWidthPanel();
    jMySQLSettingPanel = new JPanel();
    hostLabel = new JIxdariaTextLabel();
    hostField = new JIxdariaTextField(true);
    portLabel = new JIxdariaTextLabel();
    portField = new JIxdariaTextField(true);
    usernameLabel = new JIxdariaTextLabel();
    usernameField = new JIxdariaTextField(true);
    passwordLabel = new JIxdariaTextLabel();
    passwordField = new JIxdariaPasswordField(true);
    jOptionPanel = new JPanel();
    verifyChecksumBox = new JIxdariaCheckBox();

    setOpaque(false);
    setLayout(new BorderLayout());

    sectionTitleLabel.setForeground(RESTORE_SECTION_COLOR);
    sectionTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    sectionTitleLabel.setText("Server Info");
    add(sectionTitleLabel, BorderLayout.NORTH);

    scrollPane.setBorder(BorderFactory.createEmptyBorder(49, 0, 0, 0));
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    contentPanel.setLayout(new GridBagLayout());

    fixedWidthPanel.setLayout(new BorderLayout());

    jMySQLSettingPanel.setOpaque(false);
    java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
    // Column 1 is a 15 px spacer between the labels in column 0 and the fields in column 2. Odd
    // rows are 5 px gaps, which is why the content uses gridy 0, 2, 4 and 6.
    layout.columnWidths = new int[] { 0, 15, 0 };
    layout.rowHeights = new int[] { 0, 5, 0, 5, 0, 5, 0, 5, 0 };
    jMySQLSettingPanel.setLayout(layout);

    hostLabel.setText("Host");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    jMySQLSettingPanel.add(hostLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    // Horizontal fill with weight lets each input field stretch across the rest of the row, while
    // the labels keep their natural width.
    gridBagConstraints.weightx = 1.0;
    jMySQLSettingPanel.add(hostField, gridBagConstraints);

    portLabel.setText("Port");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    jMySQLSettingPanel.add(portLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    jMySQLSettingPanel.add(portField, gridBagConstraints);

    usernameLabel.setText("Username");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    jMySQLSettingPanel.add(usernameLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    jMySQLSettingPanel.add(usernameField, gridBagConstraints);

    passwordLabel.setText("Password");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    jMySQLSettingPanel.add(passwordLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    jMySQLSettingPanel.add(passwordField, gridBagConstraints);

    fixedWidthPanel.add(jMySQLSettingPanel, BorderLayout.NORTH);

    jOptionPanel.setOpaque(false);
    jOptionPanel.setLayout(new BorderLayout(0, 3));

    // Checksum verification is on by default, and buildProfile passes that state through.
    verifyChecksumBox.setSelected(true);
    verifyChecksumBox.setText("Verify checksum of in-file delta files during restore");
    jOptionPanel.add(verifyChecksumBox, BorderLayout.SOUTH);

    // The settings grid sits at the top of the fixed-width panel and the option checkbox at the
    // bottom.
    fixedWidthPanel.add(jOptionPanel, BorderLayout.SOUTH);

    // The fixed-width panel keeps its preferred width, is centered horizontally and fills the
    // height of the scrollable content.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    contentPanel.add(fixedWidthPanel, gridBagConstraints);

    scrollPane.setViewportView(contentPanel);

    add(scrollPane, BorderLayout.CENTER);
  }
}
