/*
 * Pairs a name with a selected flag, both set through plain setters after construction; a new item
 * has a null name and is unselected.
 */
package cysarel.com.sgbauction.model;

public class SelectableItem {

    private String Name;
    private boolean Selected;

    public SelectableItem(){}

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean getSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
