/*
 * Shows breeders in an ArrayAdapter-backed list, building a new breeder_item row for each
 * position. Each row shows the breeder's description in upper case. It also shows a logo that
 * Glide loads from the breeder's image path, or the app icon when that path is empty. The list
 * given to the constructor goes to ArrayAdapter and is also read directly by getView, so both see
 * the same entries.
 */
package cysarel.com.sgbauction.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Breeder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class BreedersListViewAdapter extends ArrayAdapter<Breeder> {

    private Context context;
    private List<Breeder> breeders;

    public BreedersListViewAdapter(Context context, List<Breeder> breeders) {
        // getView replaces ArrayAdapter's own row creation and inflates breeder_item itself, so
        // the -1 resource id plays no part in building these rows.
        super(context, -1, breeders);
        this.context = context;
        this.breeders = breeders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.breeder_item,parent,false);
        TextView txtBreeder = (TextView)rowView.findViewById(R.id.txtBreederName);
        txtBreeder.setText(breeders.get(position).getDescription().toUpperCase());

        ImageView imgLogo = (ImageView)rowView.findViewById(R.id.imgBreederLogo);
        String logoImagePath = breeders.get(position).getLogoImagePath();

        // The logo path must be non-null. A length of zero selects the bundled app icon instead of
        // a network load.
        if(logoImagePath.length() > 0) {

            Glide.with(context)
                    .load(logoImagePath)
                    .apply(new RequestOptions().placeholder(R.drawable.circular_progress_indicator))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgLogo);
        }
        else imgLogo.setImageResource(R.drawable.app_icon);

        return  rowView;


    }
}
