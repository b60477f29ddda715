/*
 * Lists bids with the amount in rand, the time, the date and the bidder number, and marks the
 * device user's own bids when that user is registered for the auction. The amount formatter is
 * built once in the constructor, while the date formatters are created on each bind. Bidder
 * numbers below 10000 are padded to four digits except on the user's own bids.
 */
package cysarel.com.sgbauction.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Bid;
import cysarel.com.sgbauction.model.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BidItemRecyclerViewAdapter extends RecyclerView.Adapter<BidItemViewHolder> {

    private List<Bid> bids;
    private DecimalFormat numberFormatter;
    private User mDeviceUser;
    private String mAuctionId;

    public BidItemRecyclerViewAdapter(String aucionId, List<Bid> items, User deviceUser) {
        bids = items;
        mDeviceUser = deviceUser;
        mAuctionId = aucionId;

        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.UK);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        // The UK locale gives a '.' decimal point, and the grouping separator becomes a space, so
        // 1234567.5 formats as 1 234 567.5.
        symbols.setGroupingSeparator(' ');
        numberFormatter.setDecimalFormatSymbols(symbols);
    }

    @Override
    public BidItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bidding_item, parent, false);
        return new BidItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BidItemViewHolder holder, int position) {
        Bid bid = bids.get(position);

        holder.txtBidAmount.setText("R " + numberFormatter.format(bid.getAmount()));

        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.LONG_TIME_FORMAT);
        // bid.getTime() is passed to Date as milliseconds since the epoch, for both the time and
        // the date texts.
        holder.txtBidTime.setText(dateFormat.format(new Date(bid.getTime())));

        SimpleDateFormat shortDateFormat = new SimpleDateFormat(AppConstants.SHORT_DATE_FORMAT);
        holder.txtBidDate.setText(shortDateFormat.format(new Date(bid.getTime())));

        int biderIdentifier = bid.getBidderNumber();
        String bidderIdText = String.valueOf(biderIdentifier);
        // For example, 42 shows as 0042, and 12345 stays 12345.
        bidderIdText = (biderIdentifier < 10000) ? String.format("%04d", biderIdentifier) : bidderIdText;
        holder.txtBidderNumber.setText(bidderIdText);

        // With a null device user the styling step is skipped entirely.
        if (mDeviceUser != null) {
            if (mDeviceUser.isOptedInToAuction(mAuctionId) != null) {
                // Own bids get the highlight drawable and the primary colour. Every other case
                // resets to transparent and gray, so a recycled row loses an earlier highlight.
                if (bid.getMyBid()) {
                    holder.txtBidderNumber.setBackground(holder.layoutContainer.getResources().getDrawable(R.drawable.current_bid_list));
                    holder.txtBidderNumber.setTextColor(holder.layoutContainer.getResources().getColor(R.color.colorPrimary));
                    // Uses the raw number, so bidder 42 shows as "42 MY BID" without the zero
                    // padding.
                    holder.txtBidderNumber.setText(bid.getBidderNumber() + " MY BID");
                } else {
                    holder.txtBidderNumber.setBackgroundColor(holder.layoutContainer.getResources().getColor(R.color.transparent));
                    holder.txtBidderNumber.setTextColor(holder.layoutContainer.getResources().getColor(R.color.gray));
                }
            } else {
                holder.txtBidderNumber.setBackgroundColor(holder.layoutContainer.getResources().getColor(R.color.transparent));
                holder.txtBidderNumber.setTextColor(holder.layoutContainer.getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public int getItemCount() {
        return bids.size();
    }
}
