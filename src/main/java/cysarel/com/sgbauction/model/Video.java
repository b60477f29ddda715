/*
 * Holds a video's original URL, title and YouTube id read from a snapshot, each "" when absent.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Video {

   private String index;
   private String OriginalUrl;
   private String Title;
   private String YouTubeId;

    public Video(){}
    public Video(DataSnapshot video){
        this(video, false);
    }

    /**
     * The isSimpleContainer flag does not change what is read: both layouts take the same three
     * children, and index is always "0". The one-argument constructor passes false.
     */
    public Video (DataSnapshot dataSnapshot, Boolean isSimpleContainer){
        this.index = "0";
        this.OriginalUrl    = ModelHelper.getString(dataSnapshot, "OriginalUrl");
        this.Title          = ModelHelper.getString(dataSnapshot,"Title");
        this.YouTubeId      = ModelHelper.getString(dataSnapshot,"YouTubeId");
    }

    @Override
    public String toString(){
        // Reflection prints every field, private ones included.
        return ToStringBuilder.reflectionToString(this);
    }

    public String getOriginalUrl() {
        return OriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        OriginalUrl = originalUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getYouTubeId() {
        return YouTubeId;
    }

    public void setYouTubeId(String youTubeId) {
        YouTubeId = youTubeId;
    }
}
