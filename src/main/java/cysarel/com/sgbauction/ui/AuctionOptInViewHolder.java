/*
 * Caches the views of one auction opt-in row by id when it is inflated: the title, the date range,
 * the bidder number, the open marker, the clickable container and the registered panel.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class AuctionOptInViewHolder extends RecyclerView.ViewHolder {
    TextView txtAuctionTitle;
    TextView txtAuctionDate;
    TextView txtBidderNumber;
    FrameLayout flAuctionOpen;
    FrameLayout flItemContainer;
    /**
     * The adapter toggles this panel between visible and invisible and sets the bidder number
     * inside it only when the user is registered.
     */
    LinearLayout llRegistered;

    public AuctionOptInViewHolder(View itemView) {
        super(itemView);
        txtAuctionTitle = itemView.findViewById(R.id.txtAuctionOptIn_Title);
        txtAuctionDate = itemView.findViewById(R.id.txtAuctionOptIn_Date);
        txtBidderNumber = itemView.findViewById(R.id.txtAuctionOptIn_BidderNumber);
        flAuctionOpen = itemView.findViewById(R.id.flAuctionOptIn_Open);
        flItemContainer = itemView.findViewById(R.id.flAuctionOptIn_Container);
        llRegistered = itemView.findViewById(R.id.llAuctionOptInItem_Registered);
    }
}
