/*
 * Lets the user choose between a reserved bidder number and a new one for an auction. The
 * arguments supply the auction id and name, the reserved number and the origin fragment. Both
 * buttons call SecurityService.registerForAuction, whose callback either reports success to the
 * IAuctionRegistration host or shows the returned text in a one-button failure dialog.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IAuctionRegistration;
import cysarel.com.sgbauction.interfaces.IGenericCallback;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

public class AuctionReservedBidderFragment extends Fragment {

    TextView txtBidderNumber;
    ProgressBar mProgress;
    @Nullable
    IAuctionRegistration mAuctionRegistrationListener;

    private String mAuctionId;
    private String mAuctionName;
    private String mOriginFragment;
    private Integer mReservedBidderNumber = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAuctionId = bundle.getString("auctionId");
            mAuctionName = bundle.getString("auctionName");
            // Bundle.getInt returns 0 for a missing key, so without this argument the label reads
            // "#0" and the reserved button does nothing.
            mReservedBidderNumber = bundle.getInt("reservedBidderNumber");
            mOriginFragment = bundle.getString("originFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_reserved_bidder, container, false);

        txtBidderNumber = (TextView) view.findViewById(R.id.txtAuctionReservedBidder_BidderNumber);
        txtBidderNumber.setText("#" + mReservedBidderNumber.toString());

        TextView txtAuctionName = (TextView) view.findViewById(R.id.txtAuctionReservedBidder_AuctionName);
        txtAuctionName.setText(mAuctionName);

        Button btnUseReserved = (Button) view.findViewById(R.id.btnAuctionReservedBidder_UseReserved);
        btnUseReserved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a positive reserved number is sent; 0 or less ignores the tap.
                if (mReservedBidderNumber > 0) {
                    SecurityService.getInstance().registerForAuction(mAuctionId, mReservedBidderNumber, new IGenericCallback() {
                        @Override
                        public void allDone(Object obj) {
                            // An empty result string is treated as success, and any other text
                            // becomes the dialog message; the empty cancel label gives that dialog
                            // a single Ok button.
                            if (obj.toString().equals("")) {
                                // The origin fragment name goes back unchanged together with the
                                // auction id and name.
                                mAuctionRegistrationListener.onAuctionRegister(mAuctionId, mAuctionName, mOriginFragment);
                            } else {
                                UIDialogHelper
                                        .showDialog(getContext(), "Failed Registration", obj.toString(), "Ok", "");
                            }
                        }
                    });

                }
            }
        });

        Button btnUseNew = (Button) view.findViewById(R.id.btnAuctionReservedBidder_UseNew);
        btnUseNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 0 in place of a reserved number, the same value AuctionRulesFragment
                // sends when it knows of none.
                SecurityService.getInstance().registerForAuction(mAuctionId, 0, new IGenericCallback() {
                    @Override
                    public void allDone(Object obj) {
                        if (obj.toString().equals("")) {
                            mAuctionRegistrationListener.onAuctionRegister(mAuctionId, mAuctionName, mOriginFragment);
                        } else {
                            UIDialogHelper
                                    .showDialog(getContext(), "Failed Registration", obj.toString(), "Ok", "");
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IAuctionRegistration) {
            // The host is captured only if it implements IAuctionRegistration.
            this.mAuctionRegistrationListener = (IAuctionRegistration) context;
        }
    }

}
