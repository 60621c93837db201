/*
 * Holds one choice of a Select field, linked to WMTelepayField.getId through fieldId. It has no
 * equals or hashCode, so two options with the same values are still different objects.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * One choice of a Select field: name is shown, value is sent.
 */
public class WMTelepayFieldSelectOption implements Serializable {
    /**
     * fieldId links the option to the WMTelepayField with that id.
     */
    private long fieldId;
    private String value = "";
    private String name = "";

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
