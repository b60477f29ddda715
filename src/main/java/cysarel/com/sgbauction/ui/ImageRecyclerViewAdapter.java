/*
 * Shows a list of photos in a RecyclerView, one image_item row per photo. Each bind turns the
 * photo's stored image URL into a full URL through Data.getImageFQUrl. Glide then loads it with a
 * progress placeholder and a cross-fade, while an empty full URL clears the row instead.
 */
package cysarel.com.sgbauction.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Photo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ImageRecyclerViewAdapter extends  RecyclerView.Adapter<ImageViewHolder> {

    /**
     * The caller's list reference is kept, not copied, and is read on each count and bind, so
     * later edits show once the RecyclerView is notified.
     */
    private List<Photo> photos;

    public ImageRecyclerViewAdapter(List<Photo> photos) {
        this.photos = photos;
    }
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        // Only an exactly empty string takes the clearing branch, and the equals call needs
        // getImageFQUrl to return non-null.
        final String imagePath = Data.getImageFQUrl(photos.get(position).getImageUrl());
        if(!imagePath.equals("")) {

            Glide.with(holder.itemView.getContext())
                    .load(imagePath)
                    .apply(new RequestOptions().placeholder(R.drawable.circular_progress_indicator))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.img);
        }
        else {
            // Rows are reused, so cancelling any pending load and clearing here stops a previous
            // photo from staying on, or later landing on, a row with no image.
            Glide.with(holder.itemView.getContext()).clear(holder.img);
            holder.img.setImageDrawable(null);
        }

    }


}
