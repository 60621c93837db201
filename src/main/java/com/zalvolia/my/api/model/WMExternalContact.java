/*
 * Contact record with email, wmId, nickname, passport type and info, and a lastUpdated date.
 * String fields start empty rather than null. Equality and hash use only wmId, so wmId must be
 * non-null on this object for either to work.
 */
package com.zalvolia.my.api.model;

import java.util.Date;

public class WMExternalContact {
    private String email = "";
    private String wmId = "";
    private String nickName = "";
    private int passportType;
    private String passportInfo = "";
    /**
     * Holds the creation time until setLastUpdated replaces it; no other setter changes it.
     */
    private Date lastUpdated = new Date();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWmId() {
        return wmId;
    }

    public void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPassportType() {
        return passportType;
    }

    public void setPassportType(int passportType) {
        this.passportType = passportType;
    }

    public String getPassportInfo() {
        return passportInfo;
    }

    public void setPassportInfo(String passportInfo) {
        this.passportInfo = passportInfo;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * The getClass comparison means a subclass instance never equals a WMExternalContact, even
     * with the same wmId.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WMExternalContact wmContact = (WMExternalContact) o;

        if (!wmId.equals(wmContact.wmId)) return false;

        return true;
    }

    public int hashCode() {
        return wmId.hashCode();
    }

    public String toString() {
        return nickName;
    }
}
