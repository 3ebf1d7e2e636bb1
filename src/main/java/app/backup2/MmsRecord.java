package app.backup2;

/**
 * One entry of the MMS backup index (mms_backup.xml): the PDU file name and the provider columns
 * the PDU itself does not carry.
 */
public class MmsRecord {
    private String id = "";
    private String read = "";
    private String msgBox = "";
    private String date = "";
    private String subId = "";
    private String locked = "";
    private String trId = "";
    private String size = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRead() { return read; }
    public void setRead(String read) { this.read = read; }
    public String getMsgBox() { return msgBox; }
    public void setMsgBox(String msgBox) { this.msgBox = msgBox; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getSubId() { return subId; }
    public void setSubId(String subId) { this.subId = subId; }
    public String getLocked() { return locked; }
    public void setLocked(String locked) { this.locked = locked; }
    public String getTrId() { return trId; }
    public void setTrId(String trId) { this.trId = trId; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
}
