package com.ixdaria.obcs;

/**
 * Flat table of MAPI property tags, one public static final field per tag. Each long literal
 * follows the standard MAPI tag layout: the property id sits in the upper 16 bits and the property
 * type in the lower 16 bits. No field refers to another, so the order of declarations has no
 * effect on any value. Several fields share a value. Because each field is its own `new`
 * expression, two such aliases are still different references, and only a comparison of the tag
 * values treats them as one.
 */
public class MapiProperties {
    /**
     * Worked example of the layout: 65539 = 0x00010003, which gives property id 0x0001 and type
     * 0x0003, a 32-bit integer. The type codes that recur below are 0x0003 (32-bit integer),
     * 0x000B (boolean), 0x0014 (64-bit integer), 0x001F (Unicode string), 0x0040 (time), 0x0048
     * (GUID), 0x000D (object) and 0x0102 (binary). Adding 0x1000 to a type code marks the
     * multi-valued form.
     */
    public static final zn PR_ACKNOWLEDGEMENT_MODE = new zn(65539L);

    /**
     * 131083 = 2 × 65536 + 11, which gives id 0x0002 and type 0x000B (boolean).
     */
    public static final zn PR_ALTERNATE_RECIPIENT_ALLOWED = new zn(131083L);

    /**
     * 196866 = 3 × 65536 + 258, which gives id 0x0003 and type 0x0102 (binary).
     */
    public static final zn PR_AUTHORIZING_USERS = new zn(196866L);

    /**
     * 262175 = 4 × 65536 + 31, which gives id 0x0004 and type 0x001F (Unicode string).
     */
    public static final zn PR_AUTO_FORWARD_COMMENT = new zn(262175L);

    public static final zn PR_AUTO_FORWARDED = new zn(327691L);

    public static final zn PR_CONTENT_CONFIDENTIALITY_ALGORITHM_ID = new zn(393474L);

    public static final zn PR_CONTENT_CORRELATOR = new zn(459010L);

    public static final zn PR_CONTENT_IDENTIFIER = new zn(524319L);

    public static final zn PR_CONTENT_LENGTH = new zn(589827L);

    public static final zn PR_CONTENT_RETURN_REQUESTED = new zn(655371L);

    public static final zn PR_CONVERSATION_KEY = new zn(721154L);

    public static final zn PR_CONVERSION_EITS = new zn(786690L);

    public static final zn PR_CONVERSION_WITH_LOSS_PROHIBITED = new zn(851979L);

    public static final zn PR_CONVERTED_EITS = new zn(917762L);

    /**
     * 983104 = 15 × 65536 + 64, which gives id 0x000F and type 0x0040 (time).
     */
    public static final zn PR_DEFERRED_DELIVERY_TIME = new zn(983104L);

    public static final zn PR_DELIVER_TIME = new zn(1048640L);

    public static final zn PR_DISCARD_REASON = new zn(1114115L);

    public static final zn PR_DISCLOSURE_OF_RECIPIENTS = new zn(1179659L);

    public static final zn PR_DL_EXPANSION_HISTORY = new zn(1245442L);

    public static final zn PR_DL_EXPANSION_PROHIBITED = new zn(1310731L);

    public static final zn PR_EXPIRY_TIME = new zn(1376320L);

    public static final zn PR_IMPLICIT_CONVERSION_PROHIBITED = new zn(1441803L);

    public static final zn PR_IMPORTANCE = new zn(1507331L);

    public static final zn PR_IPM_ID = new zn(1573122L);

    public static final zn PR_LATEST_DELIVERY_TIME = new zn(1638464L);

    public static final zn PR_MESSAGE_CLASS = new zn(1703967L);

    public static final zn PR_MESSAGE_DELIVERY_ID = new zn(1769730L);

    public static final zn PR_MESSAGE_SECURITY_LABEL = new zn(1966338L);

    public static final zn PR_OBSOLETED_IPMS = new zn(2031874L);

    public static final zn PR_ORIGINALLY_INTENDED_RECIPIENT_NAME = new zn(2097410L);

    public static final zn PR_ORIGINAL_EITS = new zn(2162946L);

    public static final zn PR_ORIGINATOR_CERTIFICATE = new zn(2228482L);

    public static final zn PR_ORIGINATOR_DELIVERY_REPORT_REQUESTED = new zn(2293771L);

    public static final zn PR_ORIGINATOR_RETURN_ADDRESS = new zn(2359554L);

    public static final zn PR_PARENT_KEY = new zn(2425090L);

    public static final zn PR_PRIORITY = new zn(2490371L);

    public static final zn PR_ORIGIN_CHECK = new zn(2556162L);

    public static final zn PR_PROOF_OF_SUBMISSION_REQUESTED = new zn(2621451L);

    public static final zn PR_READ_RECEIPT_REQUESTED = new zn(2686987L);

    public static final zn PR_RECEIPT_TIME = new zn(2752576L);

    public static final zn PR_RECIPIENT_REASSIGNMENT_PROHIBITED = new zn(2818059L);

    public static final zn PR_REDIRECTION_HISTORY = new zn(2883842L);

    public static final zn PR_RELATED_IPMS = new zn(2949378L);

    public static final zn PR_ORIGINAL_SENSITIVITY = new zn(3014659L);

    public static final zn PR_LANGUAGES = new zn(3080223L);

    public static final zn PR_REPLY_TIME = new zn(3145792L);

    public static final zn PR_REPORT_TAG = new zn(3211522L);

    public static final zn PR_REPORT_TIME = new zn(3276864L);

    public static final zn PR_RETURNED_IPM = new zn(3342347L);

    public static final zn PR_SECURITY = new zn(3407875L);

    public static final zn PR_INCOMPLETE_COPY = new zn(3473419L);

    public static final zn PR_SENSITIVITY = new zn(3538947L);

    /**
     * 3604511 = 0x0037001F, so id 0x0037 with a Unicode string type. Any code that splits a tag
     * should recover exactly these two halves.
     */
    public static final zn PR_SUBJECT = new zn(3604511L);

    public static final zn PR_SUBJECT_IPM = new zn(3670274L);

    public static final zn PR_CLIENT_SUBMIT_TIME = new zn(3735616L);

    public static final zn PR_REPORT_NAME = new zn(3801119L);

    public static final zn PR_SENT_REPRESENTING_SEARCH_KEY = new zn(3866882L);

    public static final zn PR_X400_CONTENT_TYPE = new zn(3932418L);

    public static final zn PR_SUBJECT_PREFIX = new zn(3997727L);

    public static final zn PR_NON_RECEIPT_REASON = new zn(4063235L);

    public static final zn PR_RECEIVED_BY_ENTRYID = new zn(4129026L);

    public static final zn PR_RECEIVED_BY_NAME = new zn(4194335L);

    public static final zn PR_SENT_REPRESENTING_ENTRYID = new zn(4260098L);

    public static final zn PR_SENT_REPRESENTING_NAME = new zn(4325407L);

    public static final zn PR_RCVD_REPRESENTING_ENTRYID = new zn(4391170L);

    public static final zn PR_RCVD_REPRESENTING_NAME = new zn(4456479L);

    public static final zn PR_REPORT_ENTRYID = new zn(4522242L);

    public static final zn PR_READ_RECEIPT_ENTRYID = new zn(4587778L);

    /**
     * This field and the next two all hold 4653314 = 0x00470102. Code that looks a constant up by
     * its value will get one tag back and cannot say which of the three names was meant.
     */
    public static final zn PR_MESSAGE_SUBMISSION_ID = new zn(4653314L);

    /**
     * Same value as PR_MESSAGE_SUBMISSION_ID just above.
     */
    public static final zn PR_MTS_ID = new zn(4653314L);

    /**
     * Same value as PR_MESSAGE_SUBMISSION_ID and PR_MTS_ID.
     */
    public static final zn PR_MTS_REPORT_ID = new zn(4653314L);

    public static final zn PR_PROVIDER_SUBMIT_TIME = new zn(4718656L);

    public static final zn PR_ORIGINAL_SUBJECT = new zn(4784159L);

    public static final zn PR_DISC_VAL = new zn(4849675L);

    public static final zn PR_ORIG_MESSAGE_CLASS = new zn(4915231L);

    public static final zn PR_ORIGINAL_AUTHOR_ENTRYID = new zn(4980994L);

    public static final zn PR_ORIGINAL_AUTHOR_NAME = new zn(5046303L);

    public static final zn PR_ORIGINAL_SUBMIT_TIME = new zn(5111872L);

    public static final zn PR_REPLY_RECIPIENT_ENTRIES = new zn(5177602L);

    public static final zn PR_REPLY_RECIPIENT_NAMES = new zn(5242911L);

    public static final zn PR_RECEIVED_BY_SEARCH_KEY = new zn(5308674L);

    public static final zn PR_RCVD_REPRESENTING_SEARCH_KEY = new zn(5374210L);

    public static final zn PR_READ_RECEIPT_SEARCH_KEY = new zn(5439746L);

    public static final zn PR_REPORT_SEARCH_KEY = new zn(5505282L);

    public static final zn PR_ORIGINAL_DELIVERY_TIME = new zn(5570624L);

    public static final zn PR_ORIGINAL_AUTHOR_SEARCH_KEY = new zn(5636354L);

    public static final zn PR_MESSAGE_TO_ME = new zn(5701643L);

    public static final zn PR_MESSAGE_CC_ME = new zn(5767179L);

    public static final zn PR_MESSAGE_RECIP_ME = new zn(5832715L);

    public static final zn PR_ORIGINAL_SENDER_NAME = new zn(5898271L);

    public static final zn PR_ORIGINAL_SENDER_ENTRYID = new zn(5964034L);

    public static final zn PR_ORIGINAL_SENDER_SEARCH_KEY = new zn(6029570L);

    public static final zn PR_ORIGINAL_SENT_REPRESENTING_NAME = new zn(6094879L);

    public static final zn PR_ORIGINAL_SENT_REPRESENTING_ENTRYID = new zn(6160642L);

    public static final zn PR_ORIGINAL_SENT_REPRESENTING_SEARCH_KEY = new zn(6226178L);

    public static final zn PR_START_DATE = new zn(6291520L);

    public static final zn PR_END_DATE = new zn(6357056L);

    public static final zn PR_OWNER_APPT_ID = new zn(6422531L);

    public static final zn PR_RESPONSE_REQUESTED = new zn(6488075L);

    public static final zn PR_SENT_REPRESENTING_ADDRTYPE = new zn(6553631L);

    public static final zn PR_SENT_REPRESENTING_EMAIL_ADDRESS = new zn(6619167L);

    public static final zn PR_ORIGINAL_SENDER_ADDRTYPE = new zn(6684703L);

    public static final zn PR_ORIGINAL_SENDER_EMAIL_ADDRESS = new zn(6750239L);

    public static final zn PR_ORIGINAL_SENT_REPRESENTING_ADDRTYPE = new zn(6815775L);

    public static final zn PR_ORIGINAL_SENT_REPRESENTING_EMAIL_ADDRESS = new zn(6881311L);

    /**
     * Ids jump here from 0x0069 (6881311 = 105 × 65536 + 31) to 0x0070 (7340032 + 31). Nothing in
     * the gap is declared, so a tag read with an id in that gap has no name in this table.
     */
    public static final zn PR_CONVERSATION_TOPIC = new zn(7340063L);

    public static final zn PR_CONVERSATION_INDEX = new zn(7405826L);

    public static final zn PR_ORIGINAL_DISPLAY_BCC = new zn(7471135L);

    public static final zn PR_ORIGINAL_DISPLAY_CC = new zn(7536671L);

    public static final zn PR_ORIGINAL_DISPLAY_TO = new zn(7602207L);

    public static final zn PR_RECEIVED_BY_ADDRTYPE = new zn(7667743L);

    public static final zn PR_RECEIVED_BY_EMAIL_ADDRESS = new zn(7733279L);

    public static final zn PR_RCVD_REPRESENTING_ADDRTYPE = new zn(7798815L);

    public static final zn PR_RCVD_REPRESENTING_EMAIL_ADDRESS = new zn(7864351L);

    public static final zn PR_ORIGINAL_AUTHOR_ADDRTYPE = new zn(7929887L);

    public static final zn PR_ORIGINAL_AUTHOR_EMAIL_ADDRESS = new zn(7995423L);

    public static final zn PR_ORIGINALLY_INTENDED_RECIP_ADDRTYPE = new zn(8060959L);

    public static final zn PR_ORIGINALLY_INTENDED_RECIP_EMAIL_ADDRESS = new zn(8126495L);

    public static final zn PR_TRANSPORT_MESSAGE_HEADERS = new zn(8192031L);

    public static final zn PR_DELEGATION = new zn(8257794L);

    public static final zn PR_TNEF_CORRELATION_KEY = new zn(8323330L);

    /**
     * 201326850 = 0x0C000102 is the first id in the 0x0C00 block. The previous field, 8323330 =
     * 127 × 65536 + 258, ends the low block at id 0x007F.
     */
    public static final zn PR_CONTENT_INTEGRITY_CHECK = new zn(201326850L);

    public static final zn PR_EXPLICIT_CONVERSION = new zn(201392131L);

    public static final zn PR_IPM_RETURN_REQUESTED = new zn(201457675L);

    public static final zn PR_MESSAGE_TOKEN = new zn(201523458L);

    public static final zn PR_NDR_REASON_CODE = new zn(201588739L);

    public static final zn PR_NDR_DIAG_CODE = new zn(201654275L);

    public static final zn PR_NON_RECEIPT_NOTIFICATION_REQUESTED = new zn(201719819L);

    public static final zn PR_DELIVERY_POINT = new zn(201785347L);

    public static final zn PR_ORIGINATOR_NON_DELIVERY_REPORT_REQUESTED = new zn(201850891L);

    public static final zn PR_ORIGINATOR_REQUESTED_ALTERNATE_RECIPIENT = new zn(201916674L);

    public static final zn PR_PHYSICAL_DELIVERY_BUREAU_FAX_DELIVERY = new zn(201981963L);

    public static final zn PR_PHYSICAL_DELIVERY_MODE = new zn(202047491L);

    public static final zn PR_PHYSICAL_DELIVERY_REPORT_REQUEST = new zn(202113027L);

    public static final zn PR_PHYSICAL_FORWARDING_ADDRESS = new zn(202178818L);

    public static final zn PR_PHYSICAL_FORWARDING_ADDRESS_REQUESTED = new zn(202244107L);

    public static final zn PR_PHYSICAL_FORWARDING_PROHIBITED = new zn(202309643L);

    public static final zn PR_PHYSICAL_RENDITION_ATTRIBUTES = new zn(202375426L);

    public static final zn PR_PROOF_OF_DELIVERY = new zn(202440962L);

    public static final zn PR_PROOF_OF_DELIVERY_REQUESTED = new zn(202506251L);

    public static final zn PR_RECIPIENT_CERTIFICATE = new zn(202572034L);

    public static final zn PR_RECIPIENT_NUMBER_FOR_ADVICE = new zn(202637343L);

    public static final zn PR_RECIPIENT_TYPE = new zn(202702851L);

    public static final zn PR_REGISTERED_MAIL_TYPE = new zn(202768387L);

    public static final zn PR_REPLY_REQUESTED = new zn(202833931L);

    public static final zn PR_REQUESTED_DELIVERY_METHOD = new zn(202899459L);

    public static final zn PR_SENDER_ENTRYID = new zn(202965250L);

    public static final zn PR_SENDER_NAME = new zn(203030559L);

    public static final zn PR_SUPPLEMENTARY_INFO = new zn(203096095L);

    public static final zn PR_TYPE_OF_MTS_USER = new zn(203161603L);

    public static final zn PR_SENDER_SEARCH_KEY = new zn(203227394L);

    public static final zn PR_SENDER_ADDRTYPE = new zn(203292703L);

    public static final zn PR_SENDER_EMAIL_ADDRESS = new zn(203358239L);

    /**
     * 234881044 = 3584 × 65536 + 20, which gives id 0x0E00 and type 0x0014 (64-bit integer). This
     * is the first 64-bit tag in the table.
     */
    public static final zn PR_CURRENT_VERSION = new zn(234881044L);

    public static final zn PR_DELETE_AFTER_SUBMIT = new zn(234946571L);

    public static final zn PR_DISPLAY_BCC = new zn(235012127L);

    public static final zn PR_DISPLAY_CC = new zn(235077663L);

    public static final zn PR_DISPLAY_TO = new zn(235143199L);

    public static final zn PR_PARENT_DISPLAY = new zn(235208735L);

    public static final zn PR_MESSAGE_DELIVERY_TIME = new zn(235274304L);

    public static final zn PR_MESSAGE_FLAGS = new zn(235339779L);

    /**
     * This field and PR_MESSAGE_SIZE_EXTENDED share id 0x0E08 and differ only in type: 0x0003
     * here, 0x0014 there. They differ by 17 in value. Comparing only the upper 16 bits would merge
     * them, so compare the full value.
     */
    public static final zn PR_MESSAGE_SIZE = new zn(235405315L);

    /**
     * 235405332 = 0x0E080014, the 64-bit form of PR_MESSAGE_SIZE with the same id.
     */
    public static final zn PR_MESSAGE_SIZE_EXTENDED = new zn(235405332L);

    public static final zn PR_PARENT_ENTRYID = new zn(235471106L);

    public static final zn PR_SENTMAIL_ENTRYID = new zn(235536642L);

    public static final zn PR_CORRELATE = new zn(235667467L);

    public static final zn PR_CORRELATE_MTSID = new zn(235733250L);

    public static final zn PR_DISCRETE_VALUES = new zn(235798539L);

    public static final zn PR_RESPONSIBILITY = new zn(235864075L);

    public static final zn PR_SPOOLER_STATUS = new zn(235929603L);

    public static final zn PR_TRANSPORT_STATUS = new zn(235995139L);

    /**
     * 236060685 = 3602 × 65536 + 13, so type 0x000D (object). This field and the next hold a type
     * whose value is not a plain scalar or byte array.
     */
    public static final zn PR_MESSAGE_RECIPIENTS = new zn(236060685L);

    public static final zn PR_MESSAGE_ATTACHMENTS = new zn(236126221L);

    public static final zn PR_SUBMIT_FLAGS = new zn(236191747L);

    public static final zn PR_RECIPIENT_STATUS = new zn(236257283L);

    public static final zn PR_TRANSPORT_KEY = new zn(236322819L);

    public static final zn PR_MSG_STATUS = new zn(236388355L);

    public static final zn PR_MESSAGE_DOWNLOAD_TIME = new zn(236453891L);

    public static final zn PR_CREATION_VERSION = new zn(236519444L);

    public static final zn PR_MODIFY_VERSION = new zn(236584980L);

    public static final zn PR_HASATTACH = new zn(236650507L);

    public static final zn PR_BODY_CRC = new zn(236716035L);

    public static final zn PR_NORMALIZED_SUBJECT = new zn(236781599L);

    public static final zn PR_RTF_IN_SYNC = new zn(236912651L);

    public static final zn PR_ATTACH_SIZE = new zn(236978179L);

    public static final zn PR_ATTACH_NUM = new zn(237043715L);

    public static final zn PR_PREPROCESS = new zn(237109259L);

    public static final zn PR_INTERNET_ARTICLE_NUMBER = new zn(237174787L);

    public static final zn PR_NEWSGROUP_NAME = new zn(237240351L);

    public static final zn PR_ORIGINATING_MTA_CERTIFICATE = new zn(237306114L);

    public static final zn PR_PROOF_OF_SUBMISSION = new zn(237371650L);

    public static final zn PR_NT_SECURITY_DESCRIPTOR = new zn(237437186L);

    public static final zn PR_CREATOR_SID = new zn(240648450L);

    public static final zn PR_LAST_MODIFIER_SID = new zn(240713986L);

    /**
     * 241041480 = 3678 × 65536 + 72, so type 0x0048 (GUID).
     */
    public static final zn PR_MIME_HANDLER_CLASSIDS = new zn(241041480L);

    public static final zn PR_URL_COMP_NAME_POSTFIX = new zn(241238019L);

    public static final zn PR_URL_COMP_NAME_SET = new zn(241303563L);

    public static final zn PR_SUBFOLDER_CT = new zn(241369091L);

    public static final zn PR_DELETED_SUBFOLDER_CT = new zn(241434627L);

    public static final zn PR_DELETE_TIME = new zn(241565760L);

    public static final zn PR_AGE_LIMIT = new zn(241631490L);

    public static final zn PR_TRUST_SENDER = new zn(242810883L);

    public static final zn PR_ATTACH_VIRUS_SCAN_INFO = new zn(244711682L);

    public static final zn PR_ACCESS = new zn(267649027L);

    public static final zn PR_ROW_TYPE = new zn(267714563L);

    public static final zn PR_INSTANCE_KEY = new zn(267780354L);

    public static final zn PR_ACCESS_LEVEL = new zn(267845635L);

    public static final zn PR_MAPPING_SIGNATURE = new zn(267911426L);

    public static final zn PR_RECORD_KEY = new zn(267976962L);

    public static final zn PR_STORE_RECORD_KEY = new zn(268042498L);

    public static final zn PR_STORE_ENTRYID = new zn(268108034L);

    public static final zn PR_MINI_ICON = new zn(268173570L);

    public static final zn PR_ICON = new zn(268239106L);

    public static final zn PR_OBJECT_TYPE = new zn(268304387L);

    /**
     * PR_ENTRYID and PR_MEMBER_ENTRYID both hold 268370178 = 0x0FFF0102. Only a lookup by field
     * name can tell them apart.
     */
    public static final zn PR_ENTRYID = new zn(268370178L);

    public static final zn PR_MEMBER_ENTRYID = new zn(268370178L);

    public static final zn PR_BODY = new zn(268435487L);

    public static final zn PR_REPORT_TEXT = new zn(268501023L);

    public static final zn PR_ORIGINATOR_AND_DL_EXPANSION_HISTORY = new zn(268566786L);

    public static final zn PR_REPORTING_DL_NAME = new zn(268632322L);

    public static final zn PR_REPORTING_MTA_CERTIFICATE = new zn(268697858L);

    public static final zn PR_RTF_SYNC_BODY_CRC = new zn(268828675L);

    public static final zn PR_RTF_SYNC_BODY_COUNT = new zn(268894211L);

    public static final zn PR_RTF_SYNC_BODY_TAG = new zn(268959775L);

    public static final zn PR_RTF_COMPRESSED = new zn(269025538L);

    public static final zn PR_RTF_SYNC_PREFIX_COUNT = new zn(269484035L);

    public static final zn PR_RTF_SYNC_TRAILING_COUNT = new zn(269549571L);

    public static final zn PR_ORIGINALLY_INTENDED_RECIP_ENTRYID = new zn(269615362L);

    public static final zn PR_HTML = new zn(269680898L);

    public static final zn PR_INTERNET_APPROVED = new zn(271581215L);

    public static final zn PR_INTERNET_CONTROL = new zn(271646751L);

    public static final zn PR_INTERNET_DISTRIBUTION = new zn(271712287L);

    public static final zn PR_INTERNET_FOLLOWUP_TO = new zn(271777823L);

    public static final zn PR_INTERNET_LINES = new zn(271843331L);

    public static final zn PR_INTERNET_MESSAGE_ID = new zn(271908895L);

    public static final zn PR_INTERNET_NEWSGROUPS = new zn(271974431L);

    public static final zn PR_INTERNET_ORGANIZATION = new zn(272039967L);

    public static final zn PR_INTERNET_NNTP_PATH = new zn(272105503L);

    public static final zn PR_INTERNET_REFERENCES = new zn(272171039L);

    public static final zn PR_SUPERSEDES = new zn(272236575L);

    public static final zn PR_POST_FOLDER_ENTRIES = new zn(272302338L);

    public static final zn PR_POST_FOLDER_NAMES = new zn(272367647L);

    public static final zn PR_POST_REPLY_FOLDER_ENTRIES = new zn(272433410L);

    public static final zn PR_POST_REPLY_FOLDER_NAMES = new zn(272498719L);

    public static final zn PR_POST_REPLY_DENIED = new zn(272564482L);

    public static final zn PR_NNTP_XREF = new zn(272629791L);

    public static final zn PR_INTERNET_PRECEDENCE = new zn(272695327L);

    public static final zn PR_IN_REPLY_TO_ID = new zn(272760863L);

    public static final zn PR_LIST_HELP = new zn(272826399L);

    public static final zn PR_LIST_SUBSCRIBE = new zn(272891935L);

    public static final zn PR_LIST_UNSUBSCRIBE = new zn(272957471L);

    /**
     * PR_ACTION_FLAG and PR_ACTION_DATE below are reused by value in PR_LAST_VERB_EXECUTED and
     * PR_LAST_VERB_EXECUTION_TIME further down. A change to one pair's number must be made to both
     * pairs, or the aliases stop matching.
     */
    public static final zn PR_ACTION = new zn(276824067L);

    /**
     * Same value, 276889603, as PR_LAST_VERB_EXECUTED.
     */
    public static final zn PR_ACTION_FLAG = new zn(276889603L);

    /**
     * Same value, 276955200, as PR_LAST_VERB_EXECUTION_TIME.
     */
    public static final zn PR_ACTION_DATE = new zn(276955200L);

    public static final zn PR_FLAG_STATUS = new zn(277872643L);

    /**
     * This field is out of id order. It holds id 0x1095 (278200320 + 3), yet it is declared before
     * PR_FLAG_COMPLETE with id 0x1091 (277938176 + 64). Any code that expects the fields in
     * ascending order must not rely on this class.
     */
    public static final zn PR_FLAG_ICON = new zn(278200323L);

    public static final zn PR_FLAG_COMPLETE = new zn(277938240L);

    public static final zn PR_SMTP_TEMP_TBL_DATA = new zn(281018626L);

    public static final zn PR_SMTP_TEMP_TBL_DATA_2 = new zn(281083907L);

    public static final zn PR_SMTP_TEMP_TBL_DATA_3 = new zn(281149698L);

    public static final zn PR_CAL_START_TIME = new zn(281215040L);

    public static final zn PR_CAL_END_TIME = new zn(281280576L);

    public static final zn PR_CAL_RECURRING_ID = new zn(281346112L);

    public static final zn PR_DAV_SUBMIT_DATA = new zn(281411615L);

    public static final zn PR_CDO_EXPANSION_INDEX = new zn(281477123L);

    public static final zn PR_IFS_INTERNAL_DATA = new zn(281542914L);

    public static final zn PR_CAL_REMINDER_NEXT_TIME = new zn(281673792L);

    public static final zn PR_OWA_URL = new zn(284229663L);

    public static final zn PR_DISABLE_FULL_FIDELITY = new zn(284295179L);

    public static final zn PR_URL_COMP_NAME = new zn(284360735L);

    public static final zn PR_ATTR_HIDDEN = new zn(284426251L);

    public static final zn PR_ATTR_SYSTEM = new zn(284491787L);

    public static final zn PR_ATTR_READONLY = new zn(284557323L);

    public static final zn PR_P1_CONTENT = new zn(285212930L);

    public static final zn PR_P1_CONTENT_TYPE = new zn(285278466L);

    public static final zn PR_ROWID = new zn(805306371L);

    public static final zn PR_DISPLAY_NAME = new zn(805371935L);

    public static final zn PR_ADDRTYPE = new zn(805437471L);

    public static final zn PR_EMAIL_ADDRESS = new zn(805503007L);

    public static final zn PR_COMMENT = new zn(805568543L);

    public static final zn PR_DEPTH = new zn(805634051L);

    public static final zn PR_PROVIDER_DISPLAY = new zn(805699615L);

    public static final zn PR_CREATION_TIME = new zn(805765184L);

    public static final zn PR_LAST_MODIFICATION_TIME = new zn(805830720L);

    public static final zn PR_RESOURCE_FLAGS = new zn(805896195L);

    public static final zn PR_PROVIDER_DLL_NAME = new zn(805961759L);

    public static final zn PR_SEARCH_KEY = new zn(806027522L);

    public static final zn PR_PROVIDER_UID = new zn(806093058L);

    public static final zn PR_PROVIDER_ORDINAL = new zn(806158339L);

    public static final zn PR_FORM_VERSION = new zn(855703583L);

    public static final zn PR_FORM_CLSID = new zn(855769160L);

    public static final zn PR_FORM_CONTACT_NAME = new zn(855834655L);

    public static final zn PR_FORM_CATEGORY = new zn(855900191L);

    public static final zn PR_FORM_CATEGORY_SUB = new zn(855965727L);

    /**
     * 856035331 = 13062 × 65536 + 4099, so type 0x1003: the multi-valued form of a 32-bit integer.
     */
    public static final zn PR_FORM_HOST_MAP = new zn(856035331L);

    public static final zn PR_FORM_HIDDEN = new zn(856096779L);

    public static final zn PR_FORM_DESIGNER_NAME = new zn(856162335L);

    public static final zn PR_FORM_DESIGNER_GUID = new zn(856227912L);

    public static final zn PR_FORM_MESSAGE_BEHAVIOR = new zn(856293379L);

    public static final zn PR_DEFAULT_STORE = new zn(872415243L);

    public static final zn PR_STORE_SUPPORT_MASK = new zn(873267203L);

    public static final zn PR_STORE_STATE = new zn(873332739L);

    public static final zn PR_IPM_SUBTREE_SEARCH_KEY = new zn(873464066L);

    public static final zn PR_IPM_OUTBOX_SEARCH_KEY = new zn(873529602L);

    public static final zn PR_IPM_WASTEBASKET_SEARCH_KEY = new zn(873595138L);

    public static final zn PR_IPM_SENTMAIL_SEARCH_KEY = new zn(873660674L);

    public static final zn PR_MDB_PROVIDER = new zn(873726210L);

    public static final zn PR_RECEIVE_FOLDER_SETTINGS = new zn(873791501L);

    public static final zn PR_VALID_FOLDER_MASK = new zn(903806979L);

    public static final zn PR_IPM_SUBTREE_ENTRYID = new zn(903872770L);

    public static final zn PR_IPM_OUTBOX_ENTRYID = new zn(904003842L);

    public static final zn PR_IPM_WASTEBASKET_ENTRYID = new zn(904069378L);

    public static final zn PR_IPM_SENTMAIL_ENTRYID = new zn(904134914L);

    public static final zn PR_VIEWS_ENTRYID = new zn(904200450L);

    public static final zn PR_COMMON_VIEWS_ENTRYID = new zn(904265986L);

    public static final zn PR_FINDER_ENTRYID = new zn(904331522L);

    public static final zn PR_CONTAINER_FLAGS = new zn(905969667L);

    public static final zn PR_FOLDER_TYPE = new zn(906035203L);

    public static final zn PR_CONTENT_COUNT = new zn(906100739L);

    public static final zn PR_CONTENT_UNREAD = new zn(906166275L);

    public static final zn PR_CREATE_TEMPLATES = new zn(906231821L);

    public static final zn PR_DETAILS_TABLE = new zn(906297357L);

    public static final zn PR_SEARCH = new zn(906428429L);

    public static final zn PR_SELECTABLE = new zn(906559499L);

    public static final zn PR_SUBFOLDERS = new zn(906625035L);

    public static final zn PR_STATUS = new zn(906690563L);

    public static final zn PR_ANR = new zn(906756127L);

    public static final zn PR_CONTENTS_SORT_ORDER = new zn(906825731L);

    public static final zn PR_CONTAINER_HIERARCHY = new zn(906887181L);

    public static final zn PR_CONTAINER_CONTENTS = new zn(906952717L);

    public static final zn PR_FOLDER_ASSOCIATED_CONTENTS = new zn(907018253L);

    public static final zn PR_DEF_CREATE_DL = new zn(907084034L);

    public static final zn PR_DEF_CREATE_MAILUSER = new zn(907149570L);

    public static final zn PR_CONTAINER_CLASS = new zn(907214879L);

    public static final zn PR_CONTAINER_MODIFY_VERSION = new zn(907280404L);

    public static final zn PR_AB_PROVIDER_ID = new zn(907346178L);

    public static final zn PR_DEFAULT_VIEW_ENTRYID = new zn(907411714L);

    public static final zn PR_ASSOC_CONTENT_COUNT = new zn(907476995L);

    public static final zn PR_PACKED_NAME_PROPS = new zn(907804930L);

    public static final zn PR_IPM_APPOINTMENT_ENTRYID = new zn(919601410L);

    public static final zn PR_IPM_CONTACT_ENTRYID = new zn(919666946L);

    public static final zn PR_IPM_JOURNAL_ENTRYID = new zn(919732482L);

    public static final zn PR_IPM_NOTE_ENTRYID = new zn(919798018L);

    public static final zn PR_IPM_TASK_ENTRYID = new zn(919863554L);

    public static final zn PR_REMINDERS_ONLINE_ENTRYID = new zn(919929090L);

    public static final zn PR_REMINDERS_OFFLINE_ENTRYID = new zn(919994626L);

    public static final zn PR_IPM_DRAFTS_ENTRYID = new zn(920060162L);

    public static final zn PR_OUTLOOK_2003_ENTRYIDS = new zn(920129794L);

    public static final zn PR_FOLDER_WEBVIEWINFO = new zn(920584450L);

    public static final zn PR_FOLDER_XVIEWINFO_E = new zn(920649986L);

    public static final zn PR_FOLDER_VIEWS_ONLY = new zn(920715267L);

    public static final zn PR_FREEBUSY_ENTRYIDS = new zn(920916226L);

    public static final zn PR_DEF_MSG_CLASS = new zn(920977439L);

    public static final zn PR_DEF_FORM_NAME = new zn(921042975L);

    public static final zn PR_GENERATE_EXCHANGE_VIEWS = new zn(921239563L);

    public static final zn PR_AGING_PERIOD = new zn(921436163L);

    public static final zn PR_AGING_GRANULARITY = new zn(921567235L);

    public static final zn PR_ATTACHMENT_X400_PARAMETERS = new zn(922747138L);

    /**
     * PR_ATTACH_DATA_OBJ and PR_ATTACH_DATA_BIN share id 0x3701. Their types are 0x000D (922812416
     * + 13) and 0x0102 (922812416 + 258), so the values differ by 245.
     */
    public static final zn PR_ATTACH_DATA_OBJ = new zn(922812429L);

    /**
     * Binary form of id 0x3701. See PR_ATTACH_DATA_OBJ above.
     */
    public static final zn PR_ATTACH_DATA_BIN = new zn(922812674L);

    public static final zn PR_ATTACH_ENCODING = new zn(922878210L);

    /**
     * PR_ATTACH_EXTENSION_W at the end of the class holds this same value, 922943519 = 14083 ×
     * 65536 + 31. Both therefore already carry the Unicode string type.
     */
    public static final zn PR_ATTACH_EXTENSION = new zn(922943519L);

    /**
     * PR_ATTACH_FILENAME_W holds this same value, 923009055.
     */
    public static final zn PR_ATTACH_FILENAME = new zn(923009055L);

    public static final zn PR_ATTACH_METHOD = new zn(923074563L);

    /**
     * PR_ATTACH_LONG_FILENAME_W holds this same value, 923205663.
     */
    public static final zn PR_ATTACH_LONG_FILENAME = new zn(923205663L);

    public static final zn PR_ATTACH_PATHNAME = new zn(923271199L);

    public static final zn PR_ATTACH_RENDERING = new zn(923336962L);

    public static final zn PR_ATTACH_TAG = new zn(923402498L);

    public static final zn PR_RENDERING_POSITION = new zn(923467779L);

    public static final zn PR_ATTACH_TRANSPORT_NAME = new zn(923533343L);

    public static final zn PR_ATTACH_LONG_PATHNAME = new zn(923598879L);

    public static final zn PR_ATTACH_MIME_TAG = new zn(923664415L);

    public static final zn PR_ATTACH_ADDITIONAL_INFO = new zn(923730178L);

    public static final zn PR_ATTACH_CONTENT_ID = new zn(923926559L);

    public static final zn PR_ATTACH_CONTENT_LOCATION = new zn(923992095L);

    public static final zn PR_ATTACH_FLAGS = new zn(924057603L);

    public static final zn PR_ATTACH_CONTENT_DISPOSITION = new zn(924188703L);

    public static final zn PR_SYNCEVENT_SUPPRESS_GUID = new zn(947912962L);

    public static final zn PR_DISPLAY_TYPE = new zn(956301315L);

    public static final zn PR_TEMPLATEID = new zn(956432642L);

    public static final zn PR_PRIMARY_CAPABILITY = new zn(956563714L);

    public static final zn PR_SMTP_ADDRESS = new zn(972947487L);

    /**
     * PR_7BIT_DISPLAY_NAME and PR_EMS_AB_DISPLAY_NAME_PRINTABLE share 973013023.
     */
    public static final zn PR_7BIT_DISPLAY_NAME = new zn(973013023L);

    public static final zn PR_EMS_AB_DISPLAY_NAME_PRINTABLE = new zn(973013023L);

    public static final zn PR_ACCOUNT = new zn(973078559L);

    public static final zn PR_ALTERNATE_RECIPIENT = new zn(973144322L);

    public static final zn PR_CALLBACK_TELEPHONE_NUMBER = new zn(973209631L);

    public static final zn PR_CONVERSION_PROHIBITED = new zn(973275147L);

    public static final zn PR_DISCLOSE_RECIPIENTS = new zn(973340683L);

    public static final zn PR_GENERATION = new zn(973406239L);

    public static final zn PR_GIVEN_NAME = new zn(973471775L);

    public static final zn PR_GOVERNMENT_ID_NUMBER = new zn(973537311L);

    /**
     * Several telephone fields from here on are pairs with one value: business/office (973602847),
     * business2/office2 (974848031), cellular/mobile (974913567) and beeper/pager (975241247).
     * Keep both halves of a pair in step.
     */
    public static final zn PR_BUSINESS_TELEPHONE_NUMBER = new zn(973602847L);

    /**
     * Same value as PR_BUSINESS_TELEPHONE_NUMBER.
     */
    public static final zn PR_OFFICE_TELEPHONE_NUMBER = new zn(973602847L);

    public static final zn PR_HOME_TELEPHONE_NUMBER = new zn(973668383L);

    public static final zn PR_INITIALS = new zn(973733919L);

    public static final zn PR_KEYWORD = new zn(973799455L);

    public static final zn PR_LANGUAGE = new zn(973864991L);

    public static final zn PR_LOCATION = new zn(973930527L);

    public static final zn PR_MAIL_PERMISSION = new zn(973996043L);

    public static final zn PR_MHS_COMMON_NAME = new zn(974061599L);

    public static final zn PR_ORGANIZATIONAL_ID_NUMBER = new zn(974127135L);

    public static final zn PR_SURNAME = new zn(974192671L);

    public static final zn PR_ORIGINAL_ENTRYID = new zn(974258434L);

    public static final zn PR_ORIGINAL_DISPLAY_NAME = new zn(974323743L);

    public static final zn PR_ORIGINAL_SEARCH_KEY = new zn(974389506L);

    public static final zn PR_POSTAL_ADDRESS = new zn(974454815L);

    public static final zn PR_COMPANY_NAME = new zn(974520351L);

    public static final zn PR_TITLE = new zn(974585887L);

    public static final zn PR_DEPARTMENT_NAME = new zn(974651423L);

    public static final zn PR_OFFICE_LOCATION = new zn(974716959L);

    public static final zn PR_PRIMARY_TELEPHONE_NUMBER = new zn(974782495L);

    public static final zn PR_BUSINESS2_TELEPHONE_NUMBER = new zn(974848031L);

    /**
     * Same value as PR_BUSINESS2_TELEPHONE_NUMBER.
     */
    public static final zn PR_OFFICE2_TELEPHONE_NUMBER = new zn(974848031L);

    public static final zn PR_CELLULAR_TELEPHONE_NUMBER = new zn(974913567L);

    /**
     * Same value as PR_CELLULAR_TELEPHONE_NUMBER.
     */
    public static final zn PR_MOBILE_TELEPHONE_NUMBER = new zn(974913567L);

    public static final zn PR_RADIO_TELEPHONE_NUMBER = new zn(974979103L);

    public static final zn PR_CAR_TELEPHONE_NUMBER = new zn(975044639L);

    public static final zn PR_OTHER_TELEPHONE_NUMBER = new zn(975110175L);

    public static final zn PR_TRANSMITABLE_DISPLAY_NAME = new zn(975175711L);

    public static final zn PR_BEEPER_TELEPHONE_NUMBER = new zn(975241247L);

    /**
     * Same value as PR_BEEPER_TELEPHONE_NUMBER.
     */
    public static final zn PR_PAGER_TELEPHONE_NUMBER = new zn(975241247L);

    public static final zn PR_USER_CERTIFICATE = new zn(975307010L);

    public static final zn PR_PRIMARY_FAX_NUMBER = new zn(975372319L);

    public static final zn PR_BUSINESS_FAX_NUMBER = new zn(975437855L);

    public static final zn PR_HOME_FAX_NUMBER = new zn(975503391L);

    /**
     * From here through PR_POST_OFFICE_BOX, each business address field is followed by a general
     * field with an identical value: country, locality/city, state or province, street, postal
     * code and post office box. A value-to-name lookup returns only one of each pair.
     */
    public static final zn PR_BUSINESS_ADDRESS_COUNTRY = new zn(975568927L);

    public static final zn PR_COUNTRY = new zn(975568927L);

    public static final zn PR_BUSINESS_ADDRESS_CITY = new zn(975634463L);

    public static final zn PR_LOCALITY = new zn(975634463L);

    public static final zn PR_BUSINESS_ADDRESS_STATE_OR_PROVINCE = new zn(975699999L);

    public static final zn PR_STATE_OR_PROVINCE = new zn(975699999L);

    public static final zn PR_BUSINESS_ADDRESS_STREET = new zn(975765535L);

    public static final zn PR_STREET_ADDRESS = new zn(975765535L);

    public static final zn PR_BUSINESS_ADDRESS_POSTAL_CODE = new zn(975831071L);

    public static final zn PR_POSTAL_CODE = new zn(975831071L);

    public static final zn PR_BUSINESS_ADDRESS_POST_OFFICE_BOX = new zn(975896607L);

    public static final zn PR_POST_OFFICE_BOX = new zn(975896607L);

    public static final zn PR_TELEX_NUMBER = new zn(975962143L);

    public static final zn PR_ISDN_NUMBER = new zn(976027679L);

    public static final zn PR_ASSISTANT_TELEPHONE_NUMBER = new zn(976093215L);

    public static final zn PR_HOME2_TELEPHONE_NUMBER = new zn(976158751L);

    public static final zn PR_ASSISTANT = new zn(976224287L);

    public static final zn PR_SEND_RICH_INFO = new zn(977272843L);

    public static final zn PR_WEDDING_ANNIVERSARY = new zn(977338432L);

    public static final zn PR_BIRTHDAY = new zn(977403968L);

    public static final zn PR_HOBBIES = new zn(977469471L);

    public static final zn PR_MIDDLE_NAME = new zn(977535007L);

    public static final zn PR_DISPLAY_NAME_PREFIX = new zn(977600543L);

    public static final zn PR_PROFESSION = new zn(977666079L);

    public static final zn PR_PREFERRED_BY_NAME = new zn(977731615L);

    /**
     * Same value, 977731615, as PR_PREFERRED_BY_NAME just above.
     */
    public static final zn PR_REFERRED_BY_NAME = new zn(977731615L);

    public static final zn PR_SPOUSE_NAME = new zn(977797151L);

    public static final zn PR_COMPUTER_NETWORK_NAME = new zn(977862687L);

    public static final zn PR_CUSTOMER_ID = new zn(977928223L);

    public static final zn PR_TTYTDD_PHONE_NUMBER = new zn(977993759L);

    public static final zn PR_FTP_SITE = new zn(978059295L);

    public static final zn PR_GENDER = new zn(978124802L);

    public static final zn PR_MANAGER_NAME = new zn(978190367L);

    public static final zn PR_NICKNAME = new zn(978255903L);

    public static final zn PR_PERSONAL_HOME_PAGE = new zn(978321439L);

    public static final zn PR_BUSINESS_HOME_PAGE = new zn(978386975L);

    public static final zn PR_CONTACT_VERSION = new zn(978452552L);

    /**
     * 978522370 = 14931 × 65536 + 4354, so type 0x1102: multi-valued binary.
     */
    public static final zn PR_CONTACT_ENTRYIDS = new zn(978522370L);

    /**
     * 978587679 = 14932 × 65536 + 4127, so type 0x101F: multi-valued Unicode string.
     */
    public static final zn PR_CONTACT_ADDRTYPES = new zn(978587679L);

    public static final zn PR_CONTACT_DEFAULT_ADDRESS_INDEX = new zn(978649091L);

    public static final zn PR_CONTACT_EMAIL_ADDRESSES = new zn(978718751L);

    public static final zn PR_COMPANY_MAIN_PHONE_NUMBER = new zn(978780191L);

    public static final zn PR_CHILDRENS_NAMES = new zn(978849823L);

    public static final zn PR_HOME_ADDRESS_CITY = new zn(978911263L);

    public static final zn PR_HOME_ADDRESS_COUNTRY = new zn(978976799L);

    public static final zn PR_HOME_ADDRESS_POSTAL_CODE = new zn(979042335L);

    public static final zn PR_HOME_ADDRESS_STATE_OR_PROVINCE = new zn(979107871L);

    public static final zn PR_HOME_ADDRESS_STREET = new zn(979173407L);

    public static final zn PR_HOME_ADDRESS_POST_OFFICE_BOX = new zn(979238943L);

    public static final zn PR_OTHER_ADDRESS_CITY = new zn(979304479L);

    public static final zn PR_OTHER_ADDRESS_COUNTRY = new zn(979370015L);

    public static final zn PR_OTHER_ADDRESS_POSTAL_CODE = new zn(979435551L);

    public static final zn PR_OTHER_ADDRESS_STATE_OR_PROVINCE = new zn(979501087L);

    public static final zn PR_OTHER_ADDRESS_STREET = new zn(979566623L);

    public static final zn PR_OTHER_ADDRESS_POST_OFFICE_BOX = new zn(979632159L);

    public static final zn PR_USER_X509_CERTIFICATE = new zn(980422914L);

    public static final zn PR_SEND_INTERNET_ENCODING = new zn(980484099L);

    public static final zn PR_STORE_PROVIDERS = new zn(1023410434L);

    public static final zn PR_AB_PROVIDERS = new zn(1023475970L);

    public static final zn PR_TRANSPORT_PROVIDERS = new zn(1023541506L);

    public static final zn PR_DEFAULT_PROFILE = new zn(1023672331L);

    public static final zn PR_AB_SEARCH_PATH = new zn(1023742210L);

    public static final zn PR_AB_DEFAULT_DIR = new zn(1023803650L);

    public static final zn PR_AB_DEFAULT_PAB = new zn(1023869186L);

    public static final zn PR_FILTERING_HOOKS = new zn(1023934722L);

    public static final zn PR_SERVICE_NAME = new zn(1024000031L);

    public static final zn PR_SERVICE_DLL_NAME = new zn(1024065567L);

    public static final zn PR_SERVICE_ENTRY_NAME = new zn(1024131103L);

    public static final zn PR_SERVICE_UID = new zn(1024196866L);

    public static final zn PR_SERVICE_EXTRA_UIDS = new zn(1024262402L);

    public static final zn PR_SERVICES = new zn(1024327938L);

    public static final zn PR_SERVICE_SUPPORT_FILES = new zn(1024397343L);

    public static final zn PR_SERVICE_DELETE_FILES = new zn(1024462879L);

    public static final zn PR_AB_SEARCH_PATH_UPDATE = new zn(1024524546L);

    public static final zn PR_PROFILE_NAME = new zn(1024589855L);

    public static final zn PR_ADMIN_SECURITY_DESCRIPTOR = new zn(1025573122L);

    public static final zn PR_IDENTITY_DISPLAY = new zn(1040187423L);

    public static final zn PR_IDENTITY_ENTRYID = new zn(1040253186L);

    public static final zn PR_RESOURCE_METHODS = new zn(1040318467L);

    public static final zn PR_RESOURCE_TYPE = new zn(1040384003L);

    public static final zn PR_STATUS_CODE = new zn(1040449539L);

    public static final zn PR_IDENTITY_SEARCH_KEY = new zn(1040515330L);

    public static final zn PR_OWN_STORE_ENTRYID = new zn(1040580866L);

    public static final zn PR_RESOURCE_PATH = new zn(1040646175L);

    public static final zn PR_STATUS_STRING = new zn(1040711711L);

    public static final zn PR_X400_DEFERRED_DELIVERY_CANCEL = new zn(1040777227L);

    public static final zn PR_HEADER_FOLDER_ENTRYID = new zn(1040843010L);

    public static final zn PR_REMOTE_PROGRESS = new zn(1040908291L);

    public static final zn PR_REMOTE_PROGRESS_TEXT = new zn(1040973855L);

    public static final zn PR_REMOTE_VALIDATE_OK = new zn(1041039371L);

    public static final zn PR_CONTROL_FLAGS = new zn(1056964611L);

    public static final zn PR_CONTROL_STRUCTURE = new zn(1057030402L);

    public static final zn PR_CONTROL_TYPE = new zn(1057095683L);

    public static final zn PR_DELTAX = new zn(1057161219L);

    public static final zn PR_DELTAY = new zn(1057226755L);

    public static final zn PR_XPOS = new zn(1057292291L);

    public static final zn PR_YPOS = new zn(1057357827L);

    public static final zn PR_CONTROL_ID = new zn(1057423618L);

    public static final zn PR_INITIAL_DETAILS_PANE = new zn(1057488899L);

    /**
     * 1065353236 = 16256 × 65536 + 20, which gives id 0x3F80 with a 64-bit integer type. The next
     * two fields and PR_ATTACH_ID share that type.
     */
    public static final zn PR_DID = new zn(1065353236L);

    public static final zn PR_SEQID = new zn(1065418772L);

    public static final zn PR_DRAFTID = new zn(1065484308L);

    public static final zn PR_CHECK_IN_TIME = new zn(1065549888L);

    public static final zn PR_CHECK_IN_COMMENT = new zn(1065615391L);

    public static final zn PR_VERSION_OP_CODE = new zn(1065680899L);

    public static final zn PR_VERSION_OP_DATA = new zn(1065746690L);

    public static final zn PR_VERSION_SEQUENCE_NUMBER = new zn(1065811971L);

    public static final zn PR_ATTACH_ID = new zn(1065877524L);

    public static final zn PR_PKM_DOC_STATUS = new zn(1066205215L);

    public static final zn PR_MV_PKM_OPERATION_REQ = new zn(1066274847L);

    public static final zn PR_PKM_DOC_INTERNAL_STATE = new zn(1066336287L);

    public static final zn PR_VERSIONING_FLAGS = new zn(1066401794L);

    public static final zn PR_PKM_LAST_UNAPPROVED_VID = new zn(1066467586L);

    public static final zn PR_MV_PKM_VERSION_LABELS = new zn(1066536991L);

    public static final zn PR_MV_PKM_VERSION_STATUS = new zn(1066602527L);

    public static final zn PR_PKM_INTERNAL_DATA = new zn(1066664194L);

    public static final zn PR_LAST_CONFLICT = new zn(1070137602L);

    public static final zn PR_CONFLICT_MSG_KEY = new zn(1070203138L);

    public static final zn PR_REPL_HEADER = new zn(1070596354L);

    public static final zn PR_REPL_STATUS = new zn(1070661890L);

    public static final zn PR_REPL_CHANGES = new zn(1070727426L);

    public static final zn PR_REPL_RGM = new zn(1070792962L);

    public static final zn PR_RMI = new zn(1070858498L);

    public static final zn PR_INTERNAL_POST_REPLY = new zn(1070924034L);

    public static final zn PR_NTSD_MODIFICATION_TIME = new zn(1070989376L);

    public static final zn PR_PREVIEW_UNREAD = new zn(1071120415L);

    public static final zn PR_PREVIEW = new zn(1071185951L);

    public static final zn PR_ABSTRACT = new zn(1071251487L);

    public static final zn PR_DL_REPORT_FLAGS = new zn(1071316995L);

    public static final zn PR_BILATERAL_INFO = new zn(1071382786L);

    public static final zn PR_MSG_BODY_ID = new zn(1071448067L);

    public static final zn PR_INTERNET_CPID = new zn(1071513603L);

    public static final zn PR_AUTO_RESPONSE_SUPPRESS = new zn(1071579139L);

    /**
     * PR_ACL_TABLE and PR_ACL_DATA share id 0x3FE0. The table form has type 0x000D (object), and
     * the data form has type 0x0102 (binary).
     */
    public static final zn PR_ACL_TABLE = new zn(1071644685L);

    /**
     * Binary form of the PR_ACL_TABLE id, 245 higher in value.
     */
    public static final zn PR_ACL_DATA = new zn(1071644930L);

    /**
     * PR_RULES_TABLE and PR_RULES_DATA share an id in the same way as the ACL pair just above.
     */
    public static final zn PR_RULES_TABLE = new zn(1071710221L);

    public static final zn PR_RULES_DATA = new zn(1071710466L);

    public static final zn PR_FOLDER_DESIGN_FLAGS = new zn(1071775747L);

    public static final zn PR_DELEGATED_BY_RULE = new zn(1071841291L);

    public static final zn PR_DESIGN_IN_PROGRESS = new zn(1071906827L);

    public static final zn PR_SECURE_ORIGINATION = new zn(1071972363L);

    public static final zn PR_PUBLISH_IN_ADDRESS_BOOK = new zn(1072037899L);

    public static final zn PR_RESOLVE_METHOD = new zn(1072103427L);

    public static final zn PR_ADDRESS_BOOK_DISPLAY_NAME = new zn(1072168991L);

    public static final zn PR_EFORMS_LOCALE_ID = new zn(1072234499L);

    public static final zn PR_HAS_DAMS = new zn(1072300043L);

    public static final zn PR_DEFERRED_SEND_NUMBER = new zn(1072365571L);

    public static final zn PR_DEFERRED_SEND_UNITS = new zn(1072431107L);

    public static final zn PR_EXPIRY_NUMBER = new zn(1072496643L);

    public static final zn PR_EXPIRY_UNITS = new zn(1072562179L);

    public static final zn PR_DEFERRED_SEND_TIME = new zn(1072627776L);

    public static final zn PR_CONFLICT_ENTRYID = new zn(1072693506L);

    public static final zn PR_MESSAGE_LOCALE_ID = new zn(1072758787L);

    public static final zn PR_RULE_TRIGGER_HISTORY = new zn(1072824578L);

    public static final zn PR_MOVE_TO_STORE_ENTRYID = new zn(1072890114L);

    public static final zn PR_MOVE_TO_FOLDER_ENTRYID = new zn(1072955650L);

    public static final zn PR_STORAGE_QUOTA_LIMIT = new zn(1073020931L);

    public static final zn PR_EXCESS_STORAGE_USED = new zn(1073086467L);

    public static final zn PR_SVR_GENERATING_QUOTA_MSG = new zn(1073152031L);

    public static final zn PR_CREATOR_NAME = new zn(1073217567L);

    public static final zn PR_CREATOR_ENTRYID = new zn(1073283330L);

    /**
     * Reuses the value of PR_ACTION_FLAG, 276889603, even though it is declared far from it.
     */
    public static final zn PR_LAST_VERB_EXECUTED = new zn(276889603L);

    /**
     * Reuses the value of PR_ACTION_DATE, 276955200.
     */
    public static final zn PR_LAST_VERB_EXECUTION_TIME = new zn(276955200L);

    public static final zn PR_LAST_MODIFIER_NAME = new zn(1073348639L);

    public static final zn PR_LAST_MODIFIER_ENTRYID = new zn(1073414402L);

    public static final zn PR_REPLY_RECIPIENT_SMTP_PROXIES = new zn(1073479711L);

    public static final zn PR_MESSAGE_CODEPAGE = new zn(1073545219L);

    public static final zn PR_EXTENDED_ACL_DATA = new zn(1073611010L);

    public static final zn PR_FROM_I_HAVE = new zn(1073676299L);

    public static final zn PR_NEW_ATTACH = new zn(1073741827L);

    public static final zn PR_START_EMBED = new zn(1073807363L);

    public static final zn PR_END_EMBED = new zn(1073872899L);

    public static final zn PR_START_RECIP = new zn(1073938435L);

    public static final zn PR_END_RECIP = new zn(1074003971L);

    public static final zn PR_END_CC_RECIP = new zn(1074069507L);

    public static final zn PR_END_BCC_RECIP = new zn(1074135043L);

    public static final zn PR_END_P1_RECIP = new zn(1074200579L);

    public static final zn PR_START_TOP_FLD = new zn(1074331651L);

    public static final zn PR_START_SUB_FLD = new zn(1074397187L);

    public static final zn PR_END_FOLDER = new zn(1074462723L);

    public static final zn PR_START_MESSAGE = new zn(1074528259L);

    public static final zn PR_END_MESSAGE = new zn(1074593795L);

    public static final zn PR_END_ATTACH = new zn(1074659331L);

    public static final zn PR_EC_WARNING = new zn(1074724867L);

    public static final zn PR_START_FAI_MSG = new zn(1074790403L);

    public static final zn PR_NEW_FX_FOLDER = new zn(1074856194L);

    public static final zn PR_INCR_SYNC_CHG = new zn(1074921475L);

    public static final zn PR_INCR_SYNC_DEL = new zn(1074987011L);

    public static final zn PR_INCR_SYNC_END = new zn(1075052547L);

    public static final zn PR_INCR_SYNC_MSG = new zn(1075118083L);

    public static final zn PR_FX_DEL_PROP = new zn(1075183619L);

    public static final zn PR_IDSET_GIVEN = new zn(1075249155L);

    public static final zn PR_SENDER_FLAGS = new zn(1075380227L);

    public static final zn PR_SENT_REPRESENTING_FLAGS = new zn(1075445763L);

    public static final zn PR_RCVD_BY_FLAGS = new zn(1075511299L);

    public static final zn PR_RCVD_REPRESENTING_FLAGS = new zn(1075576835L);

    public static final zn PR_ORIGINAL_SENDER_FLAGS = new zn(1075642371L);

    public static final zn PR_ORIGINAL_SENT_REPRESENTING_FLAGS = new zn(1075707907L);

    public static final zn PR_REPORT_FLAGS = new zn(1075773443L);

    public static final zn PR_READ_RECEIPT_FLAGS = new zn(1075838979L);

    public static final zn PR_SOFT_DELETES = new zn(1075904523L);

    public static final zn PR_MESSAGE_SUBMISSION_ID_FROM_CLIENT = new zn(1076625666L);

    public static final zn PR_SENDER_SIMPLE_DISP_NAME = new zn(1076887583L);

    public static final zn PR_SENT_REPRESENTING_SIMPLE_DISP_NAME = new zn(1076953119L);

    public static final zn PR_CREATOR_SIMPLE_DISP_NAME = new zn(1077411871L);

    public static final zn PR_ORG_ADDR_TYPE = new zn(1077739551L);

    public static final zn PR_ORG_EMAIL_ADDR = new zn(1077805087L);

    public static final zn PR_CREATOR_FLAGS = new zn(1079574531L);

    public static final zn PR_MODIFIER_FLAGS = new zn(1079640067L);

    public static final zn PR_ORIGINATOR_FLAGS = new zn(1079705603L);

    public static final zn PR_REPORT_DESTINATION_FLAGS = new zn(1079771139L);

    public static final zn PR_ORIGINAL_AUTHOR_FLAGS = new zn(1079836675L);

    public static final zn PR_ORIGINATOR_SEARCH_KEY = new zn(1080099074L);

    public static final zn PR_REPORT_DESTINATION_SEARCH_KEY = new zn(1080295682L);

    public static final zn PR_ER_FLAG = new zn(1080360963L);

    public static final zn PR_INTERNET_SUBJECT = new zn(1080557826L);

    public static final zn PR_INTERNET_SENT_REPRESENTING_NAME = new zn(1080623362L);

    /**
     * Ids jump here from the 0x40xx block to 1493303299 = 22786 × 65536 + 3, which is id 0x5902.
     */
    public static final zn PR_INET_MAIL_OVERRIDE_FORMAT = new zn(1493303299L);

    public static final zn PR_MSG_EDITOR_FORMAT = new zn(1493762051L);

    public static final zn PR_DOTSTUFF_STATE = new zn(1610678275L);

    public static final zn PR_RULE_SERVER_RULE_ID = new zn(1704984596L);

    public static final zn PR_REPLY_TEMPLATE_ID = new zn(1707213058L);

    public static final zn PR_SOURCE_KEY = new zn(1709179138L);

    public static final zn PR_PARENT_SOURCE_KEY = new zn(1709244674L);

    public static final zn PR_CHANGE_KEY = new zn(1709310210L);

    public static final zn PR_PREDECESSOR_CHANGE_LIST = new zn(1709375746L);

    public static final zn PR_SYNCHRONIZE_FLAGS = new zn(1709441027L);

    public static final zn PR_AUTO_ADD_NEW_SUBS = new zn(1709506571L);

    public static final zn PR_NEW_SUBS_GET_AUTO_ADD = new zn(1709572107L);

    public static final zn PR_MESSAGE_SITE_NAME = new zn(1709637663L);

    public static final zn PR_MESSAGE_PROCESSED = new zn(1709703179L);

    public static final zn PR_RULE_MSG_STATE = new zn(1709768707L);

    public static final zn PR_RULE_MSG_USER_FLAGS = new zn(1709834243L);

    public static final zn PR_RULE_MSG_PROVIDER = new zn(1709899807L);

    public static final zn PR_RULE_MSG_NAME = new zn(1709965343L);

    public static final zn PR_RULE_MSG_LEVEL = new zn(1710030851L);

    public static final zn PR_RULE_MSG_PROVIDER_DATA = new zn(1710096642L);

    public static final zn PR_RULE_MSG_ACTIONS = new zn(1710162178L);

    public static final zn PR_RULE_MSG_CONDITION = new zn(1710227714L);

    public static final zn PR_RULE_MSG_CONDITION_LCID = new zn(1710292995L);

    public static final zn PR_RULE_MSG_VERSION = new zn(1710358530L);

    public static final zn PR_RULE_MSG_SEQUENCE = new zn(1710424067L);

    public static final zn PR_PREVENT_MSG_CREATE = new zn(1710489611L);

    public static final zn PR_IMAP_INTERNAL_DATE = new zn(1710555200L);

    public static final zn PR_PROFILE_VERSION = new zn(1711276035L);

    public static final zn PR_PROFILE_CONFIG_FLAGS = new zn(1711341571L);

    public static final zn PR_PROFILE_HOME_SERVER = new zn(1711407135L);

    public static final zn PR_PROFILE_USER = new zn(1711472671L);

    public static final zn PR_PROFILE_CONNECT_FLAGS = new zn(1711538179L);

    public static final zn PR_PROFILE_TRANSPORT_FLAGS = new zn(1711603715L);

    public static final zn PR_PROFILE_UI_STATE = new zn(1711669251L);

    public static final zn PR_PROFILE_UNRESOLVED_NAME = new zn(1711734815L);

    public static final zn PR_PROFILE_UNRESOLVED_SERVER = new zn(1711800351L);

    /**
     * PR_PROFILE_OPEN_FLAGS and PR_PROFILE_BINDING_ORDER share id 0x6609 (1711865856). Their types
     * are 0x0003 (+3) and 0x001F (+31), so only a full-value comparison separates them.
     */
    public static final zn PR_PROFILE_OPEN_FLAGS = new zn(1711865859L);

    /**
     * String form of id 0x6609. See PR_PROFILE_OPEN_FLAGS above.
     */
    public static final zn PR_PROFILE_BINDING_ORDER = new zn(1711865887L);

    public static final zn PR_PROFILE_TYPE = new zn(1711931395L);

    public static final zn PR_PROFILE_MAILBOX = new zn(1711996959L);

    public static final zn PR_PROFILE_SERVER = new zn(1712062495L);

    public static final zn PR_PROFILE_MAX_RESTRICT = new zn(1712128003L);

    public static final zn PR_PROFILE_AB_FILES_PATH = new zn(1712193567L);

    public static final zn PR_PROFILE_FAVFLD_DISPLAY_NAME = new zn(1712259103L);

    public static final zn PR_PROFILE_OFFLINE_STORE_PATH = new zn(1712324639L);

    public static final zn PR_PROFILE_OFFLINE_INFO = new zn(1712390402L);

    public static final zn PR_PROFILE_HOME_SERVER_DN = new zn(1712455711L);

    public static final zn PR_PROFILE_HOME_SERVER_ADDRS = new zn(1712525343L);

    public static final zn PR_PROFILE_SERVER_DN = new zn(1712586783L);

    public static final zn PR_PROFILE_FAVFLD_COMMENT = new zn(1712652319L);

    public static final zn PR_PROFILE_ALLPUB_DISPLAY_NAME = new zn(1712717855L);

    public static final zn PR_PROFILE_ALLPUB_COMMENT = new zn(1712783391L);

    /**
     * PR_DISABLE_WINSOCK and PR_IN_TRANSIT share id 0x6618 (1712848896). Their types are 0x0003
     * (+3) and 0x000B (+11).
     */
    public static final zn PR_DISABLE_WINSOCK = new zn(1712848899L);

    /**
     * Boolean form of id 0x6618. See PR_DISABLE_WINSOCK above.
     */
    public static final zn PR_IN_TRANSIT = new zn(1712848907L);

    /**
     * PR_PROFILE_AUTH_PACKAGE and PR_USER_ENTRYID share id 0x6619 (1712914432). Their types are
     * 0x0003 (+3) and 0x0102 (+258).
     */
    public static final zn PR_PROFILE_AUTH_PACKAGE = new zn(1712914435L);

    /**
     * Binary form of id 0x6619. See PR_PROFILE_AUTH_PACKAGE above.
     */
    public static final zn PR_USER_ENTRYID = new zn(1712914690L);

    public static final zn PR_USER_NAME = new zn(1712979999L);

    public static final zn PR_MAILBOX_OWNER_ENTRYID = new zn(1713045762L);

    public static final zn PR_MAILBOX_OWNER_NAME = new zn(1713111071L);

    public static final zn PR_OOF_STATE = new zn(1713176587L);

    public static final zn PR_SCHEDULE_FOLDER_ENTRYID = new zn(1713242370L);

    public static final zn PR_IPM_DAF_ENTRYID = new zn(1713307906L);

    public static final zn PR_NON_IPM_SUBTREE_ENTRYID = new zn(1713373442L);

    public static final zn PR_EFORMS_REGISTRY_ENTRYID = new zn(1713438978L);

    public static final zn PR_SPLUS_FREE_BUSY_ENTRYID = new zn(1713504514L);

    /**
     * PR_HIERARCHY_SERVER and PR_OFFLINE_ADDRBOOK_ENTRYID share id 0x6623 (1713569792). Their
     * types are 0x001F (+31) and 0x0102 (+258).
     */
    public static final zn PR_HIERARCHY_SERVER = new zn(1713569823L);

    /**
     * Binary form of id 0x6623. See PR_HIERARCHY_SERVER above.
     */
    public static final zn PR_OFFLINE_ADDRBOOK_ENTRYID = new zn(1713570050L);

    public static final zn PR_EFORMS_FOR_LOCALE_ENTRYID = new zn(1713635586L);

    public static final zn PR_FREE_BUSY_FOR_LOCAL_SITE_ENTRYID = new zn(1713701122L);

    public static final zn PR_ADDRBOOK_FOR_LOCAL_SITE_ENTRYID = new zn(1713766658L);

    public static final zn PR_OFFLINE_MESSAGE_ENTRYID = new zn(1713832194L);

    public static final zn PR_GW_MTSIN_ENTRYID = new zn(1713897730L);

    public static final zn PR_GW_MTSOUT_ENTRYID = new zn(1713963266L);

    public static final zn PR_TRANSFER_ENABLED = new zn(1714028555L);

    public static final zn PR_TEST_LINE_SPEED = new zn(1714094338L);

    public static final zn PR_HIERARCHY_SYNCHRONIZER = new zn(1714159629L);

    public static final zn PR_CONTENTS_SYNCHRONIZER = new zn(1714225165L);

    public static final zn PR_COLLECTOR = new zn(1714290701L);

    public static final zn PR_FAST_TRANSFER = new zn(1714356237L);

    public static final zn PR_IPM_FAVORITES_ENTRYID = new zn(1714422018L);

    public static final zn PR_IPM_PUBLIC_FOLDERS_ENTRYID = new zn(1714487554L);

    public static final zn PR_STORE_OFFLINE = new zn(1714552843L);

    public static final zn PR_CHANGE_ADVISOR = new zn(1714683917L);

    public static final zn PR_FAVORITES_DEFAULT_NAME = new zn(1714749471L);

    public static final zn PR_SYS_CONFIG_FOLDER_ENTRYID = new zn(1714815234L);

    public static final zn PR_CHANGE_NOTIFICATION_GUID = new zn(1714880584L);

    public static final zn PR_FOLDER_CHILD_COUNT = new zn(1714946051L);

    public static final zn PR_RIGHTS = new zn(1715011587L);

    public static final zn PR_HAS_RULES = new zn(1715077131L);

    public static final zn PR_ADDRESS_BOOK_ENTRYID = new zn(1715142914L);

    public static final zn PR_PUBLIC_FOLDER_ENTRYID = new zn(1715208450L);

    public static final zn PR_OFFLINE_FLAGS = new zn(1715273731L);

    public static final zn PR_HIERARCHY_CHANGE_NUM = new zn(1715339267L);

    public static final zn PR_HAS_MODERATOR_RULES = new zn(1715404811L);

    public static final zn PR_DELETED_MSG_COUNT = new zn(1715470339L);

    public static final zn PR_DELETED_FOLDER_COUNT = new zn(1715535875L);

    public static final zn PR_OLDEST_DELETED_ON = new zn(1715601472L);

    public static final zn PR_DELETED_ASSOC_MSG_COUNT = new zn(1715666947L);

    public static final zn PR_REPLICA_SERVER = new zn(1715732511L);

    public static final zn PR_CLIENT_ACTIONS = new zn(1715798274L);

    public static final zn PR_DAM_ORIGINAL_ENTRYID = new zn(1715863810L);

    public static final zn PR_DAM_BACK_PATCHED = new zn(1715929099L);

    public static final zn PR_RULE_ERROR = new zn(1715994627L);

    public static final zn PR_RULE_ACTION_TYPE = new zn(1716060163L);

    public static final zn PR_HAS_NAMED_PROPERTIES = new zn(1716125707L);

    public static final zn PR_REPLICA_VERSION = new zn(1716191252L);

    public static final zn PR_RULE_ACTION_NUMBER = new zn(1716518915L);

    public static final zn PR_RULE_FOLDER_ENTRYID = new zn(1716584706L);

    public static final zn PR_ACTIVE_USER_ENTRYID = new zn(1716650242L);

    public static final zn PR_X400_ENVELOPE_TYPE = new zn(1716715523L);

    public static final zn PR_MSG_FOLD_TIME = new zn(1716781120L);

    public static final zn PR_ICS_CHANGE_KEY = new zn(1716846850L);

    public static final zn PR_GW_ADMIN_OPERATIONS = new zn(1717043203L);

    public static final zn PR_INTERNET_CONTENT = new zn(1717108994L);

    public static final zn PR_HAS_ATTACH_FROM_IMAIL = new zn(1717174283L);

    public static final zn PR_ORIGINATOR_NAME = new zn(1717239839L);

    public static final zn PR_ORIGINATOR_ADDR = new zn(1717305375L);

    public static final zn PR_ORIGINATOR_ADDRTYPE = new zn(1717370911L);

    public static final zn PR_ORIGINATOR_ENTRYID = new zn(1717436674L);

    public static final zn PR_ARRIVAL_TIME = new zn(1717502016L);

    public static final zn PR_TRACE_INFO = new zn(1717567746L);

    public static final zn PR_SUBJECT_TRACE_INFO = new zn(1717633282L);

    public static final zn PR_RECIPIENT_NUMBER = new zn(1717698563L);

    public static final zn PR_MTS_SUBJECT_ID = new zn(1717764354L);

    public static final zn PR_REPORT_DESTINATION_NAME = new zn(1717829663L);

    public static final zn PR_REPORT_DESTINATION_ENTRYID = new zn(1717895426L);

    public static final zn PR_CONTENT_SEARCH_KEY = new zn(1717960962L);

    public static final zn PR_FOREIGN_ID = new zn(1718026498L);

    public static final zn PR_FOREIGN_REPORT_ID = new zn(1718092034L);

    public static final zn PR_FOREIGN_SUBJECT_ID = new zn(1718157570L);

    public static final zn PR_INTERNAL_TRACE_INFO = new zn(1718223106L);

    /**
     * Same value, 1718223106, as PR_INTERNAL_TRACE_INFO just above.
     */
    public static final zn PR_PROMOTE_PROP_ID_LIST = new zn(1718223106L);

    public static final zn PR_IN_CONFLICT = new zn(1718353931L);

    public static final zn PR_LONGTERM_ENTRYID_FROM_TABLE = new zn(1718616322L);

    public static final zn PR_MEMBER_ID = new zn(1718681620L);

    public static final zn PR_MEMBER_NAME = new zn(1718747167L);

    public static final zn PR_MEMBER_RIGHTS = new zn(1718812675L);

    public static final zn PR_RULE_ID = new zn(1718878228L);

    public static final zn PR_RULE_IDS = new zn(1718944002L);

    public static final zn PR_RULE_SEQUENCE = new zn(1719009283L);

    public static final zn PR_RULE_STATE = new zn(1719074819L);

    public static final zn PR_RULE_USER_FLAGS = new zn(1719140355L);

    /**
     * 1719206141 = 26233 × 65536 + 253, so type 0x00FD. That is the MAPI restriction type, not a
     * scalar or byte array.
     */
    public static final zn PR_RULE_CONDITION = new zn(1719206141L);

    public static final zn PR_PROFILE_MOAB = new zn(1719336991L);

    public static final zn PR_PROFILE_MOAB_GUID = new zn(1719402527L);

    public static final zn PR_PROFILE_MOAB_SEQ = new zn(1719468035L);

    public static final zn PR_IMPLIED_RESTRICTIONS = new zn(1719603458L);

    /**
     * 1719664894 = 26240 × 65536 + 254, so type 0x00FE. That is the MAPI rule-actions type.
     */
    public static final zn PR_RULE_ACTIONS = new zn(1719664894L);

    public static final zn PR_RULE_PROVIDER = new zn(1719730207L);

    public static final zn PR_RULE_NAME = new zn(1719795743L);

    public static final zn PR_RULE_LEVEL = new zn(1719861251L);

    public static final zn PR_RULE_PROVIDER_DATA = new zn(1719927042L);

    public static final zn PR_LAST_FULL_BACKUP = new zn(1719992384L);

    public static final zn PR_PROFILE_ADDR_INFO = new zn(1720123650L);

    public static final zn PR_PROFILE_OPTIONS_DATA = new zn(1720254722L);

    public static final zn PR_EVENTS_ROOT_FOLDER_ENTRYID = new zn(1720320258L);

    /**
     * Same value, 1720320258, as PR_EVENTS_ROOT_FOLDER_ENTRYID just above.
     */
    public static final zn PR_NNTP_ARTICLE_FOLDER_ENTRYID = new zn(1720320258L);

    public static final zn PR_NNTP_CONTROL_FOLDER_ENTRYID = new zn(1720385794L);

    public static final zn PR_NEWSGROUP_ROOT_FOLDER_ENTRYID = new zn(1720451330L);

    public static final zn PR_INBOUND_NEWSFEED_DN = new zn(1720516639L);

    public static final zn PR_OUTBOUND_NEWSFEED_DN = new zn(1720582175L);

    public static final zn PR_DELETED_ON = new zn(1720647744L);

    public static final zn PR_REPLICATION_STYLE = new zn(1720713219L);

    public static final zn PR_REPLICATION_SCHEDULE = new zn(1720779010L);

    public static final zn PR_REPLICATION_MESSAGE_PRIORITY = new zn(1720844291L);

    public static final zn PR_OVERALL_MSG_AGE_LIMIT = new zn(1720909827L);

    public static final zn PR_REPLICATION_ALWAYS_INTERVAL = new zn(1720975363L);

    public static final zn PR_REPLICATION_MSG_SIZE = new zn(1721040899L);

    public static final zn PR_IS_NEWSGROUP_ANCHOR = new zn(1721106443L);

    public static final zn PR_IS_NEWSGROUP = new zn(1721171979L);

    public static final zn PR_REPLICA_LIST = new zn(1721237762L);

    public static final zn PR_OVERALL_AGE_LIMIT = new zn(1721303043L);

    public static final zn PR_INTERNET_CHARSET = new zn(1721368607L);

    public static final zn PR_DELETED_MESSAGE_SIZE_EXTENDED = new zn(1721434132L);

    public static final zn PR_DELETED_NORMAL_MESSAGE_SIZE_EXTENDED = new zn(1721499668L);

    public static final zn PR_DELETED_ASSOC_MESSAGE_SIZE_EXTENDED = new zn(1721565204L);

    public static final zn PR_SECURE_IN_SITE = new zn(1721630731L);

    public static final zn PR_NT_USER_NAME = new zn(1721761823L);

    public static final zn PR_LOCALE_ID = new zn(1721827331L);

    public static final zn PR_LAST_LOGON_TIME = new zn(1721892928L);

    public static final zn PR_LAST_LOGOFF_TIME = new zn(1721958464L);

    public static final zn PR_STORAGE_LIMIT_INFORMATION = new zn(1722023939L);

    public static final zn PR_NEWSGROUP_COMPONENT = new zn(1722089503L);

    public static final zn PR_NEWSFEED_INFO = new zn(1722155266L);

    public static final zn PR_INTERNET_NEWSGROUP_NAME = new zn(1722220575L);

    public static final zn PR_FOLDER_FLAGS = new zn(1722286083L);

    public static final zn PR_LAST_ACCESS_TIME = new zn(1722351680L);

    public static final zn PR_RESTRICTION_COUNT = new zn(1722417155L);

    public static final zn PR_CATEG_COUNT = new zn(1722482691L);

    public static final zn PR_CACHED_COLUMN_COUNT = new zn(1722548227L);

    public static final zn PR_NORMAL_MSG_W_ATTACH_COUNT = new zn(1722613763L);

    public static final zn PR_ASSOC_MSG_W_ATTACH_COUNT = new zn(1722679299L);

    public static final zn PR_RECIPIENT_ON_NORMAL_MSG_COUNT = new zn(1722744835L);

    public static final zn PR_RECIPIENT_ON_ASSOC_MSG_COUNT = new zn(1722810371L);

    public static final zn PR_ATTACH_ON_NORMAL_MSG_COUNT = new zn(1722875907L);

    public static final zn PR_ATTACH_ON_ASSOC_MSG_COUNT = new zn(1722941443L);

    /**
     * PR_NORMAL_MESSAGE_SIZE and PR_ASSOC_MESSAGE_SIZE each have an _EXTENDED twin with the same
     * id and type 0x0014 instead of 0x0003. Each twin's value is 17 higher.
     */
    public static final zn PR_NORMAL_MESSAGE_SIZE = new zn(1723006979L);

    public static final zn PR_NORMAL_MESSAGE_SIZE_EXTENDED = new zn(1723006996L);

    public static final zn PR_ASSOC_MESSAGE_SIZE = new zn(1723072515L);

    public static final zn PR_ASSOC_MESSAGE_SIZE_EXTENDED = new zn(1723072532L);

    public static final zn PR_FOLDER_PATHNAME = new zn(1723138079L);

    public static final zn PR_OWNER_COUNT = new zn(1723203587L);

    public static final zn PR_CONTACT_COUNT = new zn(1723269123L);

    public static final zn PR_CODE_PAGE_ID = new zn(1724055555L);

    public static final zn PR_RETENTION_AGE_LIMIT = new zn(1724121091L);

    public static final zn PR_DISABLE_PERUSER_READ = new zn(1724186635L);

    public static final zn PR_INTERNET_PARSE_STATE = new zn(1724252418L);

    public static final zn PR_INTERNET_MESSAGE_INFO = new zn(1724317954L);

    public static final zn PR_PST_PATH = new zn(1728053279L);

    public static final zn PR_PST_REMEMBER_PW = new zn(1728118795L);

    public static final zn PR_OST_ENCRYPTION = new zn(1728184323L);

    /**
     * Same value, 1728184323, as PR_OST_ENCRYPTION just above.
     */
    public static final zn PR_PST_ENCRYPTION = new zn(1728184323L);

    public static final zn PR_PST_PW_SZ_OLD = new zn(1728249887L);

    public static final zn PR_PST_PW_SZ_NEW = new zn(1728315423L);

    public static final zn PR_SORT_LOCALE_ID = new zn(1728380931L);

    public static final zn PR_URL_NAME = new zn(1728512031L);

    public static final zn PR_LOCAL_COMMIT_TIME = new zn(1728643136L);

    public static final zn PR_LOCAL_COMMIT_TIME_MAX = new zn(1728708672L);

    public static final zn PR_DELETED_COUNT_TOTAL = new zn(1728774147L);

    public static final zn PR_AUTO_RESET = new zn(1728839752L);

    public static final zn PR_URL_COMP_NAME_HASH = new zn(1729101827L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_2 = new zn(1729167363L);

    public static final zn PR_RANK = new zn(1729232899L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_4 = new zn(1729298443L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_5 = new zn(1729363979L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_6 = new zn(1729429515L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_7 = new zn(1729495298L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_8 = new zn(1729560834L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_9 = new zn(1729626370L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_10 = new zn(1729691679L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_11 = new zn(1729757215L);

    public static final zn PR_MSG_FOLDER_TEMPLATE_RES_12 = new zn(1729822751L);

    public static final zn PR_PF_PLATINUM_HOME_MDB = new zn(1730019339L);

    public static final zn PR_PF_PROXY_REQUIRED = new zn(1730084875L);

    public static final zn PR_INTERNET_FREE_DOC_INFO = new zn(1730150658L);

    public static final zn PR_PF_OVER_HARD_QUOTA_LIMIT = new zn(1730215939L);

    public static final zn PR_PF_MSG_SIZE_LIMIT = new zn(1730281475L);

    public static final zn PR_CONNECTION_MODULUS = new zn(1732444163L);

    public static final zn PR_DELIVER_TO_DN = new zn(1732509727L);

    public static final zn PR_MIME_SIZE = new zn(1732640771L);

    public static final zn PR_FILE_SIZE_EXTENDED = new zn(1732706324L);

    public static final zn PR_FID = new zn(1732771860L);

    public static final zn PR_PARENT_FID = new zn(1732837396L);

    public static final zn PR_MID = new zn(1732902932L);

    public static final zn PR_CATEG_ID = new zn(1732968468L);

    public static final zn PR_PARENT_CATEG_ID = new zn(1733034004L);

    public static final zn PR_INST_ID = new zn(1733099540L);

    public static final zn PR_INSTANCE_NUM = new zn(1733165059L);

    public static final zn PR_ADDRBOOK_MID = new zn(1733230612L);

    public static final zn PR_ICS_NOTIF = new zn(1733296131L);

    public static final zn PR_ARTICLE_NUM_NEXT = new zn(1733361667L);

    public static final zn PR_IMAP_LAST_ARTICLE_ID = new zn(1733427203L);

    public static final zn PR_NOT_822_RENDERABLE = new zn(1733492747L);

    public static final zn PR_LTID = new zn(1733820674L);

    public static final zn PR_CN_EXPORT = new zn(1733886210L);

    public static final zn PR_PCL_EXPORT = new zn(1733951746L);

    public static final zn PR_CN_MV_EXPORT = new zn(1734021378L);

    public static final zn PR_PF_QUOTA_STYLE = new zn(1735983107L);

    public static final zn PR_PF_STORAGE_QUOTA = new zn(1736114179L);

    public static final zn PR_SEARCH_FLAGS = new zn(1736638467L);

    public static final zn PR_ASSOCIATED = new zn(1739194379L);

    public static final zn PR_PROFILE_SECURE_MAILBOX = new zn(1743782146L);

    public static final zn PR_MAILBEAT_BOUNCE_SERVER = new zn(1744830495L);

    public static final zn PR_MAILBEAT_REQUEST_SENT = new zn(1744896064L);

    public static final zn PR_USENET_SITE_NAME = new zn(1744961567L);

    public static final zn PR_MAILBEAT_REQUEST_RECEIVED = new zn(1745027136L);

    public static final zn PR_MAILBEAT_REQUEST_PROCESSED = new zn(1745092672L);

    public static final zn PR_MAILBEAT_REPLY_SENT = new zn(1745223744L);

    public static final zn PR_MAILBEAT_REPLY_SUBMIT = new zn(1745289280L);

    public static final zn PR_MAILBEAT_REPLY_RECEIVED = new zn(1745354816L);

    public static final zn PR_MAILBEAT_REPLY_PROCESSED = new zn(1745420352L);

    public static final zn PR_DELEGATES_DISPLAY_NAMES = new zn(1749291039L);

    public static final zn PR_DELEGATES_ENTRYIDS = new zn(1749356802L);

    public static final zn PR_FREEBUSY_START_RANGE = new zn(1749483523L);

    public static final zn PR_FREEBUSY_END_RANGE = new zn(1749549059L);

    public static final zn PR_FREEBUSY_EMAIL_ADDRESS = new zn(1749614623L);

    public static final zn PR_FREEBUSY_ALL_MONTHS = new zn(1750011907L);

    public static final zn PR_FREEBUSY_ALL_EVENTS = new zn(1750077698L);

    public static final zn PR_FREEBUSY_TENTATIVE_MONTHS = new zn(1750142979L);

    public static final zn PR_FREEBUSY_TENTATIVE_EVENTS = new zn(1750208770L);

    public static final zn PR_FREEBUSY_BUSY_MONTHS = new zn(1750274051L);

    public static final zn PR_FREEBUSY_BUSY_EVENTS = new zn(1750339842L);

    public static final zn PR_FREEBUSY_OOF_MONTHS = new zn(1750405123L);

    public static final zn PR_FREEBUSY_OOF_EVENTS = new zn(1750470914L);

    public static final zn PR_FREEBUSY_LAST_MODIFIED = new zn(1751646272L);

    public static final zn PR_FREEBUSY_NUM_MONTHS = new zn(1751711747L);

    public static final zn PR_DELEGATES_SEE_PRIVATE = new zn(1751846915L);

    public static final zn PR_PERSONAL_FREEBUSY = new zn(1751908610L);

    public static final zn PR_PROCESS_MEETING_REQUESTS = new zn(1751973899L);

    public static final zn PR_DECLINE_RECURRING_MEETING_REQUESTS = new zn(1752039435L);

    public static final zn PR_DECLINE_CONFLICTING_MEETING_REQUESTS = new zn(1752104971L);

    public static final zn PR_VD_BINARY = new zn(1879113986L);

    public static final zn PR_VD_STRINGS = new zn(1879179295L);

    public static final zn PR_VD_FLAGS = new zn(1879244803L);

    public static final zn PR_VD_LINK_TO = new zn(1879310594L);

    public static final zn PR_VD_VIEW_FOLDER = new zn(1879376130L);

    public static final zn PR_VD_NAME = new zn(1879441439L);

    public static final zn PR_VD_VERSION = new zn(1879506947L);

    public static final zn PR_FAV_DISPLAY_NAME = new zn(2080374815L);

    /**
     * Same value, 2080374815, as PR_FAV_DISPLAY_NAME just above.
     */
    public static final zn PR_FAV_DISPLAY_ALIAS = new zn(2080374815L);

    public static final zn PR_FAV_PUBLIC_SOURCE_KEY = new zn(2080506114L);

    public static final zn PR_OST_OSTID = new zn(2080637186L);

    public static final zn PR_STORE_SLOWLINK = new zn(2081030155L);

    public static final zn PR_FAV_AUTOSUBFOLDERS = new zn(2097217539L);

    public static final zn PR_FAV_PARENT_SOURCE_KEY = new zn(2097283330L);

    public static final zn PR_FAV_LEVEL_MASK = new zn(2097348611L);

    public static final zn PR_FAV_INHERIT_AUTO = new zn(2097610755L);

    public static final zn PR_FAV_DEL_SUBS = new zn(2097676546L);

    /**
     * 2147156032 = 32763 × 65536 + 64, which gives id 0x7FFB and type time. The ids in this last
     * block are the highest in the table.
     */
    public static final zn PR_EXCEPTION_STARTTIME = new zn(2147156032L);

    public static final zn PR_EXCEPTION_ENDTIME = new zn(2147221568L);

    /**
     * This field is out of id order. It holds id 0x7FFA (2147090432 + 3) but is declared after ids
     * 0x7FFB and 0x7FFC.
     */
    public static final zn PR_ATTACHMENT_LINKID = new zn(2147090435L);

    public static final zn PR_ATTACHMENT_FLAGS = new zn(2147287043L);

    public static final zn PR_ATTACHMENT_HIDDEN = new zn(2147352587L);

    /**
     * 2147418123 = 0x7FFF000B is the largest value here and is still below 2^31 = 2147483648, so
     * every tag in the class fits a positive int. An id of 0x8000 or above would set bit 31, and
     * only a long keeps such a value positive.
     */
    public static final zn PR_ATTACHMENT_CONTACTPHOTO = new zn(2147418123L);

    /**
     * The three _W fields repeat the values of PR_ATTACH_EXTENSION, PR_ATTACH_FILENAME and
     * PR_ATTACH_LONG_FILENAME exactly. Each pair is the same tag under two names.
     */
    public static final zn PR_ATTACH_EXTENSION_W = new zn(922943519L);

    public static final zn PR_ATTACH_FILENAME_W = new zn(923009055L);

    public static final zn PR_ATTACH_LONG_FILENAME_W = new zn(923205663L);
}
