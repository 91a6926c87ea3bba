/*
 * Turns serialized restore and VMware progress messages into log lines, each with a level and
 * localized text. parseMessage reads a string once into a generic MessageAttrib to learn its class
 * name, builds the matching typed message, and parses the same string again into it. toLogMessage
 * picks a level and text from the runtime type and key, using Messages resource lookups.
 * formatMessageText and formatExceptionMessage render detail strings that may themselves be
 * serialized messages, recursing back through parseMessage and toLogMessage. An optional
 * MessageTranslator can replace any result, and parse failures leave null or the unchanged raw
 * string.
 */
package com.ixdaria.cloudbacko;

import java.util.Locale;

import com.ixdaria.afc.vmware.attrib.ConfigEntityMessage;
import com.ixdaria.afc.vmware.attrib.ConfigMessage;
import com.ixdaria.afc.vmware.attrib.DebugMessage;
import com.ixdaria.afc.vmware.attrib.ExceptionMessage;
import com.ixdaria.afc.vmware.attrib.KeyedMessage;
import com.ixdaria.afc.vmware.attrib.MessageAttrib;
import com.ixdaria.afc.vmware.attrib.ShowProgressMessage;
import com.ixdaria.afc.vmware.attrib.UpdateProgressMaxMessage;
import com.ixdaria.afc.vmware.attrib.UpdateProgressMessage;
import com.ixdaria.obx.core.resource.Messages;
import com.ixdaria.obx.core.restore.vmware.rundirect.RunDirectEngineMessage;

/**
 * Pairs a level tag with display text; nothing in this class changes either value after the
 * constructor sets them.
 */
public class LogMessage
{
	/**
	 * A short tag such as "INFO", "WARN", "ERRO", "DBUG" or "HIDE" as set by toLogMessage, or, for
	 * a RawMessage, whatever key the sender put on it.
	 */
	private String level;

	/**
	 * Already localized or verbatim text; it can be null or empty, for example for the
	 * RAW_MESSAGE_* keys when the detail is missing.
	 */
	private String text;

	public LogMessage(String level, String text)
	{
		this.level = level;
		this.text = text;
	}

	public String getLevel()
	{
		return level;
	}

	public String getText()
	{
		return text;
	}

	// Maps a message to its level and localized text; unknown keys fall back to a warning with the raw content.
	public static LogMessage toLogMessage(Locale locale, KeyedMessage msg, MessageTranslator translator)
	{
		// Stays null when no type matches, or when the type matches but none of its keys do; the
		// fallback below then fills it.
		LogMessage result = null;
		String key = msg.getKey();

		// Branches are else-if, so only the first matching type is tried; an unknown key within
		// that type skips every later type and goes straight to the WARN fallback.
		if (msg instanceof RawMessage)
		{
			RawMessage raw = (RawMessage) msg;
			// The sender chooses the level directly through the key, and the text is passed
			// through without localization.
			result = new LogMessage(key, raw.getText());
		}
		else if (msg instanceof DebugMessage)
		{
			DebugMessage dbug = (DebugMessage) msg;
			// Debug text is used as is, with no resource lookup.
			result = new LogMessage("DBUG", dbug.getText());
		}
		else if (msg instanceof RunDirectEngineMessage)
		{
			RunDirectEngineMessage runDirect = (RunDirectEngineMessage) msg;
			// Keys here are whole English sentences compared exactly, so any change in wording
			// misses this branch and ends in the WARN fallback with the raw content.
			if ("ESXi fails to make connection to this machine. Please provide the IP address of this machine that exposed to ESXi's network.".equals(key))
			{
				String message = Messages.getMessage("REQUEST_IPADDR_FOR_HOST_TO_CONNECT_MSG", locale);
				result = new LogMessage("INFO", message);
			}
			else if ("Datastore use for Run Direct only".equals(key))
			{
				String message = Messages.getMessage("DATASTORE_USE_FOR_RUN_DIRECT_ONLY", locale);
				result = new LogMessage("INFO", message);
			}
		}
		else if (msg instanceof RunDirectVmMessage)
		{
			RunDirectVmMessage runDirectVm = (RunDirectVmMessage) msg;
			if ("NFS_SERVER_FAIL_TO_START".equals(key))
			{
				String message = Messages.getMessage("NFS_SERVER_FAIL_TO_START", locale);
				result = new LogMessage("INFO", message);
			}
			else if ("PREPARING_FOR_RUN_DIRECT".equals(key))
			{
				// Recurring pattern: the inner localized string is looked up first and passed as
				// the single argument to BS_GENERAL_MSG_WITH_SYMBOL.
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("RUN_DIRECT_PREPARING", locale)});
				result = new LogMessage("INFO", message);
			}
			else if ("REMIND_NOT_TO_EDIT_SNAPSHOT".equals(key))
			{
				String message = Messages.getMessage("REMIND_NOT_EDIT_SNAPSHOT_MSG", locale);
				result = new LogMessage("INFO", message);
			}
		}
		else if (msg instanceof EntityMessage)
		{
			EntityMessage entity = (EntityMessage) msg;
			if ("OBJECT_NOT_FOUND".equals(key))
			{
				// The name is wrapped in double quotes before formatting here and in
				// OBJECT_ALREADY_EXISTS, while the VMWARE_* keys below receive it bare.
				String message = Messages.getMessage("OBJECT_NOT_FOUND", locale, new Object[]{"\"" + entity.getName() + "\""});
				result = new LogMessage("INFO", message);
			}
			else if ("OBJECT_ALREADY_EXISTS".equals(key))
			{
				String message = Messages.getMessage("OBJECT_ALREADY_EXISTS", locale, new Object[]{"\"" + entity.getName() + "\""});
				result = new LogMessage("INFO", message);
			}
			else if ("RESTORE_VM_WITHOUT_HOST".equals(key))
			{
				String message = Messages.getMessage("VMWARE_RESTORE_VM_NOHOST", locale, new Object[]{entity.getName()});
				result = new LogMessage("INFO", message);
			}
			else if ("VM_NOT_READY".equals(key))
			{
				String message = Messages.getMessage("VMWARE_VM_NOT_READY", locale, new Object[]{entity.getName()});
				result = new LogMessage("INFO", message);
			}
			else if ("VM_NOT_READY_WITH_RETRY".equals(key))
			{
				// Reuses the VM_NOT_READY text, then appends the RETRY text, formatted with the
				// entity detail, after a single space.
				String message = Messages.getMessage("VMWARE_VM_NOT_READY", locale, new Object[]{entity.getName()});
				String retry = Messages.getMessage("RETRY", locale, new Object[]{entity.getDetail()});
				message += " " + retry;
				result = new LogMessage("INFO", message);
			}
			else if ("SKIP_RESTORE".equals(key))
			{
				String message = Messages.getMessage("VMWARE_RESTORE_SKIP", locale, new Object[]{entity.getName()});
				result = new LogMessage("INFO", message);
			}
			else if ("RESTORE_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("BS_RESTORE_FILE", locale) + " " + Messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + entity.getName() + "\""});
				result = new LogMessage("INFO", message);
			}
			else if ("RESTORE".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("BS_RESTORE_FILE", locale) + " \"" + entity.getName() + "\""});
				result = new LogMessage("INFO", message);
			}
			else if ("RESTORE_VDISK".equals(key))
			{
				// The disk label is built as the VMWARE_VDDK_VDISK text, then " - ", then the
				// name; with name "disk1" it ends in " - disk1" and is then quoted inside the
				// restore text.
				String text = Messages.getMessage("VMWARE_VDDK_VDISK", locale) + " - " + entity.getName();
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("BS_RESTORE_FILE", locale) + " \"" + text + "\""});
				result = new LogMessage("INFO", message);
			}
			else if ("SKIP_RESTORE_VDISK".equals(key))
			{
				String text = Messages.getMessage("VMWARE_VDDK_VDISK", locale) + " - " + entity.getName();
				// Same disk label as RESTORE_VDISK, but it is placed inside VMWARE_RESTORE_SKIP
				// before the outer wrapper is applied.
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VMWARE_RESTORE_SKIP", locale, new Object[]{text})});
				result = new LogMessage("INFO", message);
			}
			else if ("RESTORE_FAILED".equals(key))
			{
				String message = Messages.getMessage("VMWARE_RESTORE_ERROR", locale, new Object[]{entity.getName()});
				String text = entity.getDetail();
				// The detail may itself be a serialized message, so it is rendered through
				// formatMessageText. If that gives null or empty, the raw detail is kept. The
				// result is appended as ` REASON = "..."`. With no detail, the plain restore error
				// text is logged.
				if (text != null && !"".equals(text))
				{
					String reason = formatMessageText(locale, text, translator);
					if (reason != null && !"".equals(reason))
						text = reason;
					message += " " + Messages.getMessage("REASON", locale) + " = \"" + text + "\"";
				}
				result = new LogMessage("ERRO", message);
			}
			else if ("VDDK_VM_RESTORE_FAILED".equals(key))
			{
				// This text ends with a period after the closing quote, so any reason follows as a
				// separate sentence.
				String text = Messages.getMessage("VMWARE_VDDK_RESTORE_FAILED", locale) + " " + Messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + entity.getName() + "\".";
				String reason = entity.getDetail();
				// Same reason handling as RESTORE_FAILED: a rendered nested message replaces the
				// raw detail only when rendering gives non-empty text.
				if (reason != null && !"".equals(reason))
				{
					String reasonText = formatMessageText(locale, reason, translator);
					if (reasonText != null && !"".equals(reasonText))
						reason = reasonText;
					text += " " + Messages.getMessage("REASON", locale) + " = \"" + reason + "\"";
				}
				result = new LogMessage("ERRO", text);
			}
			else if ("VDDK_VM_RESTORE_START".equals(key))
			{
				String text = Messages.getMessage("VMWARE_VDDK_RESTORE_START", locale) + " " + Messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + entity.getName() + "\"";
				result = new LogMessage("INFO", text);
			}
			else if ("VDDK_VM_RESTORE_COMPLETE".equals(key))
			{
				String message = Messages.getMessage("VMWARE_VDDK_RESTORE_COMPLETED", locale);
				result = new LogMessage("INFO", message);
			}
			else if ("ACCESS_DENIED".equals(key))
			{
				// This lookup uses a different getMessage overload: the entity name comes before
				// the locale and there is no Object[] argument.
				String message = Messages.getMessage("BS_ACCESS_DENIED", entity.getName(), locale);
				String text = entity.getDetail();
				if (text != null && !"".equals(text))
				{
					String reason = formatMessageText(locale, text, translator);
					if (reason != null && !"".equals(reason))
						text = reason;
					message += " " + Messages.getMessage("REASON", locale) + " = \"" + text + "\"";
				}
				result = new LogMessage("ERRO", message);
			}
			else if ("RESTORE_ALTERNATE_VM".equals(key))
			{
				// The description is appended in parentheses directly after the closing quote,
				// with no space, and shows as "null" if the description is missing.
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("BS_RESTORE_FILE", locale) + " " + Messages.getMessage("VIRTUAL_MACHINE", locale) + " = \"" + entity.getName() + "\"" + "(" + entity.getDescription() + ")"});
				result = new LogMessage("INFO", message);
			}
		}
		else if (msg instanceof VSphereEntityMessage)
		{
			VSphereEntityMessage vSphereEntity = (VSphereEntityMessage) msg;
			if ("RESTORE_START".equals(key))
			{
				// Start and end markers get level HIDE with empty text, so they are not reported
				// through the WARN fallback.
				result = new LogMessage("HIDE", "");
			}
			else if ("RESTORE_END".equals(key))
			{
				result = new LogMessage("HIDE", "");
			}
			else if ("NFS_NETWORK_ERROR".equals(key))
			{
				String message = Messages.getMessage("VMWARE_NFS_NETWORK_ERROR", locale);
				result = new LogMessage("INFO", message);
			}
			else if ("NO_FILES".equals(key))
			{
				String message = Messages.getMessage("VMWARE_NO_FILES", locale);
				result = new LogMessage("INFO", message);
			}
			else if ("VDDK_NOT_SUPPORT".equals(key))
			{
				// The VDDK, restore-location, missing-reference and delta-disk keys are logged as
				// ERRO; the other keys in this group are INFO.
				String message = Messages.getMessage("VMWARE_VDDK_NOT_SUPPORT", locale);
				result = new LogMessage("ERRO", message);
			}
			else if ("VDDK_NOT_ENABLE".equals(key))
			{
				String message = Messages.getMessage("VMWARE_VDDK_NOT_ENABLE", locale);
				result = new LogMessage("ERRO", message);
			}
			else if ("NO_VM_RESTORE_LOCATION".equals(key))
			{
				String message = Messages.getMessage("VMWARE_NO_RESTORE_LOCATION", locale);
				result = new LogMessage("ERRO", message);
			}
			else if ("INVALID_VM_RESTORE_LOCATION".equals(key))
			{
				String message = Messages.getMessage("VMWARE_INVALID_RESTORE_LOCATION", locale);
				result = new LogMessage("ERRO", message);
			}
			else if ("MISSING_REFERENCES_OBJ".equals(key))
			{
				String message = Messages.getMessage("VMWARE_REFERENCES_OBJ_MISSING", locale);
				result = new LogMessage("ERRO", message);
			}
			else if ("DELTA_DISK_FORMAT_NOT_SUPPORT_BY_DATASTORE".equals(key))
			{
				String message = Messages.getMessage("DELTA_DISK_FORMAT_NOT_SUPPORT_BY_DATASTORE", locale);
				result = new LogMessage("ERRO", message);
			}
			else if ("PLEASE_USE_RUN_DIRECT_WITH_WORK_DIR".equals(key))
			{
				String message = Messages.getMessage("PLEASE_USE_RUN_DIRECT_WITH_WORK_DIR", locale);
				result = new LogMessage("INFO", message);
			}
		}
		else if (msg instanceof ConfigEntityMessage)
		{
			ConfigEntityMessage configEntity = (ConfigEntityMessage) msg;
			// ConfigEntityMessage carries a name, a detail and a target; each key below uses a
			// different subset of them.
			if ("CREATE_ENTITY".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VMWARE_CREATE", locale, new Object[]{configEntity.getName()})});
				result = new LogMessage("INFO", message);
			}
			else if ("HOST_LOGIN_FAIL".equals(key))
			{
				String message = Messages.getMessage("VMWARE_LOGIN_FAILED", locale, new Object[]{configEntity.getName()});
				result = new LogMessage("INFO", message);
			}
			else if ("NO_HOST".equals(key))
			{
				String message = Messages.getMessage("VMWARE_RESTORE_NOHOST", locale, new Object[]{configEntity.getName()});
				// NO_HOST is the only localized key in this group logged as WARN.
				result = new LogMessage("WARN", message);
			}
			else if ("VM_MIGRATE_FAIL".equals(key))
			{
				String message = Messages.getMessage("MIGRATE_FAILED", locale);
				String text = configEntity.getDetail();
				if (text != null && !"".equals(text))
				{
					String reason = formatMessageText(locale, text, translator);
					if (reason != null && !"".equals(reason))
						text = reason;
					message += " " + Messages.getMessage("REASON", locale) + " = \"" + text + "\"";
				}
				result = new LogMessage("INFO", message);
			}
			else if ("skipFile".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("BS_SKIP_FILE", locale)});
				result = new LogMessage("INFO", message);
			}
			else if ("AUTO_MIGRATE".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("START_AUTO_MIGRATE", locale)});
				result = new LogMessage("INFO", message);
			}
			else if ("MANUAL_MIGRATE".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("START_MANUAL_MIGRATE", locale)});
				result = new LogMessage("INFO", message);
			}
			else if ("LOAD_INFO".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("LOADING_INFO", locale)});
				result = new LogMessage("INFO", message);
			}
			else if ("CREATE_SNAPSHOT".equals(key))
			{
				// Snapshot texts take two arguments, the detail and then the target; the
				// remove-snapshot branch below keeps the same order.
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VMWARE_RESTORE_TAKING_SNAPSHOT", locale, new Object[]{configEntity.getDetail(), configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("REMOVE_SNAPSHOT".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VMWARE_RESTORE_REMOVING_SNAPSHOT", locale, new Object[]{configEntity.getDetail(), configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("POWERON_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VM_POWERING_ON_VM", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("POWEROFF_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VM_POWERING_OFF_VM", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("SUSPEND_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VMWARE_SUSPENDING_VM", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("REGISTER_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VM_ADD_TO_INVENTORY", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("UNREGISTER_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VM_REMOVE_FROM_INVENTORY", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("MOUNT_DATASTORE".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("MOUNT_DATASTORE", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("UMOUNT_DATASTORE".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("UNMOUNT_DATASTORE", locale, new Object[]{configEntity.getTarget()})});
				result = new LogMessage("INFO", message);
			}
			else if ("MIGRATE_FILE".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("MIGRATING", locale)});
				// The name is concatenated directly after the wrapped text, with no separator
				// added.
				String text = message + configEntity.getName();
				result = new LogMessage("INFO", text);
			}
			else if ("MIGRATE_VM".equals(key))
			{
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("MIGRATING", locale)});
				// The relocate text is concatenated straight after the wrapped "migrating" text,
				// in the same way as MIGRATE_FILE.
				String text = message + Messages.getMessage("RELOCATE_VM", locale, new Object[]{configEntity.getTarget()});
				result = new LogMessage("INFO", text);
			}
			else if ("SKIP_RESTORE".equals(key))
			{
				// Unlike SKIP_RESTORE for EntityMessage, this version wraps the skip text in
				// BS_GENERAL_MSG_WITH_SYMBOL.
				String message = Messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", locale, new Object[]{Messages.getMessage("VMWARE_RESTORE_SKIP", locale, new Object[]{configEntity.getName()})});
				result = new LogMessage("INFO", message);
			}
			else if ("CREATE_MIGRATE_SNAPSHOT_FAIL".equals(key))
			{
				// The detail of a failed migration snapshot is rendered as a nested message and
				// appended as a reason, but the level stays INFO.
				String message = Messages.getMessage("REMIND_NOT_POWER_ON_VM_MSG", locale);
				String text = configEntity.getDetail();
				if (text != null && !"".equals(text))
				{
					String reason = formatMessageText(locale, text, translator);
					if (reason != null && !"".equals(reason))
						text = reason;
					message += " " + Messages.getMessage("REASON", locale) + " = \"" + text + "\"";
				}
				result = new LogMessage("INFO", message);
			}
			else if ("DELETE_FILE".equals(key))
			{
				String text = Messages.getMessage("RS_DELETE_FILE", locale) + " \"" + configEntity.getName() + "\"";
				result = new LogMessage("INFO", text);
			}
			else if ("DELETE_DIR".equals(key))
			{
				String text = Messages.getMessage("RS_DELETE_DIRECTORY", locale) + " \"" + configEntity.getName() + "\"";
				result = new LogMessage("INFO", text);
			}
			else if ("DELETE_VDISK".equals(key))
			{
				String text = Messages.getMessage("DELETE", locale) + " " + Messages.getMessage("VMWARE_VDDK_VDISK", locale) + " \"" + configEntity.getName() + "\"";
				result = new LogMessage("INFO", text);
			}
			else if ("RAW_MESSAGE_INFO".equals(key))
			{
				// The four RAW_MESSAGE_* keys pass the detail through unchanged; only the level
				// differs between them.
				result = new LogMessage("INFO", configEntity.getDetail());
			}
			else if ("RAW_MESSAGE_WARN".equals(key))
			{
				result = new LogMessage("WARN", configEntity.getDetail());
			}
			else if ("RAW_MESSAGE_ERROR".equals(key))
			{
				result = new LogMessage("ERRO", configEntity.getDetail());
			}
			else if ("RAW_MESSAGE_HIDE".equals(key))
			{
				result = new LogMessage("HIDE", configEntity.getDetail());
			}
			else if ("NETWORK_PROBLEM_WITH_RETRY".equals(key))
			{
				// The detail is passed as the only argument to the BS_RETRY_BLOCK text.
				String message = Messages.getMessage("BS_RETRY_BLOCK", locale, new Object[]{configEntity.getDetail()});
				result = new LogMessage("INFO", message);
			}
			else if ("USE_RUN_DIRECT_WITH_WORK_DIR".equals(key))
			{
				String message = Messages.getMessage("USE_RUN_DIRECT_WITH_WORK_DIR", locale);
				String text = configEntity.getDetail();
				// Same reason-appending rule as the other branches: the detail is added only when
				// it is non-empty, and its rendered form is preferred when that form is non-empty.
				if (text != null && !"".equals(text))
				{
					String reason = formatMessageText(locale, text, translator);
					if (reason != null && !"".equals(reason))
						text = reason;
					message += " " + Messages.getMessage("REASON", locale) + " = \"" + text + "\"";
				}
				result = new LogMessage("INFO", message);
			}
		}
		else if (msg instanceof ConfigMessage)
		{
			ConfigMessage configMessage = (ConfigMessage) msg;
			// Keys here are English phrases compared exactly; the ConfigMessage content itself is
			// not used in the text.
			if ("Virtual Machine Message".equals(key))
			{
				String message = Messages.getMessage("VMWARE_QSN_TITLE", locale);
				result = new LogMessage("INFO", message);
			}
			else if ("User Interrupted".equals(key))
			{
				String message = Messages.getMessage("USER_INTERRUPTED", locale);
				result = new LogMessage("WARN", message);
			}
			else if ("Virtual Disk".equals(key))
			{
				String message = Messages.getMessage("VMWARE_VDDK_VDISK", locale);
				result = new LogMessage("INFO", message);
			}
		}

		// Every unmatched type or key ends here, so result is non-null before translation and
		// carries the message content as text.
		if (result == null)
		{
			result = new LogMessage("WARN", msg.getContent().toString());
		}

		// When a translator is given, it sees the locale, the original message and the LogMessage
		// built so far, and whatever it returns replaces the result, including the fallback.
		if (translator != null)
			result = translator.translate(locale, msg, result);

		return result;
	}

	// Reads the serialized message, then re-reads it into the concrete type named by its class name.
	public static MessageAttrib parseMessage(String value)
	{
		try
		{
			// This first parse only reads the class name; the generic instance is then discarded.
			MessageAttrib attrib = new MessageAttrib();
			attrib.parse(value);

			MessageAttrib result = null;
			String className = attrib.getClassName();

			// Class names are compared exactly. An unknown name leaves result null, so the method
			// returns null without a second parse.
			if ("RestoreVSphereUtils.Log.RawMessage".equals(className))
			{
				result = new RawMessage();
			}
			else if ("AbstractRunDirectEngine.Message".equals(className))
			{
				result = new RunDirectEngineMessage();
			}
			else if ("RestoreRunDirectVmUtils.Message".equals(className))
			{
				result = new RunDirectVmMessage();
			}
			else if ("RestoreVSphereEntityUtils.Message".equals(className))
			{
				result = new VSphereEntityMessage();
			}
			else if ("RestoreVSphereEntityUtils.EntityMessage".equals(className))
			{
				result = new EntityMessage();
			}
			else if ("IConfigCallbacks.Message".equals(className))
			{
				result = new ConfigMessage();
			}
			else if ("IConfigCallbacks.EntityMessage".equals(className))
			{
				result = new ConfigEntityMessage();
			}
			else if ("IConfigCallbacks.ShowProgress".equals(className))
			{
				result = new ShowProgressMessage();
			}
			else if ("IConfigCallbacks.UpdateProgressMax".equals(className))
			{
				result = new UpdateProgressMaxMessage();
			}
			else if ("IConfigCallbacks.UpdateProgress".equals(className))
			{
				result = new UpdateProgressMessage();
			}
			else if ("IConfigCallbacks.ExptMessage".equals(className))
			{
				result = new ExceptionMessage();
			}

			// The second parse reads the same string into the typed instance so that its
			// type-specific fields, such as key, name or detail, get filled.
			if (result != null)
				result.parse(value);

			return result;
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * Renders an exception as "code (detail)". The code may be a serialized keyed message,
	 * rendered through toLogMessage, and the detail may be a nested ExceptionMessage, rendered
	 * recursively. For example, code "A" with a nested detail whose code is "B" and whose detail
	 * is empty gives "A (B)". A plain detail such as "disk full" gives "A (disk full)".
	 */
	public static String formatExceptionMessage(Locale locale, ExceptionMessage exception, MessageTranslator translator)
	{
		String code = exception.getMessage();
		String detail = exception.getDetail();

		try
		{
			// If parsing or rendering fails, the catch keeps the original code string.
			MessageAttrib inner = parseMessage(code);

			if (inner instanceof KeyedMessage)
				code = toLogMessage(locale, (KeyedMessage) inner, translator).getText();
		}
		catch (Throwable t)
		{
		}

		try
		{
			// Recursion depth follows the nesting of serialized exceptions inside the detail
			// strings; a detail that does not parse to an ExceptionMessage is kept as is.
			MessageAttrib inner = parseMessage(detail);

			if (inner instanceof ExceptionMessage)
				detail = formatExceptionMessage(locale, (ExceptionMessage) inner, translator);
		}
		catch (Throwable t)
		{
		}

		// An empty or null detail adds nothing, so the result is the code alone.
		if (detail != null && !"".equals(detail))
			code += " (" + detail + ")";

		return code;
	}

	/**
	 * Returns rendered text only when the value parses to an ExceptionMessage or a KeyedMessage,
	 * with exceptions checked first. Every other case returns null, and the reason-appending
	 * branches in toLogMessage then fall back to the raw string.
	 */
	public static String formatMessageText(Locale locale, String value, MessageTranslator translator)
	{
		try
		{
			MessageAttrib parsed = parseMessage(value);

			if (parsed instanceof ExceptionMessage)
				return formatExceptionMessage(locale, (ExceptionMessage) parsed, translator);
			else if (parsed instanceof KeyedMessage)
				return toLogMessage(locale, (KeyedMessage) parsed, translator).getText();
		}
		catch (Throwable t)
		{
		}

		// Null also covers every exception caught above, so a failure in a nested render never
		// escapes to the caller.
		return null;
	}
}
