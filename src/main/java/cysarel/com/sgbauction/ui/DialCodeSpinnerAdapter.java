/*
 * Backs a spinner of country dialling codes. The count, the items and every row are read from the
 * shared Data.dialCodes list at the moment of each call. The open drop-down shows each country as
 * a dialcode_item row, with a flag that Glide loads and a label of the form "(code) description".
 * The closed spinner shows the selected entry as a single-line, light-coloured TextView built in
 * code, with a down arrow at its end.
 */
package cysarel.com.sgbauction.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Country;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class DialCodeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public DialCodeSpinnerAdapter(Context context){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount(){
        return Data.dialCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return Data.dialCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        View v = mLayoutInflater.inflate(R.layout.dialcode_item,null);
        ImageView imgFlag = (ImageView)v.findViewById(R.id.dialcode_flagImage);
        TextView txtDescription = (TextView)v.findViewById(R.id.dialcode_description);

        //Set data for the layout...
        Country country = Data.dialCodes.get(position);

        Glide.with(mContext)
                .load(country.getFlagUrl())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.circular_progress_indicator))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgFlag);

        // The dialling code goes in brackets before the country name. For example, code 44 with
        // description "United Kingdom" gives "(44) United Kingdom".
        txtDescription.setText("(" + country.getDiallingCode() + ") " + country.getDescription());

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        // setPadding takes left, top, right and bottom in pixels, so only the right side gets 16
        // pixels, which spaces the down-arrow drawable from the view's edge.
        text.setPadding(0,0,16,0);
        text.setGravity(Gravity.START);
        text.setTextSize(16);
        text.setLines(1);
        // The arrow is a compound drawable on the right side of the text, so it needs no separate
        // ImageView and stays aligned with the single line of text.
        text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_down,0);


        text.setText("(" + Data.dialCodes.get(position).getDiallingCode() + ") " + Data.dialCodes.get(position).getDescription());
        text.setTextColor(Color.parseColor("#F5F5F5"));

        return text;
    }

}
