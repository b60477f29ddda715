/*
 * Holds an uploaded document's title, URL, id and upload time, read from a DataSnapshot whose key
 * becomes the id. The upload time is kept as a Long millisecond count and converted to a Date on
 * request.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import java.util.Date;

public class Document {
    private String Title;
    private String OriginalUrl;
    private String Id;
    private Long UploadedDate;

    public Document(){
    }

    /**
     * Copies only the children that exist, leaving the fields for missing ones null; UploadedDate
     * must be stored as a whole number for the cast to long.
     */
    public Document(DataSnapshot documentSnapshot){
        this.Id = documentSnapshot.getKey();
        if(documentSnapshot.hasChild("Title")){
            this.Title = documentSnapshot.child("Title").getValue().toString();
        }
        if(documentSnapshot.hasChild("OriginalUrl")){
            this.OriginalUrl = documentSnapshot.child("OriginalUrl").getValue().toString();
        }
        if(documentSnapshot.hasChild("UploadedDate")){
            this.UploadedDate = (long)documentSnapshot.child("UploadedDate").getValue();
        }
    }
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getOriginalUrl() {
        return OriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        OriginalUrl = originalUrl;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Long getUploadedDate() {
        return UploadedDate;
    }

    public void setUploadedDate(Long uploadedDate) {
        UploadedDate = uploadedDate;
    }

    /**
     * Returns null while no upload time is set; otherwise returns a Date for that many
     * milliseconds since the epoch.
     */
    public Date getUploadedDateAsDate() {
        if (UploadedDate == null)
            return null;
        else
            return new Date(UploadedDate);
    }
}
