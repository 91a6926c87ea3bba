/*
 * Shows, hides or locks Swing components according to per-function-area read and write
 * permissions. applyPermissions asks canRead and canWrite, which find the area through
 * findFunctionArea and loadSettings. Those settings are fetched once from the UI context and
 * cached statically. An unreadable area hides the component, and a readable but unwritable one
 * disables its editable controls through applyReadAccess. Absent settings, absent areas and fetch
 * errors all grant access.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.ui.JIxdariaCheckBoxPanel;
import com.ixdaria.afc.ui.JIxdariaRadioButtonPanel;
import com.ixdaria.afc.ui.JHoverButton;
import com.ixdaria.obc.AcbNotSupportedException;
import com.ixdaria.obc.FunctionAreaFetcher;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.component.JFilePathItem;
import com.ixdaria.obc.ui.component.JRestorePathItem;
import com.ixdaria.obc.ui.component.JShortcutItem;
import com.ixdaria.obx.cxp.FunctionAreaObc;
import com.ixdaria.obx.cxp.FunctionAreaSettingObc;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FunctionAreaAccess
{
	private static FunctionAreaSettingObc settings = null;
	
	/**
	 * Custom composite panels and shortcut items get setReadAccess. The listed standard controls
	 * are enabled or disabled, and any other container is walked recursively.
	 */
	public static void applyReadAccess(Component cmp, boolean readAccess)
	{
		if(cmp instanceof JIxdariaCheckBoxPanel) {
			((JIxdariaCheckBoxPanel)cmp).setReadAccess(readAccess);			
		} else if(cmp instanceof JIxdariaRadioButtonPanel) {
			((JIxdariaRadioButtonPanel)cmp).setReadAccess(readAccess);
		} else if(cmp instanceof JShortcutItem) {
			((JShortcutItem)cmp).setReadAccess(readAccess);
		} else if( 
			cmp instanceof JRadioButton || cmp instanceof JCheckBox 
			|| cmp instanceof JComboBox	|| cmp instanceof JTextField 
			|| cmp instanceof JFilePathItem || cmp instanceof JRestorePathItem
			|| cmp instanceof JHoverButton || cmp instanceof JButton
		) {
			cmp.setEnabled(readAccess);
		} else if(cmp instanceof Container) {
			Container cont = (Container)cmp;
			Component[] comps = cont.getComponents();
			for(int i = 0;i<comps.length;i++){			
				applyReadAccess(comps[i], readAccess);
			}
		}
	}
	
	/**
	 * Visits the component tree and enables or disables all components,
	 * except that components organized as a single unit are not descended into.
	 * They must be enabled or disabled individually from their inner structure.
	 */
	public static void applyEnabledState(Component cmp, boolean enabled)
	{
		// The component's own state is set first, so the composite items skipped below still get
		// enabled or disabled themselves.
		cmp.setEnabled(enabled);
		if(cmp instanceof JIxdariaCheckBoxPanel
			|| cmp instanceof JIxdariaRadioButtonPanel
			|| cmp instanceof JShortcutItem 
			|| cmp instanceof JFilePathItem 
			|| cmp instanceof JRestorePathItem) {
		} else if(cmp instanceof Container) {
			Container cont = (Container)cmp;
			Component[] comps = cont.getComponents();
			for(int i = 0;i<comps.length;i++){			
				applyEnabledState(comps[i], enabled);
			}
		}				
	}
	
	public static boolean applyPermissions(Component cmp, String funcAreaId)
	{
		boolean readAccess = canRead(funcAreaId);
		boolean writeAccess = canWrite(funcAreaId);
		return applyVisibility(cmp, readAccess, writeAccess);
	}
	
	/**
	 * Returns true only when the component is both readable and writable. False tells the caller
	 * it was hidden or made read-only.
	 */
	public static boolean applyVisibility(Component cmp, boolean readable, boolean writable)
	{
		if(!readable) {
			cmp.setVisible(false);
			return false;
		} else if(!writable) {
			applyReadAccess(cmp, false);
			return false;
		} else {
			return true;
		}
	}
	
	//Default to true if we do not find the function area setting
	public static boolean canRead(String funcAreaId)
	{
		FunctionAreaObc func= findFunctionArea(funcAreaId);
		if(func == null) {
			return true;
		}
		// The area's read flag decides only when isShowRead is true; otherwise read is allowed.
		if(func.isShowRead()) {
			return func.isEnableRead();
		} else {
			return true;
		}
	}
	
	//Default to true if we do not find the function area setting
	public static boolean canWrite(String funcAreaId)
	{
		FunctionAreaObc func= findFunctionArea(funcAreaId);
		if(func == null) {
			return true;
		}
		if(func.isShowWrite()) {
			return func.isEnableWrite();
		} else {
			return true;
		}
	}
	
	public static FunctionAreaSettingObc loadSettings() throws AcbNotSupportedException, IOException
	{
		// Only a non-null result is kept. A missing context returns null uncached, so a later call
		// fetches once the context is set.
		if( settings != null ) {
			return settings;
		} else {
			AppConfig context = ObcUiContext.getContext();			
			if( context == null ) {
				return null;
			} else {
				settings = FunctionAreaFetcher.getFunctionArea(context);
				return settings;
			}			
		}
	}
	
	public static FunctionAreaObc findFunctionArea(String funcAreaId)
	{
		if( funcAreaId == null) {
			return null;
		}
		
		FunctionAreaSettingObc settings = null;
		try {
			settings = loadSettings();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		if(settings == null) {
			return null;
		} else {
			return settings.getFunctionAreaById(funcAreaId);
		}
	}
		
}
