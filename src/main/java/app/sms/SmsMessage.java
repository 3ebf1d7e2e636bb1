/*
 * Plain holder for one SMS, with public fields plus getters and setters. getBody, getAddress and
 * getSubject return a single space instead of null, so callers reading through them never see
 * null. simId has a setter but no getter and is read only through the public field.
 */
package app.sms;

/**
 * Represents an Sms.
 */
public class SmsMessage {
    public long id;
    public String body;
    public String address;
    public String simId;
    public String subject;
    /**
     * locked and read are stored as bytes, with no range check in their setters.
     */
    public byte locked;
    public long date;
    public int box;
    public byte read;

    public long getDate() {
        return date;
    }

    public int getBox() {
        return box;
    }

    public long getId() {
        return id;
    }

    public String getBody() {
        // A null body comes back as " " (one space), not as null or an empty string.
        return this.body == null ? " " : this.body;
    }

    public String getAddress() {
        return address == null ? " " : address;
    }

    public String getSubject() {
        return subject == null ? " " : subject;
    }

    public byte getLocked() {
        return locked;
    }

    public byte getRead() {
        return read;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setBox(int box) {
        this.box = box;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLocked(byte locked) {
        this.locked = locked;
    }

    public void setRead(byte read) {
        this.read = read;
    }
}
