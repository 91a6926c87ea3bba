/*
 * Groups the retention rules of one customised setting under an id and name. It also records an
 * overlap flag, and items are added one at a time.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * A customised retention setting: its rules (items), and whether they may overlap.
 */
public class RetentionSetting
{
    private long id;
    /**
     * Starts as an empty string, but setName stores null unchanged.
     */
    private String name = "";
    private boolean overlapSensitive;
    private final ArrayList items = new ArrayList();

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isOverlapSensitive() { return overlapSensitive; }

    public void setOverlapSensitive(boolean b) { this.overlapSensitive = b; }

    /**
     * Returns the live list, in the order items were added. Duplicates are kept, since addItem
     * appends without checks.
     */
    public ArrayList getItems() { return items; }

    public void addItem(RetentionSettingItem item) { items.add(item); }
}
