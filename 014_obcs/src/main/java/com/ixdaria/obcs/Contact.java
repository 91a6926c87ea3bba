/*
 * Holds a contact as an immutable id, name and e-mail, with content equality and a clone that
 * rebuilds the same values.
 */
package com.ixdaria.obcs;

/**
 * A contact of the user, who gets the backup reports by e-mail.
 */
public class Contact implements Cloneable
{
    private final String id;
    private final String name;
    private final String email;

    public Contact(String id, String name, String email)
    {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getEmail() { return email; }

    /**
     * Compares id, name and e-mail as strings, the fields of this side passed through
     * String.valueOf.
     */
    public boolean equals(Object o)
    {
        return o instanceof Contact && String.valueOf(id).equals(((Contact) o).id)
            && String.valueOf(name).equals(((Contact) o).name) && String.valueOf(email).equals(((Contact) o).email);
    }

    /**
     * Hashes only the id, which is enough because contacts that are equal always have equal ids.
     */
    public int hashCode()
    {
        return String.valueOf(id).hashCode();
    }

    /**
     * A new instance over the same fields; strings are immutable, so sharing them leaves the copy
     * independent.
     */
    public Object clone()
    {
        return new Contact(id, name, email);
    }
}
