/*
 * A text row whose field is a JPasswordField, so the typed characters are masked.
 */
package com.zalvolia.my.desktop.widgets.edit;

import javax.swing.JPasswordField;

/**
 * A password input row.
 */
public class WMPasswordItem extends WMEditTextItem {

    public WMPasswordItem(String title, String hint, String value) {
        super(title, hint, value, new JPasswordField());
    }
}
