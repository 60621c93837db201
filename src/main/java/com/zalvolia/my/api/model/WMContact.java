/*
 * Address-book contact identified by wmId: equals and hashCode use only that field. id is a fresh
 * random UUID for each instance and plays no part in equality. String fields start as empty
 * strings. keywords holds lowercase, space-separated search text, which generateKeywords rebuilds
 * from the other fields and addKeyword extends. selected and localPhoneContact are transient, so
 * serialization that honours the modifier drops them.
 */
package com.zalvolia.my.api.model;

import java.util.UUID;

public class WMContact {
    private String id = UUID.randomUUID().toString();
    private String email = "";
    private String wmId = "";
    private String nickName = "";
    private int passportType;
    private String passportInfo = "";
    private String keywords = "";
    private boolean favorite;
    private transient boolean selected;
    private transient boolean localPhoneContact;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLocalPhoneContact() {
        return localPhoneContact;
    }

    public void setLocalPhoneContact(boolean localPhoneContact) {
        this.localPhoneContact = localPhoneContact;
    }

    /**
     * Appends the lowercased word plus a trailing space, which keeps words separated. A null word
     * is ignored. Words added here are lost the next time generateKeywords runs.
     */
    public void addKeyword(String kw){
        if(kw==null)
            return;
        keywords+=kw.toLowerCase()+" ";
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Replaces keywords outright with nickName, email, wmId and passportInfo, lowercased and
     * joined by single spaces. A null field adds nothing, but its separator remains. For example,
     * nick "Bob", an empty email, wmId "123" and an empty passportInfo give "bob  123 ".
     */
    public void generateKeywords(){
        StringBuffer b = new StringBuffer();
        b.append(nickName!=null?nickName.toLowerCase():"").append(" ");
        b.append(email!=null?email.toLowerCase():"").append(" ");
        b.append(wmId!=null?wmId.toLowerCase():"").append(" ");
        b.append(passportInfo!=null?passportInfo.toLowerCase():"");
        keywords = b.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WMContact wmContact = (WMContact) o;

        if (!wmId.equals(wmContact.wmId)) return false;

        return true;
    }

    public int hashCode() {
        return wmId.hashCode();
    }

    /**
     * The text form is the nickname alone, so it is null if nickName was set to null.
     */
    public String toString() {
        return nickName;
    }
}
