/*
 * Sorts Contact objects by name in plain String order.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

/**
 * Orders the contacts of an account by name.
 */
class ContactComparator implements Comparator
{
    private final UserAccount owner;

    ContactComparator(UserAccount owner)
    {
        this.owner = owner;
    }

    /**
     * Case-sensitive compareTo on the names, a null name read as the text "null"; objects that are
     * not Contacts throw ClassCastException.
     */
    public int compare(Object o1, Object o2)
    {
        return String.valueOf(((Contact) o1).getName()).compareTo(String.valueOf(((Contact) o2).getName()));
    }
}
