/*
 * Declares MAPI property tags as shared PropertyTag constants, so the rest of the program can
 * refer to properties by name instead of by raw number. Each value follows the standard MAPI
 * packing: a property ID in the upper 16 bits and a type code in the lower 16 bits, so tag = ID *
 * 65536 + type. The class has no methods and no mutable state, and each field is built once, from
 * a long literal, while the class is initialized. Some names hold the same value, and declaration
 * order is not numeric order, so lookups have to go by value rather than by position.
 */
package com.ixdaria.obcs;

/**
 * Every member is a static final reference, so callers read MapiPropertyTags.PR_X directly.
 * PropertyTag objects are not compile-time constants, so the first read of any field initializes
 * the whole class and runs every constructor call below in declaration order. If one of those
 * constructors threw, the first access would fail with ExceptionInInitializerError, and every
 * later access would fail with NoClassDefFoundError.
 */
public class MapiPropertyTags
{
  /**
   * Worked example of the packing: 65539 = 1 * 65536 + 3, so this tag has ID 1 and type code 3.
   * The tags that follow raise the ID by one each (131083 is ID 2, 196866 is ID 3). That is why
   * neighbouring values here differ by 65536 plus any change in the type code.
   */
  public static final PropertyTag PR_ACKNOWLEDGEMENT_MODE = new PropertyTag(65539L);
  /**
   * 131083 = 2 * 65536 + 11. Type code 11 recurs on the yes-or-no style names in this table, e.g.
   * PR_AUTO_FORWARDED at 327691 = 5 * 65536 + 11 and PR_CONTENT_RETURN_REQUESTED at 655371 = 10 *
   * 65536 + 11.
   */
  public static final PropertyTag PR_ALTERNATE_RECIPIENT_ALLOWED = new PropertyTag(131083L);
  /**
   * 196866 = 3 * 65536 + 258. Type code 258 is the one carried by the key, identifier, certificate
   * and entry-ID names throughout, for instance PR_CONTENT_CORRELATOR at 459010 = 7 * 65536 + 258.
   */
  public static final PropertyTag PR_AUTHORIZING_USERS = new PropertyTag(196866L);
  /**
   * 262175 = 4 * 65536 + 31. Code 31 is the low half shared by the text-named tags such as
   * PR_SUBJECT and PR_BODY, so this comment tag sits in the same type family.
   */
  public static final PropertyTag PR_AUTO_FORWARD_COMMENT = new PropertyTag(262175L);
  public static final PropertyTag PR_AUTO_FORWARDED = new PropertyTag(327691L);
  public static final PropertyTag PR_CONTENT_CONFIDENTIALITY_ALGORITHM_ID = new PropertyTag(393474L);
  public static final PropertyTag PR_CONTENT_CORRELATOR = new PropertyTag(459010L);
  public static final PropertyTag PR_CONTENT_IDENTIFIER = new PropertyTag(524319L);
  public static final PropertyTag PR_CONTENT_LENGTH = new PropertyTag(589827L);
  public static final PropertyTag PR_CONTENT_RETURN_REQUESTED = new PropertyTag(655371L);
  public static final PropertyTag PR_CONVERSATION_KEY = new PropertyTag(721154L);
  public static final PropertyTag PR_CONVERSION_EITS = new PropertyTag(786690L);
  public static final PropertyTag PR_CONVERSION_WITH_LOSS_PROHIBITED = new PropertyTag(851979L);
  public static final PropertyTag PR_CONVERTED_EITS = new PropertyTag(917762L);
  /**
   * 983104 = 15 * 65536 + 64, and PR_DELIVER_TIME below is 1048640 = 16 * 65536 + 64. Time-named
   * tags such as these and PR_EXPIRY_TIME (1376320 = 21 * 65536 + 64) carry type code 64.
   * PR_MESSAGE_DOWNLOAD_TIME further down is an exception: 236453891 = 3608 * 65536 + 3. A name
   * ending in TIME therefore does not by itself fix the low half.
   */
  public static final PropertyTag PR_DEFERRED_DELIVERY_TIME = new PropertyTag(983104L);
  public static final PropertyTag PR_DELIVER_TIME = new PropertyTag(1048640L);
  public static final PropertyTag PR_DISCARD_REASON = new PropertyTag(1114115L);
  public static final PropertyTag PR_DISCLOSURE_OF_RECIPIENTS = new PropertyTag(1179659L);
  public static final PropertyTag PR_DL_EXPANSION_HISTORY = new PropertyTag(1245442L);
  public static final PropertyTag PR_DL_EXPANSION_PROHIBITED = new PropertyTag(1310731L);
  public static final PropertyTag PR_EXPIRY_TIME = new PropertyTag(1376320L);
  public static final PropertyTag PR_IMPLICIT_CONVERSION_PROHIBITED = new PropertyTag(1441803L);
  public static final PropertyTag PR_IMPORTANCE = new PropertyTag(1507331L);
  public static final PropertyTag PR_IPM_ID = new PropertyTag(1573122L);
  public static final PropertyTag PR_LATEST_DELIVERY_TIME = new PropertyTag(1638464L);
  public static final PropertyTag PR_MESSAGE_CLASS = new PropertyTag(1703967L);
  public static final PropertyTag PR_MESSAGE_DELIVERY_ID = new PropertyTag(1769730L);
  /**
   * The previous tag is 1769730 = 27 * 65536 + 258, and this one is 1966338 = 30 * 65536 + 258, so
   * the ID jumps by three between neighbours. IDs in this table are not contiguous. A tag
   * therefore cannot be derived by adding 65536 to the one declared before it.
   */
  public static final PropertyTag PR_MESSAGE_SECURITY_LABEL = new PropertyTag(1966338L);
  public static final PropertyTag PR_OBSOLETED_IPMS = new PropertyTag(2031874L);
  public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIPIENT_NAME = new PropertyTag(2097410L);
  public static final PropertyTag PR_ORIGINAL_EITS = new PropertyTag(2162946L);
  public static final PropertyTag PR_ORIGINATOR_CERTIFICATE = new PropertyTag(2228482L);
  public static final PropertyTag PR_ORIGINATOR_DELIVERY_REPORT_REQUESTED = new PropertyTag(2293771L);
  public static final PropertyTag PR_ORIGINATOR_RETURN_ADDRESS = new PropertyTag(2359554L);
  public static final PropertyTag PR_PARENT_KEY = new PropertyTag(2425090L);
  public static final PropertyTag PR_PRIORITY = new PropertyTag(2490371L);
  public static final PropertyTag PR_ORIGIN_CHECK = new PropertyTag(2556162L);
  public static final PropertyTag PR_PROOF_OF_SUBMISSION_REQUESTED = new PropertyTag(2621451L);
  public static final PropertyTag PR_READ_RECEIPT_REQUESTED = new PropertyTag(2686987L);
  public static final PropertyTag PR_RECEIPT_TIME = new PropertyTag(2752576L);
  public static final PropertyTag PR_RECIPIENT_REASSIGNMENT_PROHIBITED = new PropertyTag(2818059L);
  public static final PropertyTag PR_REDIRECTION_HISTORY = new PropertyTag(2883842L);
  public static final PropertyTag PR_RELATED_IPMS = new PropertyTag(2949378L);
  public static final PropertyTag PR_ORIGINAL_SENSITIVITY  = new PropertyTag(3014659L);
  public static final PropertyTag PR_LANGUAGES  = new PropertyTag(3080223L);
  public static final PropertyTag PR_REPLY_TIME  = new PropertyTag(3145792L);
  public static final PropertyTag PR_REPORT_TAG  = new PropertyTag(3211522L);
  public static final PropertyTag PR_REPORT_TIME  = new PropertyTag(3276864L);
  public static final PropertyTag PR_RETURNED_IPM  = new PropertyTag(3342347L);
  public static final PropertyTag PR_SECURITY  = new PropertyTag(3407875L);
  public static final PropertyTag PR_INCOMPLETE_COPY  = new PropertyTag(3473419L);
  public static final PropertyTag PR_SENSITIVITY  = new PropertyTag(3538947L);
  /**
   * 3604511 = 55 * 65536 + 31. PR_SUBJECT_PREFIX (3997727 = 61 * 65536 + 31) and
   * PR_NORMALIZED_SUBJECT (236781599 = 3613 * 65536 + 31) carry the same type code under different
   * IDs.
   */
  public static final PropertyTag PR_SUBJECT  = new PropertyTag(3604511L);
  public static final PropertyTag PR_SUBJECT_IPM  = new PropertyTag(3670274L);
  public static final PropertyTag PR_CLIENT_SUBMIT_TIME  = new PropertyTag(3735616L);
  public static final PropertyTag PR_REPORT_NAME  = new PropertyTag(3801119L);
  public static final PropertyTag PR_SENT_REPRESENTING_SEARCH_KEY  = new PropertyTag(3866882L);
  public static final PropertyTag PR_X400_CONTENT_TYPE  = new PropertyTag(3932418L);
  public static final PropertyTag PR_SUBJECT_PREFIX  = new PropertyTag(3997727L);
  public static final PropertyTag PR_NON_RECEIPT_REASON  = new PropertyTag(4063235L);
  public static final PropertyTag PR_RECEIVED_BY_ENTRYID  = new PropertyTag(4129026L);
  public static final PropertyTag PR_RECEIVED_BY_NAME  = new PropertyTag(4194335L);
  public static final PropertyTag PR_SENT_REPRESENTING_ENTRYID  = new PropertyTag(4260098L);
  public static final PropertyTag PR_SENT_REPRESENTING_NAME  = new PropertyTag(4325407L);
  public static final PropertyTag PR_RCVD_REPRESENTING_ENTRYID  = new PropertyTag(4391170L);
  public static final PropertyTag PR_RCVD_REPRESENTING_NAME  = new PropertyTag(4456479L);
  public static final PropertyTag PR_REPORT_ENTRYID  = new PropertyTag(4522242L);
  public static final PropertyTag PR_READ_RECEIPT_ENTRYID  = new PropertyTag(4587778L);
  /**
   * PR_MESSAGE_SUBMISSION_ID, PR_MTS_ID and PR_MTS_REPORT_ID all hold 4653314 = 71 * 65536 + 258,
   * yet each comes from its own new expression. They are three distinct objects, so == between any
   * two of them is false. Whether equals and hashCode treat them as one tag is decided inside
   * PropertyTag. A reverse lookup from value to name cannot tell these three apart.
   */
  public static final PropertyTag PR_MESSAGE_SUBMISSION_ID  = new PropertyTag(4653314L);
  public static final PropertyTag PR_MTS_ID  = new PropertyTag(4653314L);
  public static final PropertyTag PR_MTS_REPORT_ID  = new PropertyTag(4653314L);
  public static final PropertyTag PR_PROVIDER_SUBMIT_TIME  = new PropertyTag(4718656L);
  public static final PropertyTag PR_ORIGINAL_SUBJECT  = new PropertyTag(4784159L);
  public static final PropertyTag PR_DISC_VAL  = new PropertyTag(4849675L);
  public static final PropertyTag PR_ORIG_MESSAGE_CLASS  = new PropertyTag(4915231L);
  public static final PropertyTag PR_ORIGINAL_AUTHOR_ENTRYID  = new PropertyTag(4980994L);
  public static final PropertyTag PR_ORIGINAL_AUTHOR_NAME  = new PropertyTag(5046303L);
  public static final PropertyTag PR_ORIGINAL_SUBMIT_TIME  = new PropertyTag(5111872L);
  public static final PropertyTag PR_REPLY_RECIPIENT_ENTRIES  = new PropertyTag(5177602L);
  public static final PropertyTag PR_REPLY_RECIPIENT_NAMES  = new PropertyTag(5242911L);
  public static final PropertyTag PR_RECEIVED_BY_SEARCH_KEY  = new PropertyTag(5308674L);
  public static final PropertyTag PR_RCVD_REPRESENTING_SEARCH_KEY  = new PropertyTag(5374210L);
  public static final PropertyTag PR_READ_RECEIPT_SEARCH_KEY  = new PropertyTag(5439746L);
  public static final PropertyTag PR_REPORT_SEARCH_KEY  = new PropertyTag(5505282L);
  public static final PropertyTag PR_ORIGINAL_DELIVERY_TIME  = new PropertyTag(5570624L);
  public static final PropertyTag PR_ORIGINAL_AUTHOR_SEARCH_KEY  = new PropertyTag(5636354L);
  public static final PropertyTag PR_MESSAGE_TO_ME  = new PropertyTag(5701643L);
  public static final PropertyTag PR_MESSAGE_CC_ME  = new PropertyTag(5767179L);
  public static final PropertyTag PR_MESSAGE_RECIP_ME  = new PropertyTag(5832715L);
  public static final PropertyTag PR_ORIGINAL_SENDER_NAME  = new PropertyTag(5898271L);
  public static final PropertyTag PR_ORIGINAL_SENDER_ENTRYID  = new PropertyTag(5964034L);
  public static final PropertyTag PR_ORIGINAL_SENDER_SEARCH_KEY  = new PropertyTag(6029570L);
  public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_NAME  = new PropertyTag(6094879L);
  public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_ENTRYID  = new PropertyTag(6160642L);
  public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_SEARCH_KEY  = new PropertyTag(6226178L);
  /**
   * 6291520 = 96 * 65536 + 64, and PR_END_DATE below is 6357056 = 97 * 65536 + 64. The date-named
   * tags use the same type code 64 as the time-named ones, on consecutive IDs.
   */
  public static final PropertyTag PR_START_DATE  = new PropertyTag(6291520L);
  public static final PropertyTag PR_END_DATE  = new PropertyTag(6357056L);
  public static final PropertyTag PR_OWNER_APPT_ID  = new PropertyTag(6422531L);
  public static final PropertyTag PR_RESPONSE_REQUESTED  = new PropertyTag(6488075L);
  /**
   * Address-type and e-mail-address tags come in adjacent text pairs: 6553631 = 100 * 65536 + 31,
   * then PR_SENT_REPRESENTING_EMAIL_ADDRESS at 6619167 = 101 * 65536 + 31. The original-sender and
   * original-sent-representing pairs that follow continue the count through ID 105 (6881311 = 105
   * * 65536 + 31).
   */
  public static final PropertyTag PR_SENT_REPRESENTING_ADDRTYPE  = new PropertyTag(6553631L);
  public static final PropertyTag PR_SENT_REPRESENTING_EMAIL_ADDRESS  = new PropertyTag(6619167L);
  public static final PropertyTag PR_ORIGINAL_SENDER_ADDRTYPE  = new PropertyTag(6684703L);
  public static final PropertyTag PR_ORIGINAL_SENDER_EMAIL_ADDRESS  = new PropertyTag(6750239L);
  public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_ADDRTYPE  = new PropertyTag(6815775L);
  public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_EMAIL_ADDRESS  = new PropertyTag(6881311L);
  public static final PropertyTag PR_CONVERSATION_TOPIC  = new PropertyTag(7340063L);
  /**
   * 7405826 = 113 * 65536 + 258, while PR_CONVERSATION_TOPIC just above is 7340063 = 112 * 65536 +
   * 31. The two neighbouring conversation tags have different type codes, the topic text (31) and
   * the index bytes (258).
   */
  public static final PropertyTag PR_CONVERSATION_INDEX  = new PropertyTag(7405826L);
  public static final PropertyTag PR_ORIGINAL_DISPLAY_BCC  = new PropertyTag(7471135L);
  public static final PropertyTag PR_ORIGINAL_DISPLAY_CC  = new PropertyTag(7536671L);
  public static final PropertyTag PR_ORIGINAL_DISPLAY_TO  = new PropertyTag(7602207L);
  public static final PropertyTag PR_RECEIVED_BY_ADDRTYPE  = new PropertyTag(7667743L);
  public static final PropertyTag PR_RECEIVED_BY_EMAIL_ADDRESS  = new PropertyTag(7733279L);
  public static final PropertyTag PR_RCVD_REPRESENTING_ADDRTYPE  = new PropertyTag(7798815L);
  public static final PropertyTag PR_RCVD_REPRESENTING_EMAIL_ADDRESS  = new PropertyTag(7864351L);
  public static final PropertyTag PR_ORIGINAL_AUTHOR_ADDRTYPE  = new PropertyTag(7929887L);
  public static final PropertyTag PR_ORIGINAL_AUTHOR_EMAIL_ADDRESS  = new PropertyTag(7995423L);
  public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_ADDRTYPE  = new PropertyTag(8060959L);
  public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_EMAIL_ADDRESS  = new PropertyTag(8126495L);
  public static final PropertyTag PR_TRANSPORT_MESSAGE_HEADERS  = new PropertyTag(8192031L);
  public static final PropertyTag PR_DELEGATION  = new PropertyTag(8257794L);
  public static final PropertyTag PR_TNEF_CORRELATION_KEY  = new PropertyTag(8323330L);
  /**
   * Values jump from 8323330 (127 * 65536 + 258) to 201326850 = 3072 * 65536 + 258. Since 3072 is
   * 0x0C00, the IDs from here form a separate block. Later blocks start at 3584 (0x0E00,
   * PR_CURRENT_VERSION), 4096 (0x1000, PR_BODY), 12288 (0x3000, PR_ROWID) and 16384 (0x4000,
   * PR_NEW_ATTACH).
   */
  public static final PropertyTag PR_CONTENT_INTEGRITY_CHECK  = new PropertyTag(201326850L);
  public static final PropertyTag PR_EXPLICIT_CONVERSION  = new PropertyTag(201392131L);
  public static final PropertyTag PR_IPM_RETURN_REQUESTED  = new PropertyTag(201457675L);
  public static final PropertyTag PR_MESSAGE_TOKEN  = new PropertyTag(201523458L);
  public static final PropertyTag PR_NDR_REASON_CODE  = new PropertyTag(201588739L);
  public static final PropertyTag PR_NDR_DIAG_CODE  = new PropertyTag(201654275L);
  public static final PropertyTag PR_NON_RECEIPT_NOTIFICATION_REQUESTED  = new PropertyTag(201719819L);
  public static final PropertyTag PR_DELIVERY_POINT  = new PropertyTag(201785347L);
  public static final PropertyTag PR_ORIGINATOR_NON_DELIVERY_REPORT_REQUESTED  = new PropertyTag(201850891L);
  public static final PropertyTag PR_ORIGINATOR_REQUESTED_ALTERNATE_RECIPIENT  = new PropertyTag(201916674L);
  public static final PropertyTag PR_PHYSICAL_DELIVERY_BUREAU_FAX_DELIVERY  = new PropertyTag(201981963L);
  public static final PropertyTag PR_PHYSICAL_DELIVERY_MODE  = new PropertyTag(202047491L);
  public static final PropertyTag PR_PHYSICAL_DELIVERY_REPORT_REQUEST  = new PropertyTag(202113027L);
  public static final PropertyTag PR_PHYSICAL_FORWARDING_ADDRESS  = new PropertyTag(202178818L);
  public static final PropertyTag PR_PHYSICAL_FORWARDING_ADDRESS_REQUESTED  = new PropertyTag(202244107L);
  public static final PropertyTag PR_PHYSICAL_FORWARDING_PROHIBITED  = new PropertyTag(202309643L);
  public static final PropertyTag PR_PHYSICAL_RENDITION_ATTRIBUTES  = new PropertyTag(202375426L);
  public static final PropertyTag PR_PROOF_OF_DELIVERY  = new PropertyTag(202440962L);
  public static final PropertyTag PR_PROOF_OF_DELIVERY_REQUESTED  = new PropertyTag(202506251L);
  public static final PropertyTag PR_RECIPIENT_CERTIFICATE  = new PropertyTag(202572034L);
  public static final PropertyTag PR_RECIPIENT_NUMBER_FOR_ADVICE  = new PropertyTag(202637343L);
  public static final PropertyTag PR_RECIPIENT_TYPE  = new PropertyTag(202702851L);
  public static final PropertyTag PR_REGISTERED_MAIL_TYPE  = new PropertyTag(202768387L);
  public static final PropertyTag PR_REPLY_REQUESTED  = new PropertyTag(202833931L);
  public static final PropertyTag PR_REQUESTED_DELIVERY_METHOD  = new PropertyTag(202899459L);
  /**
   * The sender tags occupy IDs 3097 to 3103 with a mix of type codes. PR_SENDER_ENTRYID is
   * 202965250 = 3097 * 65536 + 258 and PR_SENDER_NAME is 203030559 = 3098 * 65536 + 31.
   * PR_SENDER_SEARCH_KEY is 203227394 = 3101 * 65536 + 258, and the address type and e-mail
   * address at 3102 and 3103 are 31.
   */
  public static final PropertyTag PR_SENDER_ENTRYID  = new PropertyTag(202965250L);
  public static final PropertyTag PR_SENDER_NAME  = new PropertyTag(203030559L);
  public static final PropertyTag PR_SUPPLEMENTARY_INFO  = new PropertyTag(203096095L);
  public static final PropertyTag PR_TYPE_OF_MTS_USER  = new PropertyTag(203161603L);
  public static final PropertyTag PR_SENDER_SEARCH_KEY  = new PropertyTag(203227394L);
  public static final PropertyTag PR_SENDER_ADDRTYPE  = new PropertyTag(203292703L);
  public static final PropertyTag PR_SENDER_EMAIL_ADDRESS  = new PropertyTag(203358239L);
  /**
   * 234881044 = 3584 * 65536 + 20. Code 20 also appears on PR_MESSAGE_SIZE_EXTENDED and on
   * PR_CREATION_VERSION (236519444 = 3609 * 65536 + 20). Values of this type need the wider type
   * code, not the 3 that the plain counters use.
   */
  public static final PropertyTag PR_CURRENT_VERSION  = new PropertyTag(234881044L);
  public static final PropertyTag PR_DELETE_AFTER_SUBMIT  = new PropertyTag(234946571L);
  public static final PropertyTag PR_DISPLAY_BCC  = new PropertyTag(235012127L);
  public static final PropertyTag PR_DISPLAY_CC  = new PropertyTag(235077663L);
  public static final PropertyTag PR_DISPLAY_TO  = new PropertyTag(235143199L);
  public static final PropertyTag PR_PARENT_DISPLAY  = new PropertyTag(235208735L);
  public static final PropertyTag PR_MESSAGE_DELIVERY_TIME  = new PropertyTag(235274304L);
  public static final PropertyTag PR_MESSAGE_FLAGS  = new PropertyTag(235339779L);
  public static final PropertyTag PR_MESSAGE_SIZE  = new PropertyTag(235405315L);
  /**
   * PR_MESSAGE_SIZE (235405315 = 3592 * 65536 + 3) and this tag (235405332 = 3592 * 65536 + 20)
   * share ID 3592 and differ only in type code, by 17. Comparing the full 32-bit values keeps them
   * apart; masking to the upper 16 bits would merge them.
   */
  public static final PropertyTag PR_MESSAGE_SIZE_EXTENDED = new PropertyTag(235405332L);
  public static final PropertyTag PR_PARENT_ENTRYID  = new PropertyTag(235471106L);
  public static final PropertyTag PR_SENTMAIL_ENTRYID  = new PropertyTag(235536642L);
  public static final PropertyTag PR_CORRELATE  = new PropertyTag(235667467L);
  public static final PropertyTag PR_CORRELATE_MTSID  = new PropertyTag(235733250L);
  public static final PropertyTag PR_DISCRETE_VALUES  = new PropertyTag(235798539L);
  public static final PropertyTag PR_RESPONSIBILITY  = new PropertyTag(235864075L);
  public static final PropertyTag PR_SPOOLER_STATUS  = new PropertyTag(235929603L);
  public static final PropertyTag PR_TRANSPORT_STATUS  = new PropertyTag(235995139L);
  /**
   * 236060685 = 3602 * 65536 + 13, and PR_MESSAGE_ATTACHMENTS below is 236126221 = 3603 * 65536 +
   * 13. Both use type code 13, which in this table marks object or table valued properties (see
   * also PR_ACL_TABLE and PR_CONTAINER_CONTENTS).
   */
  public static final PropertyTag PR_MESSAGE_RECIPIENTS  = new PropertyTag(236060685L);
  public static final PropertyTag PR_MESSAGE_ATTACHMENTS  = new PropertyTag(236126221L);
  public static final PropertyTag PR_SUBMIT_FLAGS  = new PropertyTag(236191747L);
  public static final PropertyTag PR_RECIPIENT_STATUS  = new PropertyTag(236257283L);
  public static final PropertyTag PR_TRANSPORT_KEY  = new PropertyTag(236322819L);
  public static final PropertyTag PR_MSG_STATUS  = new PropertyTag(236388355L);
  public static final PropertyTag PR_MESSAGE_DOWNLOAD_TIME  = new PropertyTag(236453891L);
  public static final PropertyTag PR_CREATION_VERSION  = new PropertyTag(236519444L);
  public static final PropertyTag PR_MODIFY_VERSION  = new PropertyTag(236584980L);
  public static final PropertyTag PR_HASATTACH  = new PropertyTag(236650507L);
  public static final PropertyTag PR_BODY_CRC  = new PropertyTag(236716035L);
  public static final PropertyTag PR_NORMALIZED_SUBJECT  = new PropertyTag(236781599L);
  public static final PropertyTag PR_RTF_IN_SYNC  = new PropertyTag(236912651L);
  public static final PropertyTag PR_ATTACH_SIZE  = new PropertyTag(236978179L);
  public static final PropertyTag PR_ATTACH_NUM  = new PropertyTag(237043715L);
  public static final PropertyTag PR_PREPROCESS  = new PropertyTag(237109259L);
  public static final PropertyTag PR_INTERNET_ARTICLE_NUMBER  = new PropertyTag(237174787L);
  public static final PropertyTag PR_NEWSGROUP_NAME  = new PropertyTag(237240351L);
  public static final PropertyTag PR_ORIGINATING_MTA_CERTIFICATE  = new PropertyTag(237306114L);
  public static final PropertyTag PR_PROOF_OF_SUBMISSION  = new PropertyTag(237371650L);
  public static final PropertyTag PR_NT_SECURITY_DESCRIPTOR  = new PropertyTag(237437186L);
  public static final PropertyTag PR_CREATOR_SID  = new PropertyTag(240648450L);
  public static final PropertyTag PR_LAST_MODIFIER_SID  = new PropertyTag(240713986L);
  public static final PropertyTag PR_MIME_HANDLER_CLASSIDS  = new PropertyTag(241041480L);
  public static final PropertyTag PR_URL_COMP_NAME_POSTFIX  = new PropertyTag(241238019L);
  public static final PropertyTag PR_URL_COMP_NAME_SET  = new PropertyTag(241303563L);
  public static final PropertyTag PR_SUBFOLDER_CT  = new PropertyTag(241369091L);
  public static final PropertyTag PR_DELETED_SUBFOLDER_CT  = new PropertyTag(241434627L);
  public static final PropertyTag PR_DELETE_TIME  = new PropertyTag(241565760L);
  public static final PropertyTag PR_AGE_LIMIT  = new PropertyTag(241631490L);
  public static final PropertyTag PR_TRUST_SENDER  = new PropertyTag(242810883L);
  public static final PropertyTag PR_ATTACH_VIRUS_SCAN_INFO  = new PropertyTag(244711682L);
  public static final PropertyTag PR_ACCESS  = new PropertyTag(267649027L);
  public static final PropertyTag PR_ROW_TYPE  = new PropertyTag(267714563L);
  public static final PropertyTag PR_INSTANCE_KEY  = new PropertyTag(267780354L);
  public static final PropertyTag PR_ACCESS_LEVEL  = new PropertyTag(267845635L);
  public static final PropertyTag PR_MAPPING_SIGNATURE  = new PropertyTag(267911426L);
  public static final PropertyTag PR_RECORD_KEY  = new PropertyTag(267976962L);
  public static final PropertyTag PR_STORE_RECORD_KEY  = new PropertyTag(268042498L);
  public static final PropertyTag PR_STORE_ENTRYID  = new PropertyTag(268108034L);
  public static final PropertyTag PR_MINI_ICON  = new PropertyTag(268173570L);
  public static final PropertyTag PR_ICON  = new PropertyTag(268239106L);
  public static final PropertyTag PR_OBJECT_TYPE  = new PropertyTag(268304387L);
  /**
   * PR_ENTRYID and PR_MEMBER_ENTRYID both hold 268370178 = 4095 * 65536 + 258, created as two
   * separate objects. As with the other aliases here, reference comparison distinguishes them even
   * though the numeric tag is identical.
   */
  public static final PropertyTag PR_ENTRYID  = new PropertyTag(268370178L);
  public static final PropertyTag PR_MEMBER_ENTRYID  = new PropertyTag(268370178L);
  /**
   * 268435487 = 4096 * 65536 + 31, the first tag of the 0x1000 block. The body-related tags that
   * follow do not share one type: the RTF sync counts use 3, and the compressed RTF and HTML tags
   * use 258.
   */
  public static final PropertyTag PR_BODY  = new PropertyTag(268435487L);
  public static final PropertyTag PR_REPORT_TEXT  = new PropertyTag(268501023L);
  public static final PropertyTag PR_ORIGINATOR_AND_DL_EXPANSION_HISTORY  = new PropertyTag(268566786L);
  public static final PropertyTag PR_REPORTING_DL_NAME  = new PropertyTag(268632322L);
  public static final PropertyTag PR_REPORTING_MTA_CERTIFICATE  = new PropertyTag(268697858L);
  public static final PropertyTag PR_RTF_SYNC_BODY_CRC  = new PropertyTag(268828675L);
  public static final PropertyTag PR_RTF_SYNC_BODY_COUNT  = new PropertyTag(268894211L);
  public static final PropertyTag PR_RTF_SYNC_BODY_TAG  = new PropertyTag(268959775L);
  /**
   * 269025538 = 4105 * 65536 + 258. The compressed RTF body is declared with the byte type code,
   * not the text code 31 used by PR_BODY.
   */
  public static final PropertyTag PR_RTF_COMPRESSED  = new PropertyTag(269025538L);
  public static final PropertyTag PR_RTF_SYNC_PREFIX_COUNT  = new PropertyTag(269484035L);
  public static final PropertyTag PR_RTF_SYNC_TRAILING_COUNT  = new PropertyTag(269549571L);
  public static final PropertyTag PR_ORIGINALLY_INTENDED_RECIP_ENTRYID  = new PropertyTag(269615362L);
  /**
   * 269680898 = 4115 * 65536 + 258. PR_HTML carries 258, unlike PR_BODY's 31. A reader matching on
   * this tag gets the byte-type variant.
   */
  public static final PropertyTag PR_HTML  = new PropertyTag(269680898L);
  public static final PropertyTag PR_INTERNET_APPROVED  = new PropertyTag(271581215L);
  public static final PropertyTag PR_INTERNET_CONTROL  = new PropertyTag(271646751L);
  public static final PropertyTag PR_INTERNET_DISTRIBUTION  = new PropertyTag(271712287L);
  public static final PropertyTag PR_INTERNET_FOLLOWUP_TO  = new PropertyTag(271777823L);
  /**
   * The Internet news tags around here are text (31), but PR_INTERNET_LINES is 271843331 = 4148 *
   * 65536 + 3, a numeric code. PR_POST_FOLDER_ENTRIES below is 272302338 = 4155 * 65536 + 258, so
   * the type cannot be assumed from the block alone.
   */
  public static final PropertyTag PR_INTERNET_LINES  = new PropertyTag(271843331L);
  public static final PropertyTag PR_INTERNET_MESSAGE_ID  = new PropertyTag(271908895L);
  public static final PropertyTag PR_INTERNET_NEWSGROUPS  = new PropertyTag(271974431L);
  public static final PropertyTag PR_INTERNET_ORGANIZATION  = new PropertyTag(272039967L);
  public static final PropertyTag PR_INTERNET_NNTP_PATH  = new PropertyTag(272105503L);
  public static final PropertyTag PR_INTERNET_REFERENCES  = new PropertyTag(272171039L);
  public static final PropertyTag PR_SUPERSEDES  = new PropertyTag(272236575L);
  public static final PropertyTag PR_POST_FOLDER_ENTRIES  = new PropertyTag(272302338L);
  public static final PropertyTag PR_POST_FOLDER_NAMES  = new PropertyTag(272367647L);
  public static final PropertyTag PR_POST_REPLY_FOLDER_ENTRIES  = new PropertyTag(272433410L);
  public static final PropertyTag PR_POST_REPLY_FOLDER_NAMES  = new PropertyTag(272498719L);
  public static final PropertyTag PR_POST_REPLY_DENIED  = new PropertyTag(272564482L);
  public static final PropertyTag PR_NNTP_XREF  = new PropertyTag(272629791L);
  public static final PropertyTag PR_INTERNET_PRECEDENCE  = new PropertyTag(272695327L);
  public static final PropertyTag PR_IN_REPLY_TO_ID  = new PropertyTag(272760863L);
  public static final PropertyTag PR_LIST_HELP  = new PropertyTag(272826399L);
  public static final PropertyTag PR_LIST_SUBSCRIBE  = new PropertyTag(272891935L);
  public static final PropertyTag PR_LIST_UNSUBSCRIBE  = new PropertyTag(272957471L);
  public static final PropertyTag PR_ACTION  = new PropertyTag(276824067L);
  public static final PropertyTag PR_ACTION_FLAG  = new PropertyTag(276889603L);
  public static final PropertyTag PR_ACTION_DATE  = new PropertyTag(276955200L);
  public static final PropertyTag PR_FLAG_STATUS  = new PropertyTag(277872643L);
  /**
   * Declaration order is not ID order here. PR_FLAG_STATUS is 277872643 = 4240 * 65536 + 3, this
   * tag is 278200323 = 4245 * 65536 + 3, and PR_FLAG_COMPLETE after it drops back to 277938240 =
   * 4241 * 65536 + 64.
   */
  public static final PropertyTag PR_FLAG_ICON  = new PropertyTag(278200323L);
  public static final PropertyTag PR_FLAG_COMPLETE  = new PropertyTag(277938240L);
  public static final PropertyTag PR_SMTP_TEMP_TBL_DATA  = new PropertyTag(281018626L);
  public static final PropertyTag PR_SMTP_TEMP_TBL_DATA_2  = new PropertyTag(281083907L);
  public static final PropertyTag PR_SMTP_TEMP_TBL_DATA_3  = new PropertyTag(281149698L);
  public static final PropertyTag PR_CAL_START_TIME  = new PropertyTag(281215040L);
  public static final PropertyTag PR_CAL_END_TIME  = new PropertyTag(281280576L);
  public static final PropertyTag PR_CAL_RECURRING_ID  = new PropertyTag(281346112L);
  public static final PropertyTag PR_DAV_SUBMIT_DATA  = new PropertyTag(281411615L);
  public static final PropertyTag PR_CDO_EXPANSION_INDEX  = new PropertyTag(281477123L);
  public static final PropertyTag PR_IFS_INTERNAL_DATA  = new PropertyTag(281542914L);
  public static final PropertyTag PR_CAL_REMINDER_NEXT_TIME  = new PropertyTag(281673792L);
  public static final PropertyTag PR_OWA_URL  = new PropertyTag(284229663L);
  public static final PropertyTag PR_DISABLE_FULL_FIDELITY  = new PropertyTag(284295179L);
  public static final PropertyTag PR_URL_COMP_NAME  = new PropertyTag(284360735L);
  public static final PropertyTag PR_ATTR_HIDDEN  = new PropertyTag(284426251L);
  public static final PropertyTag PR_ATTR_SYSTEM  = new PropertyTag(284491787L);
  public static final PropertyTag PR_ATTR_READONLY  = new PropertyTag(284557323L);
  public static final PropertyTag PR_P1_CONTENT  = new PropertyTag(285212930L);
  public static final PropertyTag PR_P1_CONTENT_TYPE  = new PropertyTag(285278466L);
  /**
   * 805306371 = 12288 * 65536 + 3, where 12288 is 0x3000. This opens the block of common display
   * and addressing tags, whose first text entry is PR_DISPLAY_NAME at 805371935 = 12289 * 65536 +
   * 31.
   */
  public static final PropertyTag PR_ROWID  = new PropertyTag(805306371L);
  public static final PropertyTag PR_DISPLAY_NAME  = new PropertyTag(805371935L);
  public static final PropertyTag PR_ADDRTYPE  = new PropertyTag(805437471L);
  public static final PropertyTag PR_EMAIL_ADDRESS  = new PropertyTag(805503007L);
  public static final PropertyTag PR_COMMENT  = new PropertyTag(805568543L);
  public static final PropertyTag PR_DEPTH  = new PropertyTag(805634051L);
  public static final PropertyTag PR_PROVIDER_DISPLAY  = new PropertyTag(805699615L);
  public static final PropertyTag PR_CREATION_TIME  = new PropertyTag(805765184L);
  public static final PropertyTag PR_LAST_MODIFICATION_TIME  = new PropertyTag(805830720L);
  public static final PropertyTag PR_RESOURCE_FLAGS  = new PropertyTag(805896195L);
  public static final PropertyTag PR_PROVIDER_DLL_NAME  = new PropertyTag(805961759L);
  public static final PropertyTag PR_SEARCH_KEY  = new PropertyTag(806027522L);
  public static final PropertyTag PR_PROVIDER_UID  = new PropertyTag(806093058L);
  public static final PropertyTag PR_PROVIDER_ORDINAL  = new PropertyTag(806158339L);
  public static final PropertyTag PR_FORM_VERSION  = new PropertyTag(855703583L);
  /**
   * 855769160 = 13058 * 65536 + 72. Type code 72 appears on several class-ID and GUID named tags
   * such as PR_FORM_DESIGNER_GUID (856227912 = 13065 * 65536 + 72) and PR_MIME_HANDLER_CLASSIDS
   * (241041480 = 3678 * 65536 + 72).
   */
  public static final PropertyTag PR_FORM_CLSID  = new PropertyTag(855769160L);
  public static final PropertyTag PR_FORM_CONTACT_NAME  = new PropertyTag(855834655L);
  public static final PropertyTag PR_FORM_CATEGORY  = new PropertyTag(855900191L);
  public static final PropertyTag PR_FORM_CATEGORY_SUB  = new PropertyTag(855965727L);
  /**
   * 856035331 = 13062 * 65536 + 4099. The low half 4099 is 3 plus 4096, and that extra 4096 sets
   * bit 12 of the type. The same offset shows up on other plural-named tags, such as
   * PR_CONTENTS_SORT_ORDER.
   */
  public static final PropertyTag PR_FORM_HOST_MAP  = new PropertyTag(856035331L);
  public static final PropertyTag PR_FORM_HIDDEN  = new PropertyTag(856096779L);
  public static final PropertyTag PR_FORM_DESIGNER_NAME  = new PropertyTag(856162335L);
  public static final PropertyTag PR_FORM_DESIGNER_GUID  = new PropertyTag(856227912L);
  public static final PropertyTag PR_FORM_MESSAGE_BEHAVIOR  = new PropertyTag(856293379L);
  /**
   * 872415243 = 13312 * 65536 + 11, where 13312 is 0x3400. This starts the store-level tags;
   * PR_STORE_SUPPORT_MASK and PR_STORE_STATE that follow are numeric (type 3) under IDs 13325 and
   * 13326.
   */
  public static final PropertyTag PR_DEFAULT_STORE  = new PropertyTag(872415243L);
  public static final PropertyTag PR_STORE_SUPPORT_MASK  = new PropertyTag(873267203L);
  public static final PropertyTag PR_STORE_STATE  = new PropertyTag(873332739L);
  public static final PropertyTag PR_IPM_SUBTREE_SEARCH_KEY  = new PropertyTag(873464066L);
  public static final PropertyTag PR_IPM_OUTBOX_SEARCH_KEY  = new PropertyTag(873529602L);
  public static final PropertyTag PR_IPM_WASTEBASKET_SEARCH_KEY  = new PropertyTag(873595138L);
  public static final PropertyTag PR_IPM_SENTMAIL_SEARCH_KEY  = new PropertyTag(873660674L);
  public static final PropertyTag PR_MDB_PROVIDER  = new PropertyTag(873726210L);
  /**
   * 873791501 = 13333 * 65536 + 13. Receive-folder settings use the object/table type code 13,
   * like PR_MESSAGE_RECIPIENTS, not a byte or text type.
   */
  public static final PropertyTag PR_RECEIVE_FOLDER_SETTINGS  = new PropertyTag(873791501L);
  public static final PropertyTag PR_VALID_FOLDER_MASK  = new PropertyTag(903806979L);
  public static final PropertyTag PR_IPM_SUBTREE_ENTRYID  = new PropertyTag(903872770L);
  public static final PropertyTag PR_IPM_OUTBOX_ENTRYID  = new PropertyTag(904003842L);
  public static final PropertyTag PR_IPM_WASTEBASKET_ENTRYID  = new PropertyTag(904069378L);
  public static final PropertyTag PR_IPM_SENTMAIL_ENTRYID  = new PropertyTag(904134914L);
  public static final PropertyTag PR_VIEWS_ENTRYID  = new PropertyTag(904200450L);
  public static final PropertyTag PR_COMMON_VIEWS_ENTRYID  = new PropertyTag(904265986L);
  public static final PropertyTag PR_FINDER_ENTRYID  = new PropertyTag(904331522L);
  public static final PropertyTag PR_CONTAINER_FLAGS  = new PropertyTag(905969667L);
  public static final PropertyTag PR_FOLDER_TYPE  = new PropertyTag(906035203L);
  public static final PropertyTag PR_CONTENT_COUNT  = new PropertyTag(906100739L);
  public static final PropertyTag PR_CONTENT_UNREAD  = new PropertyTag(906166275L);
  public static final PropertyTag PR_CREATE_TEMPLATES  = new PropertyTag(906231821L);
  public static final PropertyTag PR_DETAILS_TABLE  = new PropertyTag(906297357L);
  public static final PropertyTag PR_SEARCH  = new PropertyTag(906428429L);
  public static final PropertyTag PR_SELECTABLE  = new PropertyTag(906559499L);
  public static final PropertyTag PR_SUBFOLDERS  = new PropertyTag(906625035L);
  public static final PropertyTag PR_STATUS  = new PropertyTag(906690563L);
  public static final PropertyTag PR_ANR  = new PropertyTag(906756127L);
  /**
   * 906825731 = 13837 * 65536 + 4099, so this sort order carries 3 with the 4096 offset. Its
   * neighbours PR_ANR (906756127 = 13836 * 65536 + 31) and PR_CONTAINER_HIERARCHY (906887181 =
   * 13838 * 65536 + 13) each use a different type.
   */
  public static final PropertyTag PR_CONTENTS_SORT_ORDER  = new PropertyTag(906825731L);
  public static final PropertyTag PR_CONTAINER_HIERARCHY  = new PropertyTag(906887181L);
  public static final PropertyTag PR_CONTAINER_CONTENTS  = new PropertyTag(906952717L);
  public static final PropertyTag PR_FOLDER_ASSOCIATED_CONTENTS  = new PropertyTag(907018253L);
  public static final PropertyTag PR_DEF_CREATE_DL  = new PropertyTag(907084034L);
  public static final PropertyTag PR_DEF_CREATE_MAILUSER  = new PropertyTag(907149570L);
  public static final PropertyTag PR_CONTAINER_CLASS  = new PropertyTag(907214879L);
  public static final PropertyTag PR_CONTAINER_MODIFY_VERSION  = new PropertyTag(907280404L);
  public static final PropertyTag PR_AB_PROVIDER_ID  = new PropertyTag(907346178L);
  public static final PropertyTag PR_DEFAULT_VIEW_ENTRYID  = new PropertyTag(907411714L);
  public static final PropertyTag PR_ASSOC_CONTENT_COUNT  = new PropertyTag(907476995L);
  public static final PropertyTag PR_PACKED_NAME_PROPS  = new PropertyTag(907804930L);
  public static final PropertyTag PR_IPM_APPOINTMENT_ENTRYID  = new PropertyTag(919601410L);
  public static final PropertyTag PR_IPM_CONTACT_ENTRYID  = new PropertyTag(919666946L);
  public static final PropertyTag PR_IPM_JOURNAL_ENTRYID  = new PropertyTag(919732482L);
  public static final PropertyTag PR_IPM_NOTE_ENTRYID  = new PropertyTag(919798018L);
  public static final PropertyTag PR_IPM_TASK_ENTRYID  = new PropertyTag(919863554L);
  public static final PropertyTag PR_REMINDERS_ONLINE_ENTRYID  = new PropertyTag(919929090L);
  public static final PropertyTag PR_REMINDERS_OFFLINE_ENTRYID  = new PropertyTag(919994626L);
  public static final PropertyTag PR_IPM_DRAFTS_ENTRYID  = new PropertyTag(920060162L);
  /**
   * 920129794 = 14040 * 65536 + 4354. That low half is 258 plus 4096, the byte type with the same
   * 4096 offset seen on other plural-named tags such as PR_AB_SEARCH_PATH and
   * PR_USER_X509_CERTIFICATE.
   */
  public static final PropertyTag PR_OUTLOOK_2003_ENTRYIDS  = new PropertyTag(920129794L);
  public static final PropertyTag PR_FOLDER_WEBVIEWINFO  = new PropertyTag(920584450L);
  public static final PropertyTag PR_FOLDER_XVIEWINFO_E  = new PropertyTag(920649986L);
  public static final PropertyTag PR_FOLDER_VIEWS_ONLY  = new PropertyTag(920715267L);
  public static final PropertyTag PR_FREEBUSY_ENTRYIDS  = new PropertyTag(920916226L);
  public static final PropertyTag PR_DEF_MSG_CLASS  = new PropertyTag(920977439L);
  public static final PropertyTag PR_DEF_FORM_NAME  = new PropertyTag(921042975L);
  public static final PropertyTag PR_GENERATE_EXCHANGE_VIEWS  = new PropertyTag(921239563L);
  public static final PropertyTag PR_AGING_PERIOD  = new PropertyTag(921436163L);
  public static final PropertyTag PR_AGING_GRANULARITY  = new PropertyTag(921567235L);
  public static final PropertyTag PR_ATTACHMENT_X400_PARAMETERS  = new PropertyTag(922747138L);
  /**
   * PR_ATTACH_DATA_OBJ (922812429 = 14081 * 65536 + 13) and PR_ATTACH_DATA_BIN (922812674 = 14081
   * * 65536 + 258) share ID 14081 and differ by 245 in type. Whichever one is requested decides
   * whether the attachment data is treated as an object or as bytes.
   */
  public static final PropertyTag PR_ATTACH_DATA_OBJ  = new PropertyTag(922812429L);
  public static final PropertyTag PR_ATTACH_DATA_BIN  = new PropertyTag(922812674L);
  public static final PropertyTag PR_ATTACH_ENCODING  = new PropertyTag(922878210L);
  /**
   * 922943519 = 14083 * 65536 + 31. PR_ATTACH_EXTENSION_W at the end of the class is built from
   * the same literal, as are PR_ATTACH_FILENAME_W and PR_ATTACH_LONG_FILENAME_W for their
   * counterparts. Each name in a pair refers to a separate PropertyTag object with an equal value.
   */
  public static final PropertyTag PR_ATTACH_EXTENSION  = new PropertyTag(922943519L);
  public static final PropertyTag PR_ATTACH_FILENAME  = new PropertyTag(923009055L);
  public static final PropertyTag PR_ATTACH_METHOD  = new PropertyTag(923074563L);
  public static final PropertyTag PR_ATTACH_LONG_FILENAME  = new PropertyTag(923205663L);
  public static final PropertyTag PR_ATTACH_PATHNAME  = new PropertyTag(923271199L);
  public static final PropertyTag PR_ATTACH_RENDERING  = new PropertyTag(923336962L);
  public static final PropertyTag PR_ATTACH_TAG  = new PropertyTag(923402498L);
  public static final PropertyTag PR_RENDERING_POSITION  = new PropertyTag(923467779L);
  public static final PropertyTag PR_ATTACH_TRANSPORT_NAME  = new PropertyTag(923533343L);
  public static final PropertyTag PR_ATTACH_LONG_PATHNAME  = new PropertyTag(923598879L);
  public static final PropertyTag PR_ATTACH_MIME_TAG  = new PropertyTag(923664415L);
  public static final PropertyTag PR_ATTACH_ADDITIONAL_INFO  = new PropertyTag(923730178L);
  public static final PropertyTag PR_ATTACH_CONTENT_ID  = new PropertyTag(923926559L);
  public static final PropertyTag PR_ATTACH_CONTENT_LOCATION  = new PropertyTag(923992095L);
  public static final PropertyTag PR_ATTACH_FLAGS  = new PropertyTag(924057603L);
  public static final PropertyTag PR_ATTACH_CONTENT_DISPOSITION  = new PropertyTag(924188703L);
  public static final PropertyTag PR_SYNCEVENT_SUPPRESS_GUID  = new PropertyTag(947912962L);
  public static final PropertyTag PR_DISPLAY_TYPE  = new PropertyTag(956301315L);
  public static final PropertyTag PR_TEMPLATEID  = new PropertyTag(956432642L);
  public static final PropertyTag PR_PRIMARY_CAPABILITY  = new PropertyTag(956563714L);
  /**
   * 972947487 = 14846 * 65536 + 31. It begins the contact and address-book text tags, which climb
   * one ID at a time with type 31 through PR_POSTAL_ADDRESS and beyond.
   */
  public static final PropertyTag PR_SMTP_ADDRESS  = new PropertyTag(972947487L);
  /**
   * PR_7BIT_DISPLAY_NAME and PR_EMS_AB_DISPLAY_NAME_PRINTABLE both hold 973013023 = 14847 * 65536
   * + 31. Code that maps values back to names will meet this and several later pairs, and must
   * pick one name per value.
   */
  public static final PropertyTag PR_7BIT_DISPLAY_NAME  = new PropertyTag(973013023L);
  public static final PropertyTag PR_EMS_AB_DISPLAY_NAME_PRINTABLE  = new PropertyTag(973013023L);
  public static final PropertyTag PR_ACCOUNT  = new PropertyTag(973078559L);
  public static final PropertyTag PR_ALTERNATE_RECIPIENT  = new PropertyTag(973144322L);
  public static final PropertyTag PR_CALLBACK_TELEPHONE_NUMBER  = new PropertyTag(973209631L);
  public static final PropertyTag PR_CONVERSION_PROHIBITED  = new PropertyTag(973275147L);
  public static final PropertyTag PR_DISCLOSE_RECIPIENTS  = new PropertyTag(973340683L);
  public static final PropertyTag PR_GENERATION  = new PropertyTag(973406239L);
  public static final PropertyTag PR_GIVEN_NAME  = new PropertyTag(973471775L);
  public static final PropertyTag PR_GOVERNMENT_ID_NUMBER  = new PropertyTag(973537311L);
  /**
   * PR_BUSINESS_TELEPHONE_NUMBER and PR_OFFICE_TELEPHONE_NUMBER both hold 973602847 = 14856 *
   * 65536 + 31. The business2/office2, cellular/mobile and beeper/pager pairs below repeat the
   * same pattern, two names on one value.
   */
  public static final PropertyTag PR_BUSINESS_TELEPHONE_NUMBER  = new PropertyTag(973602847L);
  public static final PropertyTag PR_OFFICE_TELEPHONE_NUMBER  = new PropertyTag(973602847L);
  public static final PropertyTag PR_HOME_TELEPHONE_NUMBER  = new PropertyTag(973668383L);
  public static final PropertyTag PR_INITIALS  = new PropertyTag(973733919L);
  public static final PropertyTag PR_KEYWORD  = new PropertyTag(973799455L);
  public static final PropertyTag PR_LANGUAGE  = new PropertyTag(973864991L);
  public static final PropertyTag PR_LOCATION  = new PropertyTag(973930527L);
  public static final PropertyTag PR_MAIL_PERMISSION  = new PropertyTag(973996043L);
  public static final PropertyTag PR_MHS_COMMON_NAME  = new PropertyTag(974061599L);
  public static final PropertyTag PR_ORGANIZATIONAL_ID_NUMBER  = new PropertyTag(974127135L);
  public static final PropertyTag PR_SURNAME  = new PropertyTag(974192671L);
  public static final PropertyTag PR_ORIGINAL_ENTRYID  = new PropertyTag(974258434L);
  public static final PropertyTag PR_ORIGINAL_DISPLAY_NAME  = new PropertyTag(974323743L);
  public static final PropertyTag PR_ORIGINAL_SEARCH_KEY  = new PropertyTag(974389506L);
  public static final PropertyTag PR_POSTAL_ADDRESS  = new PropertyTag(974454815L);
  public static final PropertyTag PR_COMPANY_NAME  = new PropertyTag(974520351L);
  public static final PropertyTag PR_TITLE  = new PropertyTag(974585887L);
  public static final PropertyTag PR_DEPARTMENT_NAME  = new PropertyTag(974651423L);
  public static final PropertyTag PR_OFFICE_LOCATION  = new PropertyTag(974716959L);
  public static final PropertyTag PR_PRIMARY_TELEPHONE_NUMBER  = new PropertyTag(974782495L);
  public static final PropertyTag PR_BUSINESS2_TELEPHONE_NUMBER  = new PropertyTag(974848031L);
  public static final PropertyTag PR_OFFICE2_TELEPHONE_NUMBER  = new PropertyTag(974848031L);
  public static final PropertyTag PR_CELLULAR_TELEPHONE_NUMBER  = new PropertyTag(974913567L);
  public static final PropertyTag PR_MOBILE_TELEPHONE_NUMBER  = new PropertyTag(974913567L);
  public static final PropertyTag PR_RADIO_TELEPHONE_NUMBER  = new PropertyTag(974979103L);
  public static final PropertyTag PR_CAR_TELEPHONE_NUMBER  = new PropertyTag(975044639L);
  public static final PropertyTag PR_OTHER_TELEPHONE_NUMBER  = new PropertyTag(975110175L);
  public static final PropertyTag PR_TRANSMITABLE_DISPLAY_NAME  = new PropertyTag(975175711L);
  public static final PropertyTag PR_BEEPER_TELEPHONE_NUMBER  = new PropertyTag(975241247L);
  public static final PropertyTag PR_PAGER_TELEPHONE_NUMBER  = new PropertyTag(975241247L);
  public static final PropertyTag PR_USER_CERTIFICATE  = new PropertyTag(975307010L);
  public static final PropertyTag PR_PRIMARY_FAX_NUMBER  = new PropertyTag(975372319L);
  public static final PropertyTag PR_BUSINESS_FAX_NUMBER  = new PropertyTag(975437855L);
  public static final PropertyTag PR_HOME_FAX_NUMBER  = new PropertyTag(975503391L);
  /**
   * The business-address names and the shorter generic names form six alias pairs on consecutive
   * IDs. Country is 975568927 = 14886 * 65536 + 31, and the count runs up to post office box at
   * 975896607 = 14891 * 65536 + 31. Each pair holds one value under two separate objects.
   */
  public static final PropertyTag PR_BUSINESS_ADDRESS_COUNTRY  = new PropertyTag(975568927L);
  public static final PropertyTag PR_COUNTRY  = new PropertyTag(975568927L);
  public static final PropertyTag PR_BUSINESS_ADDRESS_CITY  = new PropertyTag(975634463L);
  public static final PropertyTag PR_LOCALITY  = new PropertyTag(975634463L);
  public static final PropertyTag PR_BUSINESS_ADDRESS_STATE_OR_PROVINCE  = new PropertyTag(975699999L);
  public static final PropertyTag PR_STATE_OR_PROVINCE  = new PropertyTag(975699999L);
  public static final PropertyTag PR_BUSINESS_ADDRESS_STREET  = new PropertyTag(975765535L);
  public static final PropertyTag PR_STREET_ADDRESS  = new PropertyTag(975765535L);
  public static final PropertyTag PR_BUSINESS_ADDRESS_POSTAL_CODE  = new PropertyTag(975831071L);
  public static final PropertyTag PR_POSTAL_CODE  = new PropertyTag(975831071L);
  public static final PropertyTag PR_BUSINESS_ADDRESS_POST_OFFICE_BOX  = new PropertyTag(975896607L);
  public static final PropertyTag PR_POST_OFFICE_BOX  = new PropertyTag(975896607L);
  public static final PropertyTag PR_TELEX_NUMBER  = new PropertyTag(975962143L);
  public static final PropertyTag PR_ISDN_NUMBER  = new PropertyTag(976027679L);
  public static final PropertyTag PR_ASSISTANT_TELEPHONE_NUMBER  = new PropertyTag(976093215L);
  public static final PropertyTag PR_HOME2_TELEPHONE_NUMBER  = new PropertyTag(976158751L);
  public static final PropertyTag PR_ASSISTANT  = new PropertyTag(976224287L);
  public static final PropertyTag PR_SEND_RICH_INFO  = new PropertyTag(977272843L);
  public static final PropertyTag PR_WEDDING_ANNIVERSARY  = new PropertyTag(977338432L);
  public static final PropertyTag PR_BIRTHDAY  = new PropertyTag(977403968L);
  public static final PropertyTag PR_HOBBIES  = new PropertyTag(977469471L);
  public static final PropertyTag PR_MIDDLE_NAME  = new PropertyTag(977535007L);
  public static final PropertyTag PR_DISPLAY_NAME_PREFIX  = new PropertyTag(977600543L);
  public static final PropertyTag PR_PROFESSION  = new PropertyTag(977666079L);
  /**
   * PR_PREFERRED_BY_NAME and PR_REFERRED_BY_NAME both hold 977731615 = 14919 * 65536 + 31, another
   * two-name alias.
   */
  public static final PropertyTag PR_PREFERRED_BY_NAME  = new PropertyTag(977731615L);
  public static final PropertyTag PR_REFERRED_BY_NAME  = new PropertyTag(977731615L);
  public static final PropertyTag PR_SPOUSE_NAME  = new PropertyTag(977797151L);
  public static final PropertyTag PR_COMPUTER_NETWORK_NAME  = new PropertyTag(977862687L);
  public static final PropertyTag PR_CUSTOMER_ID  = new PropertyTag(977928223L);
  public static final PropertyTag PR_TTYTDD_PHONE_NUMBER  = new PropertyTag(977993759L);
  public static final PropertyTag PR_FTP_SITE  = new PropertyTag(978059295L);
  /**
   * 978124802 = 14925 * 65536 + 2. Gender uses type code 2, narrower than the 3 carried by the
   * other numeric contact tags. A consumer reading it as a wider integer would need to allow for
   * that.
   */
  public static final PropertyTag PR_GENDER  = new PropertyTag(978124802L);
  public static final PropertyTag PR_MANAGER_NAME  = new PropertyTag(978190367L);
  public static final PropertyTag PR_NICKNAME  = new PropertyTag(978255903L);
  public static final PropertyTag PR_PERSONAL_HOME_PAGE  = new PropertyTag(978321439L);
  public static final PropertyTag PR_BUSINESS_HOME_PAGE  = new PropertyTag(978386975L);
  /**
   * 978452552 = 14930 * 65536 + 72, the GUID-style code seen on PR_FORM_CLSID.
   */
  public static final PropertyTag PR_CONTACT_VERSION  = new PropertyTag(978452552L);
  /**
   * The contact tags from here mix plural and single forms: PR_CONTACT_ENTRYIDS (978522370 = 14931
   * * 65536 + 4354) and PR_CONTACT_ADDRTYPES (978587679 = 14932 * 65536 + 4127) carry the 4096
   * offset. PR_CONTACT_DEFAULT_ADDRESS_INDEX (978649091 = 14933 * 65536 + 3) does not.
   */
  public static final PropertyTag PR_CONTACT_ENTRYIDS  = new PropertyTag(978522370L);
  public static final PropertyTag PR_CONTACT_ADDRTYPES  = new PropertyTag(978587679L);
  public static final PropertyTag PR_CONTACT_DEFAULT_ADDRESS_INDEX  = new PropertyTag(978649091L);
  public static final PropertyTag PR_CONTACT_EMAIL_ADDRESSES  = new PropertyTag(978718751L);
  public static final PropertyTag PR_COMPANY_MAIN_PHONE_NUMBER  = new PropertyTag(978780191L);
  public static final PropertyTag PR_CHILDRENS_NAMES  = new PropertyTag(978849823L);
  public static final PropertyTag PR_HOME_ADDRESS_CITY  = new PropertyTag(978911263L);
  public static final PropertyTag PR_HOME_ADDRESS_COUNTRY  = new PropertyTag(978976799L);
  public static final PropertyTag PR_HOME_ADDRESS_POSTAL_CODE  = new PropertyTag(979042335L);
  public static final PropertyTag PR_HOME_ADDRESS_STATE_OR_PROVINCE  = new PropertyTag(979107871L);
  public static final PropertyTag PR_HOME_ADDRESS_STREET  = new PropertyTag(979173407L);
  public static final PropertyTag PR_HOME_ADDRESS_POST_OFFICE_BOX  = new PropertyTag(979238943L);
  public static final PropertyTag PR_OTHER_ADDRESS_CITY  = new PropertyTag(979304479L);
  public static final PropertyTag PR_OTHER_ADDRESS_COUNTRY  = new PropertyTag(979370015L);
  public static final PropertyTag PR_OTHER_ADDRESS_POSTAL_CODE  = new PropertyTag(979435551L);
  public static final PropertyTag PR_OTHER_ADDRESS_STATE_OR_PROVINCE  = new PropertyTag(979501087L);
  public static final PropertyTag PR_OTHER_ADDRESS_STREET  = new PropertyTag(979566623L);
  public static final PropertyTag PR_OTHER_ADDRESS_POST_OFFICE_BOX  = new PropertyTag(979632159L);
  /**
   * 980422914 = 14960 * 65536 + 4354, the byte code 258 with the 4096 offset. PR_USER_CERTIFICATE
   * above is 975307010 = 14882 * 65536 + 258, without it.
   */
  public static final PropertyTag PR_USER_X509_CERTIFICATE  = new PropertyTag(980422914L);
  public static final PropertyTag PR_SEND_INTERNET_ENCODING  = new PropertyTag(980484099L);
  public static final PropertyTag PR_STORE_PROVIDERS  = new PropertyTag(1023410434L);
  public static final PropertyTag PR_AB_PROVIDERS  = new PropertyTag(1023475970L);
  public static final PropertyTag PR_TRANSPORT_PROVIDERS  = new PropertyTag(1023541506L);
  public static final PropertyTag PR_DEFAULT_PROFILE  = new PropertyTag(1023672331L);
  /**
   * 1023742210 = 15621 * 65536 + 4354. The search path carries the offset byte type, while
   * PR_AB_DEFAULT_DIR just after is 1023803650 = 15622 * 65536 + 258.
   */
  public static final PropertyTag PR_AB_SEARCH_PATH  = new PropertyTag(1023742210L);
  public static final PropertyTag PR_AB_DEFAULT_DIR  = new PropertyTag(1023803650L);
  public static final PropertyTag PR_AB_DEFAULT_PAB  = new PropertyTag(1023869186L);
  public static final PropertyTag PR_FILTERING_HOOKS  = new PropertyTag(1023934722L);
  public static final PropertyTag PR_SERVICE_NAME  = new PropertyTag(1024000031L);
  public static final PropertyTag PR_SERVICE_DLL_NAME  = new PropertyTag(1024065567L);
  public static final PropertyTag PR_SERVICE_ENTRY_NAME  = new PropertyTag(1024131103L);
  public static final PropertyTag PR_SERVICE_UID  = new PropertyTag(1024196866L);
  public static final PropertyTag PR_SERVICE_EXTRA_UIDS  = new PropertyTag(1024262402L);
  public static final PropertyTag PR_SERVICES  = new PropertyTag(1024327938L);
  /**
   * 1024397343 = 15631 * 65536 + 4127, which is 31 plus 4096. PR_SERVICE_DELETE_FILES below
   * carries the same low half under ID 15632.
   */
  public static final PropertyTag PR_SERVICE_SUPPORT_FILES  = new PropertyTag(1024397343L);
  public static final PropertyTag PR_SERVICE_DELETE_FILES  = new PropertyTag(1024462879L);
  public static final PropertyTag PR_AB_SEARCH_PATH_UPDATE  = new PropertyTag(1024524546L);
  public static final PropertyTag PR_PROFILE_NAME  = new PropertyTag(1024589855L);
  public static final PropertyTag PR_ADMIN_SECURITY_DESCRIPTOR  = new PropertyTag(1025573122L);
  public static final PropertyTag PR_IDENTITY_DISPLAY  = new PropertyTag(1040187423L);
  public static final PropertyTag PR_IDENTITY_ENTRYID  = new PropertyTag(1040253186L);
  public static final PropertyTag PR_RESOURCE_METHODS  = new PropertyTag(1040318467L);
  public static final PropertyTag PR_RESOURCE_TYPE  = new PropertyTag(1040384003L);
  public static final PropertyTag PR_STATUS_CODE  = new PropertyTag(1040449539L);
  public static final PropertyTag PR_IDENTITY_SEARCH_KEY  = new PropertyTag(1040515330L);
  public static final PropertyTag PR_OWN_STORE_ENTRYID  = new PropertyTag(1040580866L);
  public static final PropertyTag PR_RESOURCE_PATH  = new PropertyTag(1040646175L);
  public static final PropertyTag PR_STATUS_STRING  = new PropertyTag(1040711711L);
  public static final PropertyTag PR_X400_DEFERRED_DELIVERY_CANCEL  = new PropertyTag(1040777227L);
  public static final PropertyTag PR_HEADER_FOLDER_ENTRYID  = new PropertyTag(1040843010L);
  public static final PropertyTag PR_REMOTE_PROGRESS  = new PropertyTag(1040908291L);
  public static final PropertyTag PR_REMOTE_PROGRESS_TEXT  = new PropertyTag(1040973855L);
  public static final PropertyTag PR_REMOTE_VALIDATE_OK  = new PropertyTag(1041039371L);
  public static final PropertyTag PR_CONTROL_FLAGS  = new PropertyTag(1056964611L);
  public static final PropertyTag PR_CONTROL_STRUCTURE  = new PropertyTag(1057030402L);
  public static final PropertyTag PR_CONTROL_TYPE  = new PropertyTag(1057095683L);
  public static final PropertyTag PR_DELTAX  = new PropertyTag(1057161219L);
  public static final PropertyTag PR_DELTAY  = new PropertyTag(1057226755L);
  public static final PropertyTag PR_XPOS  = new PropertyTag(1057292291L);
  public static final PropertyTag PR_YPOS  = new PropertyTag(1057357827L);
  public static final PropertyTag PR_CONTROL_ID  = new PropertyTag(1057423618L);
  public static final PropertyTag PR_INITIAL_DETAILS_PANE  = new PropertyTag(1057488899L);
  /**
   * 1065353236 = 16256 * 65536 + 20. PR_SEQID (16257), PR_DRAFTID (16258) and PR_ATTACH_ID
   * (1065877524 = 16264 * 65536 + 20) use the same code 20 as the extended-size and version tags.
   */
  public static final PropertyTag PR_DID  = new PropertyTag(1065353236L);
  public static final PropertyTag PR_SEQID  = new PropertyTag(1065418772L);
  public static final PropertyTag PR_DRAFTID  = new PropertyTag(1065484308L);
  public static final PropertyTag PR_CHECK_IN_TIME  = new PropertyTag(1065549888L);
  public static final PropertyTag PR_CHECK_IN_COMMENT  = new PropertyTag(1065615391L);
  public static final PropertyTag PR_VERSION_OP_CODE  = new PropertyTag(1065680899L);
  public static final PropertyTag PR_VERSION_OP_DATA  = new PropertyTag(1065746690L);
  public static final PropertyTag PR_VERSION_SEQUENCE_NUMBER  = new PropertyTag(1065811971L);
  public static final PropertyTag PR_ATTACH_ID  = new PropertyTag(1065877524L);
  public static final PropertyTag PR_PKM_DOC_STATUS  = new PropertyTag(1066205215L);
  /**
   * 1066274847 = 16270 * 65536 + 4127. The names in this group marked MV carry 31 plus 4096, as
   * does PR_MV_PKM_VERSION_LABELS (1066536991 = 16274 * 65536 + 4127).
   */
  public static final PropertyTag PR_MV_PKM_OPERATION_REQ  = new PropertyTag(1066274847L);
  public static final PropertyTag PR_PKM_DOC_INTERNAL_STATE  = new PropertyTag(1066336287L);
  public static final PropertyTag PR_VERSIONING_FLAGS  = new PropertyTag(1066401794L);
  public static final PropertyTag PR_PKM_LAST_UNAPPROVED_VID  = new PropertyTag(1066467586L);
  public static final PropertyTag PR_MV_PKM_VERSION_LABELS  = new PropertyTag(1066536991L);
  public static final PropertyTag PR_MV_PKM_VERSION_STATUS  = new PropertyTag(1066602527L);
  public static final PropertyTag PR_PKM_INTERNAL_DATA  = new PropertyTag(1066664194L);
  public static final PropertyTag PR_LAST_CONFLICT  = new PropertyTag(1070137602L);
  public static final PropertyTag PR_CONFLICT_MSG_KEY  = new PropertyTag(1070203138L);
  public static final PropertyTag PR_REPL_HEADER  = new PropertyTag(1070596354L);
  public static final PropertyTag PR_REPL_STATUS  = new PropertyTag(1070661890L);
  public static final PropertyTag PR_REPL_CHANGES  = new PropertyTag(1070727426L);
  public static final PropertyTag PR_REPL_RGM  = new PropertyTag(1070792962L);
  public static final PropertyTag PR_RMI  = new PropertyTag(1070858498L);
  public static final PropertyTag PR_INTERNAL_POST_REPLY  = new PropertyTag(1070924034L);
  public static final PropertyTag PR_NTSD_MODIFICATION_TIME  = new PropertyTag(1070989376L);
  public static final PropertyTag PR_PREVIEW_UNREAD  = new PropertyTag(1071120415L);
  public static final PropertyTag PR_PREVIEW  = new PropertyTag(1071185951L);
  public static final PropertyTag PR_ABSTRACT  = new PropertyTag(1071251487L);
  public static final PropertyTag PR_DL_REPORT_FLAGS  = new PropertyTag(1071316995L);
  public static final PropertyTag PR_BILATERAL_INFO  = new PropertyTag(1071382786L);
  public static final PropertyTag PR_MSG_BODY_ID  = new PropertyTag(1071448067L);
  public static final PropertyTag PR_INTERNET_CPID  = new PropertyTag(1071513603L);
  public static final PropertyTag PR_AUTO_RESPONSE_SUPPRESS  = new PropertyTag(1071579139L);
  /**
   * PR_ACL_TABLE (1071644685 = 16352 * 65536 + 13) and PR_ACL_DATA (1071644930 = 16352 * 65536 +
   * 258) share an ID and differ by 245 in type. PR_RULES_TABLE and PR_RULES_DATA do the same on ID
   * 16353.
   */
  public static final PropertyTag PR_ACL_TABLE  = new PropertyTag(1071644685L);
  public static final PropertyTag PR_ACL_DATA  = new PropertyTag(1071644930L);
  public static final PropertyTag PR_RULES_TABLE  = new PropertyTag(1071710221L);
  public static final PropertyTag PR_RULES_DATA  = new PropertyTag(1071710466L);
  public static final PropertyTag PR_FOLDER_DESIGN_FLAGS  = new PropertyTag(1071775747L);
  public static final PropertyTag PR_DELEGATED_BY_RULE  = new PropertyTag(1071841291L);
  public static final PropertyTag PR_DESIGN_IN_PROGRESS  = new PropertyTag(1071906827L);
  public static final PropertyTag PR_SECURE_ORIGINATION  = new PropertyTag(1071972363L);
  public static final PropertyTag PR_PUBLISH_IN_ADDRESS_BOOK  = new PropertyTag(1072037899L);
  public static final PropertyTag PR_RESOLVE_METHOD  = new PropertyTag(1072103427L);
  public static final PropertyTag PR_ADDRESS_BOOK_DISPLAY_NAME  = new PropertyTag(1072168991L);
  public static final PropertyTag PR_EFORMS_LOCALE_ID  = new PropertyTag(1072234499L);
  public static final PropertyTag PR_HAS_DAMS  = new PropertyTag(1072300043L);
  public static final PropertyTag PR_DEFERRED_SEND_NUMBER  = new PropertyTag(1072365571L);
  public static final PropertyTag PR_DEFERRED_SEND_UNITS  = new PropertyTag(1072431107L);
  public static final PropertyTag PR_EXPIRY_NUMBER  = new PropertyTag(1072496643L);
  public static final PropertyTag PR_EXPIRY_UNITS  = new PropertyTag(1072562179L);
  public static final PropertyTag PR_DEFERRED_SEND_TIME  = new PropertyTag(1072627776L);
  public static final PropertyTag PR_CONFLICT_ENTRYID  = new PropertyTag(1072693506L);
  public static final PropertyTag PR_MESSAGE_LOCALE_ID  = new PropertyTag(1072758787L);
  public static final PropertyTag PR_RULE_TRIGGER_HISTORY  = new PropertyTag(1072824578L);
  public static final PropertyTag PR_MOVE_TO_STORE_ENTRYID  = new PropertyTag(1072890114L);
  public static final PropertyTag PR_MOVE_TO_FOLDER_ENTRYID  = new PropertyTag(1072955650L);
  public static final PropertyTag PR_STORAGE_QUOTA_LIMIT  = new PropertyTag(1073020931L);
  public static final PropertyTag PR_EXCESS_STORAGE_USED  = new PropertyTag(1073086467L);
  public static final PropertyTag PR_SVR_GENERATING_QUOTA_MSG  = new PropertyTag(1073152031L);
  public static final PropertyTag PR_CREATOR_NAME  = new PropertyTag(1073217567L);
  public static final PropertyTag PR_CREATOR_ENTRYID  = new PropertyTag(1073283330L);
  /**
   * PR_LAST_VERB_EXECUTED reuses 276889603 = 4225 * 65536 + 3, the value of PR_ACTION_FLAG, and
   * PR_LAST_VERB_EXECUTION_TIME below reuses 276955200 = 4226 * 65536 + 64, the value of
   * PR_ACTION_DATE. These values drop far below their neighbours at about 1.07 billion, so the
   * table order jumps back here as well.
   */
  public static final PropertyTag PR_LAST_VERB_EXECUTED  = new PropertyTag(276889603L);
  public static final PropertyTag PR_LAST_VERB_EXECUTION_TIME  = new PropertyTag(276955200L);
  public static final PropertyTag PR_LAST_MODIFIER_NAME  = new PropertyTag(1073348639L);
  public static final PropertyTag PR_LAST_MODIFIER_ENTRYID  = new PropertyTag(1073414402L);
  public static final PropertyTag PR_REPLY_RECIPIENT_SMTP_PROXIES  = new PropertyTag(1073479711L);
  public static final PropertyTag PR_MESSAGE_CODEPAGE  = new PropertyTag(1073545219L);
  public static final PropertyTag PR_EXTENDED_ACL_DATA  = new PropertyTag(1073611010L);
  public static final PropertyTag PR_FROM_I_HAVE  = new PropertyTag(1073676299L);
  /**
   * 1073741824 is 16384 * 65536, so PR_NEW_ATTACH = 16384 * 65536 + 3 opens the 0x4000 block. In
   * the run of markers from here through PR_IDSET_GIVEN (IDs 16384 to 16407), every entry carries
   * type code 3 except PR_NEW_FX_FOLDER.
   */
  public static final PropertyTag PR_NEW_ATTACH  = new PropertyTag(1073741827L);
  public static final PropertyTag PR_START_EMBED  = new PropertyTag(1073807363L);
  public static final PropertyTag PR_END_EMBED  = new PropertyTag(1073872899L);
  public static final PropertyTag PR_START_RECIP  = new PropertyTag(1073938435L);
  public static final PropertyTag PR_END_RECIP  = new PropertyTag(1074003971L);
  public static final PropertyTag PR_END_CC_RECIP  = new PropertyTag(1074069507L);
  public static final PropertyTag PR_END_BCC_RECIP  = new PropertyTag(1074135043L);
  public static final PropertyTag PR_END_P1_RECIP  = new PropertyTag(1074200579L);
  public static final PropertyTag PR_START_TOP_FLD  = new PropertyTag(1074331651L);
  public static final PropertyTag PR_START_SUB_FLD  = new PropertyTag(1074397187L);
  public static final PropertyTag PR_END_FOLDER  = new PropertyTag(1074462723L);
  public static final PropertyTag PR_START_MESSAGE  = new PropertyTag(1074528259L);
  public static final PropertyTag PR_END_MESSAGE  = new PropertyTag(1074593795L);
  public static final PropertyTag PR_END_ATTACH  = new PropertyTag(1074659331L);
  public static final PropertyTag PR_EC_WARNING  = new PropertyTag(1074724867L);
  public static final PropertyTag PR_START_FAI_MSG  = new PropertyTag(1074790403L);
  /**
   * 1074856194 = 16401 * 65536 + 258. This is the one entry in the surrounding marker run that
   * carries the byte code 258, not 3.
   */
  public static final PropertyTag PR_NEW_FX_FOLDER  = new PropertyTag(1074856194L);
  public static final PropertyTag PR_INCR_SYNC_CHG  = new PropertyTag(1074921475L);
  public static final PropertyTag PR_INCR_SYNC_DEL  = new PropertyTag(1074987011L);
  public static final PropertyTag PR_INCR_SYNC_END  = new PropertyTag(1075052547L);
  public static final PropertyTag PR_INCR_SYNC_MSG  = new PropertyTag(1075118083L);
  public static final PropertyTag PR_FX_DEL_PROP  = new PropertyTag(1075183619L);
  public static final PropertyTag PR_IDSET_GIVEN  = new PropertyTag(1075249155L);
  public static final PropertyTag PR_SENDER_FLAGS  = new PropertyTag(1075380227L);
  public static final PropertyTag PR_SENT_REPRESENTING_FLAGS  = new PropertyTag(1075445763L);
  public static final PropertyTag PR_RCVD_BY_FLAGS  = new PropertyTag(1075511299L);
  public static final PropertyTag PR_RCVD_REPRESENTING_FLAGS  = new PropertyTag(1075576835L);
  public static final PropertyTag PR_ORIGINAL_SENDER_FLAGS  = new PropertyTag(1075642371L);
  public static final PropertyTag PR_ORIGINAL_SENT_REPRESENTING_FLAGS  = new PropertyTag(1075707907L);
  public static final PropertyTag PR_REPORT_FLAGS  = new PropertyTag(1075773443L);
  public static final PropertyTag PR_READ_RECEIPT_FLAGS  = new PropertyTag(1075838979L);
  public static final PropertyTag PR_SOFT_DELETES  = new PropertyTag(1075904523L);
  public static final PropertyTag PR_MESSAGE_SUBMISSION_ID_FROM_CLIENT  = new PropertyTag(1076625666L);
  public static final PropertyTag PR_SENDER_SIMPLE_DISP_NAME  = new PropertyTag(1076887583L);
  public static final PropertyTag PR_SENT_REPRESENTING_SIMPLE_DISP_NAME  = new PropertyTag(1076953119L);
  public static final PropertyTag PR_CREATOR_SIMPLE_DISP_NAME  = new PropertyTag(1077411871L);
  public static final PropertyTag PR_ORG_ADDR_TYPE  = new PropertyTag(1077739551L);
  public static final PropertyTag PR_ORG_EMAIL_ADDR  = new PropertyTag(1077805087L);
  public static final PropertyTag PR_CREATOR_FLAGS  = new PropertyTag(1079574531L);
  public static final PropertyTag PR_MODIFIER_FLAGS  = new PropertyTag(1079640067L);
  public static final PropertyTag PR_ORIGINATOR_FLAGS  = new PropertyTag(1079705603L);
  public static final PropertyTag PR_REPORT_DESTINATION_FLAGS  = new PropertyTag(1079771139L);
  public static final PropertyTag PR_ORIGINAL_AUTHOR_FLAGS  = new PropertyTag(1079836675L);
  public static final PropertyTag PR_ORIGINATOR_SEARCH_KEY  = new PropertyTag(1080099074L);
  public static final PropertyTag PR_REPORT_DESTINATION_SEARCH_KEY  = new PropertyTag(1080295682L);
  public static final PropertyTag PR_ER_FLAG  = new PropertyTag(1080360963L);
  public static final PropertyTag PR_INTERNET_SUBJECT  = new PropertyTag(1080557826L);
  public static final PropertyTag PR_INTERNET_SENT_REPRESENTING_NAME  = new PropertyTag(1080623362L);
  /**
   * 1493303299 = 22786 * 65536 + 3, and 22786 is 0x5902. PR_MSG_EDITOR_FORMAT below is 1493762051
   * = 22793 * 65536 + 3, in the same block.
   */
  public static final PropertyTag PR_INET_MAIL_OVERRIDE_FORMAT  = new PropertyTag(1493303299L);
  public static final PropertyTag PR_MSG_EDITOR_FORMAT  = new PropertyTag(1493762051L);
  public static final PropertyTag PR_DOTSTUFF_STATE  = new PropertyTag(1610678275L);
  public static final PropertyTag PR_RULE_SERVER_RULE_ID  = new PropertyTag(1704984596L);
  public static final PropertyTag PR_REPLY_TEMPLATE_ID  = new PropertyTag(1707213058L);
  /**
   * 1709179138 = 26080 * 65536 + 258. PR_PARENT_SOURCE_KEY (26081), PR_CHANGE_KEY (1709310210 =
   * 26082 * 65536 + 258) and PR_PREDECESSOR_CHANGE_LIST (26083) follow on consecutive IDs, all
   * with the byte code.
   */
  public static final PropertyTag PR_SOURCE_KEY  = new PropertyTag(1709179138L);
  public static final PropertyTag PR_PARENT_SOURCE_KEY  = new PropertyTag(1709244674L);
  public static final PropertyTag PR_CHANGE_KEY  = new PropertyTag(1709310210L);
  public static final PropertyTag PR_PREDECESSOR_CHANGE_LIST  = new PropertyTag(1709375746L);
  public static final PropertyTag PR_SYNCHRONIZE_FLAGS  = new PropertyTag(1709441027L);
  public static final PropertyTag PR_AUTO_ADD_NEW_SUBS  = new PropertyTag(1709506571L);
  public static final PropertyTag PR_NEW_SUBS_GET_AUTO_ADD  = new PropertyTag(1709572107L);
  public static final PropertyTag PR_MESSAGE_SITE_NAME  = new PropertyTag(1709637663L);
  public static final PropertyTag PR_MESSAGE_PROCESSED  = new PropertyTag(1709703179L);
  public static final PropertyTag PR_RULE_MSG_STATE  = new PropertyTag(1709768707L);
  public static final PropertyTag PR_RULE_MSG_USER_FLAGS  = new PropertyTag(1709834243L);
  public static final PropertyTag PR_RULE_MSG_PROVIDER  = new PropertyTag(1709899807L);
  public static final PropertyTag PR_RULE_MSG_NAME  = new PropertyTag(1709965343L);
  public static final PropertyTag PR_RULE_MSG_LEVEL  = new PropertyTag(1710030851L);
  public static final PropertyTag PR_RULE_MSG_PROVIDER_DATA  = new PropertyTag(1710096642L);
  public static final PropertyTag PR_RULE_MSG_ACTIONS  = new PropertyTag(1710162178L);
  public static final PropertyTag PR_RULE_MSG_CONDITION  = new PropertyTag(1710227714L);
  public static final PropertyTag PR_RULE_MSG_CONDITION_LCID  = new PropertyTag(1710292995L);
  public static final PropertyTag PR_RULE_MSG_VERSION  = new PropertyTag(1710358530L);
  public static final PropertyTag PR_RULE_MSG_SEQUENCE  = new PropertyTag(1710424067L);
  public static final PropertyTag PR_PREVENT_MSG_CREATE  = new PropertyTag(1710489611L);
  public static final PropertyTag PR_IMAP_INTERNAL_DATE  = new PropertyTag(1710555200L);
  public static final PropertyTag PR_PROFILE_VERSION  = new PropertyTag(1711276035L);
  public static final PropertyTag PR_PROFILE_CONFIG_FLAGS  = new PropertyTag(1711341571L);
  public static final PropertyTag PR_PROFILE_HOME_SERVER  = new PropertyTag(1711407135L);
  public static final PropertyTag PR_PROFILE_USER  = new PropertyTag(1711472671L);
  public static final PropertyTag PR_PROFILE_CONNECT_FLAGS  = new PropertyTag(1711538179L);
  public static final PropertyTag PR_PROFILE_TRANSPORT_FLAGS  = new PropertyTag(1711603715L);
  public static final PropertyTag PR_PROFILE_UI_STATE  = new PropertyTag(1711669251L);
  public static final PropertyTag PR_PROFILE_UNRESOLVED_NAME  = new PropertyTag(1711734815L);
  public static final PropertyTag PR_PROFILE_UNRESOLVED_SERVER  = new PropertyTag(1711800351L);
  public static final PropertyTag PR_PROFILE_OPEN_FLAGS  = new PropertyTag(1711865859L);
  /**
   * PR_PROFILE_OPEN_FLAGS (1711865859 = 26121 * 65536 + 3) and PR_PROFILE_BINDING_ORDER
   * (1711865887 = 26121 * 65536 + 31) share ID 26121. Only the full value separates the number
   * from the text.
   */
  public static final PropertyTag PR_PROFILE_BINDING_ORDER  = new PropertyTag(1711865887L);
  public static final PropertyTag PR_PROFILE_TYPE  = new PropertyTag(1711931395L);
  public static final PropertyTag PR_PROFILE_MAILBOX  = new PropertyTag(1711996959L);
  public static final PropertyTag PR_PROFILE_SERVER  = new PropertyTag(1712062495L);
  public static final PropertyTag PR_PROFILE_MAX_RESTRICT  = new PropertyTag(1712128003L);
  public static final PropertyTag PR_PROFILE_AB_FILES_PATH  = new PropertyTag(1712193567L);
  public static final PropertyTag PR_PROFILE_FAVFLD_DISPLAY_NAME  = new PropertyTag(1712259103L);
  public static final PropertyTag PR_PROFILE_OFFLINE_STORE_PATH  = new PropertyTag(1712324639L);
  public static final PropertyTag PR_PROFILE_OFFLINE_INFO  = new PropertyTag(1712390402L);
  public static final PropertyTag PR_PROFILE_HOME_SERVER_DN  = new PropertyTag(1712455711L);
  public static final PropertyTag PR_PROFILE_HOME_SERVER_ADDRS  = new PropertyTag(1712525343L);
  public static final PropertyTag PR_PROFILE_SERVER_DN  = new PropertyTag(1712586783L);
  public static final PropertyTag PR_PROFILE_FAVFLD_COMMENT  = new PropertyTag(1712652319L);
  public static final PropertyTag PR_PROFILE_ALLPUB_DISPLAY_NAME  = new PropertyTag(1712717855L);
  public static final PropertyTag PR_PROFILE_ALLPUB_COMMENT  = new PropertyTag(1712783391L);
  public static final PropertyTag PR_DISABLE_WINSOCK  = new PropertyTag(1712848899L);
  /**
   * PR_DISABLE_WINSOCK (1712848899 = 26136 * 65536 + 3) and PR_IN_TRANSIT (1712848907 = 26136 *
   * 65536 + 11) share ID 26136 and differ by 8 in type. The next pair repeats this on ID 26137:
   * PR_PROFILE_AUTH_PACKAGE is + 3 and PR_USER_ENTRYID is + 258.
   */
  public static final PropertyTag PR_IN_TRANSIT  = new PropertyTag(1712848907L);
  public static final PropertyTag PR_PROFILE_AUTH_PACKAGE  = new PropertyTag(1712914435L);
  public static final PropertyTag PR_USER_ENTRYID  = new PropertyTag(1712914690L);
  public static final PropertyTag PR_USER_NAME  = new PropertyTag(1712979999L);
  public static final PropertyTag PR_MAILBOX_OWNER_ENTRYID  = new PropertyTag(1713045762L);
  public static final PropertyTag PR_MAILBOX_OWNER_NAME  = new PropertyTag(1713111071L);
  public static final PropertyTag PR_OOF_STATE  = new PropertyTag(1713176587L);
  public static final PropertyTag PR_SCHEDULE_FOLDER_ENTRYID  = new PropertyTag(1713242370L);
  public static final PropertyTag PR_IPM_DAF_ENTRYID  = new PropertyTag(1713307906L);
  public static final PropertyTag PR_NON_IPM_SUBTREE_ENTRYID  = new PropertyTag(1713373442L);
  public static final PropertyTag PR_EFORMS_REGISTRY_ENTRYID  = new PropertyTag(1713438978L);
  public static final PropertyTag PR_SPLUS_FREE_BUSY_ENTRYID  = new PropertyTag(1713504514L);
  public static final PropertyTag PR_HIERARCHY_SERVER  = new PropertyTag(1713569823L);
  /**
   * PR_HIERARCHY_SERVER (1713569823 = 26147 * 65536 + 31) and this tag (1713570050 = 26147 * 65536
   * + 258) share ID 26147 and differ by 227 in type.
   */
  public static final PropertyTag PR_OFFLINE_ADDRBOOK_ENTRYID  = new PropertyTag(1713570050L);
  public static final PropertyTag PR_EFORMS_FOR_LOCALE_ENTRYID  = new PropertyTag(1713635586L);
  public static final PropertyTag PR_FREE_BUSY_FOR_LOCAL_SITE_ENTRYID  = new PropertyTag(1713701122L);
  public static final PropertyTag PR_ADDRBOOK_FOR_LOCAL_SITE_ENTRYID  = new PropertyTag(1713766658L);
  public static final PropertyTag PR_OFFLINE_MESSAGE_ENTRYID  = new PropertyTag(1713832194L);
  public static final PropertyTag PR_GW_MTSIN_ENTRYID  = new PropertyTag(1713897730L);
  public static final PropertyTag PR_GW_MTSOUT_ENTRYID  = new PropertyTag(1713963266L);
  public static final PropertyTag PR_TRANSFER_ENABLED  = new PropertyTag(1714028555L);
  public static final PropertyTag PR_TEST_LINE_SPEED  = new PropertyTag(1714094338L);
  /**
   * 1714159629 = 26156 * 65536 + 13. The synchronizer, collector and fast-transfer tags here use
   * the object code 13, on consecutive IDs 26156 to 26159.
   */
  public static final PropertyTag PR_HIERARCHY_SYNCHRONIZER  = new PropertyTag(1714159629L);
  public static final PropertyTag PR_CONTENTS_SYNCHRONIZER  = new PropertyTag(1714225165L);
  public static final PropertyTag PR_COLLECTOR  = new PropertyTag(1714290701L);
  public static final PropertyTag PR_FAST_TRANSFER  = new PropertyTag(1714356237L);
  public static final PropertyTag PR_IPM_FAVORITES_ENTRYID  = new PropertyTag(1714422018L);
  public static final PropertyTag PR_IPM_PUBLIC_FOLDERS_ENTRYID  = new PropertyTag(1714487554L);
  public static final PropertyTag PR_STORE_OFFLINE  = new PropertyTag(1714552843L);
  public static final PropertyTag PR_CHANGE_ADVISOR  = new PropertyTag(1714683917L);
  public static final PropertyTag PR_FAVORITES_DEFAULT_NAME  = new PropertyTag(1714749471L);
  public static final PropertyTag PR_SYS_CONFIG_FOLDER_ENTRYID  = new PropertyTag(1714815234L);
  /**
   * 1714880584 = 26167 * 65536 + 72, the GUID-style code. Not every GUID-named tag uses it:
   * PR_PROFILE_MOAB_GUID is 1719402527 = 26236 * 65536 + 31.
   */
  public static final PropertyTag PR_CHANGE_NOTIFICATION_GUID  = new PropertyTag(1714880584L);
  public static final PropertyTag PR_FOLDER_CHILD_COUNT  = new PropertyTag(1714946051L);
  public static final PropertyTag PR_RIGHTS  = new PropertyTag(1715011587L);
  public static final PropertyTag PR_HAS_RULES  = new PropertyTag(1715077131L);
  public static final PropertyTag PR_ADDRESS_BOOK_ENTRYID  = new PropertyTag(1715142914L);
  public static final PropertyTag PR_PUBLIC_FOLDER_ENTRYID  = new PropertyTag(1715208450L);
  public static final PropertyTag PR_OFFLINE_FLAGS  = new PropertyTag(1715273731L);
  public static final PropertyTag PR_HIERARCHY_CHANGE_NUM  = new PropertyTag(1715339267L);
  public static final PropertyTag PR_HAS_MODERATOR_RULES  = new PropertyTag(1715404811L);
  public static final PropertyTag PR_DELETED_MSG_COUNT  = new PropertyTag(1715470339L);
  public static final PropertyTag PR_DELETED_FOLDER_COUNT  = new PropertyTag(1715535875L);
  public static final PropertyTag PR_OLDEST_DELETED_ON  = new PropertyTag(1715601472L);
  public static final PropertyTag PR_DELETED_ASSOC_MSG_COUNT  = new PropertyTag(1715666947L);
  public static final PropertyTag PR_REPLICA_SERVER  = new PropertyTag(1715732511L);
  public static final PropertyTag PR_CLIENT_ACTIONS  = new PropertyTag(1715798274L);
  public static final PropertyTag PR_DAM_ORIGINAL_ENTRYID  = new PropertyTag(1715863810L);
  public static final PropertyTag PR_DAM_BACK_PATCHED  = new PropertyTag(1715929099L);
  public static final PropertyTag PR_RULE_ERROR  = new PropertyTag(1715994627L);
  public static final PropertyTag PR_RULE_ACTION_TYPE  = new PropertyTag(1716060163L);
  public static final PropertyTag PR_HAS_NAMED_PROPERTIES  = new PropertyTag(1716125707L);
  /**
   * 1716191252 = 26187 * 65536 + 20, the same code as PR_CREATION_VERSION and PR_FID rather than
   * the 3 of its rule neighbours.
   */
  public static final PropertyTag PR_REPLICA_VERSION  = new PropertyTag(1716191252L);
  public static final PropertyTag PR_RULE_ACTION_NUMBER  = new PropertyTag(1716518915L);
  public static final PropertyTag PR_RULE_FOLDER_ENTRYID  = new PropertyTag(1716584706L);
  public static final PropertyTag PR_ACTIVE_USER_ENTRYID  = new PropertyTag(1716650242L);
  public static final PropertyTag PR_X400_ENVELOPE_TYPE  = new PropertyTag(1716715523L);
  public static final PropertyTag PR_MSG_FOLD_TIME  = new PropertyTag(1716781120L);
  public static final PropertyTag PR_ICS_CHANGE_KEY  = new PropertyTag(1716846850L);
  public static final PropertyTag PR_GW_ADMIN_OPERATIONS  = new PropertyTag(1717043203L);
  public static final PropertyTag PR_INTERNET_CONTENT  = new PropertyTag(1717108994L);
  public static final PropertyTag PR_HAS_ATTACH_FROM_IMAIL  = new PropertyTag(1717174283L);
  public static final PropertyTag PR_ORIGINATOR_NAME  = new PropertyTag(1717239839L);
  public static final PropertyTag PR_ORIGINATOR_ADDR  = new PropertyTag(1717305375L);
  public static final PropertyTag PR_ORIGINATOR_ADDRTYPE  = new PropertyTag(1717370911L);
  public static final PropertyTag PR_ORIGINATOR_ENTRYID  = new PropertyTag(1717436674L);
  public static final PropertyTag PR_ARRIVAL_TIME  = new PropertyTag(1717502016L);
  public static final PropertyTag PR_TRACE_INFO  = new PropertyTag(1717567746L);
  public static final PropertyTag PR_SUBJECT_TRACE_INFO  = new PropertyTag(1717633282L);
  public static final PropertyTag PR_RECIPIENT_NUMBER  = new PropertyTag(1717698563L);
  public static final PropertyTag PR_MTS_SUBJECT_ID  = new PropertyTag(1717764354L);
  public static final PropertyTag PR_REPORT_DESTINATION_NAME  = new PropertyTag(1717829663L);
  public static final PropertyTag PR_REPORT_DESTINATION_ENTRYID  = new PropertyTag(1717895426L);
  public static final PropertyTag PR_CONTENT_SEARCH_KEY  = new PropertyTag(1717960962L);
  public static final PropertyTag PR_FOREIGN_ID  = new PropertyTag(1718026498L);
  public static final PropertyTag PR_FOREIGN_REPORT_ID  = new PropertyTag(1718092034L);
  public static final PropertyTag PR_FOREIGN_SUBJECT_ID  = new PropertyTag(1718157570L);
  public static final PropertyTag PR_INTERNAL_TRACE_INFO  = new PropertyTag(1718223106L);
  public static final PropertyTag PR_PROMOTE_PROP_ID_LIST  = new PropertyTag(1718288642L);
  public static final PropertyTag PR_IN_CONFLICT  = new PropertyTag(1718353931L);
  public static final PropertyTag PR_LONGTERM_ENTRYID_FROM_TABLE  = new PropertyTag(1718616322L);
  public static final PropertyTag PR_MEMBER_ID  = new PropertyTag(1718681620L);
  public static final PropertyTag PR_MEMBER_NAME  = new PropertyTag(1718747167L);
  public static final PropertyTag PR_MEMBER_RIGHTS  = new PropertyTag(1718812675L);
  public static final PropertyTag PR_RULE_ID  = new PropertyTag(1718878228L);
  public static final PropertyTag PR_RULE_IDS  = new PropertyTag(1718944002L);
  public static final PropertyTag PR_RULE_SEQUENCE  = new PropertyTag(1719009283L);
  public static final PropertyTag PR_RULE_STATE  = new PropertyTag(1719074819L);
  public static final PropertyTag PR_RULE_USER_FLAGS  = new PropertyTag(1719140355L);
  /**
   * 1719206141 = 26233 * 65536 + 253, and PR_RULE_ACTIONS below is 1719664894 = 26240 * 65536 +
   * 254. These two rule structures carry low halves 253 and 254, unlike the 3, 20 and 258 on the
   * other rule tags, such as PR_RULE_ID (26228 * 65536 + 20).
   */
  public static final PropertyTag PR_RULE_CONDITION  = new PropertyTag(1719206141L);
  public static final PropertyTag PR_PROFILE_MOAB  = new PropertyTag(1719336991L);
  public static final PropertyTag PR_PROFILE_MOAB_GUID  = new PropertyTag(1719402527L);
  public static final PropertyTag PR_PROFILE_MOAB_SEQ  = new PropertyTag(1719468035L);
  public static final PropertyTag PR_IMPLIED_RESTRICTIONS  = new PropertyTag(1719603458L);
  public static final PropertyTag PR_RULE_ACTIONS  = new PropertyTag(1719664894L);
  public static final PropertyTag PR_RULE_PROVIDER  = new PropertyTag(1719730207L);
  public static final PropertyTag PR_RULE_NAME  = new PropertyTag(1719795743L);
  public static final PropertyTag PR_RULE_LEVEL  = new PropertyTag(1719861251L);
  public static final PropertyTag PR_RULE_PROVIDER_DATA  = new PropertyTag(1719927042L);
  public static final PropertyTag PR_LAST_FULL_BACKUP  = new PropertyTag(1719992384L);
  public static final PropertyTag PR_PROFILE_ADDR_INFO  = new PropertyTag(1720123650L);
  public static final PropertyTag PR_PROFILE_OPTIONS_DATA  = new PropertyTag(1720254722L);
  public static final PropertyTag PR_EVENTS_ROOT_FOLDER_ENTRYID  = new PropertyTag(1720320258L);
  /**
   * PR_EVENTS_ROOT_FOLDER_ENTRYID and PR_NNTP_ARTICLE_FOLDER_ENTRYID both hold 1720320258 = 26250
   * * 65536 + 258. This is another alias pair held as two separate objects.
   */
  public static final PropertyTag PR_NNTP_ARTICLE_FOLDER_ENTRYID  = new PropertyTag(1720320258L);
  public static final PropertyTag PR_NNTP_CONTROL_FOLDER_ENTRYID  = new PropertyTag(1720385794L);
  public static final PropertyTag PR_NEWSGROUP_ROOT_FOLDER_ENTRYID  = new PropertyTag(1720451330L);
  public static final PropertyTag PR_INBOUND_NEWSFEED_DN  = new PropertyTag(1720516639L);
  public static final PropertyTag PR_OUTBOUND_NEWSFEED_DN  = new PropertyTag(1720582175L);
  public static final PropertyTag PR_DELETED_ON  = new PropertyTag(1720647744L);
  public static final PropertyTag PR_REPLICATION_STYLE  = new PropertyTag(1720713219L);
  public static final PropertyTag PR_REPLICATION_SCHEDULE  = new PropertyTag(1720779010L);
  public static final PropertyTag PR_REPLICATION_MESSAGE_PRIORITY  = new PropertyTag(1720844291L);
  public static final PropertyTag PR_OVERALL_MSG_AGE_LIMIT  = new PropertyTag(1720909827L);
  public static final PropertyTag PR_REPLICATION_ALWAYS_INTERVAL  = new PropertyTag(1720975363L);
  public static final PropertyTag PR_REPLICATION_MSG_SIZE  = new PropertyTag(1721040899L);
  public static final PropertyTag PR_IS_NEWSGROUP_ANCHOR  = new PropertyTag(1721106443L);
  public static final PropertyTag PR_IS_NEWSGROUP  = new PropertyTag(1721171979L);
  public static final PropertyTag PR_REPLICA_LIST  = new PropertyTag(1721237762L);
  public static final PropertyTag PR_OVERALL_AGE_LIMIT  = new PropertyTag(1721303043L);
  public static final PropertyTag PR_INTERNET_CHARSET  = new PropertyTag(1721368607L);
  public static final PropertyTag PR_DELETED_MESSAGE_SIZE_EXTENDED  = new PropertyTag(1721434132L);
  public static final PropertyTag PR_DELETED_NORMAL_MESSAGE_SIZE_EXTENDED  = new PropertyTag(1721499668L);
  public static final PropertyTag PR_DELETED_ASSOC_MESSAGE_SIZE_EXTENDED  = new PropertyTag(1721565204L);
  public static final PropertyTag PR_SECURE_IN_SITE  = new PropertyTag(1721630731L);
  public static final PropertyTag PR_NT_USER_NAME  = new PropertyTag(1721761823L);
  public static final PropertyTag PR_LOCALE_ID  = new PropertyTag(1721827331L);
  public static final PropertyTag PR_LAST_LOGON_TIME  = new PropertyTag(1721892928L);
  public static final PropertyTag PR_LAST_LOGOFF_TIME  = new PropertyTag(1721958464L);
  public static final PropertyTag PR_STORAGE_LIMIT_INFORMATION  = new PropertyTag(1722023939L);
  public static final PropertyTag PR_NEWSGROUP_COMPONENT  = new PropertyTag(1722089503L);
  public static final PropertyTag PR_NEWSFEED_INFO  = new PropertyTag(1722155266L);
  public static final PropertyTag PR_INTERNET_NEWSGROUP_NAME  = new PropertyTag(1722220575L);
  public static final PropertyTag PR_FOLDER_FLAGS  = new PropertyTag(1722286083L);
  public static final PropertyTag PR_LAST_ACCESS_TIME  = new PropertyTag(1722351680L);
  public static final PropertyTag PR_RESTRICTION_COUNT  = new PropertyTag(1722417155L);
  public static final PropertyTag PR_CATEG_COUNT  = new PropertyTag(1722482691L);
  public static final PropertyTag PR_CACHED_COLUMN_COUNT  = new PropertyTag(1722548227L);
  public static final PropertyTag PR_NORMAL_MSG_W_ATTACH_COUNT  = new PropertyTag(1722613763L);
  public static final PropertyTag PR_ASSOC_MSG_W_ATTACH_COUNT  = new PropertyTag(1722679299L);
  public static final PropertyTag PR_RECIPIENT_ON_NORMAL_MSG_COUNT  = new PropertyTag(1722744835L);
  public static final PropertyTag PR_RECIPIENT_ON_ASSOC_MSG_COUNT  = new PropertyTag(1722810371L);
  public static final PropertyTag PR_ATTACH_ON_NORMAL_MSG_COUNT  = new PropertyTag(1722875907L);
  public static final PropertyTag PR_ATTACH_ON_ASSOC_MSG_COUNT  = new PropertyTag(1722941443L);
  public static final PropertyTag PR_NORMAL_MESSAGE_SIZE  = new PropertyTag(1723006979L);
  /**
   * The plain and extended size tags pair up on shared IDs. PR_NORMAL_MESSAGE_SIZE is 1723006979 =
   * 26291 * 65536 + 3 and this tag is 26291 * 65536 + 20, and the associated-message pair does the
   * same on ID 26292.
   */
  public static final PropertyTag PR_NORMAL_MESSAGE_SIZE_EXTENDED  = new PropertyTag(1723006996L);
  public static final PropertyTag PR_ASSOC_MESSAGE_SIZE  = new PropertyTag(1723072515L);
  public static final PropertyTag PR_ASSOC_MESSAGE_SIZE_EXTENDED  = new PropertyTag(1723072532L);
  public static final PropertyTag PR_FOLDER_PATHNAME  = new PropertyTag(1723138079L);
  public static final PropertyTag PR_OWNER_COUNT  = new PropertyTag(1723203587L);
  public static final PropertyTag PR_CONTACT_COUNT  = new PropertyTag(1723269123L);
  public static final PropertyTag PR_CODE_PAGE_ID  = new PropertyTag(1724055555L);
  public static final PropertyTag PR_RETENTION_AGE_LIMIT  = new PropertyTag(1724121091L);
  public static final PropertyTag PR_DISABLE_PERUSER_READ  = new PropertyTag(1724186635L);
  public static final PropertyTag PR_INTERNET_PARSE_STATE  = new PropertyTag(1724252418L);
  public static final PropertyTag PR_INTERNET_MESSAGE_INFO  = new PropertyTag(1724317954L);
  public static final PropertyTag PR_PST_PATH  = new PropertyTag(1728053279L);
  public static final PropertyTag PR_PST_REMEMBER_PW  = new PropertyTag(1728118795L);
  public static final PropertyTag PR_OST_ENCRYPTION  = new PropertyTag(1728184323L);
  /**
   * PR_OST_ENCRYPTION and PR_PST_ENCRYPTION both hold 1728184323 = 26370 * 65536 + 3, created as
   * two objects with equal values.
   */
  public static final PropertyTag PR_PST_ENCRYPTION  = new PropertyTag(1728184323L);
  public static final PropertyTag PR_PST_PW_SZ_OLD  = new PropertyTag(1728249887L);
  public static final PropertyTag PR_PST_PW_SZ_NEW  = new PropertyTag(1728315423L);
  public static final PropertyTag PR_SORT_LOCALE_ID  = new PropertyTag(1728380931L);
  public static final PropertyTag PR_URL_NAME  = new PropertyTag(1728512031L);
  public static final PropertyTag PR_LOCAL_COMMIT_TIME  = new PropertyTag(1728643136L);
  public static final PropertyTag PR_LOCAL_COMMIT_TIME_MAX  = new PropertyTag(1728708672L);
  public static final PropertyTag PR_DELETED_COUNT_TOTAL  = new PropertyTag(1728774147L);
  /**
   * 1728839752 = 26380 * 65536 + 72, the GUID-style code, placed among numeric neighbours with
   * type 3.
   */
  public static final PropertyTag PR_AUTO_RESET  = new PropertyTag(1728839752L);
  public static final PropertyTag PR_URL_COMP_NAME_HASH  = new PropertyTag(1729101827L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_2  = new PropertyTag(1729167363L);
  public static final PropertyTag PR_RANK  = new PropertyTag(1729232899L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_4  = new PropertyTag(1729298443L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_5  = new PropertyTag(1729363979L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_6  = new PropertyTag(1729429515L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_7  = new PropertyTag(1729495298L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_8  = new PropertyTag(1729560834L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_9  = new PropertyTag(1729626370L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_10  = new PropertyTag(1729691679L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_11  = new PropertyTag(1729757215L);
  public static final PropertyTag PR_MSG_FOLDER_TEMPLATE_RES_12  = new PropertyTag(1729822751L);
  public static final PropertyTag PR_PF_PLATINUM_HOME_MDB  = new PropertyTag(1730019339L);
  public static final PropertyTag PR_PF_PROXY_REQUIRED  = new PropertyTag(1730084875L);
  public static final PropertyTag PR_INTERNET_FREE_DOC_INFO  = new PropertyTag(1730150658L);
  public static final PropertyTag PR_PF_OVER_HARD_QUOTA_LIMIT  = new PropertyTag(1730215939L);
  public static final PropertyTag PR_PF_MSG_SIZE_LIMIT  = new PropertyTag(1730281475L);
  public static final PropertyTag PR_CONNECTION_MODULUS  = new PropertyTag(1732444163L);
  public static final PropertyTag PR_DELIVER_TO_DN  = new PropertyTag(1732509727L);
  public static final PropertyTag PR_MIME_SIZE  = new PropertyTag(1732640771L);
  public static final PropertyTag PR_FILE_SIZE_EXTENDED  = new PropertyTag(1732706324L);
  /**
   * 1732771860 = 26440 * 65536 + 20. The identifier tags from here to PR_ADDRBOOK_MID carry 20,
   * except PR_INSTANCE_NUM (1733165059 = 26446 * 65536 + 3).
   */
  public static final PropertyTag PR_FID  = new PropertyTag(1732771860L);
  public static final PropertyTag PR_PARENT_FID  = new PropertyTag(1732837396L);
  public static final PropertyTag PR_MID  = new PropertyTag(1732902932L);
  public static final PropertyTag PR_CATEG_ID  = new PropertyTag(1732968468L);
  public static final PropertyTag PR_PARENT_CATEG_ID  = new PropertyTag(1733034004L);
  public static final PropertyTag PR_INST_ID  = new PropertyTag(1733099540L);
  public static final PropertyTag PR_INSTANCE_NUM  = new PropertyTag(1733165059L);
  public static final PropertyTag PR_ADDRBOOK_MID  = new PropertyTag(1733230612L);
  public static final PropertyTag PR_ICS_NOTIF  = new PropertyTag(1733296131L);
  public static final PropertyTag PR_ARTICLE_NUM_NEXT  = new PropertyTag(1733361667L);
  public static final PropertyTag PR_IMAP_LAST_ARTICLE_ID  = new PropertyTag(1733427203L);
  public static final PropertyTag PR_NOT_822_RENDERABLE  = new PropertyTag(1733492747L);
  public static final PropertyTag PR_LTID  = new PropertyTag(1733820674L);
  public static final PropertyTag PR_CN_EXPORT  = new PropertyTag(1733886210L);
  public static final PropertyTag PR_PCL_EXPORT  = new PropertyTag(1733951746L);
  public static final PropertyTag PR_CN_MV_EXPORT  = new PropertyTag(1734021378L);
  public static final PropertyTag PR_PF_QUOTA_STYLE  = new PropertyTag(1735983107L);
  public static final PropertyTag PR_PF_STORAGE_QUOTA  = new PropertyTag(1736114179L);
  public static final PropertyTag PR_SEARCH_FLAGS  = new PropertyTag(1736638467L);
  public static final PropertyTag PR_ASSOCIATED  = new PropertyTag(1739194379L);
  public static final PropertyTag PR_PROFILE_SECURE_MAILBOX  = new PropertyTag(1743782146L);
  public static final PropertyTag PR_MAILBEAT_BOUNCE_SERVER  = new PropertyTag(1744830495L);
  public static final PropertyTag PR_MAILBEAT_REQUEST_SENT  = new PropertyTag(1744896064L);
  public static final PropertyTag PR_USENET_SITE_NAME  = new PropertyTag(1744961567L);
  public static final PropertyTag PR_MAILBEAT_REQUEST_RECEIVED  = new PropertyTag(1745027136L);
  public static final PropertyTag PR_MAILBEAT_REQUEST_PROCESSED  = new PropertyTag(1745092672L);
  public static final PropertyTag PR_MAILBEAT_REPLY_SENT  = new PropertyTag(1745223744L);
  public static final PropertyTag PR_MAILBEAT_REPLY_SUBMIT  = new PropertyTag(1745289280L);
  public static final PropertyTag PR_MAILBEAT_REPLY_RECEIVED  = new PropertyTag(1745354816L);
  public static final PropertyTag PR_MAILBEAT_REPLY_PROCESSED  = new PropertyTag(1745420352L);
  public static final PropertyTag PR_DELEGATES_DISPLAY_NAMES  = new PropertyTag(1749291039L);
  public static final PropertyTag PR_DELEGATES_ENTRYIDS  = new PropertyTag(1749356802L);
  public static final PropertyTag PR_FREEBUSY_START_RANGE  = new PropertyTag(1749483523L);
  public static final PropertyTag PR_FREEBUSY_END_RANGE  = new PropertyTag(1749549059L);
  public static final PropertyTag PR_FREEBUSY_EMAIL_ADDRESS  = new PropertyTag(1749614623L);
  public static final PropertyTag PR_FREEBUSY_ALL_MONTHS  = new PropertyTag(1750011907L);
  public static final PropertyTag PR_FREEBUSY_ALL_EVENTS  = new PropertyTag(1750077698L);
  public static final PropertyTag PR_FREEBUSY_TENTATIVE_MONTHS  = new PropertyTag(1750142979L);
  public static final PropertyTag PR_FREEBUSY_TENTATIVE_EVENTS  = new PropertyTag(1750208770L);
  public static final PropertyTag PR_FREEBUSY_BUSY_MONTHS  = new PropertyTag(1750274051L);
  public static final PropertyTag PR_FREEBUSY_BUSY_EVENTS  = new PropertyTag(1750339842L);
  public static final PropertyTag PR_FREEBUSY_OOF_MONTHS  = new PropertyTag(1750405123L);
  public static final PropertyTag PR_FREEBUSY_OOF_EVENTS  = new PropertyTag(1750470914L);
  public static final PropertyTag PR_FREEBUSY_LAST_MODIFIED  = new PropertyTag(1751646272L);
  public static final PropertyTag PR_FREEBUSY_NUM_MONTHS  = new PropertyTag(1751711747L);
  public static final PropertyTag PR_DELEGATES_SEE_PRIVATE  = new PropertyTag(1751846915L);
  public static final PropertyTag PR_PERSONAL_FREEBUSY  = new PropertyTag(1751908610L);
  public static final PropertyTag PR_PROCESS_MEETING_REQUESTS  = new PropertyTag(1751973899L);
  public static final PropertyTag PR_DECLINE_RECURRING_MEETING_REQUESTS  = new PropertyTag(1752039435L);
  public static final PropertyTag PR_DECLINE_CONFLICTING_MEETING_REQUESTS  = new PropertyTag(1752104971L);
  /**
   * 1879113986 = 28673 * 65536 + 258, and 28673 is 0x7001. The PR_VD_ tags occupy IDs 28673 to
   * 28679 with mixed types.
   */
  public static final PropertyTag PR_VD_BINARY  = new PropertyTag(1879113986L);
  public static final PropertyTag PR_VD_STRINGS  = new PropertyTag(1879179295L);
  public static final PropertyTag PR_VD_FLAGS  = new PropertyTag(1879244803L);
  public static final PropertyTag PR_VD_LINK_TO  = new PropertyTag(1879310594L);
  public static final PropertyTag PR_VD_VIEW_FOLDER  = new PropertyTag(1879376130L);
  public static final PropertyTag PR_VD_NAME  = new PropertyTag(1879441439L);
  public static final PropertyTag PR_VD_VERSION  = new PropertyTag(1879506947L);
  public static final PropertyTag PR_FAV_DISPLAY_NAME  = new PropertyTag(2080374815L);
  public static final PropertyTag PR_FAV_DISPLAY_ALIAS  = new PropertyTag(2080440351L);
  public static final PropertyTag PR_FAV_PUBLIC_SOURCE_KEY  = new PropertyTag(2080506114L);
  public static final PropertyTag PR_OST_OSTID  = new PropertyTag(2080637186L);
  public static final PropertyTag PR_STORE_SLOWLINK  = new PropertyTag(2081030155L);
  public static final PropertyTag PR_FAV_AUTOSUBFOLDERS  = new PropertyTag(2097217539L);
  public static final PropertyTag PR_FAV_PARENT_SOURCE_KEY  = new PropertyTag(2097283330L);
  public static final PropertyTag PR_FAV_LEVEL_MASK  = new PropertyTag(2097348611L);
  public static final PropertyTag PR_FAV_INHERIT_AUTO  = new PropertyTag(2097610755L);
  public static final PropertyTag PR_FAV_DEL_SUBS  = new PropertyTag(2097676546L);
  public static final PropertyTag PR_EXCEPTION_STARTTIME  = new PropertyTag(2147156032L);
  public static final PropertyTag PR_EXCEPTION_ENDTIME  = new PropertyTag(2147221568L);
  /**
   * Declared after the exception times, yet lower in value. PR_EXCEPTION_STARTTIME is 2147156032 =
   * 32763 * 65536 + 64, while this tag is 2147090435 = 32762 * 65536 + 3.
   */
  public static final PropertyTag PR_ATTACHMENT_LINKID  = new PropertyTag(2147090435L);
  public static final PropertyTag PR_ATTACHMENT_FLAGS  = new PropertyTag(2147287043L);
  public static final PropertyTag PR_ATTACHMENT_HIDDEN  = new PropertyTag(2147352587L);
  /**
   * 2147418123 = 32767 * 65536 + 11, where 32767 is the largest ID that still leaves the packed
   * value below 2^31 = 2147483648. No value in the class reaches 2^31, so each one can be narrowed
   * to a Java int without turning negative.
   */
  public static final PropertyTag PR_ATTACHMENT_CONTACTPHOTO  = new PropertyTag(2147418123L);
  /**
   * This tag, PR_ATTACH_FILENAME_W and PR_ATTACH_LONG_FILENAME_W reuse the literals of
   * PR_ATTACH_EXTENSION, PR_ATTACH_FILENAME and PR_ATTACH_LONG_FILENAME. All three values end in
   * type code 31, so each _W name and its plain counterpart share the same text type code.
   */
  public static final PropertyTag PR_ATTACH_EXTENSION_W  = new PropertyTag(922943519L);
  public static final PropertyTag PR_ATTACH_FILENAME_W  = new PropertyTag(923009055L);
  public static final PropertyTag PR_ATTACH_LONG_FILENAME_W  = new PropertyTag(923205663L);
}
