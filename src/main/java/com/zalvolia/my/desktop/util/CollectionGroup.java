/*
 * Base for named groups whose equality, hash and order all come from the sorting name. This lets
 * GroupedCollection merge equal groups in a hash map and sort them.
 */
package com.zalvolia.my.desktop.util;

public abstract class CollectionGroup implements Comparable<CollectionGroup> {
    public abstract String getGroupName();

    public String getGroupNameForSorting() {
        return getGroupName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CollectionGroup)) return false;

        CollectionGroup that = (CollectionGroup) o;

        if (!getGroupNameForSorting().equals(that.getGroupNameForSorting())) return false;

        return true;
    }

    @Override
    public int compareTo(CollectionGroup collectionGroup) {
        // The empty-string prefix turns a null sorting name into the text null instead of
        // throwing.
        return ("" + getGroupNameForSorting()).compareTo("" + collectionGroup.getGroupNameForSorting());
    }

    @Override
    public int hashCode() {
        return getGroupNameForSorting().hashCode();
    }

    @Override
    public String toString() {
        return getGroupName();
    }
}
