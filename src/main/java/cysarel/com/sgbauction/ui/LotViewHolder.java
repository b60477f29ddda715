/*
 * Shows one auction lot as a list item: bindLotToHolder fills the cached views from a Lot, and the
 * timer pair keeps a countdown label current. The constructor looks up every child view once;
 * views that a given item layout lacks come back null, which is why most steps in bindLotToHolder
 * check for null first. bindLotToHolder stores the lot in mLot, and the timer reads mLot on every
 * tick, so a rebind switches the countdown to the new lot without restarting it.
 * createAndStartTimer and stopTimer must be called as a pair: stopTimer clears the handler and
 * runnable, and only then can a new timer start.
 */
package cysarel.com.sgbauction.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Breeder;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.OptedInAuction;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.SecurityService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class LotViewHolder extends RecyclerView.ViewHolder {
    /**
     * Lot from the latest bindLotToHolder call; the timer runnable reads it on every tick, so the
     * countdown always follows the lot currently bound.
     */
    private Lot mLot;
    private Context mContext;
    /**
     * UK-locale number format used for the price labels, so 1800 becomes "1,800" and 1250.5
     * becomes "1,250.5".
     */
    private DecimalFormat numberFormatter;

    TextView txtLotNumber;
    TextView txtDescription;
    TextView txtLotSpecies;
    ImageView imgLot;
    RelativeLayout lotItemLayoutContainer;
    ImageView imgBreederLogo;
    TextView txtLotQuantityTotal;
    TextView txtLotQuantityMaleTotal;
    TextView txtLotQuantityFemaleTotal;
    TextView txtLotQuantityMaleExcluded;
    TextView txtLotQuantityFemaleExcluded;
    ImageButton imgBtnFavourite;
    ImageButton imgBtnNotify;
    TextView txtTransformation;
    TextView txtPricePerPiece;
    TextView txtLotTotal;
    TextView txtCurrentActiveBid;
    TextView txtBiddingStatus;
    TextView txtLotTimeLeft;
    /**
     * Both fields stay null while no timer runs; createAndStartTimer and stopTimer use that null
     * state to tell whether a timer is active.
     */
    private Handler mLotTimerHandler;
    private Runnable mLotTimerRunnable;

    LotViewHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();
        this.numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.UK);

        txtLotNumber = itemView.findViewById(R.id.txtLotNumber);
        txtDescription = itemView.findViewById(R.id.txtLotDescription);
        txtLotSpecies = itemView.findViewById(R.id.txtLotSpecies);
        imgLot = itemView.findViewById(R.id.imgLot);
        lotItemLayoutContainer = itemView.findViewById(R.id.lotItemLayoutContainer);
        imgBreederLogo = itemView.findViewById(R.id.imgBreederLogo);
        txtLotQuantityTotal = itemView.findViewById(R.id.txtLotQuantityTotal);
        txtLotQuantityMaleTotal = itemView.findViewById(R.id.txtLotQuantityMaleTotal);
        txtLotQuantityFemaleTotal = itemView.findViewById(R.id.txtLotQuantityFemaleTotal);
        txtLotQuantityMaleExcluded = itemView.findViewById(R.id.txtLotQuantityMaleExcluded);
        txtLotQuantityFemaleExcluded = itemView.findViewById(R.id.txtLotQuantityFemaleExcluded);
        imgBtnFavourite = itemView.findViewById(R.id.imgFavourite);
        imgBtnNotify = itemView.findViewById(R.id.imgNotify);
        txtTransformation = itemView.findViewById(R.id.txtLotRowItem_Transformation);
        txtPricePerPiece = itemView.findViewById(R.id.txtPricePerPiece);
        txtLotTotal = itemView.findViewById(R.id.txtLotTotal);
        txtCurrentActiveBid = itemView.findViewById(R.id.txtLotRowItem_Bidder);
        txtBiddingStatus = itemView.findViewById(R.id.txtLotRowItem_BidStatus);
        txtLotTimeLeft = itemView.findViewById(R.id.txtLotRowItem_TimeLeft);
    }

    /**
     * Sets every present view from the lot on each bind, including ones that bind hides or
     * colours, so a recycled holder does not keep another lot's state (the EXTENDED styling below
     * is the exception). auctionId picks the user's bidder number, and isPrivateSale chooses how a
     * zero price reads.
     */
    public void bindLotToHolder(final Lot l, String auctionId, boolean isPrivateSale) {
        mLot = l;

        txtLotNumber.setText("Lot " + Long.toString(l.getLotNumber()) + l.getGroupIndex());

        if (txtDescription != null) {
            txtDescription.setText(l.getDescription());
        }
        txtLotSpecies.setText(l.getSpecies().toUpperCase());
        txtLotQuantityTotal.setText(String.valueOf(l.getQuantities().getTotal()));
        txtLotQuantityFemaleTotal.setText(String.valueOf(l.getQuantities().getFemaleTotal()));
        txtLotQuantityMaleTotal.setText(String.valueOf(l.getQuantities().getMaleTotal()));
        // Excluded counts appear only when non-zero, with a leading plus: 2 shows as "+2". A zero
        // count is hidden with GONE so it takes no space.
        if (l.getQuantities().getMaleExcluded() == 0) {
            txtLotQuantityMaleExcluded.setVisibility(View.GONE);
        } else {
            txtLotQuantityMaleExcluded.setVisibility(View.VISIBLE);
            txtLotQuantityMaleExcluded.setText("+" + String.valueOf(l.getQuantities().getMaleExcluded()));
        }
        if (l.getQuantities().getFemaleExcluded() == 0) {
            txtLotQuantityFemaleExcluded.setVisibility(View.GONE);
        } else {
            txtLotQuantityFemaleExcluded.setVisibility(View.VISIBLE);
            txtLotQuantityFemaleExcluded.setText("+" + String.valueOf(l.getQuantities().getFemaleExcluded()));
        }

        // An unknown breeder or an empty logo path falls back to the app icon. This also replaces
        // any logo left by the lot this view showed before.
        Breeder b = Data.getBreeder(l.getBreeder());
        if (b != null) {
            // Load the breeder logo image
            if (imgBreederLogo != null) {
                String logoUrl = b.getLogoImagePath();
                if (logoUrl.length() > 0) {
                    // The placeholder is shown while the logo loads, and RoundedCorners(10) rounds
                    // the corners with a 10-pixel radius.
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.circular_progress_indicator)
                            .transform(new RoundedCorners(10));

                    Glide
                        .with(mContext)
                        .load(logoUrl)
                        .apply(requestOptions)
                        .into(imgBreederLogo);
                } else {
                    imgBreederLogo.setImageResource(R.drawable.app_icon);
                }
            }
        } else if (imgBreederLogo != null) {
            imgBreederLogo.setImageResource(R.drawable.app_icon);
        }

        // Load the lot image
        if (imgLot != null) {
            // An empty resolved URL clears the image. Without this, a recycled view would go on
            // showing the previous lot's photo.
            String imageUrl = Data.getImageFQUrl(l.getLotImageUrl());
            if (!imageUrl.equals("")) {
                Glide
                    .with(itemView.getContext())
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.circular_progress_indicator))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgLot);
            } else {
                imgLot.setImageDrawable(null);
            }
        }

        if (txtTransformation != null) {
            if (l.getTransformation()) {
                txtTransformation.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // between lots with and without a transformation.
                txtTransformation.setVisibility(View.INVISIBLE);
            }
        }

        // Only txtLotTotal is checked for null, so any layout that has it must also have
        // txtPricePerPiece. The total is the per-piece bid times the total quantity: 150 × 12 =
        // 1800, shown as "R 1,800".
        if (txtLotTotal != null) {
            double pricePerPiece = l.getBid().getAmount();
            double lotTotal = l.getBid().getAmount() * l.getQuantities().getTotal();

            // A zero price shows as "POA" in a private sale and as "R -" otherwise; non-zero
            // amounts are formatted the same way in both cases.
            if (isPrivateSale) {
                String pricePerPieceText = "", lotTotalText = "";
                if (pricePerPiece == 0) {
                    pricePerPieceText = "POA";
                } else {
                    pricePerPieceText = "R " + numberFormatter.format(pricePerPiece);
                }
                if (lotTotal == 0) {
                    lotTotalText = "POA";
                } else {
                    lotTotalText = "R " + numberFormatter.format(lotTotal);
                }
                txtPricePerPiece.setText(pricePerPieceText);
                txtLotTotal.setText(lotTotalText);
            } else {
                String pricePerPieceText = "", lotTotalText = "";
                if (pricePerPiece == 0) {
                    pricePerPieceText = "R -";
                } else {
                    pricePerPieceText = "R " + numberFormatter.format(pricePerPiece);
                }
                if (lotTotal == 0) {
                    lotTotalText = "R -";
                } else {
                    lotTotalText = "R " + numberFormatter.format(lotTotal);
                }
                txtPricePerPiece.setText(pricePerPieceText);
                txtLotTotal.setText(lotTotalText);
            }
        }

        // The logged-in user is read from SecurityService on every bind, so a login or logout
        // shows up at the next bind.
        final User mLoggedInUser = SecurityService.getInstance().mLoggedInUser;
        if (txtCurrentActiveBid != null) {
            if (mLoggedInUser != null) {
                OptedInAuction optedInAuction = mLoggedInUser.isOptedInToAuction(auctionId);
                // The label shows only when the lot's bidder number is non-zero and equal to the
                // user's number in this auction. The zero check stops an unset number on both
                // sides from counting as the user's bid.
                if (optedInAuction != null && l.getBid().getBidderNumber() != 0 &&
                        l.getBid().getBidderNumber() == optedInAuction.getBidderNumber()) {

                    txtCurrentActiveBid.setVisibility(View.VISIBLE);
                } else {
                    txtCurrentActiveBid.setVisibility(View.GONE);
                }
            } else {
                // Hide by default if no logged in user
                this.txtCurrentActiveBid.setVisibility(View.GONE);
            }
        }

        if (txtBiddingStatus != null) {
            // The comparison ignores case, so "open" and "Extended" also match. Any other state,
            // such as a closed lot, hides the label.
            if (l.getBiddingState().toUpperCase().equals("OPEN") ||
                l.getBiddingState().toUpperCase().equals("EXTENDED")) {

                txtBiddingStatus.setVisibility(View.VISIBLE);
            } else {
                txtBiddingStatus.setVisibility(View.GONE);
            }

            // Nothing here undoes this styling for non-extended lots; the adapter's onViewRecycled
            // puts back the default background and black text.
            if (l.getBiddingState().toUpperCase().equals("EXTENDED")) {
                txtBiddingStatus.setBackgroundResource(R.drawable.bid_status_extended_list);
                txtBiddingStatus.setTextColor(Color.WHITE);
            }
        }
    }

    public void createAndStartTimer() {
        // Returns early while a timer is active, so binding the same holder again does not stack a
        // second self-reposting runnable.
        if (mLotTimerHandler != null || mLotTimerRunnable != null) return;

        // The no-argument Handler is tied to the calling thread's Looper, so this must run on the
        // UI thread, where the runnable then updates the views.
        mLotTimerHandler = new Handler();
        mLotTimerRunnable = new Runnable() {
            @Override
            public void run() {
                txtLotTimeLeft.setText(mLot.getTimeToCloseAsString());
                // Red text marks a lot in extended time; every other tick sets black, so the
                // colour follows the lot's state as it changes.
                if (mLot.getIsInExtendedTime()) {
                    txtLotTimeLeft.setTextColor(Color.RED);
                } else {
                    txtLotTimeLeft.setTextColor(Color.BLACK);
                }

                // The runnable reposts itself every 500 ms until stopTimer removes it, so it keeps
                // running even while the view is off screen unless stopped.
                mLotTimerHandler.postDelayed(this, 500);
            }
        };

        // A delay of 0 gives the first update on the next message-loop pass, not half a second
        // later.
        mLotTimerHandler.postDelayed(mLotTimerRunnable, 0);
    }

    public void stopTimer() {
        // Removing the pending callback ends the repost chain. Nulling both fields lets the next
        // createAndStartTimer start a fresh timer.
        if (mLotTimerHandler != null && mLotTimerRunnable != null) {
            mLotTimerHandler.removeCallbacks(mLotTimerRunnable);

            mLotTimerHandler = null;
            mLotTimerRunnable = null;
        }

        if (txtLotTimeLeft != null) {
            // Resets the label to a neutral placeholder so a recycled view does not show a stale
            // countdown or red text.
            txtLotTimeLeft.setText("--:--");
            txtLotTimeLeft.setTextColor(Color.BLACK);
        }
    }
}
