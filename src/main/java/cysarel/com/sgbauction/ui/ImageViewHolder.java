/*
 * Caches the row's single ImageView, found once by id, which the photo adapter loads into on each
 * bind.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    ImageView img;

    ImageViewHolder(View itemView) {
        super(itemView);
        img = (ImageView)itemView.findViewById(R.id.img);

    }


}
