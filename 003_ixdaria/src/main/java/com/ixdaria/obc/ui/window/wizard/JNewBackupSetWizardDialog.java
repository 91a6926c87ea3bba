/*
 * Runs a page-by-page wizard that builds one new BackupSet through four pages: backup set
 * settings, source, schedule and encryption, numbered 1 to 4 in wizardStep. Showing the dialog
 * creates a fresh set from the FILE plugin. goNext validates or applies the current page, and both
 * goNext and goPrevious use switch fall-through to skip pages that are disabled or that the set's
 * type excludes. Each page panel is built the first time it is shown and then cached, but the
 * source panel is dropped when the set's type or connection fields change. finish applies the last
 * page, hides the dialog and fires a copy of the set to registered BackupSetListeners.
 */
package com.ixdaria.obc.ui.window.wizard;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.BackupSetNode;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.FunctionAreaAccess;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.component.panel.JBuSrcPanel;
import com.ixdaria.obc.ui.component.panel.JOBMBackupSetSettingPanel;
import com.ixdaria.obc.ui.component.panel.JOBMScheduleSettingPanel;
import com.ixdaria.obc.ui.component.panel.JVMwareBuSrcPanel;
import com.ixdaria.obc.ui.component.panel.editor.JACBEncryptionEditor;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;
import com.ixdaria.obc.ui.component.panel.editor.JEncryptionEditor;
import com.ixdaria.obc.ui.component.panel.editor.JOBMEncryptionEditor;
import com.ixdaria.obc.ui.window.JBasicCtrlDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JNewBackupSetWizardDialog extends JBasicCtrlDialog implements WizardStep
{
	/**
	 * Read once, at class load, from the system property named after this class plus ".debug".
	 * Only the value "true", in any letter case, turns on logStep output.
	 */
	private static final boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty(JNewBackupSetWizardDialog.class.getName() + ".debug"));

	private static final Icon previousButtonIcon = new ImageIcon(JNewBackupSetWizardDialog.class.getResource("/images/ico-b_leftarrow.png"));

	private static final Icon nextButtonIcon = new ImageIcon(JNewBackupSetWizardDialog.class.getResource("/images/ico-b_rightarrow.png"));

	protected JOBMBackupSetSettingPanel jBackupSetPanel = null;

	protected JBuSrcPanel jBackupSourcePanel = null;

	protected JACBScheduleEditor jACBBackupSchedulePanel = null;

	protected JOBMScheduleSettingPanel jOBMBackupSchedulePanel = null;

	protected JEncryptionEditor jEncryptionPanel = null;

	protected BackupSet bSet = null;

	/**
	 * Set type that the cached source panel was built for. Empty until the first Next from the set
	 * page. goNext compares it with bSet.getType() to decide whether to drop the panel.
	 */
	protected String jBuSrcCacheBusrcType = "";

	/**
	 * Current page: 1 set settings, 2 source, 3 schedule, 4 encryption. Each show*Page method
	 * writes it, and validateCurrentPage, goNext, goPrevious and finish read it.
	 */
	protected int wizardStep = 1;

	protected BackupSetEventSource backupSetEvent = new BackupSetEventSource();

	/**
	 * Existing sets, used for name uniqueness checks and passed to the source and OBM schedule
	 * panels. Stays null when the no-argument constructor is used.
	 */
	protected ArrayList backupSetList = null;

	/**
	 * When true, Cancel is hidden, cancelling still fires a default set, and finish shows no
	 * success message.
	 */
	protected boolean newBackupSetMode = false;

	/**
	 * These initial true values are overwritten in initSizeAndButtons during construction.
	 */
	protected boolean isPageBuSetEnabled = true;

	protected boolean isPageBuSrcEnabled = true;

	protected boolean isPageBuScheduleEnabled = true;

	protected boolean isPageEncryptionEnabled = true;

	protected JTextIconButton jPreviousButton = new JTextIconButton(previousButtonIcon, ObcUiResources.resources.getMessage("PREVIOUS"))
	{
		protected void buttonClicked(ActionEvent e)
		{
			goPrevious();
		}
	};

	protected JTextIconButton jNextButton = new JTextIconButton(ObcUiResources.resources.getMessage("NEXT"), nextButtonIcon)
	{
		protected void buttonClicked(ActionEvent e)
		{
			goNext();
		}
	};

	JPanel jBackupSourceBorderPanel = new JPanel();

	JPanel jBackupScheduleBorderPanel = new JPanel();

	JPanel jCompletionPanel = new JPanel();

	BorderLayout completionBorderLayout = new BorderLayout();

	JLabel jCompletionLabel = new JLabel(ObcUiResources.resources.getMessage("BSET_CREATE_SUCCESS"));

	BorderLayout backupSourceBorderLayout = new BorderLayout();

	BorderLayout backupScheduleBorderLayout = new BorderLayout();

	/**
	 * Leaves backupSetList null.
	 */
	protected JNewBackupSetWizardDialog()
	{
		super();
		initWizard();
	}

	public JNewBackupSetWizardDialog(Frame frame, ArrayList backupSetList)
	{
		super(frame);
		this.backupSetList = backupSetList;
		initWizard();
	}

	public JNewBackupSetWizardDialog(Frame frame, ArrayList backupSetList, boolean newBackupSetMode)
	{
		// Cancel visibility is set only after full initialization, because setNewBackupSetMode
		// touches jCancelButton.
		this(frame, backupSetList);
		setNewBackupSetMode(newBackupSetMode);
	}

	public JNewBackupSetWizardDialog(Dialog dialog, ArrayList backupSetList)
	{
		super(dialog);
		this.backupSetList = backupSetList;
		initWizard();
	}

	/**
	 * Initiates and sets the wizard
	 */
	private void initWizard()
	{
		// Any exception is printed and swallowed, so a partly initialized dialog can still be
		// returned.
		try
		{
			initPanels();
			initSizeAndButtons();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initPanels()
	{
		setTitle(ObcUiResources.resources.getMessage("NEW_BSET_WIZARD"));

		// Create panel borders, contraints and layout
		jCompletionPanel.setLayout(completionBorderLayout);
		jCompletionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jCompletionPanel.setOpaque(false);

		jBackupSourceBorderPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jBackupSourceBorderPanel.setOpaque(false);
		jBackupSourceBorderPanel.setLayout(backupSourceBorderLayout);

		jBackupScheduleBorderPanel.setLayout(backupScheduleBorderLayout);
		jBackupScheduleBorderPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jBackupScheduleBorderPanel.setOpaque(false);

		jCompletionPanel.add(jCompletionLabel, BorderLayout.NORTH);
	}

	private void initSizeAndButtons()
	{
		// Minimum size is 500x360 in the OBM edition and 400x300 otherwise.
		int width = (ObcUiContext.isObmEdition() ? 500 : 400);
		int height = (ObcUiContext.isObmEdition() ? 360 : 300);
		minimumSize = new Dimension(width, height);

		JPanel panel = getButtonPanel();
		// Both buttons go in at index 0, so Previous, added second, comes before Next, and both
		// come before any buttons already in the panel.
		panel.add(jNextButton, 0);
		panel.add(jPreviousButton, 0);

		// The set page exists only in the OBM edition. Each other page needs read access to a
		// function area whose code starts with OBM or ACB, depending on the edition.
		isPageBuSetEnabled = isOBM();
		isPageBuSrcEnabled = isBackupSourcePageEnabled();
		isPageBuScheduleEnabled = isSchedulePageEnabled();
		isPageEncryptionEnabled = isEncryptionPageEnabled();
	}

	public void addBackupSetListener(BackupSetListener l)
	{
		backupSetEvent.addListener(l);
	}

	protected void finish()
	{
		try
		{
			// On a validation failure the message is shown, navigation is re-enabled and the
			// dialog stays open.
			validateCurrentPage();
		}
		catch(Exception e)
		{
			ActionHandler.showInfoMessage(this, e.getMessage());
			setNavigationEnabled(true);
			return;
		}

		// Listeners receive what copyTo returns for a fresh BackupSet, not the BackupSetNode
		// built in setVisible.
		bSet = bSet.copyTo(new BackupSet(null));

		// Runs unless the wizard ends on the encryption page. A failure here only shows a warning,
		// and finishing goes on.
		if(wizardStep != 4)
		{
			try
			{
				bSet.setVersion(bSet.getVersion());
			}
			catch(Throwable tt)
			{
				ActionHandler.showWarningMessage(this, tt.getMessage());
			}
		}

		// The dialog is hidden before listeners are notified and before the success message
		// appears.
		setVisible(false);

		logStep("doEnter");

		backupSetEvent.fireBackupSetChanged(bSet);

		if(!newBackupSetMode)
		{
			ActionHandler.showInfoMessage(this, ObcUiResources.resources.getMessage("BSET_CREATE_SUCCESS"));
		}

		super.finish();
	}

	protected void onCancel()
	{
		// In new-set mode, listeners still receive a freshly created default set, not the one
		// being edited.
		if(newBackupSetMode)
		{
			bSet = createBackupSet(backupSetList);
			try
			{
				bSet.setVersion(bSet.getVersion());
			}
			catch(Throwable tt)
			{
				ActionHandler.showWarningMessage(this, tt.getMessage());
			}

			backupSetEvent.fireBackupSetChanged(bSet);
		}

		super.onCancel();
	}

	protected void releaseResources()
	{
		// A VMware source panel has its cleanup called before the dialog's resources are released.
		if(jBackupSourcePanel instanceof JVMwareBuSrcPanel)
		{
			((JVMwareBuSrcPanel)jBackupSourcePanel).cleanup();
		}

		super.releaseResources();
	}

	/**
	 * Returns name unchanged if no set uses it. Otherwise it appends numbers starting at 2: if
	 * "Backup" and "Backup (2)" are taken, the result is "Backup (3)".
	 */
	public static String uniqueName(ArrayList backupSetList, String name)
	{
		String checkName = name;
		int number = 1;

		while(BackupSetUtil.containsSetNamed(backupSetList, checkName))
		{
			number++;
			checkName = name + " (" + number + ")";
		}

		return checkName;
	}

	/**
	 * Returns null when there is no AppConfig. Otherwise it returns the FILE plugin's set with a
	 * new id, a unique name and filled user credentials.
	 */
	protected static BackupSet createBackupSet(ArrayList backupSetList)
	{
		BackupSet bSet = null;
		AppConfig appConfig = ObcUiContext.getContext();
		if(appConfig == null)
		{
			return null;
		}
		else
		{
			bSet = appConfig.getPlugin("FILE");
		}

		// The id is the current time in milliseconds, written as a decimal string.
		bSet.setId(Long.toString(System.currentTimeMillis()));
		bSet.setName(uniqueName(backupSetList, bSet.getName()));

		BackupSetUtil.fillUserCredentials(bSet);

		return bSet;
	}

	protected void showStartPage()
	{
		// Opens the first enabled page in wizard order. If none is enabled, both navigation
		// buttons are hidden.
		if(ObcUiContext.isObmEdition() && this.isPageBuSetEnabled)
		{
			showBackupSetPage();
		}
		else if(this.isPageBuSrcEnabled)
		{
			showBackupSourcePage();
		}
		else if(this.isPageBuScheduleEnabled)
		{
			showSchedulePage();
		}
		else if(this.isPageEncryptionEnabled)
		{
			showEncryptionPage();
		}
		else
		{
			jPreviousButton.setVisible(false);
			jNextButton.setVisible(false);
		}
	}

	/**
	 * The Logic List Validation
	 * <li>Backup Set Page</li>
	 * <li>Backup Source Page</li>
	 * <li>Backup Schedule Page</li>
	 * <li>Backup Encryption Page</li>
	 */
	protected void validateCurrentPage() throws Exception
	{
		// Steps 2 to 4 do nothing if their panel was never built. Step 4 applies encryption rather
		// than validating it, and any other value does nothing.
		switch(wizardStep)
		{
			case 1:
				validateBackupSetName();
				break;
			case 2:
				validateBackupSource();
				break;
			case 3:
				validateSchedule();
				break;
			case 4:
				applyEncryption();
				break;
			default:
		}
	}

	private boolean isOBM()
	{
		if(ObcUiContext.isObmEdition())
		{
			return true;
		}

		return false;
	}

	private boolean isBackupSourcePageEnabled()
	{
		if(ObcUiContext.isObmEdition())
		{
			return FunctionAreaAccess.canRead("OBM-NBSW-10001");
		}
		else
		{
			return FunctionAreaAccess.canRead("ACB-NBSW-10001");
		}
	}

	private boolean isSchedulePageEnabled()
	{
		if(ObcUiContext.isObmEdition())
		{
			return FunctionAreaAccess.canRead("OBM-NBSW-10002");
		}
		else
		{
			return FunctionAreaAccess.canRead("ACB-NBSW-10002");
		}
	}

	private boolean isEncryptionPageEnabled()
	{
		if(ObcUiContext.isObmEdition())
		{
			return FunctionAreaAccess.canRead("OBM-NBSW-10003");
		}
		else
		{
			return FunctionAreaAccess.canRead("ACB-NBSW-10003");
		}
	}

	/**
	 * The Logic List Navigation
	 * <li>Backup Set Page</li>
	 * <li>Backup Source Page</li>
	 * <li>Backup Schedule Page</li>
	 * <li>Backup Encryption Page</li>
	 */
	protected synchronized void goNext()
	{
		// Navigation stays disabled until a page is shown or validation fails. Both paths
		// re-enable it.
		setNavigationEnabled(false);

		String cacheInstanceName = "";
		String cacheHost = "";
		String cachePort = "";
		String cacheUsername = "";
		String cachePassword = "";
		String cacheAuthenticationType = "";
		String cacheVDDir = "";
		String cacheESXiHost = "";
		// Connection fields are captured only on the set page, before validation, so they can be
		// compared below with the values bSet holds after the page is validated.
		if(bSet != null && wizardStep == 1)
		{
			cacheInstanceName = bSet.getInstanceName();
			cacheHost = bSet.getHost();
			cachePort = bSet.getPort();
			cacheUsername = bSet.getUsername();
			cachePassword = bSet.getPassword();
			cacheAuthenticationType = bSet.getAuthenticationType();
			cacheVDDir = bSet.getVirtualDeviceDir();
			cacheESXiHost = bSet.getEsxiHost();
		}

		try
		{
			validateCurrentPage();
		}
		catch(Exception e)
		{
			ActionHandler.showInfoMessage(this, e.getMessage());
			setNavigationEnabled(true);
			return;
		}

		switch(wizardStep)
		{
			// Click the Next Button at Backup Set Page
			case 1:
				// When the Back Up Source Type has changed, remove the Back up Source Page
				if(bSet != null && (jBuSrcCacheBusrcType == null || "".equals(jBuSrcCacheBusrcType) || !jBuSrcCacheBusrcType.equals(bSet.getType())))
				{
					if(jBackupSourcePanel != null)
					{
						jBackupSourceBorderPanel.remove(jBackupSourcePanel);
					}

					jOBMBackupSchedulePanel = null;
					jBackupSourcePanel = null;

					jBuSrcCacheBusrcType = bSet.getType();
				}

				// For the same type, any changed connection field for that type discards the panel
				// and resets the set's source. For example, a MySQL set whose port changed gets a
				// fresh source panel.
				if(jBackupSourcePanel != null)
				{
					boolean isDiffDbInstanceName = false;

					if(("Lotus Domino".equals(jBuSrcCacheBusrcType) || "Lotus Notes".equals(jBuSrcCacheBusrcType))
						&& !cacheInstanceName.equals(bSet.getInstanceName()))
					{
						isDiffDbInstanceName = true;
					}

					if("Microsoft SQL Server".equals(jBuSrcCacheBusrcType))
					{
						if(!cacheVDDir.equals(bSet.getVirtualDeviceDir()) || !cacheHost.equals(bSet.getHost()) || !cachePort.equals(bSet.getPort()))
						{
							isDiffDbInstanceName = true;
						}
					}

					if("MySQL".equals(jBuSrcCacheBusrcType))
					{
						if(!cacheInstanceName.equals(bSet.getInstanceName()) || !cacheHost.equals(bSet.getHost()) || !cachePort.equals(bSet.getPort()) || !cacheUsername.equals(bSet.getUsername())
							|| !cacheAuthenticationType.equals(bSet.getAuthenticationType()))
						{
							isDiffDbInstanceName = true;
						}
					}

					if("Oracle Database Server".equals(jBuSrcCacheBusrcType))
					{
						if(!cacheHost.equals(bSet.getHost()) || !cachePort.equals(bSet.getPort()) || !cacheUsername.equals(bSet.getUsername())
							|| !cachePassword.equals(bSet.getPassword()) || !cacheAuthenticationType.equals(bSet.getAuthenticationType()))
						{
							isDiffDbInstanceName = true;
						}
					}

					// a changed ESXi host resets the source for every type
					if(("VMware Virtualization".equals(jBuSrcCacheBusrcType)
						&& (!cacheHost.equals(bSet.getHost()) || !cachePort.equals(bSet.getPort()) || !cacheUsername.equals(bSet.getUsername()) || !cacheAuthenticationType.equals(bSet.getAuthenticationType())))
						|| !cacheESXiHost.equals(bSet.getEsxiHost()))
					{
						isDiffDbInstanceName = true;
					}

					if(isDiffDbInstanceName)
					{
						if(jBackupSourcePanel instanceof JVMwareBuSrcPanel)
						{
							((JVMwareBuSrcPanel)jBackupSourcePanel).cleanup();
						}
						jBackupSourceBorderPanel.remove(jBackupSourcePanel);
						jBackupSourcePanel = null;
						bSet.resetBackupSource();
					}
				}

				// System State sets skip the source page and fall through to case 2.
				if((bSet != null) && "System State".equals(bSet.getType()))
				{
					// The source type condition does not support the Backup Source Page
				}
				else
				{
					// No Permission Access Phase
					if(!isPageBuSrcEnabled)
					{
						// do nothing at this statement if currently has not enable the Backup Source Page
					}
					else
					{
						showBackupSourcePage();
						return;
					}
				}
			// Reached when Next is pressed on the source page, or by fall-through when the source
			// page is skipped.
			case 2:
				// No Permission Access Phase
				if(!isPageBuScheduleEnabled)
				{
					// do nothing at this statement if currently has not enable the Backup Schedule Page
				}
				else
				{
					showSchedulePage();
					return;
				}
			// Reached from the schedule page or by fall-through. If encryption is disabled,
			// nothing is shown.
			case 3:
				if(!isPageEncryptionEnabled)
				{
					// do nothing at this statement if currently has not enable the Encryption Page
				}
				else
				{
					showEncryptionPage();
					return;
				}
		}
	}

	protected synchronized void goPrevious()
	{
		setNavigationEnabled(false);

		// Mirrors goNext in reverse: each case shows its page and breaks, or falls through to the
		// previous one. Step 1 has no case, because Previous is hidden there.
		switch(wizardStep)
		{
			case 4:
				if(!isPageBuScheduleEnabled)
				{
				}
				else
				{
					showSchedulePage();
					break;
				}
			case 3:
				if((bSet != null) && "System State".equals(bSet.getType()))
				{
					// The source type condition does not support the Backup Source Page
				}
				else
				{
					// No Permission Access Phase
					if(!isPageBuSrcEnabled)
					{
					}
					else
					{
						showBackupSourcePage();
						break;
					}
				}
			case 2:
				// No Permission Access Phase
				if(!isPageBuSetEnabled)
				{
					// do nothing at this statement if currently has not enable the Backup Set Page
				}
				else
				{
					showBackupSetPage();
				}

			default:
		}
	}

	protected void setNavigationEnabled(boolean enabled)
	{
		jPreviousButton.setEnabled(enabled);
		jNextButton.setEnabled(enabled);
		// Cancel is only changed while visible, so in new-set mode its hidden state is left alone.
		if(jCancelButton.isVisible())
		{
			jCancelButton.setEnabled(enabled);
		}
	}

	protected void setNewBackupSetMode(boolean newMode)
	{
		newBackupSetMode = newMode;
		jCancelButton.setVisible(!newMode);
	}

	public void setVisible(boolean b)
	{
		// Each showing builds a new default set and copies it into a BackupSetNode before the
		// start page is chosen. Hiding the dialog keeps bSet.
		if(b)
		{
			bSet = createBackupSet(backupSetList); // generate a new profile at each time
			bSet = bSet.copyTo(new BackupSetNode((AppConfig)null));
			showStartPage();
		}
		super.setVisible(b);
	}

	protected void validateBackupSetName() throws Exception
	{
		try
		{
			// Without an OBM set page there is nothing to check.
			if(jBackupSetPanel == null)
			{
				return; // no initiated page
			}

			if(bSet == null)
			{
				throw new Exception("bSet == null");
			}

			// The panel's own checks run first, then the name is rejected if another set already
			// uses it.
			jBackupSetPanel.validateSettings();
			// the name must not be used by another backup set
			if(BackupSetUtil.containsSetNamed(backupSetList, bSet.getName()))
			{
				throw new Exception(ObcUiResources.resources.getMessage("BSET_NAME_INUSE"));
			}
		}
		catch(Throwable e)
		{
			// Rethrows the same throwable unchanged.
			throw e;
		}
	}

	/**
	 * ############################################
	 * Backup Set Page
	 * ############################################
	 */
	protected void showBackupSetPage()
	{
		// The panel is built only once, so returning to this page keeps its state.
		if(jBackupSetPanel == null)
		{
			jBackupSetPanel = new JOBMBackupSetSettingPanel(this);
			jBackupSetPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			jBackupSetPanel.setFieldsEnabled(false, false);
		}

		showPanel(jBackupSetPanel, BorderLayout.NORTH);

		jPreviousButton.setVisible(false);
		// If no later page is enabled, OK replaces Next, which makes this the last page.
		boolean isMoreStep = (isPageBuSrcEnabled || isPageBuScheduleEnabled || isPageEncryptionEnabled);
		jNextButton.setVisible(isMoreStep);
		jOKButton.setVisible(!isMoreStep);

		wizardStep = 1;
		setNavigationEnabled(true);
	}

	protected void validateSchedule()
	{
		// Applies the schedule editor of the current edition. Nothing happens if that editor was
		// never built.
		if(ObcUiContext.isObmEdition())
		{
			applyObmSchedule();
		}
		else
		{
			applyAcbSchedule();
		}
	}

	protected void applyAcbSchedule()
	{
		if(jACBBackupSchedulePanel == null)
		{
			return; // no initiated page
		}
		else
		{
			jACBBackupSchedulePanel.applySchedule();
		}
	}

	protected void applyObmSchedule()
	{
		if(jOBMBackupSchedulePanel == null)
		{
			return; // no initiated page
		}

		jOBMBackupSchedulePanel.applySchedule();
	}

	protected void showSchedulePage()
	{
		JPanel p = null;

		logStep("showBackupSchedulePanel");

		if(ObcUiContext.isObmEdition())
		{
			p = getObmSchedulePanel();
		}
		else
		{
			p = getAcbSchedulePanel();
		}

		showCenterPanel(p);

		// Previous appears only when an earlier page can be shown.
		jPreviousButton.setVisible(isPageBuSetEnabled || isPageBuSrcEnabled);
		jNextButton.setVisible(isPageEncryptionEnabled);
		jOKButton.setVisible(!isPageEncryptionEnabled);

		wizardStep = 3;
		setNavigationEnabled(true);
	}

	protected JPanel getAcbSchedulePanel()
	{
		if(jACBBackupSchedulePanel == null)
		{
			// Bound to the bSet current when it is built. After that it is reused until it is
			// cleared.
			jACBBackupSchedulePanel = new JACBScheduleEditor();
			jACBBackupSchedulePanel.setProfile(bSet);
			jACBBackupSchedulePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		return jACBBackupSchedulePanel;
	}

	protected JPanel getObmSchedulePanel()
	{
		if(jOBMBackupSchedulePanel == null)
		{
			// goNext clears this panel when the set type changes, so it gets rebuilt for the new
			// type.
			jOBMBackupSchedulePanel = new JOBMScheduleSettingPanel(backupSetList);
			jOBMBackupSchedulePanel.setProfile(bSet);
			jOBMBackupSchedulePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		return jOBMBackupSchedulePanel;
	}

	/**
	 * ############################################
	 * Backup Source Page
	 * ############################################
	 */
	protected void validateBackupSource()
	{
		if(jBackupSourcePanel == null)
		{
			return; // no initiated page
		}

		jBackupSourcePanel.validateSource();
	}

	protected void logStep(String step)
	{
		// Prints the Windows domain and user name of the set, or empty strings when there is no
		// set.
		if(debugEnabled)
		{
			String prefix = "[JNewBackupSetWizardDialog][" + step + "]";
			String bSetDomain = (bSet != null ? bSet.getWindowsDomain() : "");
			String bSetUsername = (bSet != null ? bSet.getWindowsUsername() : "");
			System.out.println(prefix + "User Authentication for Windows");
			System.out.println(prefix + " Domain = \"" + bSetDomain + "\"");
			System.out.println(prefix + " User Name = \"" + bSetUsername + "\"");
		}
	}

	protected void showBackupSourcePage()
	{
		beginPageUpdate();

		logStep("showBackupSourcePanel");

		// Rebuilt when missing or when a VMware panel reports itself invalid. The old VMware panel
		// is cleaned up first.
		if(jBackupSourcePanel == null
			|| (jBackupSourcePanel instanceof JVMwareBuSrcPanel && !(((JVMwareBuSrcPanel)jBackupSourcePanel).isValid())))
		{
			if(jBackupSourcePanel instanceof JVMwareBuSrcPanel)
			{
				((JVMwareBuSrcPanel)jBackupSourcePanel).cleanup();
			}
			jBackupSourcePanel = JBuSrcPanel.create(this, bSet, backupSetList);
			jBackupSourceBorderPanel.removeAll();
			// FILE sets, or a null set, go in NORTH. Any other type fills CENTER.
			if((bSet != null) && !("FILE".equals(bSet.getType())))
			{
				jBackupSourceBorderPanel.add(jBackupSourcePanel, BorderLayout.CENTER);
			}
			else
			{
				jBackupSourceBorderPanel.add(jBackupSourcePanel, BorderLayout.NORTH);
			}
		}
		else
		{
			if(bSet != null)
			{
				// A reused panel reloads its default source only when the exclude list is null or
				// empty.
				ArrayList excludePathList = bSet.getExcludePathList();
				if(excludePathList == null || excludePathList.size() <= 0)
				{
					jBackupSourcePanel.loadDefaultSource();
				}
			}
		}

		showCenterPanel(jBackupSourceBorderPanel);
		jPreviousButton.setVisible(isPageBuSetEnabled);
		boolean isMoreStep = (isPageBuScheduleEnabled || isPageEncryptionEnabled);
		jNextButton.setVisible(isMoreStep);
		jOKButton.setVisible(!isMoreStep);

		wizardStep = 2;
		setNavigationEnabled(true);

		endPageUpdate();
	}

	/**
	 * ############################################
	 * Backup Encryption Page
	 * ############################################
	 */
	protected void applyEncryption()
	{
		// If the encryption editor was never built, the set keeps its crypto settings.
		if(jEncryptionPanel == null)
		{
			return; // no initiated page
		}

		CryptoSettings cryptoSettings = jEncryptionPanel.getCryptoSettings();
		try
		{
			// A failure only warns, so finish still completes.
			bSet.setCryptoSettings(cryptoSettings);
		}
		catch(Throwable tt)
		{
			ActionHandler.showWarningMessage(this, tt.getMessage());
		}
	}

	protected void showEncryptionPage()
	{
		if(jEncryptionPanel == null)
		{
			// Built once for the edition and seeded with the set's current crypto settings.
			if(ObcUiContext.isObmEdition())
			{
				jEncryptionPanel = new JOBMEncryptionEditor();
			}
			else
			{
				jEncryptionPanel = new JACBEncryptionEditor();
			}
			jEncryptionPanel.setCryptoSettings(bSet.getCryptoSettings());
			jEncryptionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		showPanel(jEncryptionPanel, BorderLayout.NORTH);
		// Previous is shown if any earlier page is enabled. OK is the only way forward from here.
		jPreviousButton.setVisible(isPageBuSetEnabled || isPageBuSrcEnabled || isPageBuScheduleEnabled);
		jNextButton.setVisible(false);
		jOKButton.setVisible(true);
		wizardStep = 4;
		setNavigationEnabled(true);
	}

	protected void showPanel(JPanel panel, Object constraints)
	{
		// Does nothing if there is no user area. A null constraint is treated as CENTER.
		JPanel userArea = getUserArea();

		if(userArea == null)
		{
			return;
		}

		if(constraints == null)
		{
			constraints = BorderLayout.CENTER;
		}

		// Replaces everything in the user area. updateUI then resets its look-and-feel delegate so
		// the swap is drawn.
		userArea.removeAll();
		userArea.add(panel, constraints);
		userArea.updateUI();
	}

	protected void showCenterPanel(JPanel panel)
	{
		showPanel(panel, BorderLayout.CENTER);
	}

	public BackupSet getSelectedOption()
	{
		// Returns the set being built: a BackupSetNode before finish, and the plain BackupSet copy
		// after it.
		return bSet;
	}

	public void setSelectedOption(BackupSet selectedOption)
	{
		bSet = selectedOption;
	}

	public ArrayList getOptions()
	{
		return backupSetList;
	}

	public void refreshOptions()
	{
		// Re-lays out the dialog with pack.
		pack();
	}
}
