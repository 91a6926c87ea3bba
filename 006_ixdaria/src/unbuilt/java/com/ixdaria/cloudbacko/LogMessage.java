/*
 * Turns typed message attributes into localized log lines, each a level string plus text.
 * parseAttrib reads a JSON string once to learn its type name, builds the matching attribute class
 * and parses the string into it. createMessage then picks a branch by the attribute's class and
 * key, looks up localized text through AppResources.messages, and falls back to a WARN line
 * holding the raw JSON. Detail strings may themselves hold JSON messages, so createMessage,
 * formatMessageString and formatExptMessage call one another to render nested messages and
 * exception cause chains. An optional LogMessageAdjuster has the last word on each message
 * createMessage builds.
 */
package com.ixdaria.cloudbacko;

import java.util.Locale;

import com.ixdaria.afc.vmware.attrib.ConfigMessageAttrib;
import com.ixdaria.afc.vmware.attrib.DebugMessageAttrib;
import com.ixdaria.afc.vmware.attrib.EntityMessageAttrib;
import com.ixdaria.afc.vmware.attrib.ExceptionMessageAttrib;
import com.ixdaria.afc.vmware.attrib.JsonAttrib;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;
import com.ixdaria.afc.vmware.attrib.ShowProgressAttrib;
import com.ixdaria.afc.vmware.attrib.UpdateProgressAttrib;
import com.ixdaria.afc.vmware.attrib.UpdateProgressMaxAttrib;
import com.ixdaria.obx.core.restore.vmware.rundirect.RunDirectEngineMessage;

public class LogMessage
{
	/**
	 * Level tag; createMessage sets DBUG, INFO, WARN, ERRO or HIDE, or for a raw message the
	 * attribute's own key.
	 */
	private String level;

	private String message;

	public LogMessage(String level, String message)
	{
		this.level = level;
		this.message = message;
	}

	public String getLevel()
	{
		return level;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * Builds the line for one attribute. The first instanceof test that passes chooses the
	 * handling and the key then chooses the localized text. A key that matches nothing inside a
	 * matched branch still leaves msg null, so the generic fallback below applies.
	 */
	public static LogMessage createMessage(Locale locale, MessageAttrib am, LogMessageAdjuster adjuster)
	{
		LogMessage msg = null;
		// Read once up front. The key-based branches call equals on the literal, so a null key
		// matches none of them and ends in the fallback.
		String key = am.getKey();
		// An attribute is handled only by the first class test it passes, so if one of these types
		// extends another, the earlier test takes it.
		if(am instanceof RawLogMessage)
		{
			RawLogMessage srm = (RawLogMessage)am;

			// The key itself becomes the level, and the stored text is used unchanged with no
			// localization.
			msg = new LogMessage(key, srm.getMessage());
		}
		else if(am instanceof DebugMessageAttrib)
		{
			DebugMessageAttrib dm = (DebugMessageAttrib)am;

			// Debug attributes pass through at DBUG level with their own text, whatever the key.
			msg = new LogMessage("DBUG", dm.getMessage());
		}
		else if(am instanceof RunDirectEngineMessage)
		{
			RunDirectEngineMessage rdm = (RunDirectEngineMessage)am;

			// Keys in this branch are whole English sentences matched literally, so a key
			// differing by one character reaches the raw-JSON fallback.
			if("ESXi fails to make connection to this machine. Please provide the IP address of this machine that exposed to ESXi's network.".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("REQUEST_IPADDR_FOR_HOST_TO_CONNECT_MSG", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("Datastore use for Run Direct only".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("DATASTORE_USE_FOR_RUN_DIRECT_ONLY", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
		}
		else if(am instanceof RunDirectVmMessage)
		{
			RunDirectVmMessage vrdm = (RunDirectVmMessage)am;

			if("NFS_SERVER_FAIL_TO_START".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("NFS_SERVER_FAIL_TO_START", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("PREPARING_FOR_RUN_DIRECT".equals(key))
			{
				// The inner lookup supplies the argument for the outer BS_GENERAL_MSG_WITH_SYMBOL
				// text; the same two-level pattern repeats in many branches below.
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("RUN_DIRECT_PREPARING", locale)});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("REMIND_NOT_TO_EDIT_SNAPSHOT".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("REMIND_NOT_EDIT_SNAPSHOT_MSG", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
		}
		else if(am instanceof VSphereEntityMessage)
		{
			VSphereEntityMessage grm = (VSphereEntityMessage)am;

			if("OBJECT_NOT_FOUND".equals(key))
			{
				// The entity name is wrapped in double quotes before substitution, unlike
				// RESTORE_VM_WITHOUT_HOST and VM_NOT_READY below, which pass it bare.
				String msgTxt = AppResources.messages.getMessage("OBJECT_NOT_FOUND", locale, new Object[]{"\"" + grm.getEntityName() + "\""});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("OBJECT_ALREADY_EXISTS".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("OBJECT_ALREADY_EXISTS", locale, new Object[]{"\"" + grm.getEntityName() + "\""});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("RESTORE_VM_WITHOUT_HOST".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_RESTORE_VM_NOHOST", locale, new Object[]{grm.getEntityName()});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("VM_NOT_READY".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VM_NOT_READY", locale, new Object[]{grm.getEntityName()});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("VM_NOT_READY_WITH_RETRY".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VM_NOT_READY", locale, new Object[]{grm.getEntityName()});

				// Same text as VM_NOT_READY with the RETRY text appended after a space, the detail
				// filling its argument.
				msgTxt += " " + AppResources.messages.getMessage("RETRY", locale, new Object[]{grm.getDetail()});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("SKIP_RESTORE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_RESTORE_SKIP", locale, new Object[]{grm.getEntityName()});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("RESTORE_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("BS_RESTORE_FILE", locale) + " " + AppResources.messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + grm.getEntityName() + "\""});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("RESTORE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("BS_RESTORE_FILE", locale) + " \"" + grm.getEntityName() + "\""});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("RESTORE_VDISK".equals(key))
			{
				// For example, entity disk1 becomes the VMWARE_VDDK_VDISK text followed by " -
				// disk1", which is then quoted inside the restore text.
				String objName = AppResources.messages.getMessage("VMWARE_VDDK_VDISK", locale) + " - " + grm.getEntityName();

				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("BS_RESTORE_FILE", locale) + " \"" + objName + "\""});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("SKIP_RESTORE_VDISK".equals(key))
			{
				String objName = AppResources.messages.getMessage("VMWARE_VDDK_VDISK", locale) + " - " + grm.getEntityName();

				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VMWARE_RESTORE_SKIP", locale, new Object[]{objName})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("RESTORE_FAILED".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_RESTORE_ERROR", locale, new Object[]{grm.getEntityName()});
				// The detail may be plain text or a JSON-encoded message; formatMessageString
				// renders the latter, and when it returns null or empty the raw detail is kept.
				// E.g. if it returns null for detail Connection reset, the line ends with the
				// REASON text, " = " and "Connection reset" in quotes.
				String reason = grm.getDetail();
				// An absent or empty detail adds no reason suffix at all.
				if((reason != null) && !"".equals(reason))
				{
					String s = formatMessageString(locale, reason, adjuster);
					if((s != null) && !"".equals(s))
					{
						reason = s;
					}

					msgTxt += " " + AppResources.messages.getMessage("REASON", locale) + " = \"" + reason + "\"";
				}

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("VDDK_VM_RESTORE_FAILED".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VDDK_RESTORE_FAILED", locale) + " " + AppResources.messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + grm.getEntityName() + "\".";
				// Same reason handling as RESTORE_FAILED, but this text names the VM and ends with
				// a full stop before the reason.
				String reason = grm.getDetail();
				if((reason != null) && !"".equals(reason))
				{
					String s = formatMessageString(locale, reason, adjuster);
					if((s != null) && !"".equals(s))
					{
						reason = s;
					}

					msgTxt += " " + AppResources.messages.getMessage("REASON", locale) + " = \"" + reason + "\"";
				}

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("VDDK_VM_RESTORE_START".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VDDK_RESTORE_START", locale) + " " + AppResources.messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + grm.getEntityName() + "\"";

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("VDDK_VM_RESTORE_COMPLETE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VDDK_RESTORE_COMPLETED", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("ACCESS_DENIED".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_ACCESS_DENIED", grm.getEntityName(), locale);
				String reason = grm.getDetail();
				if((reason != null) && !"".equals(reason))
				{
					String s = formatMessageString(locale, reason, adjuster);
					if((s != null) && !"".equals(s))
					{
						reason = s;
					}

					msgTxt += " " + AppResources.messages.getMessage("REASON", locale) + " = \"" + reason + "\"";
				}

				msg = new LogMessage("ERRO", msgTxt);
			}
		}
		else if(am instanceof VSphereRestoreMessage)
		{
			VSphereRestoreMessage srm = (VSphereRestoreMessage)am;

			if("RESTORE_START".equals(key))
			{
				// Start and end markers yield HIDE with empty text rather than reaching the
				// fallback, which would log their JSON at WARN.
				msg = new LogMessage("HIDE", "");
			}
			else if("RESTORE_END".equals(key))
			{
				msg = new LogMessage("HIDE", "");
			}
			else if("NFS_NETWORK_ERROR".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_NFS_NETWORK_ERROR", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("NO_FILES".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_NO_FILES", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("VDDK_NOT_SUPPORT".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VDDK_NOT_SUPPORT", locale);

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("VDDK_NOT_ENABLE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VDDK_NOT_ENABLE", locale);

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("NO_VM_RESTORE_LOCATION".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_NO_RESTORE_LOCATION", locale);

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("INVALID_VM_RESTORE_LOCATION".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_INVALID_RESTORE_LOCATION", locale);

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("MISSING_REFERENCES_OBJ".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_REFERENCES_OBJ_MISSING", locale);

				msg = new LogMessage("ERRO", msgTxt);
			}
			else if("DELTA_DISK_FORMAT_NOT_SUPPORT_BY_DATASTORE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("DELTA_DISK_FORMAT_NOT_SUPPORT_BY_DATASTORE", locale);

				msg = new LogMessage("ERRO", msgTxt);
			}
		}
		else if(am instanceof EntityMessageAttrib)
		{
			// Checked after the VSphere types, so this branch only sees attributes that passed
			// none of the tests above.
			EntityMessageAttrib grm = (EntityMessageAttrib)am;

			if("CREATE_ENTITY".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VMWARE_CREATE", locale, new Object[]{grm.getEntityName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("HOST_LOGIN_FAIL".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_LOGIN_FAILED", locale, new Object[]{grm.getEntityName()});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("NO_HOST".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_RESTORE_NOHOST", locale, new Object[]{grm.getEntityName()});

				msg = new LogMessage("WARN", msgTxt);
			}
			else if("VM_MIGRATE_FAIL".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("MIGRATE_FAILED", locale);
				String reason = grm.getDetail();
				if((reason != null) && !"".equals(reason))
				{
					String s = formatMessageString(locale, reason, adjuster);
					if((s != null) && !"".equals(s))
					{
						reason = s;
					}

					msgTxt += " " + AppResources.messages.getMessage("REASON", locale) + " = \"" + reason + "\"";
				}

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("skipFile".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("BS_SKIP_FILE", locale)});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("AUTO_MIGRATE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("START_AUTO_MIGRATE", locale)});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("MANUAL_MIGRATE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("START_MANUAL_MIGRATE", locale)});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("LOAD_INFO".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("LOADING_INFO", locale)});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("CREATE_SNAPSHOT".equals(key))
			{
				// The snapshot text takes two arguments, the detail first and the VM name second.
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VMWARE_RESTORE_TAKING_SNAPSHOT", locale, new Object[]{grm.getDetail(), grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("REMOVE_SNAPSHOT".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VMWARE_RESTORE_REMOVING_SNAPSHOT", locale, new Object[]{grm.getDetail(), grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("POWERON_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VM_POWERING_ON_VM", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("POWEROFF_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VM_POWERING_OFF_VM", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("SUSPEND_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VMWARE_SUSPENDING_VM", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("REGISTER_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VM_ADD_TO_INVENTORY", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("UNREGISTER_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VM_REMOVE_FROM_INVENTORY", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("MOUNT_DATASTORE".equals(key))
			{
				// Unlike the entity-named keys, the datastore keys fill their argument from
				// getVmName.
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("MOUNT_DATASTORE", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("UMOUNT_DATASTORE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("UNMOUNT_DATASTORE", locale, new Object[]{grm.getVmName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("MIGRATE_FILE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("MIGRATING", locale)});

				// The entity name is appended straight after the formatted text, with no separator
				// or quotes.
				msgTxt += grm.getEntityName();

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("MIGRATE_VM".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("MIGRATING", locale)});

				// Here the localized RELOCATE_VM text, not the entity name, follows the MIGRATING
				// prefix.
				msgTxt += AppResources.messages.getMessage("RELOCATE_VM", locale, new Object[]{grm.getVmName()});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("SKIP_RESTORE".equals(key))
			{
				// SKIP_RESTORE also appears in the VSphereEntityMessage branch with a different
				// text; which one runs depends only on which class test the attribute passes.
				String msgTxt = AppResources.messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{AppResources.messages.getMessage("VMWARE_RESTORE_SKIP", locale, new Object[]{grm.getEntityName()})});

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("CREATE_MIGRATE_SNAPSHOT_FAIL".equals(key))
			{
				// Reuses the REASON suffix pattern, but at INFO level.
				String msgTxt = AppResources.messages.getMessage("REMIND_NOT_POWER_ON_VM_MSG", locale);
				String reason = grm.getDetail();
				if((reason != null) && !"".equals(reason))
				{
					String s = formatMessageString(locale, reason, adjuster);
					if((s != null) && !"".equals(s))
					{
						reason = s;
					}

					msgTxt += " " + AppResources.messages.getMessage("REASON", locale) + " = \"" + reason + "\"";
				}

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("DELETE_FILE".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("RS_DELETE_FILE", locale) + " \"" + grm.getEntityName() + "\"";

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("DELETE_DIR".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("RS_DELETE_DIRECTORY", locale) + " \"" + grm.getEntityName() + "\"";

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("DELETE_VDISK".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("DELETE", locale) + " " + AppResources.messages.getMessage("VMWARE_VDDK_VDISK", locale) + " \"" + grm.getEntityName() + "\"";

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("RAW_MESSAGE_INFO".equals(key))
			{
				// The four RAW_MESSAGE keys pass the detail through unlocalized, the key's suffix
				// choosing the level; a null detail gives a null message.
				msg = new LogMessage("INFO", grm.getDetail());
			}
			else if("RAW_MESSAGE_WARN".equals(key))
			{
				msg = new LogMessage("WARN", grm.getDetail());
			}
			else if("RAW_MESSAGE_ERROR".equals(key))
			{
				msg = new LogMessage("ERRO", grm.getDetail());
			}
			else if("RAW_MESSAGE_HIDE".equals(key))
			{
				msg = new LogMessage("HIDE", grm.getDetail());
			}
			else if("NETWORK_PROBLEM_WITH_RETRY".equals(key))
			{
				// The retry notice takes the detail as its only argument.
				String msgTxt = AppResources.messages.getMessage("BS_RETRY_BLOCK", locale, new Object[]{grm.getDetail()});

				msg = new LogMessage("INFO", msgTxt);
			}
		}
		else if(am instanceof ConfigMessageAttrib)
		{
			ConfigMessageAttrib mm = (ConfigMessageAttrib)am;

			// Keys are literal English phrases; none of the three branches reads the attribute's
			// other fields.
			if("Virtual Machine Message".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_QSN_TITLE", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
			else if("User Interrupted".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("USER_INTERRUPTED", locale);

				msg = new LogMessage("WARN", msgTxt);
			}
			else if("Virtual Disk".equals(key))
			{
				String msgTxt = AppResources.messages.getMessage("VMWARE_VDDK_VDISK", locale);

				msg = new LogMessage("INFO", msgTxt);
			}
		}

		// Reached when no class test matched, or a branch matched but its key did not; the
		// attribute's own JSON is logged at WARN so the message is not lost.
		if(msg == null)
		{
			msg = new LogMessage("WARN", am.toJson().toString());
		}

		// The adjuster sees the final message, fallback included, and its return value replaces
		// it, so a null return makes createMessage return null.
		if(adjuster != null)
		{
			msg = adjuster.adjust(locale, am, msg);
		}

		return msg;
	}

	/**
	 * Returns a typed attribute for a JSON string, or null when its type name is not one of the
	 * eleven listed or when anything is thrown during parsing.
	 */
	public static JsonAttrib parseAttrib(String json)
	{
		try
		{
			// A generic pass reads only the type name; the same string is then parsed a second
			// time into the concrete class so its own fields are filled.
			JsonAttrib anyAttrib = new JsonAttrib();

			anyAttrib.parse(json);

			String type = anyAttrib.getType();

			// Create the attribute instance matching the parsed type
			JsonAttrib amgr;
			// Type names are compared exactly; RestoreVSphereEntityUtils.Message maps to
			// VSphereRestoreMessage and RestoreVSphereEntityUtils.EntityMessage to
			// VSphereEntityMessage.
			if("RestoreVSphereUtils.Log.RawMessage".equals(type))
			{
				amgr = new RawLogMessage();
			}
			else if("AbstractRunDirectEngine.Message".equals(type))
			{
				amgr = new RunDirectEngineMessage();
			}
			else if("RestoreRunDirectVmUtils.Message".equals(type))
			{
				amgr = new RunDirectVmMessage();
			}
			else if("RestoreVSphereEntityUtils.Message".equals(type))
			{
				amgr = new VSphereRestoreMessage();
			}
			else if("RestoreVSphereEntityUtils.EntityMessage".equals(type))
			{
				amgr = new VSphereEntityMessage();
			}
			else if("IConfigCallbacks.Message".equals(type))
			{
				amgr = new ConfigMessageAttrib();
			}
			else if("IConfigCallbacks.EntityMessage".equals(type))
			{
				amgr = new EntityMessageAttrib();
			}
			else if("IConfigCallbacks.ShowProgress".equals(type))
			{
				amgr = new ShowProgressAttrib();
			}
			else if("IConfigCallbacks.UpdateProgressMax".equals(type))
			{
				amgr = new UpdateProgressMaxAttrib();
			}
			else if("IConfigCallbacks.UpdateProgress".equals(type))
			{
				amgr = new UpdateProgressAttrib();
			}
			else if("IConfigCallbacks.ExptMessage".equals(type))
			{
				amgr = new ExceptionMessageAttrib();
			}
			else
			{
				amgr = null;
			}

			if(amgr != null)
			{
				amgr.parse(json);
			}

			return amgr;
		}
		catch(Throwable e)
		{
			// Any Throwable, an Error included, becomes null, so callers cannot tell bad JSON from
			// an unknown type.
			return null;
		}
	}

	/**
	 * Renders an exception attribute as its message followed by its cause in parentheses,
	 * recursing through causes. E.g. message Disk error with cause Timeout gives Disk error
	 * (Timeout), and a cause that is itself an exception adds another nested pair.
	 */
	public static String formatExptMessage(java.util.Locale locale, ExceptionMessageAttrib exptMgr, LogMessageAdjuster adjuster)
	{
		// Both fields may hold JSON messages rather than text; the two try blocks below render
		// them when they parse.
		String s = exptMgr.getMessage();
		String m2rm = exptMgr.getCauseMessage();

		try
		{
			// If the main message parses as a message attribute it is replaced by createMessage's
			// text, adjuster applied; otherwise, or on any failure, the raw string stays.
			JsonAttrib anyAttrib = parseAttrib(s);
			if(anyAttrib instanceof MessageAttrib)
			{
				LogMessage msg = createMessage(locale, (MessageAttrib)anyAttrib, adjuster);
				s = msg.getMessage();
			}
		}
		catch(Throwable t)
		{
		}

		try
		{
			// Only an exception-typed cause is rendered, by recursion; any other cause string is
			// used as is, so recursion ends at the first cause that does not parse as an
			// exception.
			JsonAttrib anyAttrib = parseAttrib(m2rm);
			if(anyAttrib instanceof ExceptionMessageAttrib)
			{
				m2rm = formatExptMessage(locale, (ExceptionMessageAttrib)anyAttrib, adjuster);
			}
		}
		catch(Throwable t)
		{
		}

		// A null or empty cause adds no parentheses, so an exception without a cause renders as
		// its message alone.
		if((m2rm != null) && !"".equals(m2rm))
		{
			s += " (" + m2rm + ")";
		}

		return s;
	}

	/**
	 * Renders a string holding a JSON-encoded message, returning null when it is not a handled
	 * kind so callers can fall back to the raw string.
	 */
	public static String formatMessageString(java.util.Locale locale, String strMsg, LogMessageAdjuster adjuster)
	{
		String str = null;
		try
		{
			JsonAttrib anyAttrib = parseAttrib(strMsg);
			// The exception test comes first, so a value passing both tests goes through
			// formatExptMessage with its cause chain.
			if(anyAttrib instanceof ExceptionMessageAttrib)
			{
				str = formatExptMessage(locale, (ExceptionMessageAttrib)anyAttrib, adjuster);
			}
			else if(anyAttrib instanceof MessageAttrib)
			{
				// Plain message attributes go through createMessage, which may call back here for
				// their own details, so nested JSON is rendered at any depth.
				LogMessage msg = createMessage(locale, (MessageAttrib)anyAttrib, adjuster);
				str = msg.getMessage();
			}
		}
		catch(Throwable t)
		{
		}

		// Null also when the parsed attribute passes neither test, or when anything thrown is
		// caught.
		return str;
	}
}
