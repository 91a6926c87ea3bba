/*
 * Collects named MAPI property tag constants. Each one is a PropertyTag created once, during class
 * initialization, from a single 32-bit int literal. In the MAPI tag layout the high 16 bits of
 * that int are the property ID and the low 16 bits are the property type, so each value reads as
 * ID, then type. Nothing here looks up, converts or changes a tag; callers read the fields
 * directly and pass them on. Some names carry identical values, and some pairs share an ID but
 * differ in type, so an int value does not map back to one name in every case.
 */
package com.ixdaria.obcs;

/**
 * The class consists only of public static final fields. The first access to any of them
 * initializes the class and runs every constructor call below once, top to bottom. If the
 * PropertyTag constructor threw for some value, initialization would fail, and later accesses to
 * any field here would fail too. The fields are object references, not constant expressions, so
 * the compiler does not inline them into other classes, and they cannot serve as switch case
 * labels.
 */
public class MapiPropertyTags
{
	/**
	 * A low half of 0x0003 is the MAPI type for a 32-bit signed integer. For 0x00010003, value >>>
	 * 16 gives ID 0x0001 and value & 0xFFFF gives type 0x0003. Every tag below that ends in 0x0003
	 * decodes the same way, and its value fits a Java int without widening.
	 */
	public static final PropertyTag PR_ACKNOWLEDGEMENT_MODE = new PropertyTag(0x00010003);
	/**
	 * A low half of 0x000B is the MAPI boolean type, so 0x0002000B splits into ID 0x0002 and that
	 * type. Using >>> rather than >> to take the ID would matter only for a literal with its top
	 * bit set, and every literal in this class stays below 0x80000000.
	 */
	public static final PropertyTag PR_ALTERNATE_RECIPIENT_ALLOWED = new PropertyTag(0x0002000B);
	/**
	 * A low half of 0x0102 is the MAPI binary type: a byte count followed by that many bytes. The
	 * value under this tag is therefore raw bytes, not text or a number; shifting 0x00030102 right
	 * by 16 gives ID 0x0003.
	 */
	public static final PropertyTag PR_AUTHORIZING_USERS = new PropertyTag(0x00030102);
	/**
	 * A low half of 0x001F is the MAPI wide-character string type, so values under this tag, and
	 * under every other tag ending in 0x001F, are text. Here 0x0004001F shifts right by 16 to ID
	 * 0x0004.
	 */
	public static final PropertyTag PR_AUTO_FORWARD_COMMENT = new PropertyTag(0x0004001F);
	public static final PropertyTag PR_AUTO_FORWARDED = new PropertyTag(0x0005000B);
	public static final PropertyTag PR_CONTENT_CONFIDENTIALITY_ALGORITHM_ID = new PropertyTag(0x00060102);
	public static final PropertyTag PR_CONTENT_CORRELATOR = new PropertyTag(0x00070102);
	public static final PropertyTag PR_CONTENT_IDENTIFIER = new PropertyTag(0x0008001F);
	public static final PropertyTag PR_CONTENT_LENGTH = new PropertyTag(0x00090003);
	public static final PropertyTag PR_CONTENT_RETURN_REQUESTED = new PropertyTag(0x000A000B);
	public static final PropertyTag PR_CONVERSATION_KEY = new PropertyTag(0x000B0102);
	public static final PropertyTag PR_CONVERSION_EITS = new PropertyTag(0x000C0102);
	public static final PropertyTag PR_CONVERSION_WITH_LOSS_PROHIBITED = new PropertyTag(0x000D000B);
	public static final PropertyTag PR_CONVERTED_EITS = new PropertyTag(0x000E0102);
	/**
	 * A low half of 0x0040 is the MAPI system-time type, a 64-bit timestamp. A reader needs a Java
	 * long or a time class for it, not an int; the ID here is 0x000F.
	 */
	public static final PropertyTag PR_DEFERRED_DELIVERY_TIME = new PropertyTag(0x000F0040);
	public static final PropertyTag PR_DELIVER_TIME = new PropertyTag(0x00100040);
	public static final PropertyTag PR_DISCARD_REASON = new PropertyTag(0x00110003);
	public static final PropertyTag PR_DISCLOSURE_OF_RECIPIENTS = new PropertyTag(0x0012000B);
	public static final PropertyTag PR_DL_EXPANSION_HISTORY = new PropertyTag(0x00130102);
	public static final PropertyTag PR_DL_EXPANSION_PROHIBITED = new PropertyTag(0x0014000B);
	public static final PropertyTag PR_EXPIRY_TIME = new PropertyTag(0x00150040);
	public static final PropertyTag PR_IMPLICIT_CONVERSION_PROHIBITED = new PropertyTag(0x0016000B);
	public static final PropertyTag PR_IMPORTANCE = new PropertyTag(0x00170003);
	public static final PropertyTag PR_IPM_ID = new PropertyTag(0x00180102);
	public static final PropertyTag PR_LATEST_DELIVERY_TIME = new PropertyTag(0x00190040);
	/**
	 * Building a tag from its parts is the inverse of splitting one: (0x001A << 16) | 0x001F gives
	 * 0x001A001F, the literal here. Putting 0x001E, the MAPI 8-bit string type, in the low half
	 * instead would address the same ID with a different string encoding.
	 */
	public static final PropertyTag PR_MESSAGE_CLASS = new PropertyTag(0x001A001F);
	public static final PropertyTag PR_MESSAGE_DELIVERY_ID = new PropertyTag(0x001B0102);
	/**
	 * The ID steps from 0x001B straight to 0x001E here, and steps like this recur throughout the
	 * list. A field's position in the list cannot be computed from its ID, nor the ID from the
	 * position.
	 */
	public static final PropertyTag PR_MESSAGE_SECURITY_LABEL = new PropertyTag(0x001E0102);
	public static final PropertyTag PR_OBSOLETED_IPMS = new PropertyTag(0x001F0102);
	public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIPIENT_NAME = new PropertyTag(0x00200102);
	public static final PropertyTag PR_ORIGINAL_EITS = new PropertyTag(0x00210102);
	public static final PropertyTag PR_ORIGINATOR_CERTIFICATE = new PropertyTag(0x00220102);
	public static final PropertyTag PR_ORIGINATOR_DELIVERY_REPORT_REQUESTED = new PropertyTag(0x0023000B);
	public static final PropertyTag PR_ORIGINATOR_RETURN_ADDRESS = new PropertyTag(0x00240102);
	public static final PropertyTag PR_PARENT_KEY = new PropertyTag(0x00250102);
	public static final PropertyTag PR_PRIORITY = new PropertyTag(0x00260003);
	public static final PropertyTag PR_ORIGIN_CHECK = new PropertyTag(0x00270102);
	public static final PropertyTag PR_PROOF_OF_SUBMISSION_REQUESTED = new PropertyTag(0x0028000B);
	public static final PropertyTag PR_READ_RECEIPT_REQUESTED = new PropertyTag(0x0029000B);
	public static final PropertyTag PR_RECEIPT_TIME = new PropertyTag(0x002A0040);
	public static final PropertyTag PR_RECIPIENT_REASSIGNMENT_PROHIBITED = new PropertyTag(0x002B000B);
	public static final PropertyTag PR_REDIRECTION_HISTORY = new PropertyTag(0x002C0102);
	public static final PropertyTag PR_RELATED_IPMS = new PropertyTag(0x002D0102);
	public static final PropertyTag PR_ORIGINAL_SENSITIVITY = new PropertyTag(0x002E0003);
	public static final PropertyTag PR_LANGUAGES = new PropertyTag(0x002F001F);
	public static final PropertyTag PR_REPLY_TIME = new PropertyTag(0x00300040);
	public static final PropertyTag PR_REPORT_TAG = new PropertyTag(0x00310102);
	public static final PropertyTag PR_REPORT_TIME = new PropertyTag(0x00320040);
	public static final PropertyTag PR_RETURNED_IPM = new PropertyTag(0x0033000B);
	public static final PropertyTag PR_SECURITY = new PropertyTag(0x00340003);
	public static final PropertyTag PR_INCOMPLETE_COPY = new PropertyTag(0x0035000B);
	public static final PropertyTag PR_SENSITIVITY = new PropertyTag(0x00360003);
	public static final PropertyTag PR_SUBJECT = new PropertyTag(0x0037001F);
	public static final PropertyTag PR_SUBJECT_IPM = new PropertyTag(0x00380102);
	public static final PropertyTag PR_CLIENT_SUBMIT_TIME = new PropertyTag(0x00390040);
	public static final PropertyTag PR_REPORT_NAME = new PropertyTag(0x003A001F);
	public static final PropertyTag PR_SENT_REPRESENTING_SEARCH_KEY = new PropertyTag(0x003B0102);
	public static final PropertyTag PR_X400_CONTENT_TYPE = new PropertyTag(0x003C0102);
	public static final PropertyTag PR_SUBJECT_PREFIX = new PropertyTag(0x003D001F);
	public static final PropertyTag PR_NON_RECEIPT_REASON = new PropertyTag(0x003E0003);
	public static final PropertyTag PR_RECEIVED_BY_ENTRYID = new PropertyTag(0x003F0102);
	public static final PropertyTag PR_RECEIVED_BY_NAME = new PropertyTag(0x0040001F);
	public static final PropertyTag PR_SENT_REPRESENTING_ENTRYID = new PropertyTag(0x00410102);
	public static final PropertyTag PR_SENT_REPRESENTING_NAME = new PropertyTag(0x0042001F);
	public static final PropertyTag PR_RCVD_REPRESENTING_ENTRYID = new PropertyTag(0x00430102);
	public static final PropertyTag PR_RCVD_REPRESENTING_NAME = new PropertyTag(0x0044001F);
	public static final PropertyTag PR_REPORT_ENTRYID = new PropertyTag(0x00450102);
	public static final PropertyTag PR_READ_RECEIPT_ENTRYID = new PropertyTag(0x00460102);
	/**
	 * PR_MESSAGE_SUBMISSION_ID, PR_MTS_ID and PR_MTS_REPORT_ID all hold 0x00470102. A table built
	 * from int value to name would keep only one of the three, and a tag read back from data
	 * cannot be attributed to a particular one of them by its value.
	 */
	public static final PropertyTag PR_MESSAGE_SUBMISSION_ID = new PropertyTag(0x00470102);
	public static final PropertyTag PR_MTS_ID = new PropertyTag(0x00470102);
	public static final PropertyTag PR_MTS_REPORT_ID = new PropertyTag(0x00470102);
	public static final PropertyTag PR_PROVIDER_SUBMIT_TIME = new PropertyTag(0x00480040);
	public static final PropertyTag PR_ORIGINAL_SUBJECT = new PropertyTag(0x0049001F);
	public static final PropertyTag PR_DISC_VAL = new PropertyTag(0x004A000B);
	public static final PropertyTag PR_ORIG_MESSAGE_CLASS = new PropertyTag(0x004B001F);
	public static final PropertyTag PR_ORIGINAL_AUTHOR_ENTRYID = new PropertyTag(0x004C0102);
	public static final PropertyTag PR_ORIGINAL_AUTHOR_NAME = new PropertyTag(0x004D001F);
	public static final PropertyTag PR_ORIGINAL_SUBMIT_TIME = new PropertyTag(0x004E0040);
	public static final PropertyTag PR_REPLY_RECIPIENT_ENTRIES = new PropertyTag(0x004F0102);
	public static final PropertyTag PR_REPLY_RECIPIENT_NAMES = new PropertyTag(0x0050001F);
	public static final PropertyTag PR_RECEIVED_BY_SEARCH_KEY = new PropertyTag(0x00510102);
	public static final PropertyTag PR_RCVD_REPRESENTING_SEARCH_KEY = new PropertyTag(0x00520102);
	public static final PropertyTag PR_READ_RECEIPT_SEARCH_KEY = new PropertyTag(0x00530102);
	public static final PropertyTag PR_REPORT_SEARCH_KEY = new PropertyTag(0x00540102);
	public static final PropertyTag PR_ORIGINAL_DELIVERY_TIME = new PropertyTag(0x00550040);
	public static final PropertyTag PR_ORIGINAL_AUTHOR_SEARCH_KEY = new PropertyTag(0x00560102);
	public static final PropertyTag PR_MESSAGE_TO_ME = new PropertyTag(0x0057000B);
	public static final PropertyTag PR_MESSAGE_CC_ME = new PropertyTag(0x0058000B);
	public static final PropertyTag PR_MESSAGE_RECIP_ME = new PropertyTag(0x0059000B);
	public static final PropertyTag PR_ORIGINAL_SENDER_NAME = new PropertyTag(0x005A001F);
	public static final PropertyTag PR_ORIGINAL_SENDER_ENTRYID = new PropertyTag(0x005B0102);
	public static final PropertyTag PR_ORIGINAL_SENDER_SEARCH_KEY = new PropertyTag(0x005C0102);
	public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_NAME = new PropertyTag(0x005D001F);
	public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_ENTRYID = new PropertyTag(0x005E0102);
	public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_SEARCH_KEY = new PropertyTag(0x005F0102);
	public static final PropertyTag PR_START_DATE = new PropertyTag(0x00600040);
	public static final PropertyTag PR_END_DATE = new PropertyTag(0x00610040);
	public static final PropertyTag PR_OWNER_APPT_ID = new PropertyTag(0x00620003);
	public static final PropertyTag PR_RESPONSE_REQUESTED = new PropertyTag(0x0063000B);
	public static final PropertyTag PR_SENT_REPRESENTING_ADDRTYPE = new PropertyTag(0x0064001F);
	public static final PropertyTag PR_SENT_REPRESENTING_EMAIL_ADDRESS = new PropertyTag(0x0065001F);
	public static final PropertyTag PR_ORIGINAL_SENDER_ADDRTYPE = new PropertyTag(0x0066001F);
	public static final PropertyTag PR_ORIGINAL_SENDER_EMAIL_ADDRESS = new PropertyTag(0x0067001F);
	public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_ADDRTYPE = new PropertyTag(0x0068001F);
	public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_EMAIL_ADDRESS = new PropertyTag(0x0069001F);
	/**
	 * After ID 0x0069 the next ID declared is 0x0070. Every tag from the top of the list through
	 * ID 0x007F uses one of five types: integer, boolean, string, binary or system time. None of
	 * them is multi-valued.
	 */
	public static final PropertyTag PR_CONVERSATION_TOPIC = new PropertyTag(0x0070001F);
	public static final PropertyTag PR_CONVERSATION_INDEX = new PropertyTag(0x00710102);
	public static final PropertyTag PR_ORIGINAL_DISPLAY_BCC = new PropertyTag(0x0072001F);
	public static final PropertyTag PR_ORIGINAL_DISPLAY_CC = new PropertyTag(0x0073001F);
	public static final PropertyTag PR_ORIGINAL_DISPLAY_TO = new PropertyTag(0x0074001F);
	public static final PropertyTag PR_RECEIVED_BY_ADDRTYPE = new PropertyTag(0x0075001F);
	public static final PropertyTag PR_RECEIVED_BY_EMAIL_ADDRESS = new PropertyTag(0x0076001F);
	public static final PropertyTag PR_RCVD_REPRESENTING_ADDRTYPE = new PropertyTag(0x0077001F);
	public static final PropertyTag PR_RCVD_REPRESENTING_EMAIL_ADDRESS = new PropertyTag(0x0078001F);
	public static final PropertyTag PR_ORIGINAL_AUTHOR_ADDRTYPE = new PropertyTag(0x0079001F);
	public static final PropertyTag PR_ORIGINAL_AUTHOR_EMAIL_ADDRESS = new PropertyTag(0x007A001F);
	public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_ADDRTYPE = new PropertyTag(0x007B001F);
	public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_EMAIL_ADDRESS = new PropertyTag(0x007C001F);
	public static final PropertyTag PR_TRANSPORT_MESSAGE_HEADERS = new PropertyTag(0x007D001F);
	public static final PropertyTag PR_DELEGATION = new PropertyTag(0x007E0102);
	public static final PropertyTag PR_TNEF_CORRELATION_KEY = new PropertyTag(0x007F0102);
	/**
	 * IDs jump from 0x007F to 0x0C00 at this point; 0x0C000102 >>> 16 is 0x0C00, while the binary
	 * type suffix matches the entries just above. This block declares every ID from 0x0C00 to
	 * 0x0C1F exactly once, in ascending order.
	 */
	public static final PropertyTag PR_CONTENT_INTEGRITY_CHECK = new PropertyTag(0x0C000102);
	public static final PropertyTag PR_EXPLICIT_CONVERSION = new PropertyTag(0x0C010003);
	public static final PropertyTag PR_IPM_RETURN_REQUESTED = new PropertyTag(0x0C02000B);
	public static final PropertyTag PR_MESSAGE_TOKEN = new PropertyTag(0x0C030102);
	public static final PropertyTag PR_NDR_REASON_CODE = new PropertyTag(0x0C040003);
	public static final PropertyTag PR_NDR_DIAG_CODE = new PropertyTag(0x0C050003);
	public static final PropertyTag PR_NON_RECEIPT_NOTIFICATION_REQUESTED = new PropertyTag(0x0C06000B);
	public static final PropertyTag PR_DELIVERY_POINT = new PropertyTag(0x0C070003);
	public static final PropertyTag PR_ORIGINATOR_NON_DELIVERY_REPORT_REQUESTED = new PropertyTag(0x0C08000B);
	public static final PropertyTag PR_ORIGINATOR_REQUESTED_ALTERNATE_RECIPIENT = new PropertyTag(0x0C090102);
	public static final PropertyTag PR_PHYSICAL_DELIVERY_BUREAU_FAX_DELIVERY = new PropertyTag(0x0C0A000B);
	public static final PropertyTag PR_PHYSICAL_DELIVERY_MODE = new PropertyTag(0x0C0B0003);
	public static final PropertyTag PR_PHYSICAL_DELIVERY_REPORT_REQUEST = new PropertyTag(0x0C0C0003);
	public static final PropertyTag PR_PHYSICAL_FORWARDING_ADDRESS = new PropertyTag(0x0C0D0102);
	public static final PropertyTag PR_PHYSICAL_FORWARDING_ADDRESS_REQUESTED = new PropertyTag(0x0C0E000B);
	public static final PropertyTag PR_PHYSICAL_FORWARDING_PROHIBITED = new PropertyTag(0x0C0F000B);
	public static final PropertyTag PR_PHYSICAL_RENDITION_ATTRIBUTES = new PropertyTag(0x0C100102);
	public static final PropertyTag PR_PROOF_OF_DELIVERY = new PropertyTag(0x0C110102);
	public static final PropertyTag PR_PROOF_OF_DELIVERY_REQUESTED = new PropertyTag(0x0C12000B);
	public static final PropertyTag PR_RECIPIENT_CERTIFICATE = new PropertyTag(0x0C130102);
	public static final PropertyTag PR_RECIPIENT_NUMBER_FOR_ADVICE = new PropertyTag(0x0C14001F);
	public static final PropertyTag PR_RECIPIENT_TYPE = new PropertyTag(0x0C150003);
	public static final PropertyTag PR_REGISTERED_MAIL_TYPE = new PropertyTag(0x0C160003);
	public static final PropertyTag PR_REPLY_REQUESTED = new PropertyTag(0x0C17000B);
	public static final PropertyTag PR_REQUESTED_DELIVERY_METHOD = new PropertyTag(0x0C180003);
	public static final PropertyTag PR_SENDER_ENTRYID = new PropertyTag(0x0C190102);
	public static final PropertyTag PR_SENDER_NAME = new PropertyTag(0x0C1A001F);
	public static final PropertyTag PR_SUPPLEMENTARY_INFO = new PropertyTag(0x0C1B001F);
	public static final PropertyTag PR_TYPE_OF_MTS_USER = new PropertyTag(0x0C1C0003);
	public static final PropertyTag PR_SENDER_SEARCH_KEY = new PropertyTag(0x0C1D0102);
	public static final PropertyTag PR_SENDER_ADDRTYPE = new PropertyTag(0x0C1E001F);
	public static final PropertyTag PR_SENDER_EMAIL_ADDRESS = new PropertyTag(0x0C1F001F);
	/**
	 * A low half of 0x0014 is the MAPI 64-bit integer type. ID 0x0E00 and the other tags ending in
	 * 0x0014 need a Java long, since their values can exceed the int range.
	 */
	public static final PropertyTag PR_CURRENT_VERSION = new PropertyTag(0x0E000014);
	public static final PropertyTag PR_DELETE_AFTER_SUBMIT = new PropertyTag(0x0E01000B);
	public static final PropertyTag PR_DISPLAY_BCC = new PropertyTag(0x0E02001F);
	public static final PropertyTag PR_DISPLAY_CC = new PropertyTag(0x0E03001F);
	public static final PropertyTag PR_DISPLAY_TO = new PropertyTag(0x0E04001F);
	public static final PropertyTag PR_PARENT_DISPLAY = new PropertyTag(0x0E05001F);
	public static final PropertyTag PR_MESSAGE_DELIVERY_TIME = new PropertyTag(0x0E060040);
	/**
	 * PR_MESSAGE_SIZE shares ID 0x0E08 with the field two below. Masking either value with
	 * 0xFFFF0000 gives 0x0E080000, while the low halves 0x0003 and 0x0014 select a 32-bit or a
	 * 64-bit integer. Code matching on the ID alone would treat both as one property, so it has to
	 * check the type as well.
	 */
	public static final PropertyTag PR_MESSAGE_FLAGS = new PropertyTag(0x0E070003);
	public static final PropertyTag PR_MESSAGE_SIZE = new PropertyTag(0x0E080003);
	public static final PropertyTag PR_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x0E080014);
	public static final PropertyTag PR_PARENT_ENTRYID = new PropertyTag(0x0E090102);
	public static final PropertyTag PR_SENTMAIL_ENTRYID = new PropertyTag(0x0E0A0102);
	/**
	 * ID 0x0E0B has no field, so PR_CORRELATE at 0x0E0C follows PR_SENTMAIL_ENTRYID directly. The
	 * same skip occurs at 0x0E1E, just before PR_RTF_IN_SYNC.
	 */
	public static final PropertyTag PR_CORRELATE = new PropertyTag(0x0E0C000B);
	public static final PropertyTag PR_CORRELATE_MTSID = new PropertyTag(0x0E0D0102);
	public static final PropertyTag PR_DISCRETE_VALUES = new PropertyTag(0x0E0E000B);
	public static final PropertyTag PR_RESPONSIBILITY = new PropertyTag(0x0E0F000B);
	public static final PropertyTag PR_SPOOLER_STATUS = new PropertyTag(0x0E100003);
	public static final PropertyTag PR_TRANSPORT_STATUS = new PropertyTag(0x0E110003);
	/**
	 * A low half of 0x000D is the MAPI object type: the value is reached by opening the property
	 * as an interface, not read inline like the integer and string tags around it. Tags with this
	 * suffix therefore carry no inline bytes to copy.
	 */
	public static final PropertyTag PR_MESSAGE_RECIPIENTS = new PropertyTag(0x0E12000D);
	public static final PropertyTag PR_MESSAGE_ATTACHMENTS = new PropertyTag(0x0E13000D);
	public static final PropertyTag PR_SUBMIT_FLAGS = new PropertyTag(0x0E140003);
	public static final PropertyTag PR_RECIPIENT_STATUS = new PropertyTag(0x0E150003);
	public static final PropertyTag PR_TRANSPORT_KEY = new PropertyTag(0x0E160003);
	public static final PropertyTag PR_MSG_STATUS = new PropertyTag(0x0E170003);
	/**
	 * The low half here is 0x0003, a 32-bit integer, not the 0x0040 time type. The value under
	 * this tag is a plain int whatever the name reads as.
	 */
	public static final PropertyTag PR_MESSAGE_DOWNLOAD_TIME = new PropertyTag(0x0E180003);
	public static final PropertyTag PR_CREATION_VERSION = new PropertyTag(0x0E190014);
	public static final PropertyTag PR_MODIFY_VERSION = new PropertyTag(0x0E1A0014);
	public static final PropertyTag PR_HASATTACH = new PropertyTag(0x0E1B000B);
	public static final PropertyTag PR_BODY_CRC = new PropertyTag(0x0E1C0003);
	public static final PropertyTag PR_NORMALIZED_SUBJECT = new PropertyTag(0x0E1D001F);
	public static final PropertyTag PR_RTF_IN_SYNC = new PropertyTag(0x0E1F000B);
	public static final PropertyTag PR_ATTACH_SIZE = new PropertyTag(0x0E200003);
	public static final PropertyTag PR_ATTACH_NUM = new PropertyTag(0x0E210003);
	public static final PropertyTag PR_PREPROCESS = new PropertyTag(0x0E22000B);
	public static final PropertyTag PR_INTERNET_ARTICLE_NUMBER = new PropertyTag(0x0E230003);
	public static final PropertyTag PR_NEWSGROUP_NAME = new PropertyTag(0x0E24001F);
	public static final PropertyTag PR_ORIGINATING_MTA_CERTIFICATE = new PropertyTag(0x0E250102);
	public static final PropertyTag PR_PROOF_OF_SUBMISSION = new PropertyTag(0x0E260102);
	public static final PropertyTag PR_NT_SECURITY_DESCRIPTOR = new PropertyTag(0x0E270102);
	public static final PropertyTag PR_CREATOR_SID = new PropertyTag(0x0E580102);
	public static final PropertyTag PR_LAST_MODIFIER_SID = new PropertyTag(0x0E590102);
	/**
	 * A low half of 0x0048 is the MAPI CLSID type, a 16-byte GUID. 0x0E5E0048 gives ID 0x0E5E, and
	 * the value fits neither an int nor a long, so it has to be kept as bytes or as a UUID.
	 */
	public static final PropertyTag PR_MIME_HANDLER_CLASSIDS = new PropertyTag(0x0E5E0048);
	public static final PropertyTag PR_URL_COMP_NAME_POSTFIX = new PropertyTag(0x0E610003);
	public static final PropertyTag PR_URL_COMP_NAME_SET = new PropertyTag(0x0E62000B);
	public static final PropertyTag PR_SUBFOLDER_CT = new PropertyTag(0x0E630003);
	public static final PropertyTag PR_DELETED_SUBFOLDER_CT = new PropertyTag(0x0E640003);
	public static final PropertyTag PR_DELETE_TIME = new PropertyTag(0x0E660040);
	public static final PropertyTag PR_AGE_LIMIT = new PropertyTag(0x0E670102);
	public static final PropertyTag PR_TRUST_SENDER = new PropertyTag(0x0E790003);
	public static final PropertyTag PR_ATTACH_VIRUS_SCAN_INFO = new PropertyTag(0x0E960102);
	/**
	 * IDs 0x0FF4 to 0x0FFF follow one another without a break, mixing integer and binary types.
	 * The last of them, ID 0x0FFF, is declared twice just below.
	 */
	public static final PropertyTag PR_ACCESS = new PropertyTag(0x0FF40003);
	public static final PropertyTag PR_ROW_TYPE = new PropertyTag(0x0FF50003);
	public static final PropertyTag PR_INSTANCE_KEY = new PropertyTag(0x0FF60102);
	public static final PropertyTag PR_ACCESS_LEVEL = new PropertyTag(0x0FF70003);
	public static final PropertyTag PR_MAPPING_SIGNATURE = new PropertyTag(0x0FF80102);
	public static final PropertyTag PR_RECORD_KEY = new PropertyTag(0x0FF90102);
	public static final PropertyTag PR_STORE_RECORD_KEY = new PropertyTag(0x0FFA0102);
	public static final PropertyTag PR_STORE_ENTRYID = new PropertyTag(0x0FFB0102);
	public static final PropertyTag PR_MINI_ICON = new PropertyTag(0x0FFC0102);
	public static final PropertyTag PR_ICON = new PropertyTag(0x0FFD0102);
	public static final PropertyTag PR_OBJECT_TYPE = new PropertyTag(0x0FFE0003);
	/**
	 * PR_ENTRYID and PR_MEMBER_ENTRYID are both built from 0x0FFF0102. The same ID and type sit
	 * under two names, so only the field reference, not the int, shows which name a caller chose.
	 */
	public static final PropertyTag PR_ENTRYID = new PropertyTag(0x0FFF0102);
	public static final PropertyTag PR_MEMBER_ENTRYID = new PropertyTag(0x0FFF0102);
	/**
	 * Here 0x1000 sits in the high half, so it is the ID. The multi-value flag 0x1000 used by some
	 * tags below sits in the low half instead. value & 0xFFFF gives 0x001F, a plain string type
	 * with that flag clear.
	 */
	public static final PropertyTag PR_BODY = new PropertyTag(0x1000001F);
	public static final PropertyTag PR_REPORT_TEXT = new PropertyTag(0x1001001F);
	public static final PropertyTag PR_ORIGINATOR_AND_DL_EXPANSION_HISTORY = new PropertyTag(0x10020102);
	public static final PropertyTag PR_REPORTING_DL_NAME = new PropertyTag(0x10030102);
	public static final PropertyTag PR_REPORTING_MTA_CERTIFICATE = new PropertyTag(0x10040102);
	/**
	 * The counters at IDs 0x1006, 0x1007, 0x1010 and 0x1011 are 32-bit integers, while 0x1008 is a
	 * string and 0x1009 is binary. The step from 0x1009 to 0x1010 looks like one but skips six
	 * hexadecimal IDs, 0x100A to 0x100F, none of which has a field.
	 */
	public static final PropertyTag PR_RTF_SYNC_BODY_CRC = new PropertyTag(0x10060003);
	public static final PropertyTag PR_RTF_SYNC_BODY_COUNT = new PropertyTag(0x10070003);
	public static final PropertyTag PR_RTF_SYNC_BODY_TAG = new PropertyTag(0x1008001F);
	public static final PropertyTag PR_RTF_COMPRESSED = new PropertyTag(0x10090102);
	public static final PropertyTag PR_RTF_SYNC_PREFIX_COUNT = new PropertyTag(0x10100003);
	public static final PropertyTag PR_RTF_SYNC_TRAILING_COUNT = new PropertyTag(0x10110003);
	public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_ENTRYID = new PropertyTag(0x10120102);
	/**
	 * The type is binary, 0x0102. The value under this tag is bytes, and no string type guides how
	 * to decode them.
	 */
	public static final PropertyTag PR_HTML = new PropertyTag(0x10130102);
	public static final PropertyTag PR_INTERNET_APPROVED = new PropertyTag(0x1030001F);
	public static final PropertyTag PR_INTERNET_CONTROL = new PropertyTag(0x1031001F);
	public static final PropertyTag PR_INTERNET_DISTRIBUTION = new PropertyTag(0x1032001F);
	public static final PropertyTag PR_INTERNET_FOLLOWUP_TO = new PropertyTag(0x1033001F);
	public static final PropertyTag PR_INTERNET_LINES = new PropertyTag(0x10340003);
	public static final PropertyTag PR_INTERNET_MESSAGE_ID = new PropertyTag(0x1035001F);
	public static final PropertyTag PR_INTERNET_NEWSGROUPS = new PropertyTag(0x1036001F);
	public static final PropertyTag PR_INTERNET_ORGANIZATION = new PropertyTag(0x1037001F);
	public static final PropertyTag PR_INTERNET_NNTP_PATH = new PropertyTag(0x1038001F);
	public static final PropertyTag PR_INTERNET_REFERENCES = new PropertyTag(0x1039001F);
	public static final PropertyTag PR_SUPERSEDES = new PropertyTag(0x103A001F);
	public static final PropertyTag PR_POST_FOLDER_ENTRIES = new PropertyTag(0x103B0102);
	public static final PropertyTag PR_POST_FOLDER_NAMES = new PropertyTag(0x103C001F);
	public static final PropertyTag PR_POST_REPLY_FOLDER_ENTRIES = new PropertyTag(0x103D0102);
	public static final PropertyTag PR_POST_REPLY_FOLDER_NAMES = new PropertyTag(0x103E001F);
	public static final PropertyTag PR_POST_REPLY_DENIED = new PropertyTag(0x103F0102);
	public static final PropertyTag PR_NNTP_XREF = new PropertyTag(0x1040001F);
	public static final PropertyTag PR_INTERNET_PRECEDENCE = new PropertyTag(0x1041001F);
	public static final PropertyTag PR_IN_REPLY_TO_ID = new PropertyTag(0x1042001F);
	public static final PropertyTag PR_LIST_HELP = new PropertyTag(0x1043001F);
	public static final PropertyTag PR_LIST_SUBSCRIBE = new PropertyTag(0x1044001F);
	public static final PropertyTag PR_LIST_UNSUBSCRIBE = new PropertyTag(0x1045001F);
	public static final PropertyTag PR_ACTION = new PropertyTag(0x10800003);
	/**
	 * This field holds the same value, 0x10810003, as PR_LAST_VERB_EXECUTED far below. The next
	 * field matches PR_LAST_VERB_EXECUTION_TIME in the same way. A search for either value finds
	 * two names in distant parts of the list.
	 */
	public static final PropertyTag PR_ACTION_FLAG = new PropertyTag(0x10810003);
	public static final PropertyTag PR_ACTION_DATE = new PropertyTag(0x10820040);
	public static final PropertyTag PR_FLAG_STATUS = new PropertyTag(0x10900003);
	/**
	 * PR_FLAG_ICON is declared before PR_FLAG_COMPLETE, although its ID 0x1095 is higher than that
	 * field's 0x1091. Declaration order is therefore not ID order, even inside one block.
	 */
	public static final PropertyTag PR_FLAG_ICON = new PropertyTag(0x10950003);
	public static final PropertyTag PR_FLAG_COMPLETE = new PropertyTag(0x10910040);
	public static final PropertyTag PR_SMTP_TEMP_TBL_DATA = new PropertyTag(0x10C00102);
	/**
	 * The _2 and _3 suffixes do not track type. This field ends in 0x0003, an integer, and sits
	 * between two binary 0x0102 neighbours; the three have consecutive IDs 0x10C0 to 0x10C2.
	 */
	public static final PropertyTag PR_SMTP_TEMP_TBL_DATA_2 = new PropertyTag(0x10C10003);
	public static final PropertyTag PR_SMTP_TEMP_TBL_DATA_3 = new PropertyTag(0x10C20102);
	public static final PropertyTag PR_CAL_START_TIME = new PropertyTag(0x10C30040);
	public static final PropertyTag PR_CAL_END_TIME = new PropertyTag(0x10C40040);
	public static final PropertyTag PR_CAL_RECURRING_ID = new PropertyTag(0x10C50040);
	public static final PropertyTag PR_DAV_SUBMIT_DATA = new PropertyTag(0x10C6001F);
	public static final PropertyTag PR_CDO_EXPANSION_INDEX = new PropertyTag(0x10C70003);
	public static final PropertyTag PR_IFS_INTERNAL_DATA = new PropertyTag(0x10C80102);
	public static final PropertyTag PR_CAL_REMINDER_NEXT_TIME = new PropertyTag(0x10CA0040);
	public static final PropertyTag PR_OWA_URL = new PropertyTag(0x10F1001F);
	public static final PropertyTag PR_DISABLE_FULL_FIDELITY = new PropertyTag(0x10F2000B);
	public static final PropertyTag PR_URL_COMP_NAME = new PropertyTag(0x10F3001F);
	public static final PropertyTag PR_ATTR_HIDDEN = new PropertyTag(0x10F4000B);
	public static final PropertyTag PR_ATTR_SYSTEM = new PropertyTag(0x10F5000B);
	public static final PropertyTag PR_ATTR_READONLY = new PropertyTag(0x10F6000B);
	public static final PropertyTag PR_P1_CONTENT = new PropertyTag(0x11000102);
	public static final PropertyTag PR_P1_CONTENT_TYPE = new PropertyTag(0x11010102);
	/**
	 * IDs restart at 0x3000 here: 0x30000003 >>> 16 is 0x3000, and the type is again the 32-bit
	 * integer. The same split of high ID and low type decodes every block of the list.
	 */
	public static final PropertyTag PR_ROWID = new PropertyTag(0x30000003);
	public static final PropertyTag PR_DISPLAY_NAME = new PropertyTag(0x3001001F);
	public static final PropertyTag PR_ADDRTYPE = new PropertyTag(0x3002001F);
	public static final PropertyTag PR_EMAIL_ADDRESS = new PropertyTag(0x3003001F);
	public static final PropertyTag PR_COMMENT = new PropertyTag(0x3004001F);
	public static final PropertyTag PR_DEPTH = new PropertyTag(0x30050003);
	public static final PropertyTag PR_PROVIDER_DISPLAY = new PropertyTag(0x3006001F);
	public static final PropertyTag PR_CREATION_TIME = new PropertyTag(0x30070040);
	public static final PropertyTag PR_LAST_MODIFICATION_TIME = new PropertyTag(0x30080040);
	public static final PropertyTag PR_RESOURCE_FLAGS = new PropertyTag(0x30090003);
	public static final PropertyTag PR_PROVIDER_DLL_NAME = new PropertyTag(0x300A001F);
	public static final PropertyTag PR_SEARCH_KEY = new PropertyTag(0x300B0102);
	public static final PropertyTag PR_PROVIDER_UID = new PropertyTag(0x300C0102);
	public static final PropertyTag PR_PROVIDER_ORDINAL = new PropertyTag(0x300D0003);
	public static final PropertyTag PR_FORM_VERSION = new PropertyTag(0x3301001F);
	public static final PropertyTag PR_FORM_CLSID = new PropertyTag(0x33020048);
	public static final PropertyTag PR_FORM_CONTACT_NAME = new PropertyTag(0x3303001F);
	public static final PropertyTag PR_FORM_CATEGORY = new PropertyTag(0x3304001F);
	public static final PropertyTag PR_FORM_CATEGORY_SUB = new PropertyTag(0x3305001F);
	/**
	 * A low half of 0x1003 sets the multi-value flag 0x1000 on the integer type 0x0003. 0x1003 &
	 * 0x1000 is nonzero, and 0x1003 & 0x0FFF gives 0x0003, so the value is a list of 32-bit
	 * integers rather than one.
	 */
	public static final PropertyTag PR_FORM_HOST_MAP = new PropertyTag(0x33061003);
	public static final PropertyTag PR_FORM_HIDDEN = new PropertyTag(0x3307000B);
	public static final PropertyTag PR_FORM_DESIGNER_NAME = new PropertyTag(0x3308001F);
	public static final PropertyTag PR_FORM_DESIGNER_GUID = new PropertyTag(0x33090048);
	public static final PropertyTag PR_FORM_MESSAGE_BEHAVIOR = new PropertyTag(0x330A0003);
	public static final PropertyTag PR_DEFAULT_STORE = new PropertyTag(0x3400000B);
	public static final PropertyTag PR_STORE_SUPPORT_MASK = new PropertyTag(0x340D0003);
	public static final PropertyTag PR_STORE_STATE = new PropertyTag(0x340E0003);
	public static final PropertyTag PR_IPM_SUBTREE_SEARCH_KEY = new PropertyTag(0x34100102);
	public static final PropertyTag PR_IPM_OUTBOX_SEARCH_KEY = new PropertyTag(0x34110102);
	public static final PropertyTag PR_IPM_WASTEBASKET_SEARCH_KEY = new PropertyTag(0x34120102);
	public static final PropertyTag PR_IPM_SENTMAIL_SEARCH_KEY = new PropertyTag(0x34130102);
	public static final PropertyTag PR_MDB_PROVIDER = new PropertyTag(0x34140102);
	/**
	 * 0x3415000D is another object-typed tag. Like the others ending in 0x000D, it has no inline
	 * value, which sets it apart from the binary and integer tags in this 0x34xx block.
	 */
	public static final PropertyTag PR_RECEIVE_FOLDER_SETTINGS = new PropertyTag(0x3415000D);
	/**
	 * IDs jump from 0x3415 to 0x35DF, then run from 0x35E0 to 0x35E2 and onward without 0x35E1.
	 * IDs inside one block are not contiguous either.
	 */
	public static final PropertyTag PR_VALID_FOLDER_MASK = new PropertyTag(0x35DF0003);
	public static final PropertyTag PR_IPM_SUBTREE_ENTRYID = new PropertyTag(0x35E00102);
	public static final PropertyTag PR_IPM_OUTBOX_ENTRYID = new PropertyTag(0x35E20102);
	public static final PropertyTag PR_IPM_WASTEBASKET_ENTRYID = new PropertyTag(0x35E30102);
	public static final PropertyTag PR_IPM_SENTMAIL_ENTRYID = new PropertyTag(0x35E40102);
	public static final PropertyTag PR_VIEWS_ENTRYID = new PropertyTag(0x35E50102);
	public static final PropertyTag PR_COMMON_VIEWS_ENTRYID = new PropertyTag(0x35E60102);
	public static final PropertyTag PR_FINDER_ENTRYID = new PropertyTag(0x35E70102);
	/**
	 * IDs from 0x3600 to 0x3617 mix integer, object, boolean, string, list, binary and 64-bit
	 * types. The type has to be read from each value's own low half, never inferred from its
	 * neighbours.
	 */
	public static final PropertyTag PR_CONTAINER_FLAGS = new PropertyTag(0x36000003);
	public static final PropertyTag PR_FOLDER_TYPE = new PropertyTag(0x36010003);
	public static final PropertyTag PR_CONTENT_COUNT = new PropertyTag(0x36020003);
	public static final PropertyTag PR_CONTENT_UNREAD = new PropertyTag(0x36030003);
	public static final PropertyTag PR_CREATE_TEMPLATES = new PropertyTag(0x3604000D);
	public static final PropertyTag PR_DETAILS_TABLE = new PropertyTag(0x3605000D);
	public static final PropertyTag PR_SEARCH = new PropertyTag(0x3607000D);
	public static final PropertyTag PR_SELECTABLE = new PropertyTag(0x3609000B);
	public static final PropertyTag PR_SUBFOLDERS = new PropertyTag(0x360A000B);
	public static final PropertyTag PR_STATUS = new PropertyTag(0x360B0003);
	public static final PropertyTag PR_ANR = new PropertyTag(0x360C001F);
	public static final PropertyTag PR_CONTENTS_SORT_ORDER = new PropertyTag(0x360D1003);
	public static final PropertyTag PR_CONTAINER_HIERARCHY = new PropertyTag(0x360E000D);
	public static final PropertyTag PR_CONTAINER_CONTENTS = new PropertyTag(0x360F000D);
	public static final PropertyTag PR_FOLDER_ASSOCIATED_CONTENTS = new PropertyTag(0x3610000D);
	public static final PropertyTag PR_DEF_CREATE_DL = new PropertyTag(0x36110102);
	public static final PropertyTag PR_DEF_CREATE_MAILUSER = new PropertyTag(0x36120102);
	public static final PropertyTag PR_CONTAINER_CLASS = new PropertyTag(0x3613001F);
	public static final PropertyTag PR_CONTAINER_MODIFY_VERSION = new PropertyTag(0x36140014);
	public static final PropertyTag PR_AB_PROVIDER_ID = new PropertyTag(0x36150102);
	public static final PropertyTag PR_DEFAULT_VIEW_ENTRYID = new PropertyTag(0x36160102);
	public static final PropertyTag PR_ASSOC_CONTENT_COUNT = new PropertyTag(0x36170003);
	public static final PropertyTag PR_PACKED_NAME_PROPS = new PropertyTag(0x361C0102);
	/**
	 * IDs 0x36D0 to 0x36D7 are binary tags in unbroken ascending order. The multi-valued binary
	 * tag at 0x36D8 follows them.
	 */
	public static final PropertyTag PR_IPM_APPOINTMENT_ENTRYID = new PropertyTag(0x36D00102);
	public static final PropertyTag PR_IPM_CONTACT_ENTRYID = new PropertyTag(0x36D10102);
	public static final PropertyTag PR_IPM_JOURNAL_ENTRYID = new PropertyTag(0x36D20102);
	public static final PropertyTag PR_IPM_NOTE_ENTRYID = new PropertyTag(0x36D30102);
	public static final PropertyTag PR_IPM_TASK_ENTRYID = new PropertyTag(0x36D40102);
	public static final PropertyTag PR_REMINDERS_ONLINE_ENTRYID = new PropertyTag(0x36D50102);
	public static final PropertyTag PR_REMINDERS_OFFLINE_ENTRYID = new PropertyTag(0x36D60102);
	public static final PropertyTag PR_IPM_DRAFTS_ENTRYID = new PropertyTag(0x36D70102);
	/**
	 * A low half of 0x1102 is the multi-value flag on the binary type. 0x1102 & 0x0FFF is 0x0102,
	 * so this tag holds a list of byte arrays, as do the other tags below that end in 0x1102.
	 */
	public static final PropertyTag PR_OUTLOOK_2003_ENTRYIDS = new PropertyTag(0x36D81102);
	public static final PropertyTag PR_FOLDER_WEBVIEWINFO = new PropertyTag(0x36DF0102);
	public static final PropertyTag PR_FOLDER_XVIEWINFO_E = new PropertyTag(0x36E00102);
	public static final PropertyTag PR_FOLDER_VIEWS_ONLY = new PropertyTag(0x36E10003);
	public static final PropertyTag PR_FREEBUSY_ENTRYIDS = new PropertyTag(0x36E41102);
	public static final PropertyTag PR_DEF_MSG_CLASS = new PropertyTag(0x36E5001F);
	public static final PropertyTag PR_DEF_FORM_NAME = new PropertyTag(0x36E6001F);
	public static final PropertyTag PR_GENERATE_EXCHANGE_VIEWS = new PropertyTag(0x36E9000B);
	public static final PropertyTag PR_AGING_PERIOD = new PropertyTag(0x36EC0003);
	public static final PropertyTag PR_AGING_GRANULARITY = new PropertyTag(0x36EE0003);
	public static final PropertyTag PR_ATTACHMENT_X400_PARAMETERS = new PropertyTag(0x37000102);
	/**
	 * PR_ATTACH_DATA_OBJ and PR_ATTACH_DATA_BIN share ID 0x3701. The first has object type 0x000D
	 * and the second binary type 0x0102, so the same property is reachable either as an object or
	 * as bytes, depending on which tag a caller passes.
	 */
	public static final PropertyTag PR_ATTACH_DATA_OBJ = new PropertyTag(0x3701000D);
	public static final PropertyTag PR_ATTACH_DATA_BIN = new PropertyTag(0x37010102);
	public static final PropertyTag PR_ATTACH_ENCODING = new PropertyTag(0x37020102);
	/**
	 * Its value, 0x3703001F, is repeated by PR_ATTACH_EXTENSION_W at the very end of the list. The
	 * filename tags at 0x3704 and 0x3707 are likewise repeated there by their _W names; the suffix
	 * leaves the value unchanged.
	 */
	public static final PropertyTag PR_ATTACH_EXTENSION = new PropertyTag(0x3703001F);
	public static final PropertyTag PR_ATTACH_FILENAME = new PropertyTag(0x3704001F);
	public static final PropertyTag PR_ATTACH_METHOD = new PropertyTag(0x37050003);
	public static final PropertyTag PR_ATTACH_LONG_FILENAME = new PropertyTag(0x3707001F);
	public static final PropertyTag PR_ATTACH_PATHNAME = new PropertyTag(0x3708001F);
	public static final PropertyTag PR_ATTACH_RENDERING = new PropertyTag(0x37090102);
	public static final PropertyTag PR_ATTACH_TAG = new PropertyTag(0x370A0102);
	public static final PropertyTag PR_RENDERING_POSITION = new PropertyTag(0x370B0003);
	public static final PropertyTag PR_ATTACH_TRANSPORT_NAME = new PropertyTag(0x370C001F);
	public static final PropertyTag PR_ATTACH_LONG_PATHNAME = new PropertyTag(0x370D001F);
	public static final PropertyTag PR_ATTACH_MIME_TAG = new PropertyTag(0x370E001F);
	public static final PropertyTag PR_ATTACH_ADDITIONAL_INFO = new PropertyTag(0x370F0102);
	public static final PropertyTag PR_ATTACH_CONTENT_ID = new PropertyTag(0x3712001F);
	public static final PropertyTag PR_ATTACH_CONTENT_LOCATION = new PropertyTag(0x3713001F);
	public static final PropertyTag PR_ATTACH_FLAGS = new PropertyTag(0x37140003);
	public static final PropertyTag PR_ATTACH_CONTENT_DISPOSITION = new PropertyTag(0x3716001F);
	public static final PropertyTag PR_SYNCEVENT_SUPPRESS_GUID = new PropertyTag(0x38800102);
	public static final PropertyTag PR_DISPLAY_TYPE = new PropertyTag(0x39000003);
	public static final PropertyTag PR_TEMPLATEID = new PropertyTag(0x39020102);
	public static final PropertyTag PR_PRIMARY_CAPABILITY = new PropertyTag(0x39040102);
	/**
	 * PR_SMTP_ADDRESS is string-typed at ID 0x39FE. The two names after it both hold 0x39FF001F,
	 * the same ID and type, and so they give the same int value.
	 */
	public static final PropertyTag PR_SMTP_ADDRESS = new PropertyTag(0x39FE001F);
	public static final PropertyTag PR_7BIT_DISPLAY_NAME = new PropertyTag(0x39FF001F);
	public static final PropertyTag PR_EMS_AB_DISPLAY_NAME_PRINTABLE = new PropertyTag(0x39FF001F);
	public static final PropertyTag PR_ACCOUNT = new PropertyTag(0x3A00001F);
	public static final PropertyTag PR_ALTERNATE_RECIPIENT = new PropertyTag(0x3A010102);
	public static final PropertyTag PR_CALLBACK_TELEPHONE_NUMBER = new PropertyTag(0x3A02001F);
	public static final PropertyTag PR_CONVERSION_PROHIBITED = new PropertyTag(0x3A03000B);
	public static final PropertyTag PR_DISCLOSE_RECIPIENTS = new PropertyTag(0x3A04000B);
	public static final PropertyTag PR_GENERATION = new PropertyTag(0x3A05001F);
	public static final PropertyTag PR_GIVEN_NAME = new PropertyTag(0x3A06001F);
	public static final PropertyTag PR_GOVERNMENT_ID_NUMBER = new PropertyTag(0x3A07001F);
	/**
	 * PR_BUSINESS_TELEPHONE_NUMBER and the next field both hold 0x3A08001F. Pairs of names sharing
	 * one value recur below at IDs 0x3A1B, 0x3A1C and 0x3A21.
	 */
	public static final PropertyTag PR_BUSINESS_TELEPHONE_NUMBER = new PropertyTag(0x3A08001F);
	public static final PropertyTag PR_OFFICE_TELEPHONE_NUMBER = new PropertyTag(0x3A08001F);
	public static final PropertyTag PR_HOME_TELEPHONE_NUMBER = new PropertyTag(0x3A09001F);
	public static final PropertyTag PR_INITIALS = new PropertyTag(0x3A0A001F);
	public static final PropertyTag PR_KEYWORD = new PropertyTag(0x3A0B001F);
	public static final PropertyTag PR_LANGUAGE = new PropertyTag(0x3A0C001F);
	public static final PropertyTag PR_LOCATION = new PropertyTag(0x3A0D001F);
	public static final PropertyTag PR_MAIL_PERMISSION = new PropertyTag(0x3A0E000B);
	public static final PropertyTag PR_MHS_COMMON_NAME = new PropertyTag(0x3A0F001F);
	public static final PropertyTag PR_ORGANIZATIONAL_ID_NUMBER = new PropertyTag(0x3A10001F);
	public static final PropertyTag PR_SURNAME = new PropertyTag(0x3A11001F);
	public static final PropertyTag PR_ORIGINAL_ENTRYID = new PropertyTag(0x3A120102);
	public static final PropertyTag PR_ORIGINAL_DISPLAY_NAME = new PropertyTag(0x3A13001F);
	public static final PropertyTag PR_ORIGINAL_SEARCH_KEY = new PropertyTag(0x3A140102);
	public static final PropertyTag PR_POSTAL_ADDRESS = new PropertyTag(0x3A15001F);
	public static final PropertyTag PR_COMPANY_NAME = new PropertyTag(0x3A16001F);
	public static final PropertyTag PR_TITLE = new PropertyTag(0x3A17001F);
	public static final PropertyTag PR_DEPARTMENT_NAME = new PropertyTag(0x3A18001F);
	public static final PropertyTag PR_OFFICE_LOCATION = new PropertyTag(0x3A19001F);
	public static final PropertyTag PR_PRIMARY_TELEPHONE_NUMBER = new PropertyTag(0x3A1A001F);
	public static final PropertyTag PR_BUSINESS2_TELEPHONE_NUMBER = new PropertyTag(0x3A1B001F);
	public static final PropertyTag PR_OFFICE2_TELEPHONE_NUMBER = new PropertyTag(0x3A1B001F);
	public static final PropertyTag PR_CELLULAR_TELEPHONE_NUMBER = new PropertyTag(0x3A1C001F);
	public static final PropertyTag PR_MOBILE_TELEPHONE_NUMBER = new PropertyTag(0x3A1C001F);
	public static final PropertyTag PR_RADIO_TELEPHONE_NUMBER = new PropertyTag(0x3A1D001F);
	public static final PropertyTag PR_CAR_TELEPHONE_NUMBER = new PropertyTag(0x3A1E001F);
	public static final PropertyTag PR_OTHER_TELEPHONE_NUMBER = new PropertyTag(0x3A1F001F);
	public static final PropertyTag PR_TRANSMITABLE_DISPLAY_NAME = new PropertyTag(0x3A20001F);
	public static final PropertyTag PR_BEEPER_TELEPHONE_NUMBER = new PropertyTag(0x3A21001F);
	public static final PropertyTag PR_PAGER_TELEPHONE_NUMBER = new PropertyTag(0x3A21001F);
	public static final PropertyTag PR_USER_CERTIFICATE = new PropertyTag(0x3A220102);
	public static final PropertyTag PR_PRIMARY_FAX_NUMBER = new PropertyTag(0x3A23001F);
	public static final PropertyTag PR_BUSINESS_FAX_NUMBER = new PropertyTag(0x3A24001F);
	public static final PropertyTag PR_HOME_FAX_NUMBER = new PropertyTag(0x3A25001F);
	/**
	 * From ID 0x3A26 to 0x3A2B, each ID is declared twice in a row under two names with identical
	 * values. Six IDs account for twelve fields.
	 */
	public static final PropertyTag PR_BUSINESS_ADDRESS_COUNTRY = new PropertyTag(0x3A26001F);
	public static final PropertyTag PR_COUNTRY = new PropertyTag(0x3A26001F);
	public static final PropertyTag PR_BUSINESS_ADDRESS_CITY = new PropertyTag(0x3A27001F);
	public static final PropertyTag PR_LOCALITY = new PropertyTag(0x3A27001F);
	public static final PropertyTag PR_BUSINESS_ADDRESS_STATE_OR_PROVINCE = new PropertyTag(0x3A28001F);
	public static final PropertyTag PR_STATE_OR_PROVINCE = new PropertyTag(0x3A28001F);
	public static final PropertyTag PR_BUSINESS_ADDRESS_STREET = new PropertyTag(0x3A29001F);
	public static final PropertyTag PR_STREET_ADDRESS = new PropertyTag(0x3A29001F);
	public static final PropertyTag PR_BUSINESS_ADDRESS_POSTAL_CODE = new PropertyTag(0x3A2A001F);
	public static final PropertyTag PR_POSTAL_CODE = new PropertyTag(0x3A2A001F);
	public static final PropertyTag PR_BUSINESS_ADDRESS_POST_OFFICE_BOX = new PropertyTag(0x3A2B001F);
	public static final PropertyTag PR_POST_OFFICE_BOX = new PropertyTag(0x3A2B001F);
	public static final PropertyTag PR_TELEX_NUMBER = new PropertyTag(0x3A2C001F);
	public static final PropertyTag PR_ISDN_NUMBER = new PropertyTag(0x3A2D001F);
	public static final PropertyTag PR_ASSISTANT_TELEPHONE_NUMBER = new PropertyTag(0x3A2E001F);
	public static final PropertyTag PR_HOME2_TELEPHONE_NUMBER = new PropertyTag(0x3A2F001F);
	public static final PropertyTag PR_ASSISTANT = new PropertyTag(0x3A30001F);
	public static final PropertyTag PR_SEND_RICH_INFO = new PropertyTag(0x3A40000B);
	public static final PropertyTag PR_WEDDING_ANNIVERSARY = new PropertyTag(0x3A410040);
	public static final PropertyTag PR_BIRTHDAY = new PropertyTag(0x3A420040);
	public static final PropertyTag PR_HOBBIES = new PropertyTag(0x3A43001F);
	public static final PropertyTag PR_MIDDLE_NAME = new PropertyTag(0x3A44001F);
	public static final PropertyTag PR_DISPLAY_NAME_PREFIX = new PropertyTag(0x3A45001F);
	public static final PropertyTag PR_PROFESSION = new PropertyTag(0x3A46001F);
	/**
	 * PR_PREFERRED_BY_NAME and PR_REFERRED_BY_NAME differ by one prefix, yet both hold 0x3A47001F.
	 * A search by value cannot tell which of the two names a caller used.
	 */
	public static final PropertyTag PR_PREFERRED_BY_NAME = new PropertyTag(0x3A47001F);
	public static final PropertyTag PR_REFERRED_BY_NAME = new PropertyTag(0x3A47001F);
	public static final PropertyTag PR_SPOUSE_NAME = new PropertyTag(0x3A48001F);
	public static final PropertyTag PR_COMPUTER_NETWORK_NAME = new PropertyTag(0x3A49001F);
	public static final PropertyTag PR_CUSTOMER_ID = new PropertyTag(0x3A4A001F);
	public static final PropertyTag PR_TTYTDD_PHONE_NUMBER = new PropertyTag(0x3A4B001F);
	public static final PropertyTag PR_FTP_SITE = new PropertyTag(0x3A4C001F);
	/**
	 * A low half of 0x0002 is the MAPI 16-bit signed integer type, the narrowest numeric type in
	 * this list. Its values fit a Java short exactly.
	 */
	public static final PropertyTag PR_GENDER = new PropertyTag(0x3A4D0002);
	public static final PropertyTag PR_MANAGER_NAME = new PropertyTag(0x3A4E001F);
	public static final PropertyTag PR_NICKNAME = new PropertyTag(0x3A4F001F);
	public static final PropertyTag PR_PERSONAL_HOME_PAGE = new PropertyTag(0x3A50001F);
	public static final PropertyTag PR_BUSINESS_HOME_PAGE = new PropertyTag(0x3A51001F);
	public static final PropertyTag PR_CONTACT_VERSION = new PropertyTag(0x3A520048);
	/**
	 * 0x3A531102 and the 0x3A54101F below it are multi-valued. The first is a list of byte arrays.
	 * The second has low half 0x101F, which masks with 0x0FFF to 0x001F, making it a list of
	 * strings.
	 */
	public static final PropertyTag PR_CONTACT_ENTRYIDS = new PropertyTag(0x3A531102);
	public static final PropertyTag PR_CONTACT_ADDRTYPES = new PropertyTag(0x3A54101F);
	public static final PropertyTag PR_CONTACT_DEFAULT_ADDRESS_INDEX = new PropertyTag(0x3A550003);
	public static final PropertyTag PR_CONTACT_EMAIL_ADDRESSES = new PropertyTag(0x3A56101F);
	public static final PropertyTag PR_COMPANY_MAIN_PHONE_NUMBER = new PropertyTag(0x3A57001F);
	public static final PropertyTag PR_CHILDRENS_NAMES = new PropertyTag(0x3A58101F);
	public static final PropertyTag PR_HOME_ADDRESS_CITY = new PropertyTag(0x3A59001F);
	public static final PropertyTag PR_HOME_ADDRESS_COUNTRY = new PropertyTag(0x3A5A001F);
	public static final PropertyTag PR_HOME_ADDRESS_POSTAL_CODE = new PropertyTag(0x3A5B001F);
	public static final PropertyTag PR_HOME_ADDRESS_STATE_OR_PROVINCE = new PropertyTag(0x3A5C001F);
	public static final PropertyTag PR_HOME_ADDRESS_STREET = new PropertyTag(0x3A5D001F);
	public static final PropertyTag PR_HOME_ADDRESS_POST_OFFICE_BOX = new PropertyTag(0x3A5E001F);
	public static final PropertyTag PR_OTHER_ADDRESS_CITY = new PropertyTag(0x3A5F001F);
	public static final PropertyTag PR_OTHER_ADDRESS_COUNTRY = new PropertyTag(0x3A60001F);
	public static final PropertyTag PR_OTHER_ADDRESS_POSTAL_CODE = new PropertyTag(0x3A61001F);
	public static final PropertyTag PR_OTHER_ADDRESS_STATE_OR_PROVINCE = new PropertyTag(0x3A62001F);
	public static final PropertyTag PR_OTHER_ADDRESS_STREET = new PropertyTag(0x3A63001F);
	public static final PropertyTag PR_OTHER_ADDRESS_POST_OFFICE_BOX = new PropertyTag(0x3A64001F);
	/**
	 * 0x3A701102 ends this block. IDs resume at 0x3D00, several hundred IDs further on, with no
	 * fields in between.
	 */
	public static final PropertyTag PR_USER_X509_CERTIFICATE = new PropertyTag(0x3A701102);
	public static final PropertyTag PR_SEND_INTERNET_ENCODING = new PropertyTag(0x3A710003);
	public static final PropertyTag PR_STORE_PROVIDERS = new PropertyTag(0x3D000102);
	public static final PropertyTag PR_AB_PROVIDERS = new PropertyTag(0x3D010102);
	public static final PropertyTag PR_TRANSPORT_PROVIDERS = new PropertyTag(0x3D020102);
	public static final PropertyTag PR_DEFAULT_PROFILE = new PropertyTag(0x3D04000B);
	public static final PropertyTag PR_AB_SEARCH_PATH = new PropertyTag(0x3D051102);
	public static final PropertyTag PR_AB_DEFAULT_DIR = new PropertyTag(0x3D060102);
	public static final PropertyTag PR_AB_DEFAULT_PAB = new PropertyTag(0x3D070102);
	public static final PropertyTag PR_FILTERING_HOOKS = new PropertyTag(0x3D080102);
	public static final PropertyTag PR_SERVICE_NAME = new PropertyTag(0x3D09001F);
	public static final PropertyTag PR_SERVICE_DLL_NAME = new PropertyTag(0x3D0A001F);
	public static final PropertyTag PR_SERVICE_ENTRY_NAME = new PropertyTag(0x3D0B001F);
	public static final PropertyTag PR_SERVICE_UID = new PropertyTag(0x3D0C0102);
	public static final PropertyTag PR_SERVICE_EXTRA_UIDS = new PropertyTag(0x3D0D0102);
	public static final PropertyTag PR_SERVICES = new PropertyTag(0x3D0E0102);
	/**
	 * 0x3D0F101F and 0x3D10101F are two consecutive multi-valued string tags among single-valued
	 * neighbours. Because the flag sits only in the low half, their IDs still fall in sequence
	 * with those neighbours.
	 */
	public static final PropertyTag PR_SERVICE_SUPPORT_FILES = new PropertyTag(0x3D0F101F);
	public static final PropertyTag PR_SERVICE_DELETE_FILES = new PropertyTag(0x3D10101F);
	public static final PropertyTag PR_AB_SEARCH_PATH_UPDATE = new PropertyTag(0x3D110102);
	public static final PropertyTag PR_PROFILE_NAME = new PropertyTag(0x3D12001F);
	public static final PropertyTag PR_ADMIN_SECURITY_DESCRIPTOR = new PropertyTag(0x3D210102);
	public static final PropertyTag PR_IDENTITY_DISPLAY = new PropertyTag(0x3E00001F);
	public static final PropertyTag PR_IDENTITY_ENTRYID = new PropertyTag(0x3E010102);
	public static final PropertyTag PR_RESOURCE_METHODS = new PropertyTag(0x3E020003);
	public static final PropertyTag PR_RESOURCE_TYPE = new PropertyTag(0x3E030003);
	public static final PropertyTag PR_STATUS_CODE = new PropertyTag(0x3E040003);
	public static final PropertyTag PR_IDENTITY_SEARCH_KEY = new PropertyTag(0x3E050102);
	public static final PropertyTag PR_OWN_STORE_ENTRYID = new PropertyTag(0x3E060102);
	public static final PropertyTag PR_RESOURCE_PATH = new PropertyTag(0x3E07001F);
	public static final PropertyTag PR_STATUS_STRING = new PropertyTag(0x3E08001F);
	public static final PropertyTag PR_X400_DEFERRED_DELIVERY_CANCEL = new PropertyTag(0x3E09000B);
	public static final PropertyTag PR_HEADER_FOLDER_ENTRYID = new PropertyTag(0x3E0A0102);
	public static final PropertyTag PR_REMOTE_PROGRESS = new PropertyTag(0x3E0B0003);
	public static final PropertyTag PR_REMOTE_PROGRESS_TEXT = new PropertyTag(0x3E0C001F);
	public static final PropertyTag PR_REMOTE_VALIDATE_OK = new PropertyTag(0x3E0D000B);
	public static final PropertyTag PR_CONTROL_FLAGS = new PropertyTag(0x3F000003);
	public static final PropertyTag PR_CONTROL_STRUCTURE = new PropertyTag(0x3F010102);
	public static final PropertyTag PR_CONTROL_TYPE = new PropertyTag(0x3F020003);
	public static final PropertyTag PR_DELTAX = new PropertyTag(0x3F030003);
	public static final PropertyTag PR_DELTAY = new PropertyTag(0x3F040003);
	public static final PropertyTag PR_XPOS = new PropertyTag(0x3F050003);
	public static final PropertyTag PR_YPOS = new PropertyTag(0x3F060003);
	public static final PropertyTag PR_CONTROL_ID = new PropertyTag(0x3F070102);
	public static final PropertyTag PR_INITIAL_DETAILS_PANE = new PropertyTag(0x3F080003);
	/**
	 * 0x3F800014 starts a run of 64-bit integer tags at IDs 0x3F80 to 0x3F82. Casting any of their
	 * values to an int would drop the upper 32 bits.
	 */
	public static final PropertyTag PR_DID = new PropertyTag(0x3F800014);
	public static final PropertyTag PR_SEQID = new PropertyTag(0x3F810014);
	public static final PropertyTag PR_DRAFTID = new PropertyTag(0x3F820014);
	public static final PropertyTag PR_CHECK_IN_TIME = new PropertyTag(0x3F830040);
	public static final PropertyTag PR_CHECK_IN_COMMENT = new PropertyTag(0x3F84001F);
	public static final PropertyTag PR_VERSION_OP_CODE = new PropertyTag(0x3F850003);
	public static final PropertyTag PR_VERSION_OP_DATA = new PropertyTag(0x3F860102);
	public static final PropertyTag PR_VERSION_SEQUENCE_NUMBER = new PropertyTag(0x3F870003);
	public static final PropertyTag PR_ATTACH_ID = new PropertyTag(0x3F880014);
	public static final PropertyTag PR_PKM_DOC_STATUS = new PropertyTag(0x3F8D001F);
	public static final PropertyTag PR_MV_PKM_OPERATION_REQ = new PropertyTag(0x3F8E101F);
	public static final PropertyTag PR_PKM_DOC_INTERNAL_STATE = new PropertyTag(0x3F8F001F);
	/**
	 * This 16-bit integer tag sits among string, list and binary tags. Its low half, 0x0002, sets
	 * its width; the name does not.
	 */
	public static final PropertyTag PR_VERSIONING_FLAGS = new PropertyTag(0x3F900002);
	public static final PropertyTag PR_PKM_LAST_UNAPPROVED_VID = new PropertyTag(0x3F910102);
	public static final PropertyTag PR_MV_PKM_VERSION_LABELS = new PropertyTag(0x3F92101F);
	public static final PropertyTag PR_MV_PKM_VERSION_STATUS = new PropertyTag(0x3F93101F);
	public static final PropertyTag PR_PKM_INTERNAL_DATA = new PropertyTag(0x3F940102);
	public static final PropertyTag PR_LAST_CONFLICT = new PropertyTag(0x3FC90102);
	public static final PropertyTag PR_CONFLICT_MSG_KEY = new PropertyTag(0x3FCA0102);
	public static final PropertyTag PR_REPL_HEADER = new PropertyTag(0x3FD00102);
	public static final PropertyTag PR_REPL_STATUS = new PropertyTag(0x3FD10102);
	public static final PropertyTag PR_REPL_CHANGES = new PropertyTag(0x3FD20102);
	public static final PropertyTag PR_REPL_RGM = new PropertyTag(0x3FD30102);
	public static final PropertyTag PR_RMI = new PropertyTag(0x3FD40102);
	public static final PropertyTag PR_INTERNAL_POST_REPLY = new PropertyTag(0x3FD50102);
	public static final PropertyTag PR_NTSD_MODIFICATION_TIME = new PropertyTag(0x3FD60040);
	public static final PropertyTag PR_PREVIEW_UNREAD = new PropertyTag(0x3FD8001F);
	public static final PropertyTag PR_PREVIEW = new PropertyTag(0x3FD9001F);
	public static final PropertyTag PR_ABSTRACT = new PropertyTag(0x3FDA001F);
	public static final PropertyTag PR_DL_REPORT_FLAGS = new PropertyTag(0x3FDB0003);
	public static final PropertyTag PR_BILATERAL_INFO = new PropertyTag(0x3FDC0102);
	public static final PropertyTag PR_MSG_BODY_ID = new PropertyTag(0x3FDD0003);
	public static final PropertyTag PR_INTERNET_CPID = new PropertyTag(0x3FDE0003);
	public static final PropertyTag PR_AUTO_RESPONSE_SUPPRESS = new PropertyTag(0x3FDF0003);
	/**
	 * PR_ACL_TABLE and PR_ACL_DATA share ID 0x3FE0. The first is object-typed and the second
	 * binary, so masking off the type would merge two tags that a caller reads in different ways.
	 */
	public static final PropertyTag PR_ACL_TABLE = new PropertyTag(0x3FE0000D);
	public static final PropertyTag PR_ACL_DATA = new PropertyTag(0x3FE00102);
	/**
	 * The same pattern repeats one ID later: 0x3FE1000D and 0x3FE10102 share ID 0x3FE1, one
	 * object-typed and one binary.
	 */
	public static final PropertyTag PR_RULES_TABLE = new PropertyTag(0x3FE1000D);
	public static final PropertyTag PR_RULES_DATA = new PropertyTag(0x3FE10102);
	public static final PropertyTag PR_FOLDER_DESIGN_FLAGS = new PropertyTag(0x3FE20003);
	public static final PropertyTag PR_DELEGATED_BY_RULE = new PropertyTag(0x3FE3000B);
	public static final PropertyTag PR_DESIGN_IN_PROGRESS = new PropertyTag(0x3FE4000B);
	public static final PropertyTag PR_SECURE_ORIGINATION = new PropertyTag(0x3FE5000B);
	public static final PropertyTag PR_PUBLISH_IN_ADDRESS_BOOK = new PropertyTag(0x3FE6000B);
	public static final PropertyTag PR_RESOLVE_METHOD = new PropertyTag(0x3FE70003);
	public static final PropertyTag PR_ADDRESS_BOOK_DISPLAY_NAME = new PropertyTag(0x3FE8001F);
	public static final PropertyTag PR_EFORMS_LOCALE_ID = new PropertyTag(0x3FE90003);
	public static final PropertyTag PR_HAS_DAMS = new PropertyTag(0x3FEA000B);
	public static final PropertyTag PR_DEFERRED_SEND_NUMBER = new PropertyTag(0x3FEB0003);
	public static final PropertyTag PR_DEFERRED_SEND_UNITS = new PropertyTag(0x3FEC0003);
	public static final PropertyTag PR_EXPIRY_NUMBER = new PropertyTag(0x3FED0003);
	public static final PropertyTag PR_EXPIRY_UNITS = new PropertyTag(0x3FEE0003);
	public static final PropertyTag PR_DEFERRED_SEND_TIME = new PropertyTag(0x3FEF0040);
	public static final PropertyTag PR_CONFLICT_ENTRYID = new PropertyTag(0x3FF00102);
	public static final PropertyTag PR_MESSAGE_LOCALE_ID = new PropertyTag(0x3FF10003);
	public static final PropertyTag PR_RULE_TRIGGER_HISTORY = new PropertyTag(0x3FF20102);
	public static final PropertyTag PR_MOVE_TO_STORE_ENTRYID = new PropertyTag(0x3FF30102);
	public static final PropertyTag PR_MOVE_TO_FOLDER_ENTRYID = new PropertyTag(0x3FF40102);
	public static final PropertyTag PR_STORAGE_QUOTA_LIMIT = new PropertyTag(0x3FF50003);
	public static final PropertyTag PR_EXCESS_STORAGE_USED = new PropertyTag(0x3FF60003);
	public static final PropertyTag PR_SVR_GENERATING_QUOTA_MSG = new PropertyTag(0x3FF7001F);
	public static final PropertyTag PR_CREATOR_NAME = new PropertyTag(0x3FF8001F);
	public static final PropertyTag PR_CREATOR_ENTRYID = new PropertyTag(0x3FF90102);
	/**
	 * This field is declared between IDs 0x3FF9 and 0x3FFA although its own ID is 0x1081. Its
	 * value equals PR_ACTION_FLAG's, and the next field's value equals PR_ACTION_DATE's.
	 */
	public static final PropertyTag PR_LAST_VERB_EXECUTED = new PropertyTag(0x10810003);
	public static final PropertyTag PR_LAST_VERB_EXECUTION_TIME = new PropertyTag(0x10820040);
	public static final PropertyTag PR_LAST_MODIFIER_NAME = new PropertyTag(0x3FFA001F);
	public static final PropertyTag PR_LAST_MODIFIER_ENTRYID = new PropertyTag(0x3FFB0102);
	public static final PropertyTag PR_REPLY_RECIPIENT_SMTP_PROXIES = new PropertyTag(0x3FFC001F);
	public static final PropertyTag PR_MESSAGE_CODEPAGE = new PropertyTag(0x3FFD0003);
	public static final PropertyTag PR_EXTENDED_ACL_DATA = new PropertyTag(0x3FFE0102);
	public static final PropertyTag PR_FROM_I_HAVE = new PropertyTag(0x3FFF000B);
	/**
	 * IDs 0x4000 to 0x4017 are nearly all 32-bit integer tags; 0x40110102 is the one binary tag
	 * among them. ID 0x4008 has no field.
	 */
	public static final PropertyTag PR_NEW_ATTACH = new PropertyTag(0x40000003);
	public static final PropertyTag PR_START_EMBED = new PropertyTag(0x40010003);
	public static final PropertyTag PR_END_EMBED = new PropertyTag(0x40020003);
	public static final PropertyTag PR_START_RECIP = new PropertyTag(0x40030003);
	public static final PropertyTag PR_END_RECIP = new PropertyTag(0x40040003);
	public static final PropertyTag PR_END_CC_RECIP = new PropertyTag(0x40050003);
	public static final PropertyTag PR_END_BCC_RECIP = new PropertyTag(0x40060003);
	public static final PropertyTag PR_END_P1_RECIP = new PropertyTag(0x40070003);
	public static final PropertyTag PR_START_TOP_FLD = new PropertyTag(0x40090003);
	public static final PropertyTag PR_START_SUB_FLD = new PropertyTag(0x400A0003);
	public static final PropertyTag PR_END_FOLDER = new PropertyTag(0x400B0003);
	public static final PropertyTag PR_START_MESSAGE = new PropertyTag(0x400C0003);
	public static final PropertyTag PR_END_MESSAGE = new PropertyTag(0x400D0003);
	public static final PropertyTag PR_END_ATTACH = new PropertyTag(0x400E0003);
	public static final PropertyTag PR_EC_WARNING = new PropertyTag(0x400F0003);
	public static final PropertyTag PR_START_FAI_MSG = new PropertyTag(0x40100003);
	public static final PropertyTag PR_NEW_FX_FOLDER = new PropertyTag(0x40110102);
	public static final PropertyTag PR_INCR_SYNC_CHG = new PropertyTag(0x40120003);
	public static final PropertyTag PR_INCR_SYNC_DEL = new PropertyTag(0x40130003);
	public static final PropertyTag PR_INCR_SYNC_END = new PropertyTag(0x40140003);
	public static final PropertyTag PR_INCR_SYNC_MSG = new PropertyTag(0x40150003);
	public static final PropertyTag PR_FX_DEL_PROP = new PropertyTag(0x40160003);
	public static final PropertyTag PR_IDSET_GIVEN = new PropertyTag(0x40170003);
	public static final PropertyTag PR_SENDER_FLAGS = new PropertyTag(0x40190003);
	public static final PropertyTag PR_SENT_REPRESENTING_FLAGS = new PropertyTag(0x401A0003);
	public static final PropertyTag PR_RCVD_BY_FLAGS = new PropertyTag(0x401B0003);
	public static final PropertyTag PR_RCVD_REPRESENTING_FLAGS = new PropertyTag(0x401C0003);
	public static final PropertyTag PR_ORIGINAL_SENDER_FLAGS = new PropertyTag(0x401D0003);
	public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_FLAGS = new PropertyTag(0x401E0003);
	public static final PropertyTag PR_REPORT_FLAGS = new PropertyTag(0x401F0003);
	public static final PropertyTag PR_READ_RECEIPT_FLAGS = new PropertyTag(0x40200003);
	public static final PropertyTag PR_SOFT_DELETES = new PropertyTag(0x4021000B);
	public static final PropertyTag PR_MESSAGE_SUBMISSION_ID_FROM_CLIENT = new PropertyTag(0x402C0102);
	public static final PropertyTag PR_SENDER_SIMPLE_DISP_NAME = new PropertyTag(0x4030001F);
	public static final PropertyTag PR_SENT_REPRESENTING_SIMPLE_DISP_NAME = new PropertyTag(0x4031001F);
	public static final PropertyTag PR_CREATOR_SIMPLE_DISP_NAME = new PropertyTag(0x4038001F);
	public static final PropertyTag PR_ORG_ADDR_TYPE = new PropertyTag(0x403D001F);
	public static final PropertyTag PR_ORG_EMAIL_ADDR = new PropertyTag(0x403E001F);
	public static final PropertyTag PR_CREATOR_FLAGS = new PropertyTag(0x40590003);
	public static final PropertyTag PR_MODIFIER_FLAGS = new PropertyTag(0x405A0003);
	public static final PropertyTag PR_ORIGINATOR_FLAGS = new PropertyTag(0x405B0003);
	public static final PropertyTag PR_REPORT_DESTINATION_FLAGS = new PropertyTag(0x405C0003);
	public static final PropertyTag PR_ORIGINAL_AUTHOR_FLAGS = new PropertyTag(0x405D0003);
	public static final PropertyTag PR_ORIGINATOR_SEARCH_KEY = new PropertyTag(0x40610102);
	public static final PropertyTag PR_REPORT_DESTINATION_SEARCH_KEY = new PropertyTag(0x40640102);
	public static final PropertyTag PR_ER_FLAG = new PropertyTag(0x40650003);
	/**
	 * This tag and the next are binary-typed, 0x0102, not string-typed. Their values are bytes,
	 * whatever the names read as.
	 */
	public static final PropertyTag PR_INTERNET_SUBJECT = new PropertyTag(0x40680102);
	public static final PropertyTag PR_INTERNET_SENT_REPRESENTING_NAME = new PropertyTag(0x40690102);
	public static final PropertyTag PR_INET_MAIL_OVERRIDE_FORMAT = new PropertyTag(0x59020003);
	public static final PropertyTag PR_MSG_EDITOR_FORMAT = new PropertyTag(0x59090003);
	public static final PropertyTag PR_DOTSTUFF_STATE = new PropertyTag(0x60010003);
	/**
	 * 0x65A00014 is a 64-bit integer tag. After the next field at 0x65C2, IDs run without a break
	 * from 0x65E0 to 0x65F5.
	 */
	public static final PropertyTag PR_RULE_SERVER_RULE_ID = new PropertyTag(0x65A00014);
	public static final PropertyTag PR_REPLY_TEMPLATE_ID = new PropertyTag(0x65C20102);
	public static final PropertyTag PR_SOURCE_KEY = new PropertyTag(0x65E00102);
	public static final PropertyTag PR_PARENT_SOURCE_KEY = new PropertyTag(0x65E10102);
	public static final PropertyTag PR_CHANGE_KEY = new PropertyTag(0x65E20102);
	public static final PropertyTag PR_PREDECESSOR_CHANGE_LIST = new PropertyTag(0x65E30102);
	public static final PropertyTag PR_SYNCHRONIZE_FLAGS = new PropertyTag(0x65E40003);
	public static final PropertyTag PR_AUTO_ADD_NEW_SUBS = new PropertyTag(0x65E5000B);
	public static final PropertyTag PR_NEW_SUBS_GET_AUTO_ADD = new PropertyTag(0x65E6000B);
	public static final PropertyTag PR_MESSAGE_SITE_NAME = new PropertyTag(0x65E7001F);
	public static final PropertyTag PR_MESSAGE_PROCESSED = new PropertyTag(0x65E8000B);
	public static final PropertyTag PR_RULE_MSG_STATE = new PropertyTag(0x65E90003);
	public static final PropertyTag PR_RULE_MSG_USER_FLAGS = new PropertyTag(0x65EA0003);
	public static final PropertyTag PR_RULE_MSG_PROVIDER = new PropertyTag(0x65EB001F);
	public static final PropertyTag PR_RULE_MSG_NAME = new PropertyTag(0x65EC001F);
	public static final PropertyTag PR_RULE_MSG_LEVEL = new PropertyTag(0x65ED0003);
	public static final PropertyTag PR_RULE_MSG_PROVIDER_DATA = new PropertyTag(0x65EE0102);
	public static final PropertyTag PR_RULE_MSG_ACTIONS = new PropertyTag(0x65EF0102);
	public static final PropertyTag PR_RULE_MSG_CONDITION = new PropertyTag(0x65F00102);
	public static final PropertyTag PR_RULE_MSG_CONDITION_LCID = new PropertyTag(0x65F10003);
	public static final PropertyTag PR_RULE_MSG_VERSION = new PropertyTag(0x65F20002);
	public static final PropertyTag PR_RULE_MSG_SEQUENCE = new PropertyTag(0x65F30003);
	public static final PropertyTag PR_PREVENT_MSG_CREATE = new PropertyTag(0x65F4000B);
	public static final PropertyTag PR_IMAP_INTERNAL_DATE = new PropertyTag(0x65F50040);
	public static final PropertyTag PR_PROFILE_VERSION = new PropertyTag(0x66000003);
	public static final PropertyTag PR_PROFILE_CONFIG_FLAGS = new PropertyTag(0x66010003);
	public static final PropertyTag PR_PROFILE_HOME_SERVER = new PropertyTag(0x6602001F);
	public static final PropertyTag PR_PROFILE_USER = new PropertyTag(0x6603001F);
	public static final PropertyTag PR_PROFILE_CONNECT_FLAGS = new PropertyTag(0x66040003);
	public static final PropertyTag PR_PROFILE_TRANSPORT_FLAGS = new PropertyTag(0x66050003);
	public static final PropertyTag PR_PROFILE_UI_STATE = new PropertyTag(0x66060003);
	public static final PropertyTag PR_PROFILE_UNRESOLVED_NAME = new PropertyTag(0x6607001F);
	public static final PropertyTag PR_PROFILE_UNRESOLVED_SERVER = new PropertyTag(0x6608001F);
	/**
	 * PR_PROFILE_OPEN_FLAGS and PR_PROFILE_BINDING_ORDER share ID 0x6609, with integer type 0x0003
	 * and string type 0x001F. Only the low half tells them apart.
	 */
	public static final PropertyTag PR_PROFILE_OPEN_FLAGS = new PropertyTag(0x66090003);
	public static final PropertyTag PR_PROFILE_BINDING_ORDER = new PropertyTag(0x6609001F);
	public static final PropertyTag PR_PROFILE_TYPE = new PropertyTag(0x660A0003);
	public static final PropertyTag PR_PROFILE_MAILBOX = new PropertyTag(0x660B001F);
	public static final PropertyTag PR_PROFILE_SERVER = new PropertyTag(0x660C001F);
	public static final PropertyTag PR_PROFILE_MAX_RESTRICT = new PropertyTag(0x660D0003);
	public static final PropertyTag PR_PROFILE_AB_FILES_PATH = new PropertyTag(0x660E001F);
	public static final PropertyTag PR_PROFILE_FAVFLD_DISPLAY_NAME = new PropertyTag(0x660F001F);
	public static final PropertyTag PR_PROFILE_OFFLINE_STORE_PATH = new PropertyTag(0x6610001F);
	public static final PropertyTag PR_PROFILE_OFFLINE_INFO = new PropertyTag(0x66110102);
	public static final PropertyTag PR_PROFILE_HOME_SERVER_DN = new PropertyTag(0x6612001F);
	public static final PropertyTag PR_PROFILE_HOME_SERVER_ADDRS = new PropertyTag(0x6613101F);
	public static final PropertyTag PR_PROFILE_SERVER_DN = new PropertyTag(0x6614001F);
	public static final PropertyTag PR_PROFILE_FAVFLD_COMMENT = new PropertyTag(0x6615001F);
	public static final PropertyTag PR_PROFILE_ALLPUB_DISPLAY_NAME = new PropertyTag(0x6616001F);
	public static final PropertyTag PR_PROFILE_ALLPUB_COMMENT = new PropertyTag(0x6617001F);
	/**
	 * PR_DISABLE_WINSOCK and PR_IN_TRANSIT share ID 0x6618: one is an integer and the other a
	 * boolean.
	 */
	public static final PropertyTag PR_DISABLE_WINSOCK = new PropertyTag(0x66180003);
	public static final PropertyTag PR_IN_TRANSIT = new PropertyTag(0x6618000B);
	/**
	 * PR_PROFILE_AUTH_PACKAGE and PR_USER_ENTRYID share ID 0x6619 as an integer and a binary tag.
	 * This is the third such shared ID in a row of profile-related tags.
	 */
	public static final PropertyTag PR_PROFILE_AUTH_PACKAGE = new PropertyTag(0x66190003);
	public static final PropertyTag PR_USER_ENTRYID = new PropertyTag(0x66190102);
	public static final PropertyTag PR_USER_NAME = new PropertyTag(0x661A001F);
	public static final PropertyTag PR_MAILBOX_OWNER_ENTRYID = new PropertyTag(0x661B0102);
	public static final PropertyTag PR_MAILBOX_OWNER_NAME = new PropertyTag(0x661C001F);
	public static final PropertyTag PR_OOF_STATE = new PropertyTag(0x661D000B);
	public static final PropertyTag PR_SCHEDULE_FOLDER_ENTRYID = new PropertyTag(0x661E0102);
	public static final PropertyTag PR_IPM_DAF_ENTRYID = new PropertyTag(0x661F0102);
	public static final PropertyTag PR_NON_IPM_SUBTREE_ENTRYID = new PropertyTag(0x66200102);
	public static final PropertyTag PR_EFORMS_REGISTRY_ENTRYID = new PropertyTag(0x66210102);
	public static final PropertyTag PR_SPLUS_FREE_BUSY_ENTRYID = new PropertyTag(0x66220102);
	/**
	 * PR_HIERARCHY_SERVER and PR_OFFLINE_ADDRBOOK_ENTRYID share ID 0x6623, string-typed and
	 * binary-typed respectively.
	 */
	public static final PropertyTag PR_HIERARCHY_SERVER = new PropertyTag(0x6623001F);
	public static final PropertyTag PR_OFFLINE_ADDRBOOK_ENTRYID = new PropertyTag(0x66230102);
	public static final PropertyTag PR_EFORMS_FOR_LOCALE_ENTRYID = new PropertyTag(0x66240102);
	public static final PropertyTag PR_FREE_BUSY_FOR_LOCAL_SITE_ENTRYID = new PropertyTag(0x66250102);
	public static final PropertyTag PR_ADDRBOOK_FOR_LOCAL_SITE_ENTRYID = new PropertyTag(0x66260102);
	public static final PropertyTag PR_OFFLINE_MESSAGE_ENTRYID = new PropertyTag(0x66270102);
	public static final PropertyTag PR_GW_MTSIN_ENTRYID = new PropertyTag(0x66280102);
	public static final PropertyTag PR_GW_MTSOUT_ENTRYID = new PropertyTag(0x66290102);
	public static final PropertyTag PR_TRANSFER_ENABLED = new PropertyTag(0x662A000B);
	public static final PropertyTag PR_TEST_LINE_SPEED = new PropertyTag(0x662B0102);
	/**
	 * IDs 0x662C to 0x662F are four consecutive object-typed tags, each ending in 0x000D. None of
	 * them carries an inline value.
	 */
	public static final PropertyTag PR_HIERARCHY_SYNCHRONIZER = new PropertyTag(0x662C000D);
	public static final PropertyTag PR_CONTENTS_SYNCHRONIZER = new PropertyTag(0x662D000D);
	public static final PropertyTag PR_COLLECTOR = new PropertyTag(0x662E000D);
	public static final PropertyTag PR_FAST_TRANSFER = new PropertyTag(0x662F000D);
	public static final PropertyTag PR_IPM_FAVORITES_ENTRYID = new PropertyTag(0x66300102);
	public static final PropertyTag PR_IPM_PUBLIC_FOLDERS_ENTRYID = new PropertyTag(0x66310102);
	public static final PropertyTag PR_STORE_OFFLINE = new PropertyTag(0x6632000B);
	public static final PropertyTag PR_CHANGE_ADVISOR = new PropertyTag(0x6634000D);
	public static final PropertyTag PR_FAVORITES_DEFAULT_NAME = new PropertyTag(0x6635001F);
	public static final PropertyTag PR_SYS_CONFIG_FOLDER_ENTRYID = new PropertyTag(0x66360102);
	public static final PropertyTag PR_CHANGE_NOTIFICATION_GUID = new PropertyTag(0x66370048);
	public static final PropertyTag PR_FOLDER_CHILD_COUNT = new PropertyTag(0x66380003);
	public static final PropertyTag PR_RIGHTS = new PropertyTag(0x66390003);
	public static final PropertyTag PR_HAS_RULES = new PropertyTag(0x663A000B);
	public static final PropertyTag PR_ADDRESS_BOOK_ENTRYID = new PropertyTag(0x663B0102);
	public static final PropertyTag PR_PUBLIC_FOLDER_ENTRYID = new PropertyTag(0x663C0102);
	public static final PropertyTag PR_OFFLINE_FLAGS = new PropertyTag(0x663D0003);
	public static final PropertyTag PR_HIERARCHY_CHANGE_NUM = new PropertyTag(0x663E0003);
	public static final PropertyTag PR_HAS_MODERATOR_RULES = new PropertyTag(0x663F000B);
	public static final PropertyTag PR_DELETED_MSG_COUNT = new PropertyTag(0x66400003);
	public static final PropertyTag PR_DELETED_FOLDER_COUNT = new PropertyTag(0x66410003);
	public static final PropertyTag PR_OLDEST_DELETED_ON = new PropertyTag(0x66420040);
	public static final PropertyTag PR_DELETED_ASSOC_MSG_COUNT = new PropertyTag(0x66430003);
	public static final PropertyTag PR_REPLICA_SERVER = new PropertyTag(0x6644001F);
	public static final PropertyTag PR_CLIENT_ACTIONS = new PropertyTag(0x66450102);
	public static final PropertyTag PR_DAM_ORIGINAL_ENTRYID = new PropertyTag(0x66460102);
	public static final PropertyTag PR_DAM_BACK_PATCHED = new PropertyTag(0x6647000B);
	public static final PropertyTag PR_RULE_ERROR = new PropertyTag(0x66480003);
	public static final PropertyTag PR_RULE_ACTION_TYPE = new PropertyTag(0x66490003);
	public static final PropertyTag PR_HAS_NAMED_PROPERTIES = new PropertyTag(0x664A000B);
	/**
	 * 0x664B0014 is a 64-bit integer tag. IDs then resume at 0x6650, with no fields for 0x664C to
	 * 0x664F.
	 */
	public static final PropertyTag PR_REPLICA_VERSION = new PropertyTag(0x664B0014);
	public static final PropertyTag PR_RULE_ACTION_NUMBER = new PropertyTag(0x66500003);
	public static final PropertyTag PR_RULE_FOLDER_ENTRYID = new PropertyTag(0x66510102);
	public static final PropertyTag PR_ACTIVE_USER_ENTRYID = new PropertyTag(0x66520102);
	public static final PropertyTag PR_X400_ENVELOPE_TYPE = new PropertyTag(0x66530003);
	public static final PropertyTag PR_MSG_FOLD_TIME = new PropertyTag(0x66540040);
	public static final PropertyTag PR_ICS_CHANGE_KEY = new PropertyTag(0x66550102);
	public static final PropertyTag PR_GW_ADMIN_OPERATIONS = new PropertyTag(0x66580003);
	public static final PropertyTag PR_INTERNET_CONTENT = new PropertyTag(0x66590102);
	public static final PropertyTag PR_HAS_ATTACH_FROM_IMAIL = new PropertyTag(0x665A000B);
	public static final PropertyTag PR_ORIGINATOR_NAME = new PropertyTag(0x665B001F);
	public static final PropertyTag PR_ORIGINATOR_ADDR = new PropertyTag(0x665C001F);
	public static final PropertyTag PR_ORIGINATOR_ADDRTYPE = new PropertyTag(0x665D001F);
	public static final PropertyTag PR_ORIGINATOR_ENTRYID = new PropertyTag(0x665E0102);
	public static final PropertyTag PR_ARRIVAL_TIME = new PropertyTag(0x665F0040);
	public static final PropertyTag PR_TRACE_INFO = new PropertyTag(0x66600102);
	public static final PropertyTag PR_SUBJECT_TRACE_INFO = new PropertyTag(0x66610102);
	public static final PropertyTag PR_RECIPIENT_NUMBER = new PropertyTag(0x66620003);
	public static final PropertyTag PR_MTS_SUBJECT_ID = new PropertyTag(0x66630102);
	public static final PropertyTag PR_REPORT_DESTINATION_NAME = new PropertyTag(0x6664001F);
	public static final PropertyTag PR_REPORT_DESTINATION_ENTRYID = new PropertyTag(0x66650102);
	public static final PropertyTag PR_CONTENT_SEARCH_KEY = new PropertyTag(0x66660102);
	public static final PropertyTag PR_FOREIGN_ID = new PropertyTag(0x66670102);
	public static final PropertyTag PR_FOREIGN_REPORT_ID = new PropertyTag(0x66680102);
	public static final PropertyTag PR_FOREIGN_SUBJECT_ID = new PropertyTag(0x66690102);
	public static final PropertyTag PR_INTERNAL_TRACE_INFO = new PropertyTag(0x666A0102);
	public static final PropertyTag PR_PROMOTE_PROP_ID_LIST = new PropertyTag(0x666B0102);
	public static final PropertyTag PR_IN_CONFLICT = new PropertyTag(0x666C000B);
	public static final PropertyTag PR_LONGTERM_ENTRYID_FROM_TABLE = new PropertyTag(0x66700102);
	/**
	 * 0x66710014 and 0x66740014 are 64-bit integer tags inside a run of string, integer and binary
	 * ones. Each tag's width must come from its own low half.
	 */
	public static final PropertyTag PR_MEMBER_ID = new PropertyTag(0x66710014);
	public static final PropertyTag PR_MEMBER_NAME = new PropertyTag(0x6672001F);
	public static final PropertyTag PR_MEMBER_RIGHTS = new PropertyTag(0x66730003);
	public static final PropertyTag PR_RULE_ID = new PropertyTag(0x66740014);
	public static final PropertyTag PR_RULE_IDS = new PropertyTag(0x66750102);
	public static final PropertyTag PR_RULE_SEQUENCE = new PropertyTag(0x66760003);
	public static final PropertyTag PR_RULE_STATE = new PropertyTag(0x66770003);
	public static final PropertyTag PR_RULE_USER_FLAGS = new PropertyTag(0x66780003);
	/**
	 * A low half of 0x00FD is the MAPI restriction type, a structured filter rather than a scalar
	 * or a byte array; 0x667900FD gives ID 0x6679. The low half 0x00FE on PR_RULE_ACTIONS below is
	 * the MAPI actions type, another structured value.
	 */
	public static final PropertyTag PR_RULE_CONDITION = new PropertyTag(0x667900FD);
	public static final PropertyTag PR_PROFILE_MOAB = new PropertyTag(0x667B001F);
	public static final PropertyTag PR_PROFILE_MOAB_GUID = new PropertyTag(0x667C001F);
	public static final PropertyTag PR_PROFILE_MOAB_SEQ = new PropertyTag(0x667D0003);
	public static final PropertyTag PR_IMPLIED_RESTRICTIONS = new PropertyTag(0x667F1102);
	public static final PropertyTag PR_RULE_ACTIONS = new PropertyTag(0x668000FE);
	public static final PropertyTag PR_RULE_PROVIDER = new PropertyTag(0x6681001F);
	public static final PropertyTag PR_RULE_NAME = new PropertyTag(0x6682001F);
	public static final PropertyTag PR_RULE_LEVEL = new PropertyTag(0x66830003);
	public static final PropertyTag PR_RULE_PROVIDER_DATA = new PropertyTag(0x66840102);
	public static final PropertyTag PR_LAST_FULL_BACKUP = new PropertyTag(0x66850040);
	public static final PropertyTag PR_PROFILE_ADDR_INFO = new PropertyTag(0x66870102);
	public static final PropertyTag PR_PROFILE_OPTIONS_DATA = new PropertyTag(0x66890102);
	/**
	 * PR_EVENTS_ROOT_FOLDER_ENTRYID and PR_NNTP_ARTICLE_FOLDER_ENTRYID both hold 0x668A0102. The
	 * next ID, 0x668B, has a single name again.
	 */
	public static final PropertyTag PR_EVENTS_ROOT_FOLDER_ENTRYID = new PropertyTag(0x668A0102);
	public static final PropertyTag PR_NNTP_ARTICLE_FOLDER_ENTRYID = new PropertyTag(0x668A0102);
	public static final PropertyTag PR_NNTP_CONTROL_FOLDER_ENTRYID = new PropertyTag(0x668B0102);
	public static final PropertyTag PR_NEWSGROUP_ROOT_FOLDER_ENTRYID = new PropertyTag(0x668C0102);
	public static final PropertyTag PR_INBOUND_NEWSFEED_DN = new PropertyTag(0x668D001F);
	public static final PropertyTag PR_OUTBOUND_NEWSFEED_DN = new PropertyTag(0x668E001F);
	public static final PropertyTag PR_DELETED_ON = new PropertyTag(0x668F0040);
	public static final PropertyTag PR_REPLICATION_STYLE = new PropertyTag(0x66900003);
	public static final PropertyTag PR_REPLICATION_SCHEDULE = new PropertyTag(0x66910102);
	public static final PropertyTag PR_REPLICATION_MESSAGE_PRIORITY = new PropertyTag(0x66920003);
	public static final PropertyTag PR_OVERALL_MSG_AGE_LIMIT = new PropertyTag(0x66930003);
	public static final PropertyTag PR_REPLICATION_ALWAYS_INTERVAL = new PropertyTag(0x66940003);
	public static final PropertyTag PR_REPLICATION_MSG_SIZE = new PropertyTag(0x66950003);
	public static final PropertyTag PR_IS_NEWSGROUP_ANCHOR = new PropertyTag(0x6696000B);
	public static final PropertyTag PR_IS_NEWSGROUP = new PropertyTag(0x6697000B);
	public static final PropertyTag PR_REPLICA_LIST = new PropertyTag(0x66980102);
	public static final PropertyTag PR_OVERALL_AGE_LIMIT = new PropertyTag(0x66990003);
	public static final PropertyTag PR_INTERNET_CHARSET = new PropertyTag(0x669A001F);
	public static final PropertyTag PR_DELETED_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x669B0014);
	public static final PropertyTag PR_DELETED_NORMAL_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x669C0014);
	public static final PropertyTag PR_DELETED_ASSOC_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x669D0014);
	public static final PropertyTag PR_SECURE_IN_SITE = new PropertyTag(0x669E000B);
	public static final PropertyTag PR_NT_USER_NAME = new PropertyTag(0x66A0001F);
	public static final PropertyTag PR_LOCALE_ID = new PropertyTag(0x66A10003);
	public static final PropertyTag PR_LAST_LOGON_TIME = new PropertyTag(0x66A20040);
	public static final PropertyTag PR_LAST_LOGOFF_TIME = new PropertyTag(0x66A30040);
	public static final PropertyTag PR_STORAGE_LIMIT_INFORMATION = new PropertyTag(0x66A40003);
	public static final PropertyTag PR_NEWSGROUP_COMPONENT = new PropertyTag(0x66A5001F);
	public static final PropertyTag PR_NEWSFEED_INFO = new PropertyTag(0x66A60102);
	public static final PropertyTag PR_INTERNET_NEWSGROUP_NAME = new PropertyTag(0x66A7001F);
	public static final PropertyTag PR_FOLDER_FLAGS = new PropertyTag(0x66A80003);
	public static final PropertyTag PR_LAST_ACCESS_TIME = new PropertyTag(0x66A90040);
	public static final PropertyTag PR_RESTRICTION_COUNT = new PropertyTag(0x66AA0003);
	public static final PropertyTag PR_CATEG_COUNT = new PropertyTag(0x66AB0003);
	public static final PropertyTag PR_CACHED_COLUMN_COUNT = new PropertyTag(0x66AC0003);
	public static final PropertyTag PR_NORMAL_MSG_W_ATTACH_COUNT = new PropertyTag(0x66AD0003);
	public static final PropertyTag PR_ASSOC_MSG_W_ATTACH_COUNT = new PropertyTag(0x66AE0003);
	public static final PropertyTag PR_RECIPIENT_ON_NORMAL_MSG_COUNT = new PropertyTag(0x66AF0003);
	public static final PropertyTag PR_RECIPIENT_ON_ASSOC_MSG_COUNT = new PropertyTag(0x66B00003);
	public static final PropertyTag PR_ATTACH_ON_NORMAL_MSG_COUNT = new PropertyTag(0x66B10003);
	public static final PropertyTag PR_ATTACH_ON_ASSOC_MSG_COUNT = new PropertyTag(0x66B20003);
	/**
	 * PR_NORMAL_MESSAGE_SIZE and PR_ASSOC_MESSAGE_SIZE each share their ID with an _EXTENDED
	 * partner. The 0x0003 half gives a 32-bit value and the 0x0014 half a 64-bit one, the same
	 * split as at ID 0x0E08.
	 */
	public static final PropertyTag PR_NORMAL_MESSAGE_SIZE = new PropertyTag(0x66B30003);
	public static final PropertyTag PR_NORMAL_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x66B30014);
	public static final PropertyTag PR_ASSOC_MESSAGE_SIZE = new PropertyTag(0x66B40003);
	public static final PropertyTag PR_ASSOC_MESSAGE_SIZE_EXTENDED = new PropertyTag(0x66B40014);
	public static final PropertyTag PR_FOLDER_PATHNAME = new PropertyTag(0x66B5001F);
	public static final PropertyTag PR_OWNER_COUNT = new PropertyTag(0x66B60003);
	public static final PropertyTag PR_CONTACT_COUNT = new PropertyTag(0x66B70003);
	public static final PropertyTag PR_CODE_PAGE_ID = new PropertyTag(0x66C30003);
	public static final PropertyTag PR_RETENTION_AGE_LIMIT = new PropertyTag(0x66C40003);
	public static final PropertyTag PR_DISABLE_PERUSER_READ = new PropertyTag(0x66C5000B);
	public static final PropertyTag PR_INTERNET_PARSE_STATE = new PropertyTag(0x66C60102);
	public static final PropertyTag PR_INTERNET_MESSAGE_INFO = new PropertyTag(0x66C70102);
	public static final PropertyTag PR_PST_PATH = new PropertyTag(0x6700001F);
	public static final PropertyTag PR_PST_REMEMBER_PW = new PropertyTag(0x6701000B);
	/**
	 * PR_OST_ENCRYPTION and PR_PST_ENCRYPTION both hold 0x67020003. Like the other same-valued
	 * pairs, they are still two separate objects.
	 */
	public static final PropertyTag PR_OST_ENCRYPTION = new PropertyTag(0x67020003);
	public static final PropertyTag PR_PST_ENCRYPTION = new PropertyTag(0x67020003);
	public static final PropertyTag PR_PST_PW_SZ_OLD = new PropertyTag(0x6703001F);
	public static final PropertyTag PR_PST_PW_SZ_NEW = new PropertyTag(0x6704001F);
	public static final PropertyTag PR_SORT_LOCALE_ID = new PropertyTag(0x67050003);
	public static final PropertyTag PR_URL_NAME = new PropertyTag(0x6707001F);
	public static final PropertyTag PR_LOCAL_COMMIT_TIME = new PropertyTag(0x67090040);
	public static final PropertyTag PR_LOCAL_COMMIT_TIME_MAX = new PropertyTag(0x670A0040);
	public static final PropertyTag PR_DELETED_COUNT_TOTAL = new PropertyTag(0x670B0003);
	/**
	 * The low half, 0x0048, makes this a 16-byte GUID value. It is stored as bytes or as a UUID,
	 * not as a number.
	 */
	public static final PropertyTag PR_AUTO_RESET = new PropertyTag(0x670C0048);
	public static final PropertyTag PR_URL_COMP_NAME_HASH = new PropertyTag(0x67100003);
	/**
	 * The numbered suffixes do not follow the IDs alone: no _3 name exists, and PR_RANK takes ID
	 * 0x6712 between _2 and _4. Along the run, the types change from integer to boolean, binary
	 * and string.
	 */
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_2 = new PropertyTag(0x67110003);
	public static final PropertyTag PR_RANK = new PropertyTag(0x67120003);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_4 = new PropertyTag(0x6713000B);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_5 = new PropertyTag(0x6714000B);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_6 = new PropertyTag(0x6715000B);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_7 = new PropertyTag(0x67160102);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_8 = new PropertyTag(0x67170102);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_9 = new PropertyTag(0x67180102);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_10 = new PropertyTag(0x6719001F);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_11 = new PropertyTag(0x671A001F);
	public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_12 = new PropertyTag(0x671B001F);
	public static final PropertyTag PR_PF_PLATINUM_HOME_MDB = new PropertyTag(0x671E000B);
	public static final PropertyTag PR_PF_PROXY_REQUIRED = new PropertyTag(0x671F000B);
	public static final PropertyTag PR_INTERNET_FREE_DOC_INFO = new PropertyTag(0x67200102);
	public static final PropertyTag PR_PF_OVER_HARD_QUOTA_LIMIT = new PropertyTag(0x67210003);
	public static final PropertyTag PR_PF_MSG_SIZE_LIMIT = new PropertyTag(0x67220003);
	public static final PropertyTag PR_CONNECTION_MODULUS = new PropertyTag(0x67430003);
	public static final PropertyTag PR_DELIVER_TO_DN = new PropertyTag(0x6744001F);
	public static final PropertyTag PR_MIME_SIZE = new PropertyTag(0x67460003);
	/**
	 * IDs 0x6747 to 0x674D form a run of seven 64-bit integer tags. Then 0x674E is a 32-bit
	 * integer and 0x674F is 64-bit again.
	 */
	public static final PropertyTag PR_FILE_SIZE_EXTENDED = new PropertyTag(0x67470014);
	public static final PropertyTag PR_FID = new PropertyTag(0x67480014);
	public static final PropertyTag PR_PARENT_FID = new PropertyTag(0x67490014);
	public static final PropertyTag PR_MID = new PropertyTag(0x674A0014);
	public static final PropertyTag PR_CATEG_ID = new PropertyTag(0x674B0014);
	public static final PropertyTag PR_PARENT_CATEG_ID = new PropertyTag(0x674C0014);
	public static final PropertyTag PR_INST_ID = new PropertyTag(0x674D0014);
	public static final PropertyTag PR_INSTANCE_NUM = new PropertyTag(0x674E0003);
	public static final PropertyTag PR_ADDRBOOK_MID = new PropertyTag(0x674F0014);
	public static final PropertyTag PR_ICS_NOTIF = new PropertyTag(0x67500003);
	public static final PropertyTag PR_ARTICLE_NUM_NEXT = new PropertyTag(0x67510003);
	public static final PropertyTag PR_IMAP_LAST_ARTICLE_ID = new PropertyTag(0x67520003);
	public static final PropertyTag PR_NOT_822_RENDERABLE = new PropertyTag(0x6753000B);
	public static final PropertyTag PR_LTID = new PropertyTag(0x67580102);
	public static final PropertyTag PR_CN_EXPORT = new PropertyTag(0x67590102);
	public static final PropertyTag PR_PCL_EXPORT = new PropertyTag(0x675A0102);
	public static final PropertyTag PR_CN_MV_EXPORT = new PropertyTag(0x675B1102);
	public static final PropertyTag PR_PF_QUOTA_STYLE = new PropertyTag(0x67790003);
	public static final PropertyTag PR_PF_STORAGE_QUOTA = new PropertyTag(0x677B0003);
	public static final PropertyTag PR_SEARCH_FLAGS = new PropertyTag(0x67830003);
	public static final PropertyTag PR_ASSOCIATED = new PropertyTag(0x67AA000B);
	public static final PropertyTag PR_PROFILE_SECURE_MAILBOX = new PropertyTag(0x67F00102);
	/**
	 * Most tags from 0x6801 to 0x6809 are system-time tags, with low half 0x0040. The string tag
	 * at ID 0x6802 sits among them, and ID 0x6805 has no field.
	 */
	public static final PropertyTag PR_MAILBEAT_BOUNCE_SERVER = new PropertyTag(0x6800001F);
	public static final PropertyTag PR_MAILBEAT_REQUEST_SENT = new PropertyTag(0x68010040);
	public static final PropertyTag PR_USENET_SITE_NAME = new PropertyTag(0x6802001F);
	public static final PropertyTag PR_MAILBEAT_REQUEST_RECEIVED = new PropertyTag(0x68030040);
	public static final PropertyTag PR_MAILBEAT_REQUEST_PROCESSED = new PropertyTag(0x68040040);
	public static final PropertyTag PR_MAILBEAT_REPLY_SENT = new PropertyTag(0x68060040);
	public static final PropertyTag PR_MAILBEAT_REPLY_SUBMIT = new PropertyTag(0x68070040);
	public static final PropertyTag PR_MAILBEAT_REPLY_RECEIVED = new PropertyTag(0x68080040);
	public static final PropertyTag PR_MAILBEAT_REPLY_PROCESSED = new PropertyTag(0x68090040);
	/**
	 * From ID 0x6844 the tags mix list types with single-valued ones. Values ending in 0x101F are
	 * lists of strings, 0x1102 lists of byte arrays and 0x1003 lists of integers; they are
	 * interleaved with single integer, string and time tags.
	 */
	public static final PropertyTag PR_DELEGATES_DISPLAY_NAMES = new PropertyTag(0x6844101F);
	public static final PropertyTag PR_DELEGATES_ENTRYIDS = new PropertyTag(0x68451102);
	public static final PropertyTag PR_FREEBUSY_START_RANGE = new PropertyTag(0x68470003);
	public static final PropertyTag PR_FREEBUSY_END_RANGE = new PropertyTag(0x68480003);
	public static final PropertyTag PR_FREEBUSY_EMAIL_ADDRESS = new PropertyTag(0x6849001F);
	public static final PropertyTag PR_FREEBUSY_ALL_MONTHS = new PropertyTag(0x684F1003);
	public static final PropertyTag PR_FREEBUSY_ALL_EVENTS = new PropertyTag(0x68501102);
	public static final PropertyTag PR_FREEBUSY_TENTATIVE_MONTHS = new PropertyTag(0x68511003);
	public static final PropertyTag PR_FREEBUSY_TENTATIVE_EVENTS = new PropertyTag(0x68521102);
	public static final PropertyTag PR_FREEBUSY_BUSY_MONTHS = new PropertyTag(0x68531003);
	public static final PropertyTag PR_FREEBUSY_BUSY_EVENTS = new PropertyTag(0x68541102);
	public static final PropertyTag PR_FREEBUSY_OOF_MONTHS = new PropertyTag(0x68551003);
	public static final PropertyTag PR_FREEBUSY_OOF_EVENTS = new PropertyTag(0x68561102);
	public static final PropertyTag PR_FREEBUSY_LAST_MODIFIED = new PropertyTag(0x68680040);
	public static final PropertyTag PR_FREEBUSY_NUM_MONTHS = new PropertyTag(0x68690003);
	/**
	 * 0x686B1003 is a list of 32-bit integers, the same type as the month list tags just above it.
	 */
	public static final PropertyTag PR_DELEGATES_SEE_PRIVATE = new PropertyTag(0x686B1003);
	public static final PropertyTag PR_PERSONAL_FREEBUSY = new PropertyTag(0x686C0102);
	public static final PropertyTag PR_PROCESS_MEETING_REQUESTS = new PropertyTag(0x686D000B);
	public static final PropertyTag PR_DECLINE_RECURRING_MEETING_REQUESTS = new PropertyTag(0x686E000B);
	public static final PropertyTag PR_DECLINE_CONFLICTING_MEETING_REQUESTS = new PropertyTag(0x686F000B);
	/**
	 * IDs jump to 0x7001 for a run of mixed types up to 0x7007, then to 0x7C00 and 0x7D01.
	 */
	public static final PropertyTag PR_VD_BINARY = new PropertyTag(0x70010102);
	public static final PropertyTag PR_VD_STRINGS = new PropertyTag(0x7002001F);
	public static final PropertyTag PR_VD_FLAGS = new PropertyTag(0x70030003);
	public static final PropertyTag PR_VD_LINK_TO = new PropertyTag(0x70040102);
	public static final PropertyTag PR_VD_VIEW_FOLDER = new PropertyTag(0x70050102);
	public static final PropertyTag PR_VD_NAME = new PropertyTag(0x7006001F);
	public static final PropertyTag PR_VD_VERSION = new PropertyTag(0x70070003);
	public static final PropertyTag PR_FAV_DISPLAY_NAME = new PropertyTag(0x7C00001F);
	public static final PropertyTag PR_FAV_DISPLAY_ALIAS = new PropertyTag(0x7C01001F);
	public static final PropertyTag PR_FAV_PUBLIC_SOURCE_KEY = new PropertyTag(0x7C020102);
	public static final PropertyTag PR_OST_OSTID = new PropertyTag(0x7C040102);
	public static final PropertyTag PR_STORE_SLOWLINK = new PropertyTag(0x7C0A000B);
	/**
	 * IDs 0x7D01 to 0x7D08 are again sparse: 0x7D04 to 0x7D06 have no fields.
	 */
	public static final PropertyTag PR_FAV_AUTOSUBFOLDERS = new PropertyTag(0x7D010003);
	public static final PropertyTag PR_FAV_PARENT_SOURCE_KEY = new PropertyTag(0x7D020102);
	public static final PropertyTag PR_FAV_LEVEL_MASK = new PropertyTag(0x7D030003);
	public static final PropertyTag PR_FAV_INHERIT_AUTO = new PropertyTag(0x7D070003);
	public static final PropertyTag PR_FAV_DEL_SUBS = new PropertyTag(0x7D080102);
	/**
	 * The last block spans 0x7FFA to 0x7FFF but declares 0x7FFB and 0x7FFC first and 0x7FFA after
	 * them. Order here is not ascending either.
	 */
	public static final PropertyTag PR_EXCEPTION_STARTTIME = new PropertyTag(0x7FFB0040);
	public static final PropertyTag PR_EXCEPTION_ENDTIME = new PropertyTag(0x7FFC0040);
	public static final PropertyTag PR_ATTACHMENT_LINKID = new PropertyTag(0x7FFA0003);
	public static final PropertyTag PR_ATTACHMENT_FLAGS = new PropertyTag(0x7FFD0003);
	public static final PropertyTag PR_ATTACHMENT_HIDDEN = new PropertyTag(0x7FFE000B);
	/**
	 * 0x7FFF000B holds the highest ID in the list. Because 0x7FFF has its top bit clear, every
	 * literal here is a non-negative Java int. An ID of 0x8000 or above would produce a negative
	 * int, for which value >> 16 would sign-extend and value >>> 16 would not.
	 */
	public static final PropertyTag PR_ATTACHMENT_CONTACTPHOTO = new PropertyTag(0x7FFF000B);
	/**
	 * These three names repeat the exact values of PR_ATTACH_EXTENSION, PR_ATTACH_FILENAME and
	 * PR_ATTACH_LONG_FILENAME. Each is its own new PropertyTag, so == between a _W field and its
	 * partner is false even though their ints match.
	 */
	public static final PropertyTag PR_ATTACH_EXTENSION_W = new PropertyTag(0x3703001F);
	public static final PropertyTag PR_ATTACH_FILENAME_W = new PropertyTag(0x3704001F);
	public static final PropertyTag PR_ATTACH_LONG_FILENAME_W = new PropertyTag(0x3707001F);
}
