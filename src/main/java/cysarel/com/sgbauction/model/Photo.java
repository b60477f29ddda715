/*
 * Describes one image, read from a snapshot in one of two layouts chosen by a flag. In the simple
 * layout a single ImageUrl also serves as the original and thumbnail URL. The full layout carries
 * its own OriginalUrl, ThumbUrl, IsPrimary and ShowInApp values and takes its index from the
 * snapshot key. The static comparator orders photos by OrderIndex.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import java.util.Comparator;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Photo {

    private String IsPrimary;
    private String ImageUrl;
    private String OriginalUrl;
    private String ThumbUrl;
    private String Title;
    private String index;
    private long Name;
    private long OrderIndex;
    private boolean ShowInApp;

    public Photo(){}

    public Photo(DataSnapshot dataSnapshot){
        this(dataSnapshot,false);
    }

    /**
     * Through ModelHelper, missing text children become "", and missing or empty Name and
     * OrderIndex become 0.
     */
    public Photo(DataSnapshot dataSnapshot, Boolean isSimpleContainer){
        this.ImageUrl = ModelHelper.getString(dataSnapshot, "ImageUrl");
        this.Title = ModelHelper.getString(dataSnapshot, "Title");
        this.Name = ModelHelper.getLong(dataSnapshot, "Name");
        this.OrderIndex = ModelHelper.getLong(dataSnapshot, "OrderIndex");

        if (isSimpleContainer){
            // Simple photo: every URL comes from ImageUrl
            this.index = "0";
            this.IsPrimary = "false";
            this.OriginalUrl = ModelHelper.getString(dataSnapshot, "ImageUrl");
            this.ThumbUrl = ModelHelper.getString(dataSnapshot, "ImageUrl");
        }else{
            // Full Photo
            this.index = dataSnapshot.getKey();
            this.IsPrimary = ModelHelper.getString(dataSnapshot, "IsPrimary");
            this.ShowInApp = ModelHelper.getBoolean(dataSnapshot,"ShowInApp");
            this.OriginalUrl = ModelHelper.getString(dataSnapshot, "OriginalUrl");
            this.ThumbUrl = ModelHelper.getString(dataSnapshot, "ThumbUrl");
        }
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    public String getIsPrimary() {
        return IsPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        IsPrimary = isPrimary;
    }

    public boolean isShowInApp() {
        return ShowInApp;
    }

    public void setShowInApp(boolean showInApp) {
        ShowInApp = showInApp;
    }

    public String getOriginalUrl() {
        return OriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        OriginalUrl = originalUrl;
    }

    public String getThumbUrl() {
        return ThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        ThumbUrl = thumbUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public Long getName() {
        return this.Name;
    }

    /**
     * The value is unboxed into a primitive field, so passing null throws.
     */
    public void setName(Long name) {
        this.Name = name;
    }

    @Override
    public String toString(){
        // Reflection lists every field by name and value, private ones included.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Photos with equal OrderIndex compare as equal, so a stable sort such as List.sort keeps
     * their incoming order: OrderIndex values 2, 0, 2 sort to 0, 2, 2, with the two 2s still in
     * their original order.
     */
    public static Comparator<Photo> orderIndexComparator = new Comparator<Photo>()  {

        @Override
        public int compare(Photo one, Photo two) {

            //ascending order

            if (one.OrderIndex < two.OrderIndex)
                return -1;
            else if (one.OrderIndex == two.OrderIndex)
                return 0;
            else
                return 1;
        }};

}
