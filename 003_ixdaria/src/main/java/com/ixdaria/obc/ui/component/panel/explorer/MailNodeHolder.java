package com.ixdaria.obc.ui.component.panel.explorer;

/**
 * A node that lists the mails of a MAPI folder and sorts them with MailDateComparator.
 */
interface MailNodeHolder
{
}
