/*
 * Holds a Telepay category id and name, and two categories are equal when their ids match.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * A category of Telepay providers; WMTelepayContractor.category holds its id.
 */
public class WMTelepayCategory implements Serializable {
    private long id;
    private String name = "";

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

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Comparing only ids lets a contractor's category id be matched against a category that
        // was fetched separately.
        return id == ((WMTelepayCategory) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
