/*
 * Holds one titled value in an animal detail listing. The optional tag is set separately and stays
 * null until setTag is called.
 */
package cysarel.com.sgbauction.uihelpers;

public class AnimalDetailItem {

    private String Title;
    private String Value;
    private String Tag;

    public AnimalDetailItem(String title, String value) {
        Title = title;
        Value = value;
    }

    public void setTitle(String title) {
        Title = title;
    }
    public String getTitle() {
        return Title;
    }

    public void setValue(String value) {
        Value = value;
    }
    public String getValue() {
        return Value;
    }

    public String getTag() {
        return Tag;
    }
    public void setTag(String tag) {
        Tag = tag;
    }
}
