/*
 * Holds one form field from getTelepayFields and is linked to its provider by contractorId. Only
 * id, contractorId and name have setters; type, labels, regular expression and required are set
 * only by Gson or by their initializers.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * An input field of a Telepay provider's payment form. A blank name is sent as {account}.
 */
public class WMTelepayField implements Serializable {
    private long id;
    private long contractorId;
    /**
     * The field is a TextBox unless the server sends another type.
     */
    private WMFieldType type = WMFieldType.TextBox;
    private String uiName = "";
    private String uiEg = "";
    private String name = "";
    /**
     * The pattern starts as an empty string when the server leaves it out.
     */
    private String validationRegExp = "";
    private boolean required;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContractorId() {
        return contractorId;
    }

    public void setContractorId(long contractorId) {
        this.contractorId = contractorId;
    }

    public WMFieldType getType() {
        return type;
    }

    public String getUiName() {
        return uiName;
    }

    public String getUiEg() {
        return uiEg;
    }

    public String getName() {
        return name;
    }

    /**
     * The name is the only field descriptor a caller can change after the field is loaded.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getValidationRegExp() {
        return validationRegExp;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only the id counts, so each field appears once per id when fields are gathered into a
        // set.
        return id == ((WMTelepayField) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
