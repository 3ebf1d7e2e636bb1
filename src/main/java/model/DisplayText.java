/*
 * Plain mutable holder for a label string and a detail string.
 */
package model;

public class DisplayText {

    public String label;
    public String detail;

    public String getLabel() { return label; }
    public String getDetail() { return detail; }

    public void setLabel(String label) { this.label = label; }
    public void setDetail(String detail) { this.detail = detail; }
}
