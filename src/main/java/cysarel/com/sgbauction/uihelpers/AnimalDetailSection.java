/*
 * Groups detail items under one heading so they can be shown as a section.
 */
package cysarel.com.sgbauction.uihelpers;

import java.util.ArrayList;
import java.util.List;

public class AnimalDetailSection {
    private String Heading;
    private List<AnimalDetailItem> Details;

    public AnimalDetailSection(String heading) {

        Heading = heading;
        Details = new ArrayList<>();
    }
    /**
     * Keeps the caller's list itself, so add and remove change that list; a null list makes them
     * throw.
     */
    public AnimalDetailSection(String heading, List<AnimalDetailItem> details) {

        Heading = heading;
        Details = details;
    }

    public void setHeading(String heading) {
        Heading = heading;
    }
    public String getHeading() {
        return Heading;
    }

    public void addDetailItem(AnimalDetailItem item) {Details.add(item);}
    /**
     * Removes the first matching entry. AnimalDetailItem does not override equals, so only the
     * same instance matches.
     */
    public void removeDetailItem(AnimalDetailItem item) {Details.remove(item);}

    public void setDetails(List<AnimalDetailItem> details) {
        Details = details;
    }
    public List<AnimalDetailItem> getDetails() {
        return Details;
    }
}
