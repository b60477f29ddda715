/*
 * Caches one bid row's views by id when the row is inflated: the amount, time, date, bidder number
 * and row container.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class BidItemViewHolder extends RecyclerView.ViewHolder {
    TextView txtBidAmount;
    TextView txtBidTime;
    TextView txtBidDate;
    TextView txtBidderNumber;
    /**
     * The adapter uses it only as a source of Resources for drawables and colours.
     */
    RelativeLayout layoutContainer;

    public BidItemViewHolder(View itemView) {
        super(itemView);
        txtBidAmount = (TextView) itemView.findViewById(R.id.txtBidItem_Amount);
        txtBidTime = (TextView) itemView.findViewById(R.id.txtBidItem_Time);
        txtBidDate = (TextView) itemView.findViewById(R.id.txtBidItem_Date);
        txtBidderNumber = (TextView) itemView.findViewById(R.id.txtBidItem_Bidder);
        layoutContainer = (RelativeLayout) itemView.findViewById(R.id.bidItem_Container);
    }
}
