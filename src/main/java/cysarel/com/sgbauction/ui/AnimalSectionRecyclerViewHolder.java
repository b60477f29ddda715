/*
 * Holds the views of one animal detail row, header or item, looked up once by id when the row is
 * inflated.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class AnimalSectionRecyclerViewHolder extends RecyclerView.ViewHolder {
    TextView txtTitle;
    TextView txtValue;
    ImageView imgInfoIcon;
    LinearLayout layoutContainer;

    AnimalSectionRecyclerViewHolder(View itemView) {
        super(itemView);
        txtTitle = itemView.findViewById(R.id.txtTitle);
        // Layouts without a value view leave txtValue null, and the adapter checks for that before
        // use.
        if (itemView.findViewById(R.id.txtValue) != null) {
            txtValue = itemView.findViewById(R.id.txtValue);
        }
        imgInfoIcon = itemView.findViewById(R.id.imgInfoIcon);
        layoutContainer = itemView.findViewById(R.id.detailSectionLayout);
    }
}
