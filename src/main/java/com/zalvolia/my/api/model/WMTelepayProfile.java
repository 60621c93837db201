/*
 * Holds a saved template; the WMTelepayFieldTemplate entries whose profileId equals this id carry
 * its field values.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * A saved Telepay payment template for one provider (contractorId).
 */
public class WMTelepayProfile implements Serializable {
    private long id;
    private String name = "";
    private String description = "";
    /**
     * contractorId refers to the WMTelepayField.getContractorId values of the provider the
     * template fills in.
     */
    private long contractorId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getContractorId() {
        return contractorId;
    }

    public void setContractorId(long contractorId) {
        this.contractorId = contractorId;
    }

    /**
     * Only the id counts, so renaming a template does not change its identity.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((WMTelepayProfile) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
