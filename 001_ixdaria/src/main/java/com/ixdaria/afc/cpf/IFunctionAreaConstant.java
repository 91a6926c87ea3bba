/*
 * Holds fixed lists of display labels: all function areas, two subsets of them, and the frame and
 * dialog areas. Interface fields are implicitly public, static and final, so any class can read
 * them through the interface.
 */
package com.ixdaria.afc.cpf;

public interface IFunctionAreaConstant {
    static final String[] allFunctionAreas = new String[]{"Main Menu", "Server Config", "Routine Job", "Software License", "Replication Config", "Other Options", "Log", "Add User", "List User", "Run Backup", "Admin-User Profile", "User-User Profile", "Backup Set", "File Explorer", "User Report", "User Statistic", "User Log", "Policy Control", "List Grouped User", "User Group", "Policy Group", "Policy Assignment", "My Profile", "Add System User", "List System User"};
    /**
     * The six consecutive user entries of allFunctionAreas, from User-User Profile through User
     * Log.
     */
    static final String[] userFunctionAreas = new String[]{"User-User Profile", "Backup Set", "File Explorer", "User Report", "User Statistic", "User Log"};
    /**
     * Same order as allFunctionAreas with only User-User Profile left out, giving 24 labels
     * against 25.
     */
    static final String[] backupFunctionAreas = new String[]{"Main Menu", "Server Config", "Routine Job", "Software License", "Replication Config", "Other Options", "Log", "Add User", "List User", "Run Backup", "Admin-User Profile", "Backup Set", "File Explorer", "User Report", "User Statistic", "User Log", "Policy Control", "List Grouped User", "User Group", "Policy Group", "Policy Assignment", "My Profile", "Add System User", "List System User"};
    static final String[] frameAreas = new String[]{"Main Frame", "Restore dialog", "User Profile dialog", "Backup Source dialog", "Backup Source dialog - Advanced Backup Source dialog", "Backup Filter dialog", "Backup Schedule dialog", "Backup Setting dialog", "New Backup Set Wizard", "New Backup Set Wizard - Encryption step"};
    /**
     * Shares entries such as Main Frame, Restore dialog and New Backup Set Wizard with frameAreas,
     * and adds Backup Setting tab labels and the decrypt wizards.
     */
    static final String[] dialogAreas = new String[]{"Main Frame", "Backup Options dialog", "Restore dialog", "User Profile dialog", "Backup Setting dialog", "Backup Setting dialog - Encryption tab", "Backup Setting dialog - Extra Backup tab", "Backup Setting dialog - Options tab", "Decrypt Local Copy Wizard", "Decrypt Files Wizard", "New Backup Set Wizard", "New Backup Set Wizard - Backup Set step", "New Backup Set Wizard - Encryption step"};
}
