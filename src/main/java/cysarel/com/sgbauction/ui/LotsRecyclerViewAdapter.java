/*
 * Feeds a list of lots to a RecyclerView: it inflates one of three item layouts chosen by
 * layoutType, binds each lot through LotViewHolder, and wires the row, favourite and notify
 * clicks. Row clicks are passed to the fragment listener with an action string; favourite clicks
 * change the favourites through Data and refresh the list or the row; notify clicks toggle a
 * per-lot flag through asynchronous Data callbacks. The quick-bid layout also starts each holder's
 * countdown timer, and onViewRecycled stops it and resets the styling binding leaves behind.
 * setLayoutType and setLots only replace fields, so the caller must trigger the re-layout or
 * notify.
 */
package cysarel.com.sgbauction.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IGenericCallback;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.OptedInAuction;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.SecurityService;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import layout.LotsFragment;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Lot}
 */
public class LotsRecyclerViewAdapter extends RecyclerView.Adapter<LotViewHolder> {

    private List<Lot> lots;
    /**
     * May be null; when it is, row clicks do nothing.
     */
    private final LotsFragment.OnLotsInteractionListener listener;
    private String auctionId;
    private String auctionName;
    private boolean isPrivateSaleLot;
    private Activity context;
    /**
     * Logged-in user captured once in the constructor. The quick-bid check uses this copy, so a
     * later login is not seen here, unlike the holder, which reads the user on every bind.
     */
    private User mDeviceUser;
    private int layoutType = LotsFragment.LAYOUT_COLUMN;
    private DecimalFormat numberFormatter;
    private FirebaseAnalytics mFirebaseAnalytics;

    public LotsRecyclerViewAdapter(String auctionId, String auctionName, boolean isPrivateSaleAuction, List<Lot> items, LotsFragment.OnLotsInteractionListener listener, Activity context)
    {
        lots = items;
        this.listener = listener;
        this.auctionId = auctionId;
        this.auctionName = auctionName;
        this.isPrivateSaleLot = isPrivateSaleAuction;

        // Stable ids come from getItemId, which hashes each lot's id string, so a lot keeps its
        // identity across data-set changes.
        setHasStableIds(true);

        this.context = context;
        this.numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.UK);
        DecimalFormatSymbols dfs = this.numberFormatter.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        this.numberFormatter.setDecimalFormatSymbols(dfs);

        mDeviceUser = SecurityService.getInstance().mLoggedInUser;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only swaps the list reference and does not notify; the caller, such as the favourite
     * handler, must call a notify method afterwards.
     */
    public void setLots(List<Lot> lots) {
        this.lots = lots;
    }

    @Override
    public long getItemId(int position) {
        return this.lots.get(position).getId().hashCode();
    }

    @Override
    public void onBindViewHolder(final LotViewHolder holder, final int position)
    {
        // The column layout sizes items from the screen height: a 2000 px screen gives a row of
        // floor(2000 × 0.4) = 800 px and an image of floor(800 × 0.58) = 464 px. Other layouts
        // keep their XML sizes.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        if (layoutType == LotsFragment.LAYOUT_COLUMN) {
            // Set the image height
            double mul = height * 0.4;
            int itemHeight = (int)Math.floor(mul);
            double imageMul = itemHeight * 0.58;
            int imageHeight = (int)Math.floor(imageMul);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    imageHeight);
            holder.imgLot.setLayoutParams(params);

            RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight);
            holder.itemView.setLayoutParams(rowParams);
        }

        final Lot l = this.lots.get(position);

        holder.bindLotToHolder(l, auctionId, isPrivateSaleLot);

        // The action is "VIEW" except in the quick-bid layout. There it is "" unless the lot is
        // OPEN or EXTENDED and the user is known, opted in with a non-zero bidder number, and in
        // the verified state, compared ignoring case; then it is "QUICKBID".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    String action = "VIEW";
                    if (layoutType == LotsFragment.LAYOUT_QUICK_BID) {
                        action = "";
                        if (l.getBiddingState().toUpperCase().equals("OPEN") ||
                            l.getBiddingState().toUpperCase().equals("EXTENDED")) {

                            if (mDeviceUser != null) {
                                OptedInAuction optedInAuction = mDeviceUser.isOptedInToAuction(auctionId);
                                if (optedInAuction != null && optedInAuction.getBidderNumber() != 0) {
                                    if (mDeviceUser.State.toUpperCase().equals(AppConstants.USER_STATE_VERIFIED.toUpperCase())) {
                                        action = "QUICKBID";
                                    }
                                }
                            }
                        }
                    }

                    // Looks up the lot in the current list using the position captured at bind
                    // time, not the l captured at bind.
                    listener.onLotSelected(auctionId, auctionName, lots.get(position), action);
                }
            }
        });

        if (holder.imgBtnFavourite != null) {
            if (Data.isFavourite(l.getId())) {
                holder.imgBtnFavourite.setImageResource(R.drawable.favourite_filled_icon);
            } else {
                holder.imgBtnFavourite.setImageResource(R.drawable.favourite_icon);
            }

            holder.imgBtnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Un-favouriting reloads the filtered list and refreshes everything, because
                    // the lot may drop out of the list. Favouriting only redraws this row and logs
                    // an add-to-wishlist analytics event, named like "Lot 12 - breeder : species".
                    if (Data.isFavourite(l.getId())) {
                        Data.deleteFavourite(context, l.getId());

                        LotsRecyclerViewAdapter.this.setLots(Data.getFilteredLots(false));
                        LotsRecyclerViewAdapter.this.notifyDataSetChanged();
                    } else {
                        Data.addFavourite(context, l.getId());
                        LotsRecyclerViewAdapter.this.notifyItemChanged(position);

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, l.getId());
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Lot " + l.getLotNumber() + " - " + l.getBreeder() + " : " + l.getSpecies());
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, auctionName);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);
                    }
                }
            });
        }

        if (holder.imgBtnNotify != null) {
            // The bell state loads asynchronously. The callback sets both the icon and a tag
            // holding the drawable id, and the click handler below reads that tag to tell which
            // state is shown.
            Data.getNotifyLot(auctionId, l.getId(), new IGenericCallback() {
                @Override
                public void allDone(Object data) {
                    boolean notify = (Boolean)data;
                    if (notify) {
                        holder.imgBtnNotify.setImageResource(R.drawable.bell_filled_icon);
                        holder.imgBtnNotify.setTag(R.drawable.bell_filled_icon);
                    } else {
                        holder.imgBtnNotify.setImageResource(R.drawable.bell_icon);
                        holder.imgBtnNotify.setTag(R.drawable.bell_icon);
                    }
                }
            });
            holder.imgBtnNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request asks for the opposite of the icon on screen: a filled bell sends
                    // false, anything else sends true. The icon is then set from the value the
                    // callback returns, not from the requested one.
                    int rid = (Integer)holder.imgBtnNotify.getTag();
                    boolean notify = rid != R.drawable.bell_filled_icon;
                    Data.setNotifyLot(auctionId, l.getId(), notify, new IGenericCallback() {
                        @Override
                        public void allDone(Object data) {
                            boolean notify = (Boolean)data;
                            if (notify) {
                                holder.imgBtnNotify.setImageResource(R.drawable.bell_filled_icon);
                                holder.imgBtnNotify.setTag(R.drawable.bell_filled_icon);
                            } else {
                                holder.imgBtnNotify.setImageResource(R.drawable.bell_icon);
                                holder.imgBtnNotify.setTag(R.drawable.bell_icon);
                            }
                        }
                    });
                }
            });
        }

        // Only the quick-bid layout shows a countdown. The holder's guard makes repeated binds
        // start at most one timer.
        if (layoutType == LotsFragment.LAYOUT_QUICK_BID) {
            holder.createAndStartTimer();
        }
    }

    @Override
    public LotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Only LotsFragment's three layout types produce a holder.
        switch (layoutType) {
            case LotsFragment.LAYOUT_COLUMN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lot_item, parent, false);
                return new LotViewHolder(view);
            case LotsFragment.LAYOUT_ROW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lot_item_row, parent, false);
                return new LotViewHolder(view);
            case LotsFragment.LAYOUT_QUICK_BID:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lot_item_quick_bid_row, parent, false);
                return new LotViewHolder(view);
        }

        return null;
    }

    @Override
    public void onViewRecycled(LotViewHolder holder) {
        // Resets the EXTENDED styling that bindLotToHolder sets but never clears, and stops the
        // timer so a recycled holder does not keep reposting every 500 ms.
        super.onViewRecycled(holder);

        if (holder.txtBiddingStatus != null) {
            holder.txtBiddingStatus.setBackgroundResource(R.drawable.bid_status_list);
            holder.txtBiddingStatus.setTextColor(Color.BLACK);
        }

        holder.stopTimer();
    }

    @Override
    public int getItemCount() {
        return lots.size();
    }

    /**
     * Affects only holders created and bound after the call; the caller must refresh the
     * RecyclerView for existing items to change layout.
     */
    public void setLayoutType(int typeId) {
        this.layoutType = typeId;
    }
}
