/*
 * A text row that shows its value but neither accepts edits nor takes keyboard focus.
 */
package com.zalvolia.my.desktop.widgets.edit;

/**
 * A read-only text row.
 */
public class WMDisabledTextItem extends WMEditTextItem {

    public WMDisabledTextItem(String title, String hint, String value) {
        super(title, hint, value);
        getTextField().setEditable(false);
        getTextField().setFocusable(false);
    }
}
