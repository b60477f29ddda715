/*
 * Shows the logged-in user's profile together with a list of online-bidding auctions split into
 * current and past. onCreate attaches a Firebase child listener that files each non-private-sale
 * auction into one of two sorted lists by closing time, and onDestroy detaches it. onCreateView
 * binds the controls and forwards button clicks to the host activity captured in onAttach. It also
 * registers a security-service listener that rebinds user details on update, and builds the
 * adapter over the current list. The radio tabs swap the adapter between the two lists, while
 * bindUI decides from the user's state whether the list or a verification prompt is visible.
 */
package layout.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.ISecurityServiceListener;
import cysarel.com.sgbauction.security.LoginEvent;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.AuctionOptInRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.UserActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Controller for the user profile screen.
 */

public class UserProfileFragment extends Fragment {

    // Attributes
    private Query aucQuery;
    /**
     * Created and attached in onCreate and detached in onDestroy; onDestroy checks it for null
     * before removing it.
     */
    private ChildEventListener auctionListener;
    /**
     * Set only when the host context implements OnUserProfileInteractionListener, otherwise it
     * stays null, which is why every click handler checks it first.
     */
    private OnUserProfileInteractionListener mListener;
    /**
     * Kept in a field so the same instance that was added can be passed to
     * removeSecurityServiceListener.
     */
    private ISecurityServiceListener mSecurityListener;

    // Controls
    private TextView mTxtUserName;
    private TextView mTxtUserEmail;
    private TextView mTxtUserCellphone;
    private TextView mTxtUserStatus;
    private LinearLayout mLayoutUserVerification;
    private TextView mTxtUserVerificationMessage;
    private TextView mTxtVerifyToRegister;
    private RecyclerView mRvAuctions;
    private TextView mTxtNoAuctionsMessage;
    /**
     * Built in onCreateView; the Firebase callbacks call notifyDataSetChanged on it after changing
     * either list.
     */
    private AuctionOptInRecyclerViewAdapter mAuctionAdapter;

    /**
     * Auctions whose closing time was not before the moment they were filed, kept sorted by
     * Auction's natural ordering; the adapter is built over this same list object, so changes show
     * after a notify.
     */
    private List<Auction> mAuctionsCurrent = new ArrayList<>();
    /**
     * Auctions whose closing time had already passed when filed, sorted the same way.
     */
    private List<Auction> mAuctionsPast = new ArrayList<>();

    // Public interfaces

    public UserProfileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
        // The server returns only children of auctionsPublished whose HasOnlineBidding is true;
        // private sales are dropped on the client in each callback.
        aucQuery = dbRef.child("auctionsPublished").orderByChild("HasOnlineBidding").equalTo(true);

        auctionListener = new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String prev) {
                Auction auc = new Auction(snapshot);
                // Upper-casing makes the check case-insensitive, so "PrivateSale" and
                // "privatesale" are excluded too.
                if (!auc.getType().toUpperCase().equals("PRIVATESALE")) {
                    // Strictly before now goes to past, while equal or later goes to current; for
                    // example, closing at 10:00 seen at 10:05 is past, but seen at 09:55 it is
                    // current.
                    if (auc.getAuctionClosingTimeAsDate().before(new Date()))
                        mAuctionsPast.add(auc);
                    else
                        mAuctionsCurrent.add(auc);
                    // Both lists are re-sorted on every add, although only one of them changed.
                    Collections.sort(mAuctionsPast);
                    Collections.sort(mAuctionsCurrent);
                    mAuctionAdapter.notifyDataSetChanged();
                }
            }
            // Matches by id, searching the past list first and the current list only when no past
            // entry matched.
            public void onChildChanged(DataSnapshot snapshot, String prev) {
                Auction auc = new Auction(snapshot);
                if (!auc.getType().toUpperCase().equals("PRIVATESALE")) {
                    boolean found = false;
                    for (Iterator<Auction> pastIterator = mAuctionsPast.iterator(); pastIterator.hasNext(); ) {
                        Auction past = pastIterator.next();
                        if (past.getId().equals(auc.getId())) {
                            found = true;
                            // A past auction whose closing time now lies in the future, for
                            // example one extended from yesterday to tomorrow, is added to current
                            // and removed from past through the iterator, which avoids a
                            // ConcurrentModificationException; otherwise the existing entry's copy
                            // is called with the new data.
                            if (auc.getAuctionClosingTimeAsDate().after(new Date())) {
                                mAuctionsCurrent.add(auc);
                                Collections.sort(mAuctionsCurrent);
                                pastIterator.remove();
                            } else
                                past.copy(auc);
                            mAuctionAdapter.notifyDataSetChanged();
                        }
                    }
                    // An auction found in neither list is not added here, so a changed child that
                    // was never filed stays absent.
                    if (!found) {
                        for (Iterator<Auction> currentIterator = mAuctionsCurrent.iterator(); currentIterator.hasNext(); ) {
                            Auction current = currentIterator.next();
                            if (current.getId().equals(auc.getId())) {
                                // A current auction whose closing time has now passed moves to
                                // past; otherwise the existing entry is updated through copy and
                                // keeps its position.
                                if (auc.getAuctionClosingTimeAsDate().before(new Date())) {
                                    mAuctionsPast.add(auc);
                                    Collections.sort(mAuctionsPast);
                                    currentIterator.remove();
                                } else
                                    current.copy(auc);
                                mAuctionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            // Removes by id from past, or from current when no past entry matched; the adapter is
            // notified even when nothing was removed.
            public void onChildRemoved(DataSnapshot snapshot) {
                Auction auc = new Auction(snapshot);
                if (!auc.getType().toUpperCase().equals("PRIVATESALE")) {
                    boolean found = false;
                    for (Iterator<Auction> pastIterator = mAuctionsPast.iterator(); pastIterator.hasNext(); ) {
                        Auction past = pastIterator.next();
                        if (past.getId().equals(auc.getId())) {
                            found = true;
                            pastIterator.remove();
                        }
                    }
                    if (!found) {
                        for (Iterator<Auction> currentIterator = mAuctionsCurrent.iterator(); currentIterator.hasNext(); ) {
                            Auction current = currentIterator.next();
                            if (current.getId().equals(auc.getId()))
                                currentIterator.remove();
                        }
                    }
                    mAuctionAdapter.notifyDataSetChanged();
                }
            }
            // Moves and cancellations are ignored; list order comes from Collections.sort, not
            // from the query's child order.
            public void onChildMoved(DataSnapshot snapshot, String previousKey) {
            }
            public void onCancelled(DatabaseError error) {
            }
        };
        // Because this runs in onCreate, the lists belong to the fragment instance and survive
        // view recreation until onDestroy.
        aucQuery.addChildEventListener(auctionListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        View fragView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Set title on toolbar
        if (getActivity() instanceof UserActivity)
            ((UserActivity)getActivity()).setToolbarTitle("");

        // Bind controls
        mTxtUserName = fragView.findViewById(R.id.txtUserProfile_Name);
        mTxtUserEmail = fragView.findViewById(R.id.txtUserProfile_Email);
        mTxtUserCellphone = fragView.findViewById(R.id.txtUserProfile_Cellphone);
        mTxtUserStatus = fragView.findViewById(R.id.txtUserProfile_Status);

        mLayoutUserVerification = fragView.findViewById(R.id.llUserProfile_VerificationMessage);
        mTxtUserVerificationMessage = fragView.findViewById(R.id.txtUserProfile_VerificationMessage);
        Button buttonResendEmail = fragView.findViewById(R.id.btnUserProfile_ResendEmail);
        // Each button only forwards to the host's interface method and does nothing when no host
        // listener was captured.
        buttonResendEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                if (mListener != null)
                    mListener.onResendVerificationEmail();
            }
        });
        Button buttonResendSMS = fragView.findViewById(R.id.btnUserProfile_ResendSMS);
        buttonResendSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                if (mListener != null)
                    mListener.onResendVerificationSms();
            }
        });
        mTxtNoAuctionsMessage = fragView.findViewById(R.id.txtUserProfile_NoAuctions);
        mTxtVerifyToRegister = fragView.findViewById(R.id.txtUserProfile_VerifyRegister);

        Button buttonEdit = fragView.findViewById(R.id.btnUserProfile_Edit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                if (mListener != null)
                    mListener.onEditProfile();
            }
        });
        Button buttonSignOut = fragView.findViewById(R.id.btnUserProfile_SignOut);
        buttonSignOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viw) {
                if (mListener != null)
                    mListener.onLogOut();
            }
        });

        RadioGroup rgSaleTypeTabs = fragView.findViewById(R.id.rgUserProfile_AuctionsTab);
        // The checked radio id selects the list to show; any other id is ignored.
        rgSaleTypeTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbUserProfile_CurrentAuctions:
                        changeList(true);
                        break;
                    case R.id.rbUserProfile_PastAuctions:
                        changeList(false);
                        break;
                }
            }
        });

        // Set up event listener
        mSecurityListener = new ISecurityServiceListener() {

            @Override
            public void OnLoginSuccess() {

            }

            @Override
            public void OnLoginFailed(String errorMessage) {

            }

            @Override
            public void OnSignout() {

            }

            @Override
            public void OnUserCreated() {

            }

            // Rebinds the profile fields from SecurityService's current user whenever it reports
            // an update.
            @Override
            public void OnUserUpdated() {
                // Bind controls
                bindUI();
            }

            @Override
            public void OnUserCreateFailed(String errorMessage) {

            }

            @Override
            public void OnUserNotFound() {

            }

            @Override
            public void OnUserSentVerification(String message) {
                // getContext is null once the fragment is detached, so the toast is skipped then;
                // a null or empty message falls back to a fixed text.
                if (getContext() != null) {
                    if (message == null || message.equals(""))
                        Toast.makeText(getContext(), "Verification sent.", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnLoginChanged(LoginEvent event) {

            }

            @Override
            public void OnPhoneCodeSent() {

            }

            @Override
            public void OnPasswordResetSent(boolean success) {

            }
        };
        // This is registered on every view creation and removed again in onDestroyView.
        SecurityService.getInstance().addSecurityServiceListener(mSecurityListener);

        // Load auctions
        mRvAuctions = fragView.findViewById(R.id.rvUserProfile_Auctions);
        mRvAuctions.setHasFixedSize(true);

        // A LinearLayoutManager built from the container's context gives a single vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        mRvAuctions.setLayoutManager(layoutManager);

        // Set adapter
        mAuctionAdapter = new AuctionOptInRecyclerViewAdapter(mAuctionsCurrent, getActivity(), mListener);
        mRvAuctions.setAdapter(mAuctionAdapter);

        return fragView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // bindUI runs here, after onCreateView has assigned every control it writes to.
        super.onViewCreated(view, savedInstanceState);

        // Bind controls
        bindUI();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves mListener null, so clicks become
        // no-ops.
        if (context instanceof OnUserProfileInteractionListener)
            mListener = (OnUserProfileInteractionListener) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal, a later OnUserUpdated would call bindUI against views of a
        // destroyed layout.
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the query listener attached in onCreate so no further callbacks touch the lists
        // or adapter.
        if (auctionListener != null)
            aucQuery.removeEventListener(auctionListener);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnUserProfileInteractionListener {
        void onEditProfile();
        void onLogOut();
        void onAuctionRegisterSelected(String auctionId);
        void onResendVerificationEmail();
        void onResendVerificationSms();
    }

    // Private interfaces

    /**
     * Fill list with current or past auctions
     * @param current - True to display current list
     */
    private void changeList(boolean current) {
        // The no-auctions message follows the list being switched to.
        if (current) {
            // An empty list shows the no-auctions message; any entry hides it.
            if (mAuctionsCurrent.size() == 0)
                mTxtNoAuctionsMessage.setVisibility(View.VISIBLE);
            else
                mTxtNoAuctionsMessage.setVisibility(View.GONE);

            // The boolean tells the adapter whether it now holds the current list (true) or the
            // past list (false).
            mAuctionAdapter.changeAuctionsList(mAuctionsCurrent, true);
            mAuctionAdapter.notifyDataSetChanged();
        } else {
            if (mAuctionsPast.size() == 0)
                mTxtNoAuctionsMessage.setVisibility(View.VISIBLE);
            else
                mTxtNoAuctionsMessage.setVisibility(View.GONE);

            mAuctionAdapter.changeAuctionsList(mAuctionsPast, false);
            mAuctionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bind UI with logged in user data
     */
    private void bindUI() {
        // Check we have a logged in user
        User mLoggedInUser = SecurityService.getInstance().mLoggedInUser;
        // With no logged-in user nothing is written, and the controls keep their layout defaults.
        if (mLoggedInUser != null) {
            // Bind user details to controls
            mTxtUserName.setText(mLoggedInUser.getFullName());
            mTxtUserEmail.setText(mLoggedInUser.Email);
            // The phone number is shown with a leading "+"; a user without a Telephone gets an
            // empty field.
            if (mLoggedInUser.Telephone != null)
                mTxtUserCellphone.setText("+".concat(mLoggedInUser.Telephone.getCompleteNumber()));
            else
                mTxtUserCellphone.setText("");

            // If user is pending
            if (mLoggedInUser.State.toUpperCase().equals(AppConstants.USER_STATE_PENDING.toUpperCase())) {
                // A State equal to USER_STATE_PENDING, ignoring case, hides the auction list and
                // shows the verification prompt and the verify-to-register hint.
                mTxtUserStatus.setText("PROFILE PENDING");
                mLayoutUserVerification.setVisibility(View.VISIBLE);
                mRvAuctions.setVisibility(View.GONE);
                mTxtVerifyToRegister.setVisibility(View.VISIBLE);
            } else {
                // User must be verified
                if (mLoggedInUser.Verification != null) {
                    // Only a Verification whose State equals USER_STATE_VERIFIED, ignoring case,
                    // reveals the auction list; any other verification state shows the in-progress
                    // message instead.
                    if (mLoggedInUser.Verification.State.toUpperCase().equals(AppConstants.USER_STATE_VERIFIED.toUpperCase())) {
                        mTxtUserStatus.setText("PROFILE VERIFIED");
                        mLayoutUserVerification.setVisibility(View.GONE);
                        mRvAuctions.setVisibility(View.VISIBLE);
                        mTxtVerifyToRegister.setVisibility(View.GONE);
                    } else {
                        mTxtUserStatus.setText("PROFILE PENDING");
                        mLayoutUserVerification.setVisibility(View.VISIBLE);
                        mTxtUserVerificationMessage.setText("Verification is in progress.");
                        mRvAuctions.setVisibility(View.GONE);
                        mTxtVerifyToRegister.setVisibility(View.VISIBLE);
                    }
                } else if (mLoggedInUser.Verification == null) {
                    // A user with no Verification record is shown exactly as pending, and the
                    // auction list is hidden.
                    mTxtUserStatus.setText("PROFILE PENDING");
                    mLayoutUserVerification.setVisibility(View.VISIBLE);
                    mRvAuctions.setVisibility(View.GONE);
                    mTxtVerifyToRegister.setVisibility(View.VISIBLE);
                } else {
                    // Ignore verification
                    mTxtUserStatus.setText("PROFILE VERIFIED");
                    mLayoutUserVerification.setVisibility(View.GONE);
                    mRvAuctions.setVisibility(View.VISIBLE);
                    mTxtVerifyToRegister.setVisibility(View.GONE);
                }
            }
        }
    }
}
