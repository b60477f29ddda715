/*
 * Lists auctions so the signed-in user can see which ones they have registered for and start
 * registering for others. Each row shows the name, a date range, the user's bidder number when
 * registered, and an open marker when the current time lies between the opening and closing times.
 * Registration state is read from SecurityService's logged-in user both at bind time and at click
 * time, so a user must be signed in before rows are bound. Clicks only act while the list holds
 * current auctions.
 */
package cysarel.com.sgbauction.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.OptedInAuction;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import layout.user.UserProfileFragment;

public class AuctionOptInRecyclerViewAdapter extends RecyclerView.Adapter<AuctionOptInViewHolder> {
    private List<Auction> auctions;
    private Activity context;
    private UserProfileFragment.OnUserProfileInteractionListener listener;
    /**
     * Read when a row is clicked, not when it is bound, so changing it affects rows already on
     * screen.
     */
    private boolean isCurrentAuctions = true;
    private SimpleDateFormat dateFormat;


    public AuctionOptInRecyclerViewAdapter(List<Auction> auctions, Activity context, UserProfileFragment.OnUserProfileInteractionListener listener) {
        this.auctions = auctions;
        this.context = context;
        this.dateFormat = new SimpleDateFormat(AppConstants.LONG_DATE_FORMAT);
        this.listener = listener;
    }

    /**
     * Swaps the data and the mode without notifying the adapter, so the caller has to trigger a
     * refresh for the new rows to appear.
     */
    public void changeAuctionsList(List<Auction> auctions, boolean isCurrentAuctions) {
        this.auctions = auctions;
        this.isCurrentAuctions = isCurrentAuctions;
    }

    @Override
    public int getItemCount() {
        return auctions.size();
    }

    @Override
    public AuctionOptInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auction_optin_item, parent, false);
        return new AuctionOptInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AuctionOptInViewHolder holder, int position) {
        final Auction auction = auctions.get(position);
        holder.txtAuctionTitle.setText(auction.getName());
        // The range starts at the auction date and ends at the closing time, not at the opening
        // time.
        String dateFrom = dateFormat.format(auction.getAuctionDateAsDate());
        String dateTo = dateFormat.format(auction.getAuctionClosingTimeAsDate());
        holder.txtAuctionDate.setText(dateFrom.concat(" - ").concat(dateTo));

        OptedInAuction myOptInDetails = SecurityService.getInstance().mLoggedInUser.isOptedInToAuction(auction.getId());
        if (myOptInDetails != null) {
            // The panel switches between visible and invisible, so the row keeps the panel's space
            // either way.
            holder.llRegistered.setVisibility(View.VISIBLE);
            holder.txtBidderNumber.setText("#" + myOptInDetails.getBidderNumber());
        } else {
            holder.llRegistered.setVisibility(View.INVISIBLE);
        }

        Date currDate = new Date();
        // Both ends are inclusive, so an auction that opens at 10:00 and closes at 12:00 counts as
        // open at exactly 10:00 and at exactly 12:00. Date.equals compares milliseconds, so the
        // equality checks match only exact instants.
        if ((auction.getAuctionOpeningTimeAsDate().before(currDate) || auction.getAuctionOpeningTimeAsDate().equals(currDate))
                && (auction.getAuctionClosingTimeAsDate().after(currDate) || auction.getAuctionClosingTimeAsDate().equals(currDate))) {
            //Auction is currently open
            holder.flAuctionOpen.setVisibility(View.VISIBLE);
        } else {
            holder.flAuctionOpen.setVisibility(View.GONE);
        }

        holder.flItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCurrentAuctions) {
                    // A user who cannot register gets the account dialog, whatever their opt-in
                    // state.
                    if (SecurityService.getInstance().mLoggedInUser.canRegisterForAuction()) {
                        // Opt-in state is looked up again at click time rather than reusing the
                        // bind-time result. Only an unregistered user reaches the listener, and a
                        // registered one gets a dialog.
                        OptedInAuction optInDetails = SecurityService.getInstance().mLoggedInUser.isOptedInToAuction(auction.getId());
                        if (optInDetails == null) {
                            if (listener != null) {
                                listener.onAuctionRegisterSelected(auction.getId());
                            }
                        } else {
                            UIDialogHelper.showDialog(context, "Already Registered",
                                    "You have already registered for this auction.",
                                    "Ok",
                                    "");
                        }
                    } else {
                        UIDialogHelper.showDialog(context, "Account Invalid",
                                AppConstants.REGISTER_MESSAGE,
                                "Ok",
                                "");
                    }
                }
            }
        });
    }
}
