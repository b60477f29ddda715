/*
 * Holds a contact's name, email and cell number as strings, built from a DataSnapshot or through
 * setters.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class Contact {
    private String Name;
    private String Email;
    private String Cell;

    public Contact(){
    }

    /**
     * Each child is optional: a missing one becomes an empty string instead of null, and a present
     * value is turned into text with toString, so a cell number stored as a number still reads
     * back as a string.
     */
    public Contact(DataSnapshot contactSnapshot){
        if(contactSnapshot.hasChild("Name") == true){
            this.Name = contactSnapshot.child("Name").getValue().toString();
        }else{
            this.Name = "";
        }
        if(contactSnapshot.hasChild("Email") == true){
            this.Email = contactSnapshot.child("Email").getValue().toString();
        }else{
            this.Email = "";
        }
        if(contactSnapshot.hasChild("Cell") == true){
            this.Cell = contactSnapshot.child("Cell").getValue().toString();
        }else{
            this.Cell = "";
        }

    }

    public String getCell() {
        return Cell;
    }

    public void setCell(String cell) {
        Cell = cell;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
