/*
 * Signals a group quota overrun; NewFileTask.run turns its message into a quota-exceeded event.
 */
package com.ixdaria.obc.core.bset.file;

public class GroupQuotaExceededExpt extends FileTaskException
{
public GroupQuotaExceededExpt()
{
    this("GroupQuotaExceededExpt");
}

public GroupQuotaExceededExpt(String message)
{
    super(message);
}
}
