/*
 * Keeps a flat list of items and, after each add, remove or retain call, rebuilds from scratch a
 * grouping in which the resolver assigns each item to one or more groups. Items within a group are
 * sorted by the optional comparator, and groups are sorted by their sorting name. The compound
 * list puts each group header before its items, ready for a list view. Size, contains and
 * iteration read the flat list, while the grouped views are refilled on each change.
 */
package com.zalvolia.my.desktop.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupedCollection<T> implements Collection<T> {
    /**
     * The map, the group list and the compound list are derived by group(); collectionData alone
     * holds the items, in insertion order.
     */
    private Map<CollectionGroup, Collection<T>> groupsData = new HashMap<CollectionGroup, Collection<T>>();
    private Collection<CollectionGroup> groups = new ArrayList<CollectionGroup>();
    private Collection<T> collectionData = new ArrayList<T>();
    private List<Object> compoundGroupedList = new ArrayList<Object>();
    private Comparator<T> valuesComparator;
    private GroupResolver<T> resolver;

    /**
     * The resolver is taken as a raw type. The comparator may be null, which leaves each group's
     * items in insertion order.
     */
    public GroupedCollection(GroupResolver resolver, Comparator<T> valuesComparator) {
        this.resolver = resolver;
        this.valuesComparator = valuesComparator;
    }

    /**
     * Rebuilds every derived view from scratch and calls the resolver for each item. Adding n
     * items one by one therefore costs n full rebuilds, while addAll costs one.
     */
    protected void group() {
        groupsData.clear();
        groups.clear();
        compoundGroupedList.clear();

        for (T item : collectionData) {
            Collection<CollectionGroup> newGroups = resolver.resolveGroup(item);

            for (CollectionGroup group : newGroups) {
                // Groups with equal sorting names are equal keys, so they share one bucket.
                if (!groupsData.containsKey(group)) {
                    List<T> groupData = new ArrayList<T>();
                    groupsData.put(group, groupData);
                }

                groupsData.get(group).add(item);
            }
        }

        if (valuesComparator != null) {
            for (Collection<T> gd : groupsData.values()) {
                // The cast holds because every bucket is an ArrayList created above.
                Collections.sort((List<T>) gd, valuesComparator);
            }
        }

        groups.addAll(groupsData.keySet());
        Collections.sort((List<CollectionGroup>) groups);

        // Groups A holding x and y and B holding z give A, x, y, B, z. An item in two groups
        // appears twice.
        for (CollectionGroup group : groups//in sorted order
        ) {
            compoundGroupedList.add(group);
            compoundGroupedList.addAll(groupsData.get(group));
        }
    }

    /**
     * Returns the live internal list, which is refilled in place on each change.
     */
    public List<Object> getCompoundGroupedList() {
        return compoundGroupedList;
    }

    public Collection<CollectionGroup> getGroups() {
        return groups;
    }

    /**
     * Matches on the display name, not the sorting name, and returns the live bucket of the first
     * match, or null when no group matches.
     */
    public Collection<T> getGroupData(String group) {
        for (CollectionGroup g : groups)
            if (group.equals(g.getGroupName()))
                return groupsData.get(g);
        return null;
    }

    @Override
    public int size() {
        return collectionData.size();
    }

    /**
     * Counts headers and repeated items, so it can exceed size().
     */
    public int sizeWithGroups() {
        return compoundGroupedList.size();
    }

    public int groupsCount() {
        return groups.size();
    }

    @Override
    public boolean isEmpty() {
        return collectionData.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return collectionData.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return collectionData.iterator();
    }

    @Override
    public Object[] toArray() {
        return collectionData.toArray();
    }

    @Override
    public <T> T[] toArray(T[] items) {
        return collectionData.toArray(items);
    }

    @Override
    public boolean add(T item) {
        boolean added = collectionData.add(item);
        group();
        return added;
    }

    @Override
    public boolean remove(Object o) {
        boolean removed = collectionData.remove(o);
        group();
        return removed;
    }

    @Override
    public boolean containsAll(Collection<?> objects) {
        return collectionData.containsAll(objects);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        boolean addedAll = collectionData.addAll(items);
        group();
        return addedAll;
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        boolean removed = collectionData.removeAll(objects);
        group();
        return removed;
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        boolean retained = collectionData.retainAll(objects);
        group();
        return retained;
    }

    /**
     * Empties every structure directly, without calling the resolver.
     */
    @Override
    public void clear() {
        groupsData.clear();
        groups.clear();
        compoundGroupedList.clear();
        collectionData.clear();
    }

    /**
     * The cast holds because collectionData is always an ArrayList.
     */
    public List<T> getCollectionData() {
        return (List<T>) collectionData;
    }
}
