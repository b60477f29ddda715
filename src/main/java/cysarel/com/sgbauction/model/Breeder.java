/*
 * Builds a breeder profile from a Firebase DataSnapshot. The node key becomes the id, the text
 * fields come through ModelHelper.getString, and the optional Photos and Contacts children become
 * one Photo or Contact object per child node. The two image-path methods then search the loaded
 * photos by title to pick out the logo and portrait URLs, so they find something only after the
 * photo list has been filled.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class Breeder {
    private String Name;
    private String Description;
    private String Biography;
    private String id;
    private String Website;

    private List<Photo> Photos = new ArrayList<>();
    private List<Contact> Contacts = new ArrayList<>();

    public Breeder(){
    }

    /**
     * Both lists are replaced with fresh ones before filling, so a breeder whose snapshot lacks
     * Photos or Contacts ends up with empty lists rather than null.
     */
    public Breeder(DataSnapshot breederSnapshot){
        this.id = breederSnapshot.getKey();
        this.Name = ModelHelper.getString(breederSnapshot, "Name");
        this.Description = ModelHelper.getString(breederSnapshot, "Description");
        this.Biography = ModelHelper.getString(breederSnapshot, "Biography");
        this.Website = ModelHelper.getString(breederSnapshot, "Website");
        this.Photos = new ArrayList<>();
        if(breederSnapshot.hasChild("Photos")){
            for(DataSnapshot photoSnapshot:breederSnapshot.child("Photos").getChildren()){
                this.getPhotos().add(new Photo(photoSnapshot));
            }
        }

        this.Contacts = new ArrayList<>();
        if(breederSnapshot.hasChild("Contacts")){
            for(DataSnapshot contactSnapshot:breederSnapshot.child("Contacts").getChildren()){
                this.getContacts().add(new Contact(contactSnapshot));
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }


    public String getBiography() {
        return Biography;
    }

    public void setBiography(String biography) {
        Biography = biography;
    }


    public String getWebsite() {
        return Website;
    }

    public void setWebsite(String website) {
        Website = website;
    }

    public List<Photo> getPhotos() {
        return Photos;
    }

    public void setPhotos(List<Photo> photos) {
        Photos = photos;
    }

    public List<Contact> getContacts() {
        return Contacts;
    }

    public void setContacts(List<Contact> contacts) {
        Contacts = contacts;
    }

    /**
     * Returns the OriginalUrl of the first photo whose title is exactly "Logo", matched
     * case-sensitively so "logo" does not match, or an empty string when no photo carries that
     * title.
     */
    public String getLogoImagePath(){
        if(getPhotos().size() > 0){
            for(Photo p : getPhotos()){
                if(p.getTitle().equals("Logo")){
                    return p.getOriginalUrl();
                }
            }
        }
        return "";
    }

    /**
     * Same search as getLogoImagePath but for the title "Portrait"; with photos titled "Logo" then
     * "Portrait", this returns the second one's URL.
     */
    public String getMainImagePath(){
        if(getPhotos().size() > 0){
            for(Photo p : getPhotos()){
                if(p.getTitle().equals("Portrait")){
                    return p.getOriginalUrl();
                }
            }
        }
        return "";
    }
}
