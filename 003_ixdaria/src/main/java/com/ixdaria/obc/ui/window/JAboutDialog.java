/*
 * Builds the About dialog: a header image, a version line, and a provider section that shows
 * company, website, telephone, email and server. Each of those items is a caption and value pair,
 * laid out in two aligned columns of nested BorderLayouts. Each constructor calls initialize,
 * which lays out the components, fills them from branded resources and the application config,
 * hiding rows that have no value, and then applies look-and-feel colors that the gradient
 * background reads on every paint. Help files in the base directory's bin folder are scanned once
 * into static state that all instances share. The Help link opens the first of them with the
 * platform viewer on Windows or Mac.
 */
package com.ixdaria.obc.ui.window;

import static com.ixdaria.obc.ui.ObcUiResources.resources;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JDefaultDialog;
import com.ixdaria.afc.ui.JHoverButton;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.BackupSetTypeList;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.LookAndFeelLoader;
import com.ixdaria.obc.ui.LookAndFeelSetting;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <b>JAboutDialog</b> is a dialog showing the product version and the backup service provider information.
 */
public class JAboutDialog extends JDefaultDialog
{
	/**
	 * Both icons are loaded from the classpath once per class and shared by every dialog instance.
	 */
	private static final Icon cancelButtonIcon = new ImageIcon(com.ixdaria.obc.ui.window.JAboutDialog.class.getResource("/images/ico-b_cancel.png"));
	private static final Icon helpIcon = new ImageIcon(com.ixdaria.obc.ui.window.JAboutDialog.class.getResource("/images/ico12_question_s.png"));

	/**
	 * These are the default gradient colors. applyThemeColors replaces both when a look-and-feel
	 * setting exists, and jBasePanel reads them again on each paint.
	 */
	protected Color baseBgUpperColor = ColorUtil.fromHex("DFE8EF");
	protected Color baseBgLowerColor = ColorUtil.fromHex("F6F9FB");

	/**
	 * This static cache is shared by all instances. Once helpScanned is true, countHelpFiles never
	 * lists the folder again while the class is loaded, so help files added later are not seen.
	 */
	protected static boolean helpScanned = false;
	protected static File[] helpFiles = null;

	/*************************************************************************************************************
	 * Class Components
	 ************************************************************************************************************/

	BorderLayout thisBorderLayout = new BorderLayout();
	/**
	 * Fills the whole panel with a vertical gradient from baseBgUpperColor at y = 0 to
	 * baseBgLowerColor at the panel height. Because layoutComponents makes this panel non-opaque,
	 * super.paintComponent then paints children without filling over the gradient.
	 */
	JPanel jBasePanel = new JPanel()
	{
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(new GradientPaint(0, 0, baseBgUpperColor, 0, getHeight(), baseBgLowerColor));
			g2.fillRect(0, 0, getWidth(), getHeight());
			super.paintComponent(g);
		}
	};

	BorderLayout baseBorderLayout = new BorderLayout();
	JLabel jAboutBgLabel = new JLabel();
	JPanel jContentPanel = new JPanel();
	BorderLayout contentBorderLayout = new BorderLayout();
	JIxdariaLabel jVersionLabel = new JIxdariaLabel(resources.getMessage("VERSION"));
	JIxdariaLabel jBSPLabel = new JIxdariaLabel(resources.getMessage("BACKUP_SERVICE_PROVIDER"));
	JPanel jBSPInfoPanel = new JPanel();
	BorderLayout bspInfoBorderLayout = new BorderLayout(8, 0);
	JPanel jWBSPPanel = new JPanel();
	BorderLayout wBSPBorderLayout = new BorderLayout();
	JIxdariaLabel jCompanyLabel = new JIxdariaLabel(resources.getMessage("COMPANY") + " :");
	JIxdariaLabel jWebsiteLabel = new JIxdariaLabel(resources.getMessage("WEBSITE") + " :");
	JPanel jSWBSPPanel = new JPanel();
	BorderLayout sWBSPBorderLayout = new BorderLayout();
	JIxdariaLabel jTelephoneLabel = new JIxdariaLabel(resources.getMessage("TELEPHONE") + " :");
	JIxdariaLabel jEmailLabel = new JIxdariaLabel(resources.getMessage("CONTACT_EMAIL") + " :");
	JIxdariaLabel jServerLabel = new JIxdariaLabel(resources.getMessage("BACKUP_SERVER") + " :");
	JPanel jCBSPPanel = new JPanel();
	BorderLayout cBSPBorderLayout = new BorderLayout();
	JIxdariaLabel jCompanyFieldLabel = new JIxdariaLabel();
	JIxdariaLabel jWebsiteFieldLabel = new JIxdariaLabel();
	JPanel jSCBSPPanel = new JPanel();
	BorderLayout sCBSPBorderLayout = new BorderLayout();
	JIxdariaLabel jTelephoneFieldLabel = new JIxdariaLabel();
	JIxdariaLabel jEmailFieldLabel = new JIxdariaLabel();
	JIxdariaLabel jServerFieldLabel = new JIxdariaLabel();
	JPanel jCtrlPanel = new JPanel();
	BorderLayout ctrlBorderLayout = new BorderLayout(4, 0);
	JPanel jButtonPanel = new JPanel();
	FlowLayout buttonFlowLayout = new FlowLayout(FlowLayout.RIGHT, 4, 0);
	/**
	 * The Close button's action goes through onOpen, which in this class only calls closeDialog.
	 */
	protected JTextIconButton jCancelButton = new JTextIconButton(resources.getMessage("CLOSE"), cancelButtonIcon)
	{
		protected void onAction()
		{
			onOpen();
		}
	};

	JIxdariaLabel jHelpIconLabel = new JIxdariaLabel(helpIcon);
	/**
	 * The Help link opens the first scanned help file. populateFields hides it and its icon when
	 * the scan finds none.
	 */
	JHoverButton jHelpTextLabel = new JHoverButton(resources.getMessage("HELP"), null)
	{
		protected void onAction()
		{
			openFirstHelpFile();
		}
	};

	JPanel jHelpPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout(4, 0);

	JPanel jNWBSPPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * These 3-pixel struts separate the caption rows. Each has a twin in the value column, such as
	 * websiteFieldComponent, and each setXVisible method hides both twins together so captions and
	 * values stay on the same lines.
	 */
	Component websiteComponent = Box.createVerticalStrut(3);
	JPanel jCWBSPPanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	Component telephoneComponent = Box.createVerticalStrut(3);
	Component emailComponent = Box.createVerticalStrut(3);
	Component serverComponent = Box.createVerticalStrut(3);
	JPanel jNCBSPPanel = new JPanel();
	BorderLayout nCBSPBorderLayout = new BorderLayout();
	Component websiteFieldComponent = Box.createVerticalStrut(3);
	JPanel jCCBSPPanel = new JPanel();
	BorderLayout cCBSPBorderLayout = new BorderLayout();
	Component telephoneFieldComponent = Box.createVerticalStrut(3);
	Component emailFieldComponent = Box.createVerticalStrut(3);
	Component serverFieldComponent = Box.createVerticalStrut(3);
	JPanel jBSPPanel = new JPanel();
	BorderLayout bspBorderLayout = new BorderLayout();
	/**
	 * An 11-pixel gap above the provider heading, hidden together with the heading by
	 * setBspVisible.
	 */
	Component bspComponent = Box.createVerticalStrut(11);
	Component companyComponent = Box.createVerticalStrut(3);

	/*************************************************************************************************************
	 * Class Construction
	 ************************************************************************************************************/

	/**
	 * Default constructor.
	 */
	public JAboutDialog()
	{
		super();
		// initialize runs only after the superclass constructor, because it fills the content pane
		// and sets the title of the dialog that constructor created.
		initialize();
	}

	/**
	 * Parent frame.
	 *
	 * @param frame
	 *            reference to a frame.
	 */
	public JAboutDialog(Frame frame)
	{
		super(frame);
		initialize();
	}

	/**
	 * Parent dialog.
	 *
	 * @param dialog
	 *            reference to a dialog.
	 */
	public JAboutDialog(Dialog dialog)
	{
		super(dialog);
		initialize();
	}

	/**
	 * <p>
	 * Performs component initialization in one step. Steps include:
	 * <ul>
	 * <li>call to layoutComponents(), which groups together layout operations</li>
	 * <li>call to populateFields(), which groups together population of the label fields</li>
	 * <li>call to applyThemeColors(), which applies the look and feel colors</li>
	 * </ul>
	 */
	private void initialize()
	{
		// The three steps run in this order. An exception is printed and swallowed, so the dialog
		// is still created but the later steps are skipped; for example, an error in
		// populateFields leaves the theme colors unapplied.
		try
		{
			layoutComponents();
			populateFields();
			applyThemeColors();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * This method groups together the following steps:
	 * <ul>
	 * <li>Setting layout managers</li>
	 * <li>Setting borders and opaque settings</li>
	 * <li>Adding components to their respective containers</li>
	 * <li>Adding components to this dialog</li>
	 * </ul>
	 */
	private void layoutComponents()
	{
		// Every inner panel is made non-opaque so the gradient painted by jBasePanel shows through
		// behind it.
		getContentPane().setLayout(thisBorderLayout);

		jCtrlPanel.setLayout(ctrlBorderLayout);
		jButtonPanel.setLayout(buttonFlowLayout);

		buttonFlowLayout.setAlignment(FlowLayout.RIGHT);

		jCtrlPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
		jCtrlPanel.setOpaque(false);

		// The -4 left and right insets cancel the 4-pixel gap that FlowLayout leaves at each edge,
		// so the Close button lines up with the control panel's 8-pixel border.
		jButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, -4, 0, -4));
		jButtonPanel.setOpaque(false);

		// Reserves a 335 by 68 header strip for the about image that populateFields later sets as
		// this label's icon.
		jAboutBgLabel.setPreferredSize(new Dimension(335, 68));

		jBasePanel.setOpaque(false);
		jContentPanel.setBorder(BorderFactory.createEmptyBorder(15, 30, 20, 30));
		jContentPanel.setOpaque(false);
		jContentPanel.setLayout(contentBorderLayout);
		jBSPInfoPanel.setLayout(bspInfoBorderLayout);
		jBSPInfoPanel.setOpaque(false);
		jWBSPPanel.setLayout(wBSPBorderLayout);
		jCBSPPanel.setLayout(cBSPBorderLayout);
		jSWBSPPanel.setLayout(sWBSPBorderLayout);
		jSCBSPPanel.setLayout(sCBSPBorderLayout);
		jWBSPPanel.setOpaque(false);
		jSWBSPPanel.setOpaque(false);
		jCBSPPanel.setOpaque(false);
		jSCBSPPanel.setOpaque(false);

		// Help
		jHelpPanel.setLayout(borderLayout1);
		jHelpPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
		jHelpPanel.setOpaque(false);

		jNWBSPPanel.setLayout(borderLayout2);
		jCWBSPPanel.setLayout(borderLayout3);
		jCWBSPPanel.setOpaque(false);
		jNWBSPPanel.setOpaque(false);
		jNCBSPPanel.setLayout(nCBSPBorderLayout);
		jNCBSPPanel.setOpaque(false);
		jCCBSPPanel.setLayout(cCBSPBorderLayout);
		jCCBSPPanel.setOpaque(false);
		jBSPPanel.setLayout(bspBorderLayout);
		jBSPPanel.setOpaque(false);

		this.getContentPane().add(jBasePanel, BorderLayout.CENTER);
		jBasePanel.setLayout(baseBorderLayout);
		// Adding controls
		jBasePanel.add(jCtrlPanel, BorderLayout.SOUTH);
		jCtrlPanel.add(jButtonPanel, BorderLayout.CENTER);
		jButtonPanel.add(jCancelButton);

		// Adding panels
		jBasePanel.add(jContentPanel, BorderLayout.CENTER);
		jBasePanel.add(jAboutBgLabel, BorderLayout.NORTH);
		jContentPanel.add(jBSPInfoPanel, BorderLayout.SOUTH);
		// Captions go in jWBSPPanel on the west and values in jCBSPPanel in the center. Each
		// column nests the same north panel (company, website), center panel (telephone) and south
		// panel (email, server), so matching slots keep each caption level with its value.
		jBSPInfoPanel.add(jWBSPPanel, BorderLayout.WEST);
		jBSPInfoPanel.add(jCBSPPanel, BorderLayout.CENTER);
		jSCBSPPanel.add(jServerFieldLabel, BorderLayout.SOUTH);
		jWBSPPanel.add(jSWBSPPanel, BorderLayout.SOUTH);
		jCBSPPanel.add(jSCBSPPanel, BorderLayout.SOUTH);

		// Help
		jCtrlPanel.add(jHelpPanel, BorderLayout.WEST);
		jHelpPanel.add(jHelpIconLabel, BorderLayout.WEST);
		jHelpPanel.add(jHelpTextLabel, BorderLayout.CENTER);

		// Adding labels
		jNWBSPPanel.add(websiteComponent, BorderLayout.CENTER);
		jNWBSPPanel.add(jWebsiteLabel, BorderLayout.SOUTH);
		jNWBSPPanel.add(jCompanyLabel, BorderLayout.NORTH);
		jWBSPPanel.add(jCWBSPPanel, BorderLayout.CENTER);
		jWBSPPanel.add(jNWBSPPanel, BorderLayout.NORTH);
		jCWBSPPanel.add(jTelephoneLabel, BorderLayout.CENTER);
		jCWBSPPanel.add(emailComponent, BorderLayout.SOUTH);
		jCWBSPPanel.add(telephoneComponent, BorderLayout.NORTH);
		jSWBSPPanel.add(serverComponent, BorderLayout.CENTER);
		jSWBSPPanel.add(jEmailLabel, BorderLayout.NORTH);
		jSWBSPPanel.add(jServerLabel, BorderLayout.SOUTH);
		jNCBSPPanel.add(websiteFieldComponent, BorderLayout.CENTER);
		jNCBSPPanel.add(jWebsiteFieldLabel, BorderLayout.SOUTH);
		jNCBSPPanel.add(jCompanyFieldLabel, BorderLayout.NORTH);
		jCCBSPPanel.add(jTelephoneFieldLabel, BorderLayout.CENTER);
		jCCBSPPanel.add(emailFieldComponent, BorderLayout.SOUTH);
		jCCBSPPanel.add(telephoneFieldComponent, BorderLayout.NORTH);
		jSCBSPPanel.add(serverFieldComponent, BorderLayout.CENTER);
		jSCBSPPanel.add(jEmailFieldLabel, BorderLayout.NORTH);
		jContentPanel.add(jVersionLabel, BorderLayout.NORTH);
		jBSPPanel.add(bspComponent, BorderLayout.NORTH);
		jBSPPanel.add(companyComponent, BorderLayout.SOUTH);
		jBSPPanel.add(jBSPLabel, BorderLayout.CENTER);
		jContentPanel.add(jBSPPanel, BorderLayout.CENTER);
		jCBSPPanel.add(jCCBSPPanel, BorderLayout.CENTER);
		jCBSPPanel.add(jNCBSPPanel, BorderLayout.NORTH);
	}

	/**
	 * Sets the content of the labels from the branded resources and the application configuration.
	 */
	private void populateFields()
	{
		// Without an application context nothing is filled. The title, version and provider values
		// stay blank, no help scan runs, and the help icon and link keep their default visibility.
		AppConfig config = ObcUiContext.getContext();
		if (config == null)
		{
			return;
		}

		setTitle(resources.getMessage("ABOUT_PRODUCT_NAME", EventBus.getProductName()));
		jAboutBgLabel.setIcon(EventBus.getAboutImage());

		String versionStr = resources.getMessage("VERSION") + " " + "6.29.0.0";
		String companyStr = resources.getMessage("BRANDED_COMPANY_NAME");
		String websiteStr = resources.getMessage("BRANDED_COMPANY_WEBSITE");
		String telephoneStr = resources.getMessage("BRANDED_COMPANY_TELEPHONE");
		String emailStr = resources.getMessage("BRANDED_COMPANY_EMAIL");
		// The server value comes from the user configuration rather than from the branded
		// resources.
		String serverStr = config.getUserConfig().getServerHost();

		jVersionLabel.setText(versionStr);

		// Counts the provider rows left visible. If only company and email are set and
		// hasAdvanced() is true, the count is 2 and the heading stays; if every branded value is
		// empty and hasAdvanced() is true, the count is 0 and the heading is hidden.
		int fieldsCount = 0;

		// A null or empty branded value hides its whole row (caption, value and struts) instead of
		// showing an empty field.
		if (companyStr == null || "".equals(companyStr))
		{
			setCompanyVisible(false);
		}
		else
		{
			jCompanyFieldLabel.setText(companyStr);
			fieldsCount++;
		}

		if (websiteStr == null || "".equals(websiteStr))
		{
			setWebsiteVisible(false);
		}
		else
		{
			jWebsiteFieldLabel.setText(websiteStr);
			fieldsCount++;
		}

		if (telephoneStr == null || "".equals(telephoneStr))
		{
			setTelephoneVisible(false);
		}
		else
		{
			jTelephoneFieldLabel.setText(telephoneStr);
			fieldsCount++;
		}

		if (emailStr == null || "".equals(emailStr))
		{
			setEmailVisible(false);
		}
		else
		{
			jEmailFieldLabel.setText(emailStr);
			fieldsCount++;
		}

		// The server row appears only when hasAdvanced() is false, and it then counts toward
		// fieldsCount even if the host string is empty.
		if (!BackupSetTypeList.hasAdvanced())
		{
			jServerFieldLabel.setText(serverStr);
			fieldsCount++;
		}
		else
		{
			setServerVisible(false);
		}

		if (fieldsCount == 0)
		{
			setBspVisible(false);
		}

		// Look for help files in the bin folder
		countHelpFiles();

		// Reads the static array filled by countHelpFiles just above. A missing bin folder leaves
		// it null and an empty folder gives length 0; both hide the help icon and link.
		boolean showHelp = (helpFiles != null && helpFiles.length > 0);

		jHelpIconLabel.setVisible(showHelp);
		jHelpTextLabel.setVisible(showHelp);
	}

	/**
	 * Applies theme colors.
	 */
	private void applyThemeColors()
	{
		// Without a setting, the hex default gradient and the labels' default foregrounds stay in
		// effect.
		LookAndFeelSetting setting = LookAndFeelLoader.getLookAndFeel();

		if (setting == null)
		{
			return;
		}

		// Only the fields change here. The new gradient appears on the next paint, because
		// paintComponent reads these fields each time it runs.
		baseBgUpperColor = setting.getMenuUpperGradientBgColor();
		baseBgLowerColor = setting.getMenuLowerGradientBgColor();

		Color textColor = setting.getMenuTextColor();

		jVersionLabel.setForeground(textColor);
		jBSPLabel.setForeground(textColor);
		jCompanyLabel.setForeground(textColor);
		jCompanyFieldLabel.setForeground(textColor);
		jWebsiteLabel.setForeground(textColor);
		jWebsiteFieldLabel.setForeground(textColor);
		jTelephoneLabel.setForeground(textColor);
		jTelephoneFieldLabel.setForeground(textColor);
		jEmailLabel.setForeground(textColor);
		jEmailFieldLabel.setForeground(textColor);
		jServerLabel.setForeground(textColor);
		jServerFieldLabel.setForeground(textColor);

		// JHoverButton takes its text color through setTextColor rather than setForeground.
		jHelpTextLabel.setTextColor(textColor);
	}

	/*************************************************************************************************************
	 * Class Methods
	 ************************************************************************************************************/

	protected void onOpen()
	{
		closeDialog();
	}

	/**
	 * Shows a busy cursor while the first help file is being launched, then restores the default
	 * cursor.
	 */
	protected void refreshState()
	{
		setBusyCursor();
		openFirstHelpFile();
		setDefaultCursor();
	}

	/**
	 * Lists the bin folder through HelpFileFilter on the first call only and returns the cached
	 * count after that. listFiles returns null when the folder is absent or unreadable, which
	 * counts as 0. The first call needs ObcUiContext.getContext() to be non-null.
	 */
	public static int countHelpFiles()
	{
		if (!helpScanned)
		{
			File binFolder = new File(ObcUiContext.getContext().getBaseDir(), "bin");
			helpFiles = binFolder.listFiles(new HelpFileFilter());
			helpScanned = true;
		}

		return (helpFiles != null && helpFiles.length > 0) ? helpFiles.length : 0;
	}

	/**
	 * Returns without doing anything when there are no help files or the platform is neither
	 * Windows nor Mac. Otherwise it opens helpFiles[0], which is whichever file listFiles returned
	 * first, since File.listFiles guarantees no order.
	 */
	public static void openFirstHelpFile()
	{
		if (countHelpFiles() <= 0)
		{
			return;
		}

		if (Platform.isWindows)
		{
			openFileWindows(helpFiles[0]);
		}
		else if (Platform.isMac)
		{
			openFileMac(helpFiles[0]);
		}
	}

	public static void openFileMac(File f)
	{
		try
		{
			// The canonical path gives the open command an absolute path. Any failure, including
			// an IOException from getCanonicalPath, is silently ignored.
			Runtime.getRuntime().exec(new String[] { "/usr/bin/open", f.getCanonicalPath() });
		}
		catch (Exception e)
		{
		}
	}

	public static void openFileWindows(File f)
	{
		try
		{
			// The extension test is case-insensitive, so a .CHM file also goes to the HTML Help
			// viewer hh.exe. Any other file is passed to cmd.exe /c, which opens it with its
			// associated program. Launch errors are ignored.
			if (f.getPath().toLowerCase().endsWith(".chm"))
			{
				Runtime.getRuntime().exec(new String[] { "hh.exe", f.getPath() });
			}
			else
			{
				Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", f.getPath() });
			}
		}
		catch (Exception ioe)
		{
		}
	}

	/**
	 * Sets the visibility of the labels referencing the Backup Service Provider.
	 * 
	 * @param visible
	 *            <code>true</code> if the labels referencing the Backup Service provider are to be visible, false
	 *            otherwise.
	 */
	private void setBspVisible(boolean visible)
	{
		bspComponent.setVisible(visible);
		jBSPLabel.setVisible(visible);
	}

	/**
	 * Sets the visibility of the labels referencing the backup company.
	 * 
	 * @param visible
	 *            <code>true</code> if the labels referencing the company name are to be visible, false otherwise.
	 */
	private void setCompanyVisible(boolean visible)
	{
		// companyComponent is the strut below the provider heading in jBSPPanel, so hiding the
		// company row also removes that gap.
		companyComponent.setVisible(visible);
		jCompanyLabel.setVisible(visible);
		jCompanyFieldLabel.setVisible(visible);
	}

	/**
	 * Sets the visibility of the labels referencing the backup providers site address.
	 * 
	 * @param visible
	 *            <code>true</code> if the labels referencing the website are to be visible, false otherwise.
	 */
	private void setWebsiteVisible(boolean visible)
	{
		// websiteComponent and websiteFieldComponent are the gaps between company and website in
		// the caption and value columns.
		websiteComponent.setVisible(visible);
		jWebsiteLabel.setVisible(visible);
		websiteFieldComponent.setVisible(visible);
		jWebsiteFieldLabel.setVisible(visible);
	}

	/**
	 * Sets the visibility of the labels referencing the phone number of the company.
	 * 
	 * @param visible
	 *            <code>true</code> if the labels referencing the phone number are to be visible, false otherwise.
	 */
	private void setTelephoneVisible(boolean visible)
	{
		// The telephone struts are the gaps above telephone in each column.
		telephoneComponent.setVisible(visible);
		jTelephoneLabel.setVisible(visible);
		telephoneFieldComponent.setVisible(visible);
		jTelephoneFieldLabel.setVisible(visible);
	}

	/**
	 * Sets the visibility of the labels referencing the email address of the contact.
	 * 
	 * @param visible
	 *            <code>true</code> if the labels referencing the email address are to be visible, false otherwise.
	 */
	private void setEmailVisible(boolean visible)
	{
		// The email struts sit below telephone in each column's center panel, which makes them the
		// gaps above email.
		emailComponent.setVisible(visible);
		jEmailLabel.setVisible(visible);
		emailFieldComponent.setVisible(visible);
		jEmailFieldLabel.setVisible(visible);
	}

	/**
	 * Sets the visibility of the labels referencing the server address that the user is connected to.
	 * 
	 * @param visible
	 *            <code>true</code> if the labels referencing the server are to be visible, false otherwise.
	 */
	private void setServerVisible(boolean visible)
	{
		// The server struts are the gaps between email and server in each column's south panel.
		serverComponent.setVisible(visible);
		jServerLabel.setVisible(visible);
		serverFieldComponent.setVisible(visible);
		jServerFieldLabel.setVisible(visible);
	}
}
