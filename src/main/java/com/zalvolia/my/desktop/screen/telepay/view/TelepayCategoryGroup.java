/*
 * Wraps one telepay category as a collection group whose display name and sort key both come from
 * that category.
 */
package com.zalvolia.my.desktop.screen.telepay.view;

import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.desktop.util.CollectionGroup;

public class TelepayCategoryGroup extends CollectionGroup {

    private WMTelepayCategory category;

    public TelepayCategoryGroup(WMTelepayCategory category) {
        this.category = category;
    }

    public String getGroupName() {
        // A null category gives a null name, but getGroupNameForSorting needs a non-null category.
        return category != null ? category.getName() : null;
    }

    public WMTelepayCategory getCategory() {
        return category;
    }

    public String getGroupNameForSorting() {
        // the category with id Long.MAX_VALUE is sorted before all others
        if (category.getId() == Long.MAX_VALUE) {
            // For example, a category named Mobile with that id sorts under "0000Mobile".
            return "0000" + getGroupName();
        }
        return getGroupName();
    }
}
