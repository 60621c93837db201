/*
 * Holds the WMID, email and name returned by getAccountInfo; it has no equals, so two copies are
 * never equal.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * The account this computer is activated for.
 */
public class WMUserAccountInfo implements Serializable {
    private String wmId = "";
    private String email = "";
    private String name = "";

    public String getWmId() {
        return wmId;
    }

    public void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
