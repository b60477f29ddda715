/*
 * Spinner adapter for string lists whose first entry acts as a hint. That entry is drawn gray in
 * both the closed spinner and the drop-down and cannot be selected, while the other entries are
 * drawn light. The constructors pass straight to ArrayAdapter, and the overrides restyle the view
 * the base class returns, so that view must be a TextView or the casts fail.
 */
package cysarel.com.sgbauction.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cysarel.com.sgbauction.R;

import java.util.List;

public class BasicSpinnerAdapter extends ArrayAdapter<String> {

    //region Constructors
    public BasicSpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public BasicSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public BasicSpinnerAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
    }

    public BasicSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public BasicSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
    }

    public BasicSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
    //endregion

    //region Overrides
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The drop-down keeps the base layout and only recolours it: gray for the hint, white for
        // the rest.
        TextView view = (TextView)super.getDropDownView(position, convertView, parent);

        if (position == 0) {
            view.setTextColor(Color.GRAY);
        } else {
            view.setTextColor(Color.WHITE);
        }

        return view;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView)super.getView(position, convertView, parent);
        // CENTER is replaced two lines down by START, so the text ends up start-aligned. The
        // 16-pixel end padding leaves room for the arrow.
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 16, 0);
        view.setGravity(Gravity.START);
        // The size 16 is in scaled pixels, and setLines(1) keeps the closed spinner one line high.
        view.setTextSize(16);
        view.setLines(1);

        // Puts the down-arrow icon on the right of the text.
        view.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_down, 0);

        // Sets the text again from getItem, the same value the base class bound.
        view.setText(getItem(position));
        if (position == 0) {
            view.setTextColor(Color.GRAY);
        } else {
           view.setTextColor(Color.parseColor("#F5F5F5"));
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        if(position == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    //endregion
}
