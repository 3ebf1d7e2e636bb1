/*
 * Mutable record of one call-log row. Its fields are filled one at a time through setters and read
 * back through getters, which return a single space in place of missing text.
 */
package app.calllog;

public class CallLogEntry {
    public long id;
    public String number;
    public long duration;
    /**
     * Kept as a plain int code, and the class gives no meaning to its values.
     */
    public int type;
    public long date;
    public String name;
    public int numberType;
    public String numberLabel;

    public String countryIso;

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns a single space instead of null, so callers such as an XML attribute writer always
     * get a non-null string; getNumber and getNumberLabel follow the same rule.
     */
    public String getName() {
        return name == null ? " " : name;
    }

    public String getNumber() {
        return number == null ? " " : number;
    }

    public String getNumberLabel() {
        return numberLabel == null ? " " : numberLabel;
    }

    public int getNumberType() {
        return numberType;
    }

    public int getType() {
        return type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so null text shows here as the word null, unlike the getters.
        return "CallLog:" + " _id=" + id + " number=" + number + " duration=" + duration + " type="
            + type + " date=" + date + " name=" + name + " numberType=" + numberType
            + " numberLabel=" + numberLabel;
    }
}
