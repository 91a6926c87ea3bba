/*
 * Builds and runs the application's main window: a tiled background, a left column with the logo,
 * the backup and restore buttons and a row of function icons, and a right area with a header bar
 * (language, save, quit) above the summary panel. Each button's onClick opens a dialog or wizard,
 * and most of these refresh the summary panel once the dialog's setVisible call returns.
 * startApplication is the entry point: it shows the frame, asks for a password when one is
 * required, then walks the stored backup sets or, when there are none, opens the new-backup-set
 * wizard. Edition checks through ObcUiContext.isObmEdition choose between two dialog families and
 * two sets of function-area permission keys. exit runs a fixed sequence: an optional restart
 * confirmation, an optional save to the server, cleanup, an optional Windows restart, and finally
 * the superclass exit.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.ui.JDefaultFrame;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ColoredLineBorder;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ui.component.JMainCtrlButton;
import com.ixdaria.obc.ui.component.JMainCtrlIcon;
import com.ixdaria.obc.ui.component.JMainHeaderCtrlButton;
import com.ixdaria.obc.ui.component.panel.JLanguagePanel;
import com.ixdaria.obc.ui.component.panel.JSummaryPanel;
import com.ixdaria.obc.ui.window.JACBScheduleDialog;
import com.ixdaria.obc.ui.window.JACBSettingDialog;
import com.ixdaria.obc.ui.window.JAboutDialog;
import com.ixdaria.obc.ui.window.JBackupOptionsDialog;
import com.ixdaria.obc.ui.window.JBasicConfirmDialog;
import com.ixdaria.obc.ui.window.JBuSrcDialog;
import com.ixdaria.obc.ui.window.JMessageDialog;
import com.ixdaria.obc.ui.window.JMultitaskBackupProgressDialog;
import com.ixdaria.obc.ui.window.JOBMSettingDialog;
import com.ixdaria.obc.ui.window.JPasswordDialog;
import com.ixdaria.obc.ui.window.JUserProfileDialog;
import com.ixdaria.obc.ui.window.wizard.BackupSetListener;
import com.ixdaria.obc.ui.window.wizard.JACBRestoreWizardDialog;
import com.ixdaria.obc.ui.window.wizard.JDecryptFilesWizardDialog;
import com.ixdaria.obc.ui.window.wizard.JDecryptLocalCopyWizardDialog;
import com.ixdaria.obc.ui.window.wizard.JNewBackupSetWizardDialog;
import com.ixdaria.obc.ui.window.wizard.JRestoreWizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * JMainFrame is the main frame of the application. It holds the backup and restore controls, the
 * function icons and the summary panel.
 */
public class JMainFrame extends JDefaultFrame
{
   Icon headerCtrlSaveIcon = new ImageIcon(JMainFrame.class.getResource("/images/ctrl35_save.png"));
   Icon headerCtrlQuitIcon = new ImageIcon(JMainFrame.class.getResource("/images/ctrl35_quit.png"));
   Icon ctrlBackupIcon = ImageCache.getImageIcon("ctrl55_backup.png");
   Icon ctrlRestoreIcon = ImageCache.getImageIcon("ctrl55_restore.png");
   
   /**
    * Static, so every frame shares these function-icon images, which are loaded once when the
    * class is initialised.
    */
   private final static Icon ctrlProfileIcon = ImageCache.getImageIcon("ctrl38_profile.png");
   private final static Icon ctrlSourceIcon = ImageCache.getImageIcon("ctrl38_source.png");
   private final static Icon ctrlScheduleIcon = ImageCache.getImageIcon("ctrl38_schedule.png");
   private final static Icon ctrlSettingIcon = ImageCache.getImageIcon("ctrl38_setting.png");
   private final static Icon ctrlUnzipIcon = ImageCache.getImageIcon("ctrl38_unzip.png");
   private final static Icon ctrlDecryptIcon = ImageCache.getImageIcon("ctrl38_decrypt.png");
   private final static Icon ctrlHelpIcon = ImageCache.getImageIcon("ctrl38_help.png");

   /**
    * Default colours; applyThemeColors may replace backgroundColor and the three bottom-panel
    * colours, and the paint code reads these fields on each paint, so a replaced value shows on
    * the next repaint.
    */
   protected Color backgroundColor = ColorUtil.parseColor("D3E3F0");
   protected Color logoBgColor = ColorUtil.parseColor("227EBF");
   protected Color logoBorderColor = ColorUtil.parseColor("237EC0");

   protected Color headerCtrlPanelBackgroundColor = Color.white;
   protected Color headerCtrlPanelBorderColor = ColorUtil.parseColor("B1B1B1");
   /**
    * The border is built with a reference to this frame while the frame's own fields are still
    * being initialised; headerCtrlPanelBorderColor stays a mutable field that applyThemeColors can
    * overwrite.
    */
   protected EmptyBorder headerCtrlPanelBorder = new HeaderCtrlPanelBorder(this, 1, 11, 1, 11);
   
   protected Color ctrlBottomPanelBorderColor = ColorUtil.parseColor("B2D4EC");
   protected EmptyBorder ctrlBottomPanelBorder = new CtrlBottomPanelBorder(this, 1, 1, 1, 1);
   protected Color ctrlBottomPanelUpperColor = ColorUtil.parseColor("DFE8EF");
   protected Color ctrlBottomPanelLowerColor = ColorUtil.parseColor("F6F9FB");

   /**
    * Shared static background images; getBgImage and getCtrlBgImage hand two of them to the paint
    * code below.
    */
   private final static Image bgImage = ImageCache.getGeneralBg();

   private final static Image backupCtrlBgImage = ImageCache.getBackupCtrlBg();
   private final static Image restoreCtrlBgImage = ImageCache.getRestoreCtrlBg();
   private final static Image mainCtrlBgImage = ImageCache.getMainCtrlBg();

   /**
    * One static listener is attached to every new-backup-set wizard that showNewBackupSetWizard
    * opens, so it is shared across all frames.
    */
   protected static BackupSetListener backupSetListener = new MainFrameWizardListener();
   BorderLayout thisBorderLayout = new BorderLayout();
   JPanel jHeaderCtrlPanel = new JPanel();
   JLanguagePanel JLanguagePanel = new JLanguagePanel();
   GridBagLayout jHeaderCtrlPanelGridBagLayout = new GridBagLayout();
   /**
    * Passing true makes saveSettings show a success message; exit passes false so that quitting
    * stays silent.
    */
   JMainHeaderCtrlButton jSaveButton = new JMainHeaderCtrlButton()
   {
      public void onClick(MouseEvent e)
      {
         saveSettings(true);
      }
   };

   JMainHeaderCtrlButton jQuitButton = new JMainHeaderCtrlButton()
   {
      public void onClick(MouseEvent e)
      {
         quit();
      }
   };

   JLabel jLogoLabel = new JLabel();
   JPanel jLogoPanel = new JPanel();
   ColoredLineBorder logoPanelBorder = new ColoredLineBorder(logoBorderColor, 1);
   BorderLayout jLogoPanelBorderLayout = new BorderLayout(0, 0);
   /**
    * Paints the frame background in two layers: a solid fill with backgroundColor when that field
    * is not null, then getBgImage tiled over it.
    */
   JPanel jBasePanel = new JPanel()
   {
      protected void paintComponent(Graphics g)
      {
         Rectangle rec = getBounds();
         // Shifts the origin by the panel's own x and y within its parent; the matching translate
         // below undoes this before super.paintComponent runs.
         g.translate(rec.x, rec.y);
         if (backgroundColor != null)
         {
            Color c = g.getColor();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, rec.width, rec.height);
            g.setColor(c);
         }

         if (getBgImage() != null)
         {
            int w, h;
            w = getBgImage().getWidth(this);
            h = getBgImage().getHeight(this);
            // A width or height of 0 or less means the image is not loaded yet, and tiling is
            // skipped so the loops cannot step by zero.
            if (w > 0 && h > 0)
            {
               // The tests use <=, so tiling goes one tile past the edge: for a width of 500 and a
               // tile width of 200, tiles are drawn at 0, 200 and 400.
               for (int i = 0; i <= rec.width; i += w)
               {
                  for (int j = 0; j <= rec.height; j += h)
                     g.drawImage(getBgImage(), i, j, this);
               }
            }
         }

         g.translate(-rec.x, -rec.y);
         // The panel is set non-opaque, so Swing's default painting does not fill over the
         // background drawn above.
         super.paintComponent(g);
      }
   };
   BorderLayout jBasePanelBorderLayout = new BorderLayout(4, 0);
   JPanel jCtrlPanel = new JPanel()
   {
      @Override
      public Dimension getPreferredSize()
      {
         // Enforces a minimum preferred width of 196: a computed 150 becomes 196, while 220 is
         // left as it is.
         Dimension d = super.getPreferredSize();
         if (d.width < 196)
            d.width = 196;
         return d;
      }
   };

   /**
    * The background image is handed to the button constructor; clicking goes through
    * onBackupClicked, which picks the dialog by edition.
    */
   JMainCtrlButton jBackupButton = new JMainCtrlButton(backupCtrlBgImage)
   {
      public void onClick(MouseEvent e)
      {
         onBackupClicked();
      }
   };

   GridBagLayout jCtrlPanelGridBagLayout = new GridBagLayout();

   JMainCtrlButton jRestoreButton = new JMainCtrlButton(restoreCtrlBgImage)
   {
      public void onClick(MouseEvent e)
      {
         // Calls the static helper, which reaches the frame's private showRestoreWizard through
         // JMainFrame.this.
         openRestoreWizard(JMainFrame.this);
      }
   };

   JPanel jCtrlBottomPanel = new JPanel()
   {
      protected void paintComponent(Graphics g)
      {
         Graphics2D g2d = (Graphics2D) g;
         Insets ins = getInsets();
         int w = getWidth();
         int h = getHeight();
         // The gradient runs vertically from y=1 to y=h-2 and fills only the area inside the
         // insets: with h=100 and 1-pixel insets it fills from (1,1) with width w-2 and height 98.
         GradientPaint gp = new GradientPaint(0, 1, ctrlBottomPanelUpperColor, 0, h - 2, ctrlBottomPanelLowerColor, false);
         g2d.setPaint(gp);
         g2d.fillRect(ins.left, ins.top, w - ins.left - ins.right, h - ins.top - ins.bottom);

         if (getCtrlBgImage() != null)
         {
            int iw, ih;
            iw = getCtrlBgImage().getWidth(this);
            ih = getCtrlBgImage().getHeight(this);
            if (iw > 0 && ih > 0)
            {
               // mainCtrlBgImage is tiled over the whole panel, insets included, with the same
               // inclusive bounds and the same guard against zero size as the base panel.
               for (int i = 0; i <= w; i += iw)
               {
                  for (int j = 0; j <= h; j += ih)
                     g.drawImage(getCtrlBgImage(), i, j, this);
               }
            }
         }

         // The panel is non-opaque, so this call does not paint over the gradient.
         super.paintComponent(g);
      }
   };

   GridBagLayout jCtrlBottomPanelGridBagLayout = new GridBagLayout();
   JPanel jCtrlIconPanel = new JPanel();

   /**
    * The icon buttons take their text at construction; localize later updates the same texts
    * through setToolTipText, using the same resource keys.
    */
   JMainCtrlIcon jUserProfileButton = new JMainCtrlIcon(ctrlProfileIcon, ObcUiResources.resources.getMessage("USER_PROFILE"))
   {
      public void onClick(MouseEvent e)
      {
         showUserProfileDialog();
      }
   };

   JMainCtrlIcon jBackupSourceButton = new JMainCtrlIcon(ctrlSourceIcon, ObcUiResources.resources.getMessage("BACKUP_SOURCE"))
   {
      public void onClick(MouseEvent e)
      {
         showBackupSource();
      }
   };

   JMainCtrlIcon jBackupScheduleButton = new JMainCtrlIcon(ctrlScheduleIcon, ObcUiResources.resources.getMessage("BACKUP_SCHEDULE"))
   {
      public void onClick(MouseEvent e)
      {
         showScheduleDialog();
      }
   };

   JMainCtrlIcon jBackupSettingButton = new JMainCtrlIcon(ctrlSettingIcon, ObcUiResources.resources.getMessage("BACKUP_SETTING"))
   {
      public void onClick(MouseEvent e)
      {
         showSettingDialog();
      }
   };

   JMainCtrlIcon jUnzipButton = new JMainCtrlIcon(ctrlUnzipIcon, ObcUiResources.resources.getMessage("DECRYPT_LOCAL_COPY_WIZARD"))
   {
      public void onClick(MouseEvent e)
      {
         openDecryptLocalCopyWizard(JMainFrame.this);
      }
   };

   JMainCtrlIcon jDecryptButton = new JMainCtrlIcon(ctrlDecryptIcon, ObcUiResources.resources.getMessage("DECRYPT_FILES_WIZARD"))
   {
      public void onClick(MouseEvent e)
      {
         openDecryptFilesWizard(JMainFrame.this);
      }
   };

   JMainCtrlIcon jHelpButton = new JMainCtrlIcon(ctrlHelpIcon, ObcUiResources.resources.getMessage("ABOUT_PRODUCT_NAME", EventBus.getProductName()))
   {
      public void onClick(MouseEvent e)
      {
         openAboutDialog(JMainFrame.this);
      }
   };

   FlowLayout jCtrlIconPanelFlowLayout = new FlowLayout();
   JSummaryPanel jSummaryPanel = new JSummaryPanel();
   JPanel jCBasePanel = new JPanel();
   BorderLayout jCBasePanelBorderLayout = new BorderLayout(0, 2);
   JPanel jWBasePanel = new JPanel();
   BorderLayout jWBasePanelBorderLayout = new BorderLayout(0, 2);
   JPanel jSavePanel = new JPanel();
   BorderLayout jSaveBorderLayout = new BorderLayout();

   /**
    * Runs the four setup steps in order; an exception in any step is printed, the remaining steps
    * are skipped, and the frame is still returned partly set up.
    */
   public JMainFrame()
   {
      try
      {
         layoutComponents();
         initFrame();
         applyThemeColors();
         registerEvents();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Builds up the frame layout.
    */
   private void layoutComponents()
   {
      // Nesting: the content pane holds jBasePanel, whose WEST holds the logo above the control
      // column and whose CENTER holds the header bar above the summary panel.
      getContentPane().setLayout(thisBorderLayout);

      jHeaderCtrlPanel.setBorder(headerCtrlPanelBorder);
      jHeaderCtrlPanel.setBackground(headerCtrlPanelBackgroundColor);
      jHeaderCtrlPanel.setLayout(jHeaderCtrlPanelGridBagLayout);

      jSaveButton.setCaption(ObcUiResources.resources.getMessage("SAVE_SETTING"));
      jSaveButton.setCaptionIcon(headerCtrlSaveIcon);

      jQuitButton.setCaption(ObcUiResources.resources.getMessage("QUIT"));
      jQuitButton.setCaptionIcon(headerCtrlQuitIcon);

      jLogoLabel.setBackground(Color.white);
      jLogoLabel.setPreferredSize(new Dimension(194, 37));

      jBasePanel.setLayout(jBasePanelBorderLayout);
      jBasePanel.setOpaque(false);
      jBasePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

      jBackupButton.setOpaque(false);
      jBackupButton.setCaption(ObcUiResources.resources.getMessage("BACKUP"));
      jBackupButton.setCaptionIcon(ctrlBackupIcon);
      jCtrlPanel.setLayout(jCtrlPanelGridBagLayout);

      jRestoreButton.setOpaque(false);
      jRestoreButton.setCaption(ObcUiResources.resources.getMessage("RESTORE"));
      jRestoreButton.setCaptionIcon(ctrlRestoreIcon);     

      jCtrlBottomPanel.setBorder(ctrlBottomPanelBorder);
      jCtrlBottomPanel.setLayout(jCtrlBottomPanelGridBagLayout);
      jCtrlBottomPanel.setOpaque(false);

      jCtrlIconPanel.setLayout(jCtrlIconPanelFlowLayout);
      jCtrlIconPanel.setOpaque(false);
      jCtrlIconPanelFlowLayout.setHgap(0);
      jCtrlIconPanelFlowLayout.setVgap(0);

      jCtrlPanel.setOpaque(false);
      jCBasePanel.setLayout(jCBasePanelBorderLayout);
      jWBasePanel.setLayout(jWBasePanelBorderLayout);
      jLogoPanel.setLayout(jLogoPanelBorderLayout);
      jWBasePanel.setOpaque(false);
      jCBasePanel.setOpaque(false);

      jLogoPanel.setBorder(logoPanelBorder);

      jSavePanel.setLayout(jSaveBorderLayout);

      getContentPane().add(jBasePanel, java.awt.BorderLayout.CENTER);

      jCtrlIconPanel.add(jUserProfileButton);
      jCtrlIconPanel.add(jBackupSourceButton);
      jCtrlIconPanel.add(jBackupScheduleButton);
      jCtrlIconPanel.add(jBackupSettingButton);
      jCtrlIconPanel.add(jUnzipButton);
      jCtrlIconPanel.add(jDecryptButton);
      jCtrlIconPanel.add(jHelpButton);

      // Backup and restore occupy rows 0 and 1 and fill the width; each has a 2-pixel gap below
      // it.
      jCtrlPanel.add(jBackupButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
      jCtrlPanel.add(jRestoreButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
      // The bottom panel is the only row with weighty 1.0, so it takes all spare height in the
      // control column.
      jCtrlPanel.add(jCtrlBottomPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      // Anchored SOUTH with weighty 1.0, the icon row sits at the bottom of the bottom panel.
      jCtrlBottomPanel.add(jCtrlIconPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      jBasePanel.add(jCBasePanel, java.awt.BorderLayout.CENTER);
      jCBasePanel.add(jHeaderCtrlPanel, java.awt.BorderLayout.NORTH);
      jCBasePanel.add(jSummaryPanel, java.awt.BorderLayout.CENTER);
      jWBasePanel.add(jCtrlPanel, java.awt.BorderLayout.CENTER);
      jWBasePanel.add(jLogoPanel, java.awt.BorderLayout.NORTH);
      jLogoPanel.add(jLogoLabel, java.awt.BorderLayout.CENTER);
      jBasePanel.add(jWBasePanel, java.awt.BorderLayout.WEST);

      jSavePanel.setOpaque(false);
      // The language panel is in column 0, row 1, and row 0 of that column is left empty.
      jHeaderCtrlPanel.add(JLanguagePanel,
         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // The save panel spans both rows and takes all spare width (weightx 1.0); with the save
      // button pinned to its EAST edge, save sits right next to quit in column 2.
      jHeaderCtrlPanel.add(jSavePanel, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
      jHeaderCtrlPanel.add(jQuitButton, new GridBagConstraints(2, 0, 1, 2, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
      jSavePanel.add(jSaveButton, BorderLayout.EAST);
   }

   /**
    * Apply properties to this frame.
    */
   private void initFrame()
   {
      // Title, icon and logo come from EventBus; the button visibility that follows depends on
      // edition and permissions.
      setIconImage(EventBus.getAppIconImage());
      setTitle(EventBus.getProductName());
      jLogoLabel.setIcon(EventBus.getLogoIcon());
      updateButtonVisibility();

      // Sets the superclass's minimum frame size to 700 by 520.
      super.minimumSize = new Dimension(700, 520);
   }

   /**
    * Shows or hides buttons according to the edition and the function area access.
    */
   private void updateButtonVisibility()
   {
      // The language panel is hidden as soon as BackupSetTypeList reports an enterprise type.
      JLanguagePanel.setVisible(!BackupSetTypeList.hasEnterprise());
      boolean isOBM = ObcUiContext.isObmEdition();

      // Source and schedule are shown only outside the OBM edition and only with read access; the
      // OBM branch below never shows them again.
      jBackupSourceButton.setVisible(!isOBM && FunctionAreaAccess.canRead("ACB-MF-10004"));
      jBackupScheduleButton.setVisible(!isOBM && FunctionAreaAccess.canRead("ACB-MF-10005"));

      // The OBM edition applies eight permission keys to eight controls; the other branch applies
      // six keys and always hides the unzip and decrypt icons.
      if (isOBM)
      {
         FunctionAreaAccess.applyPermissions(jBackupButton, "OBM-MF-10001");
         FunctionAreaAccess.applyPermissions(jRestoreButton, "OBM-MF-10002");
         FunctionAreaAccess.applyPermissions(jUserProfileButton, "OBM-MF-10003");
         FunctionAreaAccess.applyPermissions(jBackupSettingButton, "OBM-MF-10004");
         FunctionAreaAccess.applyPermissions(jUnzipButton, "OBM-MF-10005");
         FunctionAreaAccess.applyPermissions(jDecryptButton, "OBM-MF-10006");
         FunctionAreaAccess.applyPermissions(jHelpButton, "OBM-MF-10007");
         FunctionAreaAccess.applyPermissions(jSaveButton, "OBM-MF-10008");
      }
      else
      {
         FunctionAreaAccess.applyPermissions(jBackupButton, "ACB-MF-10001");
         FunctionAreaAccess.applyPermissions(jRestoreButton, "ACB-MF-10002");
         FunctionAreaAccess.applyPermissions(jUserProfileButton, "ACB-MF-10003");
         FunctionAreaAccess.applyPermissions(jBackupSettingButton, "ACB-MF-10006");
         FunctionAreaAccess.applyPermissions(jHelpButton, "ACB-MF-10007");
         FunctionAreaAccess.applyPermissions(jSaveButton, "ACB-MF-10008");
         jUnzipButton.setVisible(false);
         jDecryptButton.setVisible(false);         
      }
   }

   private void applyThemeColors()
   {
      // When no look-and-feel setting is loaded, all colours keep the defaults from the field
      // initialisers.
      LookAndFeelSetting theme = LookAndFeelLoader.getLookAndFeel();
      if (theme != null)
      {
         backgroundColor = theme.getDialogBgColor();
         logoPanelBorder.setLineColor(theme.getLogoBorderColor());
         jLogoPanel.setBackground(theme.getLogoBgColor());
         // These colours are read by the paint code and the borders, so assigning them is enough
         // for them to take effect on the next paint.
         ctrlBottomPanelBorderColor = theme.getMenuBorderColor();
         ctrlBottomPanelUpperColor = theme.getMenuUpperGradientBgColor();
         ctrlBottomPanelLowerColor = theme.getMenuLowerGradientBgColor();
         headerCtrlPanelBorderColor = theme.getPanelBorderColor();
      }
      // The caption colour of both header buttons is set to black whether or not a theme is
      // loaded.
      jSaveButton.setCaptionColor(Color.black);
      jQuitButton.setCaptionColor(Color.black);
   }

   private void registerEvents()
   {
      // Registers a callback that holds this frame with the shared event bus, so the bus can reach
      // the frame from then on.
      EventBus.event.addListener(new MainFrameCallback(this));
   }

   private static void addBackupSource(BackupSet set)
   {
      // A null set is ignored.
      if (set == null)
      {
         return;
      }

      // When there is no current list, a new list is stored before the add, and the set is added
      // to that same list object.
      ArrayList<BackupSet> backupSets = BackupSetUtil.currentSets();
      if (backupSets == null)
      {
         backupSets = new ArrayList<BackupSet>();
         BackupSetUtil.storeSets(backupSets);
      }
      backupSets.add(set);
   }

   /**
    * Displays the create backup set wizard.
    * 
    * @param owner
    *           The main frame.
    */
   private static void showNewBackupSetWizard(Frame owner)
   {
      // Replaces the current sets with an empty list before the wizard opens.
      BackupSetUtil.storeSets(new ArrayList<BackupSet>());

      // The wizard has no backup set passed in and carries the shared backupSetListener; the
      // summary refresh is queued after this, and only when the owner is a JMainFrame.
      JNewBackupSetWizardDialog bd = new JNewBackupSetWizardDialog(owner, null, true);
      bd.addBackupSetListener(backupSetListener);
      bd.setVisible(true);
      // the set the wizard made shows in the summary once the wizard ends (after its listeners)
      if (owner instanceof JMainFrame)
         SwingUtilities.invokeLater(((JMainFrame) owner).jSummaryPanel::refresh);
   }

   /**
    * Displays the backup source.
    * 
    * @param owner
    *           The main frame.
    * @param set
    *           The backup set.
    */
   private static void showBackupSourceDialog(Frame owner, BackupSet set)
   {
      // Used only during startup, for each non-standalone set that passes canRunBackupSource.
      JBuSrcDialog dlg = new JBuSrcDialog(owner, set);
      dlg.setVisible(true);
   }

   protected static void runScheduledBackup(Container container, BackupSet set)
   {
      // Does something only for a set that belongs to the current user and cannot be decrypted;
      // then it calls ActionHandler.setupWindowsUser, and any Throwable from that call is
      // discarded.
      if (BackupSetUtil.matchesCurrentUser(set))
      {
         if (!BackupSetUtil.canDecrypt(set))
         {
            try
            {
               ActionHandler.setupWindowsUser(container, set);
            }
            catch (Throwable t)
            {
               // ignore
            }
         }
      }
   }

   /**
    * Check whether the backup source is runnable.
    * 
    * @return Returns true if the backup source is runnable, otherwise returns false.
    */
   public static boolean canRunBackupSource(BackupSet s)
   {
      // s must not be null, because isRunnable is called on it first; a set that is not runnable
      // returns false whatever its type.
      if (!s.isRunnable())
      {
         return false;
      }

      String bsType = s.getType();

      // Only the two virtualization types are limited by quota; every other runnable type returns
      // true.
      if ("VMware Virtualization".equals(bsType))
      {
         // Quota minus the current count must be positive: a quota of 2 with 2 sets gives 0, so
         // the result is false, while a quota of 3 with 2 sets gives 1, so it is true.
         if (ProfileHandler.getVmwareQuota() - BackupSetUtil.countVmwareSets() <= 0)
         {
            return false;
         }
      }
      else if ("Microsoft Windows Virtualization".equals(bsType))
      {
         if (ProfileHandler.getHyperVQuota() - BackupSetUtil.countHyperVSets() <= 0)
         {
            return false;
         }
      }

      return true;
   }

   public void setVisible(boolean b)
   {
      // Only showing the frame closes the splash screen; hiding it leaves the splash as it is.
      if (b)
      {
         JSplashScreen.closeSplash();
      }

      super.setVisible(b);
   }

   /**
    * Starts up the application.
    */
   public static void startApplication()
   {
      // Showing the frame first also closes the splash, so the password dialog and all later
      // dialogs have a visible owner.
      JMainFrame mainFrame = new JMainFrame();
      mainFrame.setVisible(true);

      /*** open password dialog **/
      if (JPasswordDialog.isPasswordRequired(CryptoHandler.getConfigCrypto().getPassword()))
      {
         // The password dialog is shown only when JPasswordDialog.isPasswordRequired accepts the
         // stored config password.
         JPasswordDialog dlg = new JPasswordDialog(mainFrame, true);
         dlg.setVisible(true);
      }

      // Cleanup failures are discarded so that startup goes on to the backup sets.
      try
      {
         ActionHandler.cleanup();
      }
      catch (Throwable t)
      { // continue
      }

      // Get list of backup sets
      ArrayList<BackupSet> backupSets = BackupSetUtil.currentSets();

      // A null or empty list goes to the new-backup-set wizard instead.
      if (backupSets != null && backupSets.size() > 0)
      {
         boolean showEncryptInfo = true;
         // Outside the OBM edition only the first set is processed; the OBM edition walks all
         // sets, so 3 sets with the second disabled means the first and third are handled.
         int buCount = 1;
         if (ObcUiContext.isObmEdition())
         {
            buCount = backupSets.size();
         }

         for (int i = 0; i < buCount; i++)
         {
            BackupSet buSet = backupSets.get(i);

            if (ObcUiContext.isObmEdition() && buSet.isDisabled())
            {
               continue;
            }

            // Standalone sets skip the source dialog and the encryption request and go straight to
            // runScheduledBackup.
            if (buSet.isStandalone())
            {
               runScheduledBackup(mainFrame, buSet);
            }
            else
            {
               // The source dialog is skipped when the set is not runnable or its quota is used
               // up, and any exception it throws is discarded.
               if (canRunBackupSource(buSet))
               {
                  try
                  {
                     showBackupSourceDialog(mainFrame, buSet);
                  }
                  catch (Exception e)
                  {
                     // ignore
                  }
               }
               // Encryption is requested for every non-standalone set; only the first failure is
               // shown, because showEncryptInfo is cleared after it, and later failures are
               // silent.
               try
               {
                  BackupSetUtil.requestEncryption(mainFrame, buSet, true);
               }
               catch (Throwable t)
               { // show the first error only
                  if (showEncryptInfo)
                  {
                     showEncryptInfo = false;
                     ActionHandler.showInfoMessage(mainFrame, t.getMessage());
                  }
               }
               // Runs after the encryption request whether that request succeeded or not.
               runScheduledBackup(mainFrame, buSet);
            }
         }
      }
      else
      {
         showNewBackupSetWizard(mainFrame);
      }
   }

   /**
    * Updates the texts for the current language.
    */
   protected void localize()
   {
      // Uses the same resource keys as construction, so after a language change it replaces every
      // caption and tooltip.
      this.jBackupButton.setCaption(ObcUiResources.resources.getMessage("BACKUP"));
      this.jRestoreButton.setCaption(ObcUiResources.resources.getMessage("RESTORE"));
      this.jSaveButton.setCaption(ObcUiResources.resources.getMessage("SAVE_SETTING"));
      this.jQuitButton.setCaption(ObcUiResources.resources.getMessage("QUIT"));
      this.jUserProfileButton.setToolTipText(ObcUiResources.resources.getMessage("USER_PROFILE"));
      this.jBackupSourceButton.setToolTipText(ObcUiResources.resources.getMessage("BACKUP_SOURCE"));
      this.jBackupScheduleButton.setToolTipText(ObcUiResources.resources.getMessage("BACKUP_SCHEDULE"));
      this.jBackupSettingButton.setToolTipText(ObcUiResources.resources.getMessage("BACKUP_SETTING"));
      this.jUnzipButton.setToolTipText(ObcUiResources.resources.getMessage("DECRYPT_LOCAL_COPY_WIZARD"));
      this.jDecryptButton.setToolTipText(ObcUiResources.resources.getMessage("DECRYPT_FILES_WIZARD"));
      this.jHelpButton.setToolTipText(ObcUiResources.resources.getMessage("ABOUT_PRODUCT_NAME", EventBus.getProductName()));

      // The summary panel localizes its own texts after the frame's texts are done.
      this.jSummaryPanel.localize();
   }

   public void showUserProfileDialog()
   {
      JUserProfileDialog dlg = new JUserProfileDialog(this);
      dlg.setVisible(true);
   }

   public void showBackupSource()
   {
      // Always opens the set at index 0.
      JBuSrcDialog dlg = new JBuSrcDialog(this, BackupSetUtil.getCurrentSetAt(0));
      dlg.setVisible(true);
   }

   public void showScheduleDialog()
   {
      JACBScheduleDialog dialog = new JACBScheduleDialog(this);
      dialog.setVisible(true);
   }

   public void showSettingDialog()
   {
      // The dialog class depends on the edition; the summary refresh runs in either case after the
      // dialog's setVisible call returns.
      if (ObcUiContext.isObmEdition())
      {
         JOBMSettingDialog dlg = new JOBMSettingDialog(this);
         dlg.setVisible(true);
      }
      else
      {
         JACBSettingDialog dlg = new JACBSettingDialog(this);
         dlg.setVisible(true);
      }
      // sets added (by the wizard), renamed or removed in the dialog
      jSummaryPanel.refresh();
   }

   public void showBackupProgress()
   {
      // only the first backup set is used
      ArrayList<BackupSet> backupSets = BackupSetUtil.currentSets();

      if (backupSets != null && backupSets.size() > 0)
      {
         // An element that is not a BackupSet makes the method return without any message.
         Object obj = backupSets.get(0);
         if (!(obj instanceof BackupSet))
         {
            return;
         }

         BackupSet buSet = (BackupSet) obj;
         try
         {
            // Any Throwable is reported to the user as an info message carrying its message text.
            JMultitaskBackupProgressDialog.showProgress(this, buSet, "", buSet.getProgressOptions());
         }
         catch (Throwable t)
         {
            ActionHandler.showInfoMessage(this, t.getMessage());
         }
      }
   }

   private void showBackupOptionsDialog()
   {
      JBackupOptionsDialog dlg = new JBackupOptionsDialog(this);
      dlg.setVisible(true);
   }

   public void onBackupClicked()
   {
      // The OBM edition opens the backup options dialog; the other edition goes straight to the
      // progress dialog for the first set.
      if (ObcUiContext.isObmEdition())
      {
         showBackupOptionsDialog();
      }
      else
      {
         showBackupProgress();
      }
      // Refreshes the summary in both cases once the dialog's setVisible call returns.
      jSummaryPanel.refresh();
   }

   private void showRestoreWizard()
   {
      // The edition chooses the restore wizard class, and the summary is refreshed after either
      // one.
      if (ObcUiContext.isObmEdition())
      {
         JRestoreWizardDialog dlg = new JRestoreWizardDialog(this);
         dlg.setVisible(true);
      }
      else
      {
         JACBRestoreWizardDialog dlg = new JACBRestoreWizardDialog(this);
         dlg.setVisible(true);
      }
      jSummaryPanel.refresh();
   }

   private void showDecryptLocalCopyWizard()
   {
      JDecryptLocalCopyWizardDialog dlg = new JDecryptLocalCopyWizardDialog(this);
      dlg.setVisible(true);
   }

   private void showDecryptFilesWizard()
   {
      JDecryptFilesWizardDialog dlg = new JDecryptFilesWizardDialog(this);
      dlg.setVisible(true);
   }

   // Show the about dialog
   private void showAboutDialog()
   {
      JAboutDialog aboutDialog = new JAboutDialog(this);
      aboutDialog.setVisible(true);
   }

   protected void exit()
   {
      // When the LAN Manager setting has changed, declining the restart prompt cancels the whole
      // exit.
      if (EventBus.lmCompatibilityChanged)
      {
         if (!confirmRestart(ObcUiResources.resources.getMessage("LAN_MANAGER_AUTH_LEVEL_CHANGED_MSG")))
         {
            return;
         }
      }

      // The save prompt appears only while connected to the server.
      if (ProfileHandler.isServerConnected())
      {
         int n = JBasicConfirmDialog.showConfirmDialog(this, EventBus.getProductName(), ObcUiResources.resources.getMessage("SAVE_BACKUP_SET_SETTINGS_TO_BACKUP_SERVER"));

         // A result of -1 cancels the exit.
         if (n == -1)
         {
            return;
         }

         // A result of 2 saves without the success message; any other result continues the exit
         // without saving.
         if (n == 2)
         {
            saveSettings(false);
         }
      }

      // Cleanup runs before any restart and before the superclass exit.
      this.jSummaryPanel.cleanUp();
      EventBus.cleanUpOnExit();

      if (EventBus.lmCompatibilityChanged)
      {
         // The restart is started before super.exit, and it runs only when the flag is set and the
         // platform is Windows.
         restartMachine();
      }

      super.exit();
   }

   /** Quits the application. */
   protected void quit()
   {
      // The quit header button comes here, so quitting and exiting follow the same confirmation
      // path.
      exit();
   }

   /**
    * Saves all the settings.
    */
   protected void saveSettings(boolean showInfo)
   {
      try
      {
         // A failure in the save, or in the message that follows it, is shown in a message dialog
         // carrying the exception's text.
         ActionHandler.saveSettings();
         // Show saved successful message.
         if (showInfo)
            ActionHandler.showInfoMessage(this, ObcUiResources.resources.getMessage("SAVE_SETTING_SUCCESS_MSG"));
      }
      catch (Exception e)
      {
         JMessageDialog dlg = new JMessageDialog(this, e.getMessage(), 0);
         dlg.setVisible(true);
      }
   }

   protected boolean confirmRestart(String msg)
   {
      int result = JBasicConfirmDialog.showConfirmDialog(this, ObcUiResources.resources.getMessage("CONFIRM_RESTART_MACHINE"), msg, ObcUiResources.resources.getMessage("RESTART_NOW"), ObcUiResources.resources.getMessage("RESTART_LATER"), true);
      // Only a result of 2 counts as agreement; every other value, including a closed dialog,
      // returns false.
      return (result == 2);
   }

   protected void restartMachine()
   {
      // On any platform other than Windows this does nothing.
      if (!Platform.isWindows)
         return;

      try
      {
         // Passing an argument array avoids shell parsing; the command asks Windows to reboot with
         // a delay of zero seconds.
         String command[] =
         {
            "shutdown.exe", "-r", "-t", "0"
         };
         // The process is started without waiting for it to finish, and any failure to launch it
         // is discarded.
         Runtime.getRuntime().exec(command);
      }
      catch (Throwable t)
      {
         // do nothing
      }
   }

   static void addBackupSourceToList(BackupSet backupset)
   {
      // A package-level entry point for addBackupSource, with the same handling of a null set and
      // a missing list.
      addBackupSource(backupset);
   }

   static Image getBgImage()
   {
      // Read by jBasePanel on each paint, so every frame tiles the same shared image.
      return bgImage;
   }

   static void openRestoreWizard(JMainFrame mainframe)
   {
      // A static route to the private showRestoreWizard, used by the restore button's anonymous
      // subclass.
      mainframe.showRestoreWizard();
   }

   static Image getCtrlBgImage()
   {
      // Returns mainCtrlBgImage, which the bottom control panel tiles; the backup and restore
      // buttons get their own images at construction.
      return mainCtrlBgImage;
   }

   static void openDecryptLocalCopyWizard(JMainFrame mainframe)
   {
      mainframe.showDecryptLocalCopyWizard();
   }

   static void openDecryptFilesWizard(JMainFrame mainframe)
   {
      mainframe.showDecryptFilesWizard();
   }

   static void openAboutDialog(JMainFrame mainframe)
   {
      mainframe.showAboutDialog();
   }
}
