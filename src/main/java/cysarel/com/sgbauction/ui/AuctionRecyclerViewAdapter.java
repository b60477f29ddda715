/*
 * Shows auctions as tall image cards, each with a name, a date text and an open or closed badge,
 * and reports a tapped card to the listener. The date text and badges depend on the auction type
 * and on whether it has online bidding, and private sales show a single date and no badge. Card
 * backgrounds load through Glide, with a built-in drawable when there is no image url. Each card
 * is resized on bind to 35 percent of the display height.
 */
package cysarel.com.sgbauction.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

import layout.AuctionsFragment;

public class AuctionRecyclerViewAdapter extends RecyclerView.Adapter<AuctionViewHolder>{
    private List<Auction> auctions;
    private AuctionsFragment.OnAuctionsInteractionListener listener;
    private Activity context;
    private SimpleDateFormat dateFormat;

    public AuctionRecyclerViewAdapter(List<Auction> auctions, AuctionsFragment.OnAuctionsInteractionListener listener, Activity context) {
        this.auctions = auctions;
        this.listener = listener;
        this.context = context;
        this.dateFormat = new SimpleDateFormat(AppConstants.LONG_DATE_FORMAT);
    }

    @Override
    public int getItemCount() {
        return auctions.size();
    }

    @Override
    public AuctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auction_item, parent, false);
        return new AuctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AuctionViewHolder holder, int position) {
        Auction auction = auctions.get(position);
        holder.txtAuctionTitle.setText(auction.getName());

        String dateFrom = dateFormat.format(auction.getAuctionDateAsDate());
        String dateTo = dateFormat.format(auction.getAuctionClosingTimeAsDate());
        // With online bidding, the start of the range is the opening time instead of the auction
        // date.
        if (auction.getHasOnlineBidding()) {
            dateFrom = dateFormat.format(auction.getAuctionOpeningTimeAsDate());
        }
        // When both ends format to the same text, the range collapses to one value. The type check
        // ignores case because it upper-cases the type first.
        if (dateFrom.equals(dateTo) || auction.getType().toUpperCase().equals("PRIVATESALE")) {
            holder.txtAuctionDate.setText(dateFrom);
        } else {
            holder.txtAuctionDate.setText(dateFrom + " - " + dateTo);
        }

        // Open takes precedence over closed, and an auction that is neither hides both badges.
        // Every branch sets both views, so a recycled card keeps no old badge.
        if (!auction.getType().toUpperCase().equals("PRIVATESALE")) {
            if (auction.isOpen()) {
                holder.txtAuctionState.setVisibility(View.GONE);
                holder.txtAuctionOpen.setVisibility(View.VISIBLE);
            } else if (auction.isClosed()) {
                holder.txtAuctionState.setVisibility(View.VISIBLE);
                holder.txtAuctionOpen.setVisibility(View.GONE);
            } else {
                holder.txtAuctionState.setVisibility(View.GONE);
                holder.txtAuctionOpen.setVisibility(View.GONE);
            }
        } else {
            holder.txtAuctionState.setVisibility(View.GONE);
            holder.txtAuctionOpen.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Looks the auction up by the holder's adapter position at click time, so the
                    // card reports the item it shows now rather than the position it was bound at.
                    listener.onAuctionSelected(auctions.get(holder.getAdapterPosition()));
                }
            }
        });

        String auctionImageUrl = auctions.get(position).getAuctionImageUrl();
        // A non-empty url loads with a center crop, a progress placeholder and a cross-fade. An
        // empty url uses the built-in background.
        if (auctionImageUrl.length() > 0) {
            Glide.with(context)
                    .load(auctionImageUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.circular_progress_indicator))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.ivAuctionBackground);
        } else {
            holder.ivAuctionBackground.setImageResource(R.drawable.live_auction);
        }

        // For example, a display 1920 pixels high gives 672.0, which is floored to 672. The new
        // params replace the container's own, with the width matching the parent.
        int newHeight = (int) Math.floor(this.getItemHeight());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, newHeight);
        holder.rlAuctionItemContainer.setLayoutParams(layoutParams);

    }

    /**
     * Reads the default display's metrics on every bind and scales heightPixels by 0.35.
     */
    private double getItemHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (double) metrics.heightPixels * 0.35;
    }
}
