/*
 * Caches one auction card's views by id when the card is inflated: the name and date texts, the
 * container whose height the adapter sets, the background image and the two state badges.
 */
package cysarel.com.sgbauction.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.R;

public class AuctionViewHolder extends RecyclerView.ViewHolder {
    TextView txtAuctionTitle;
    TextView txtAuctionDate;
    RelativeLayout rlAuctionItemContainer;
    ImageView ivAuctionBackground;
    /**
     * The closed badge. The adapter shows at most one of this and txtAuctionOpen at a time.
     */
    TextView txtAuctionState;
    TextView txtAuctionOpen;

    AuctionViewHolder(View itemView) {
        super(itemView);
        txtAuctionTitle = itemView.findViewById(R.id.txtAuctionName);
        txtAuctionDate = itemView.findViewById(R.id.txtAuctionDate);
        rlAuctionItemContainer = itemView.findViewById(R.id.auctionItemContainer);
        ivAuctionBackground = itemView.findViewById(R.id.ivAuctionBackground);
        txtAuctionState = itemView.findViewById(R.id.txtAuctionState);
        txtAuctionOpen = itemView.findViewById(R.id.txtAuctionOpen);
    }
}
