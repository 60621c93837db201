/*
 * Three field input kinds: TextBox, Select and CheckBox.
 */
package com.zalvolia.my.api.model;

public enum WMFieldType {
    TextBox,
    Select,
    CheckBox
}
