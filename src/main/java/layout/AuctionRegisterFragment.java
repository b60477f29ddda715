/*
 * Shows the bidder number the user has been given for one auction. onCreate reads the auction id
 * and the origin fragment name from the arguments. onCreateView shows a spinner and starts a
 * Realtime Database listener, which replaces the spinner with "#<number>" once a positive number
 * arrives. The Continue button hands the origin name back to the IAuctionRegistration host, and
 * onDestroyView detaches the listener.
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

import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IAuctionRegistration;
import cysarel.com.sgbauction.security.SecurityService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import javax.annotation.Nullable;

public class AuctionRegisterFragment extends Fragment {

    TextView txtBidderNumber;
    TextView txtMessage;
    ProgressBar mProgress;

    /**
     * Stays null when there are no arguments; bindToBidderNumber uses it as a path segment.
     */
    private String mAuctionId;
    /**
     * Passed back to the host unchanged when Continue is pressed.
     */
    private String mOriginFragment;
    /**
     * The reference and its listener are kept as a pair so that onDestroyView can remove this
     * exact listener from this exact location.
     */
    private DatabaseReference mBidderNumberReference;
    private ValueEventListener mBidderNumberListener;

    @Nullable IAuctionRegistration mAuctionRegistrationlistener;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAuctionId = bundle.getString("auctionId");
            mOriginFragment = bundle.getString("originFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_register, container, false);

        mProgress = (ProgressBar) view.findViewById(R.id.pbAuctionRegister_Progress);
        mProgress.setVisibility(View.VISIBLE);

        txtBidderNumber = (TextView) view.findViewById(R.id.txtAuctionRegister_BidderNumber);
        txtMessage = (TextView) view.findViewById(R.id.txtAuctionRegister_Message);

        Button btnContinue = (Button) view.findViewById(R.id.btnAuctionRegister_Continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a registration host the button does nothing.
                if (mAuctionRegistrationlistener != null) {
                    mAuctionRegistrationlistener.onAuctionRegisterComplete(mOriginFragment);
                }
            }
        });

        // Binding happens once per created view and pairs with the removal in onDestroyView;
        // without that removal, each recreated view would add another listener on the same path.
        bindToBidderNumber();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IAuctionRegistration) {
            this.mAuctionRegistrationlistener = (IAuctionRegistration) context;
        }
    }

    @Override
    public void onDestroyView() {
        if (mBidderNumberListener != null) mBidderNumberReference.removeEventListener(mBidderNumberListener);
        super.onDestroyView();
    }

    /**
     * Listens at auction/<auctionId>/Bidders/<userId>/BidderNumber and needs a logged-in user. The
     * listener stays attached while the view lives and fires on every later change, so the number
     * appears once it is assigned.
     */
    public void bindToBidderNumber() {
        String userId = SecurityService.getInstance().mLoggedInUser.id;
        mBidderNumberReference = FirebaseDatabase
            .getInstance()
            .getReference()
            .child("auction")
            .child(mAuctionId).child("Bidders")
            .child(userId).child("BidderNumber");
        mBidderNumberListener = mBidderNumberReference
            .addValueEventListener(new
               ValueEventListener() {
                       @Override
                       public void onDataChange(DataSnapshot dataSnapshot) {
                           // Realtime Database returns whole numbers as Long; a stored 42 ends up
                           // shown as "#42".
                           Long bidderNumber = (Long) dataSnapshot.getValue();
                           // No value or zero counts as not yet assigned, so the spinner stays
                           // visible until a positive number is written.
                           if (bidderNumber != null && bidderNumber > 0) {
                               mProgress.setVisibility(View.GONE);
                               txtBidderNumber.setText("#" + dataSnapshot.getValue().toString());
                           }
                       }

                       @Override
                       public void onCancelled(DatabaseError error) {
                           // On a read failure the spinner is hidden and the number label keeps
                           // the text it already had.
                           mProgress.setVisibility(View.GONE);
                       }
                   }
            );
    }
}
