/*
 * Holds the views of one selectable_item_item row. The same row serves as a section header or as a
 * checkbox item, and the adapter shows one view and hides the other on each bind.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class SelectableItemViewHolder extends RecyclerView.ViewHolder {
    CheckBox selectableItemCheckBox;
    TextView txtHeader;
    LinearLayout layout;
    SelectableItemViewHolder(View itemView) {
        super(itemView);
        selectableItemCheckBox = (CheckBox)itemView.findViewById(R.id.radioButtonFilter);
        txtHeader = (TextView)itemView.findViewById(R.id.filterHeaderTextView);
        layout = (LinearLayout)itemView.findViewById(R.id.layoutSelectableItem);
    }
}
