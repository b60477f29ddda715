/*
 * Shows an auction's terms and conditions as a PDF and registers the user once they accept them.
 * onCreate looks up the auction in Data by the id argument. onCreateView wires Cancel and Register
 * to the IAuctionRegistration host, starts downloading the PDF from Firebase Storage and starts
 * listening for the user's reserved bidder number. Register uses that number to choose between the
 * host's reserved-number flow and an immediate registration with 0, and onDestroyView detaches the
 * number listener.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IAuctionRegistration;
import cysarel.com.sgbauction.interfaces.IGenericCallback;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

public class AuctionRulesFragment extends Fragment {

    /**
     * Null when there are no arguments or when Data.getAuction returns null for the id; Register
     * then does nothing and the PDF load ends in the catch block.
     */
    @Nullable
    Auction auction;
    @Nullable
    IAuctionRegistration mAuctionRegistrationListener;

    private SwitchCompat chkAuctionTerms;
    private String mOriginFragment;
    /**
     * 0 means no reserved number is known; only the database listener raises it.
     */
    private int mReservedBidderNumber = 0;
    private DatabaseReference mReservedBidderNumberReference;
    private ValueEventListener mReservedBidderNumberListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            auction = Data.getAuction(bundle.getString("auctionId"));
            mOriginFragment = bundle.getString("originFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setToolbarTitle("");
            ((MainActivity) getActivity()).hideToolbar(true);
        }
        View view = inflater.inflate(R.layout.fragment_auction_rules, container, false);

        if (auction != null) {
            TextView txtAuctionName = (TextView) view.findViewById(R.id.txtAuctionRules_AuctionName);
            txtAuctionName.setText(auction.getDescription());
        }

        chkAuctionTerms = (SwitchCompat) view.findViewById(R.id.chkAuctionRules_Terms);

        // Cancel goes straight to the host without looking at the terms switch; without a host it
        // does nothing.
        Button btnCancelRegister = (Button) view.findViewById(R.id.btnAuctionRules_Cancel);
        btnCancelRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuctionRegistrationListener != null) {
                    mAuctionRegistrationListener.onAuctionRegisterCancel();
                }
            }
        });
        Button btnRegisterUser = (Button) view.findViewById(R.id.btnAuctionRules_Register);
        btnRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the auction (not among the loaded auctions) there is nothing to register for.
                if (mAuctionRegistrationListener != null && auction != null) {
                    if (chkAuctionTerms.isChecked()) {

                        // A tap before the first database read completes still sees 0 and takes
                        // the new-number path. A stored 17 instead sends the auction id, name, 17
                        // and the origin fragment to the host, with no registration call made
                        // here.
                        if (mReservedBidderNumber > 0) {
                            mAuctionRegistrationListener.onAuctionRegisterWithReservedNumber(auction.getId(), auction.getName(), mReservedBidderNumber, mOriginFragment);
                        } else {
                            SecurityService.getInstance().registerForAuction(auction.getId(), 0, new IGenericCallback() {
                                @Override
                                public void allDone(Object obj) {
                                    // Same result rule as the reserved-bidder screen: an empty
                                    // string is success and the host gets onAuctionRegister, while
                                    // any other text is shown in a one-button dialog.
                                    if (obj.toString().equals("")) {
                                        mAuctionRegistrationListener.onAuctionRegister(auction.getId(), auction.getName(), mOriginFragment);
                                    } else {
                                        UIDialogHelper
                                            .showDialog(getContext(), "Failed Registration", obj.toString(), "Ok", "");
                                    }
                                }
                            });
                        }
                    } else {
                        // Nothing is sent while the switch is off; the dialog has only an Ok
                        // button because the cancel label is empty.
                        UIDialogHelper
                            .showDialog(getContext(), "Accept Terms & Conditions", "Please accept the terms and conditions to register for this auction.", "Ok", "");
                    }
                }
            }
        });

        final ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pbAuctionRules_Loading);
        pbLoading.setVisibility(View.VISIBLE);
        final PDFView pdfView = (PDFView) view.findViewById(R.id.pdfAuctionRules_Viewer);
        try {
            // The download is capped at 3 * 1024 * 1024 = 3,145,728 bytes, and a larger file fails
            // through the failure listener instead of loading. The three error dialogs differ only
            // in trailing dots: none for an exception thrown while starting, one for a failed
            // download, two for a PDF the viewer cannot load.
            FirebaseStorage
                .getInstance()
                .getReferenceFromUrl(auction.getTermsAndConditionsUrl())
                .getBytes(3 * 1024 * 1024)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {

                        // Both the load callback and the error callback hide the spinner, so it
                        // clears however parsing ends.
                        pdfView
                                .fromBytes(bytes)
                                .onLoad(new OnLoadCompleteListener() {
                                    @Override
                                    public void loadComplete(int nbPages) {
                                        pbLoading.setVisibility(View.GONE);
                                    }
                                })
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        pbLoading.setVisibility(View.GONE);
                                        UIDialogHelper.showDialog(getContext(), "Terms & Conditions..", t.getMessage(), "Ok", "");
                                    }
                                })
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                                        // Fitting to width runs once the first render has reported
                                        // page sizes.
                                        pdfView.fitToWidth();
                                    }
                                })
                                .spacing(4)
                                .load();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        pbLoading.setVisibility(View.GONE);
                        UIDialogHelper.showDialog(getContext(), "Terms & Conditions.", e.getMessage(), "Ok", "");
                    }
                });
        } catch (Exception ex) {
            pbLoading.setVisibility(View.GONE);
            UIDialogHelper.showDialog(getContext(), "Terms & Conditions", ex.getMessage(), "Ok", "");
        }
        // Started after the view is built; its listener only updates the field and never touches
        // the views.
        getReservedBidderNumber();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a host implementing IAuctionRegistration, both Cancel and Register do nothing.
        if (context instanceof IAuctionRegistration) {
            this.mAuctionRegistrationListener = (IAuctionRegistration) context;
        }
    }

    @Override
    public void onDestroyView() {
        // The reference and the listener are assigned together, and neither is set when no user
        // was logged in, so this one null check covers both.
        if (mReservedBidderNumberListener != null) mReservedBidderNumberReference.removeEventListener(mReservedBidderNumberListener);
        super.onDestroyView();
    }

    /**
     * Reads reservedBidderNumbers/<userId> only when a user is logged in. The listener stays
     * attached while the view lives, so later changes also update the number.
     */
    private void getReservedBidderNumber() {
        if (SecurityService.getInstance().mLoggedInUser != null) {
            String userId = SecurityService.getInstance().mLoggedInUser.id;

            mReservedBidderNumberReference = FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("reservedBidderNumbers")
                    .child(userId);
            mReservedBidderNumberListener = mReservedBidderNumberReference
                    .addValueEventListener(new
                        ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    if (dataSnapshot.getValue() != null) {
                                        // The value goes through toString so that a Long from the
                                        // database parses to an int; a stored 17 becomes 17. A
                                        // removed value (null) leaves the previous number in
                                        // place.
                                        mReservedBidderNumber = Integer.parseInt(dataSnapshot.getValue().toString());
                                    }
                                } catch (Exception ex) {
                                    // Values that fail to parse are only logged, so the last good
                                    // number is kept.
                                    Log.d("BidderNumber", ex.getMessage());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        }
                    );

        }
    }
}
