/*
 * Contract that maps one item to every group it belongs to, possibly several.
 */
package com.zalvolia.my.desktop.util;

import java.util.Collection;

public interface GroupResolver<T> {
    Collection<CollectionGroup> resolveGroup(T instance);
}
