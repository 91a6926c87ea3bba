/*
 * Carries a name, a recursion flag and an active flag, both flags true by default, plus two lists
 * stored by reference. Instances come only from create or newInstance. The lists count as usable
 * only when both are set and equal in size, and copyLists appends their strings into
 * caller-supplied targets.
 */
package com.ixdaria.obc;

import java.util.ArrayList;

/**
 * Holds a name, a recursion flag and a pair of string lists.
 */
public class ListPair {
    private String name = null;
    private boolean recursive = true;
    private ArrayList firstList = null;
    private ArrayList secondList = null;
    private boolean active = true;

    public static ListPair create() {
        return new ListPair();
    }

    public static ListPair newInstance() {
        return create();
    }

    private ListPair() {
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasFilters() {
        return hasMatchingLists();
    }

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public void setRecursive(boolean flag) {
        recursive = flag;
    }

    public boolean isRecursive() {
        return recursive;
    }

    /**
     * Stores the given references, so later changes to those lists are seen here.
     */
    public void setLists(ArrayList first, ArrayList second) {
        firstList = first;
        secondList = second;
    }

    public boolean hasMatchingLists() {
        // For example, sizes 3 and 3 give true, while sizes 3 and 2, or either list null, give
        // false. hasFilters returns the same value.
        return firstList == null || secondList == null ? false : firstList.size() == secondList.size();
    }

    public void copyLists(ArrayList firstTarget, ArrayList secondTarget) {
        // Mismatched lists copy nothing. Otherwise elements are appended to the targets, not
        // replacing them, and each element must be a String or the cast fails.
        if (!hasMatchingLists()) { return; }
        for (String firstInfo : (ArrayList<String>) firstList) {
            firstTarget.add(firstInfo);
        }
        for (String secondInfo : (ArrayList<String>) secondList) {
            secondTarget.add(secondInfo);
        }
    }
}
