/*
 * Shows a bid-entry screen for one lot of one auction, keeps the lot's current highest bid live
 * from the Realtime Database, and checks the user's typed bid against it. onViewCreated loads the
 * auction, lot and signed-in user, then starts a lasting listener on
 * bidding/<auctionId>/CurrentBid/<lotId> that fills currentBid and currentBidder and refills the
 * entry field with that bid plus the lot's minimum increment. Typing, the increment radio buttons,
 * focus loss and connection-state reports all feed the same total and validation path, where
 * validateBid leaves its reason in mErrorMessage for showError to display. Submitting asks for
 * confirmation, then writes the bid record, the new current bid and a bidder marker in one
 * multi-path updateChildren call, and on success either notifies the host through
 * OnBidInteractionsListener or shows a message.
 */
package layout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.ModelHelper;
import cysarel.com.sgbauction.model.OptedInAuction;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * it assists the bidding handling functions and views
 *
 * @see Fragment
 */
public class BidFragment extends Fragment {

    /**
     * Sent to analytics as the current screen in onCreate and as the content type of the select
     * event in onCreateView.
     */
    private static final String SCREEN_NAME = "PLACE_BID_VIEW";
    /**
     * Set in onAttach only when the host context implements the interface and cleared in onDetach;
     * while null, a successful submit shows a message instead of closing.
     */
    private OnBidInteractionsListener listener;
    /**
     * Looked up in the activity's layout in onViewCreated; validateBid treats any visibility other
     * than GONE as being offline and refuses the bid.
     */
    private LinearLayout offlineIndicator;

    // the fragment initialization parameters
    private String auctionId;
    private String lotId;
    private Auction auction;
    private Lot lot;

    /**
     * Holds 0 until the first CurrentBid snapshot arrives; getBidAmountWarnable treats 0 as no bid
     * to compare against.
     */
    private double currentBid;
    /**
     * Bidder number of the current highest bid, compared with the user's own number so nobody can
     * outbid themselves.
     */
    private int currentBidder;
    /**
     * Piece counts read from the arguments in onCreate; getLong returns 0 for any absent key, and
     * newInstance puts only the two ids.
     */
    private long lotTotal;
    private long maleTotal;
    private long maleExcluded;
    private long femaleTotal;
    private long femaleExcluded;

    /**
     * One, two, five and ten times the lot's minimum increment, filled by setupBidIncrements and
     * indexed by the four radio buttons; all stay 0 while the lot is null.
     */
    private double[] bidIncrementPresets = new double[4];

    //UI Components
    private TextView txtCurrentBidderName;
    private TextView txtCurrentBidAmount;
    private EditText txtBidAmount;
    private TextView txtLotTotal;
    private Button btnSave;
    private Switch switchLotNotifyChange;
    private TextView txtErrorMessage;
    private LinearLayout layErrorMessage;

    /**
     * UK-locale formatter with a space as grouping separator, so 18000.5 displays as "18 000.5".
     */
    private DecimalFormat numberFormatter;
    private User mDeviceUser;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference mLotsReference;
    /**
     * Non-null once setupCurrentBid has run; setupCurrentBid and onDetach use it to remove the
     * matching listener.
     */
    private Query lotsQuery;

    private ValueEventListener mLotsValueEventListener;

    /**
     * Written by validateBid as the reason for its result and read right after each call.
     */
    private String mErrorMessage = "";

    /**
     * Paired with connectionListner: both are set in onStart and the listener is removed in
     * onStop.
     */
    private DatabaseReference connectedRef;

    private ValueEventListener connectionListner;

    private RadioButton mBtnInc1, mBtnInc2, mBtnInc3, mBtnInc4;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * come from the bundle instead.
     */
    public BidFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both ids into the arguments bundle, which survives recreation, where onCreate reads
     * them back.
     */
    public static BidFragment newInstance(String auctionId, String lotId) {
        BidFragment fragment = new BidFragment();
        Bundle args = new Bundle();
        args.putString("auctionId", auctionId);
        args.putString("lotId", lotId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            auctionId = getArguments().getString("auctionId");
            lotId = getArguments().getString("lotId");
            lotTotal = getArguments().getLong("lotTotal");
            maleTotal = getArguments().getLong("maleTotal");
            maleExcluded = getArguments().getLong("maleExcluded");
            femaleTotal = getArguments().getLong("femaleTotal");
            femaleExcluded = getArguments().getLong("femaleExcluded");
        }

        // getDecimalFormatSymbols hands back a copy, so the altered symbols only take effect once
        // set back on the formatter.
        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.UK);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        numberFormatter.setDecimalFormatSymbols(symbols);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null /* class override */);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ".info/connected" is the database's special location reporting whether the client is
        // connected; its listener fires on each change of that state.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");

        connectionListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Unboxes the reported connection state.
                boolean connected = snapshot.getValue(Boolean.class);
                //TODO: connected variable not used here

                if (txtBidAmount.getText().toString().isEmpty()) {
                    // With an empty field the lot total shows 0 and no validation runs.
                    setTotals(0.0);
                    return;
                }

                // The connection state changed, so the same total and validation as typing are run
                // again on whatever is in the field.
                Double bidAmount = Double.parseDouble(txtBidAmount.getText().toString());
                setTotals(bidAmount);

                mErrorMessage = "";
                // A valid bid shows its over-percentage warning, and an empty warning hides the
                // block; an invalid bid shows the reason validateBid stored.
                if (validateBid(bidAmount)) {
                    String warningMsg = getBidAmountWarnable(bidAmount);
                    if (!txtBidAmount.getText().toString().equals("")) {
                        showError(warningMsg);
                    }
                } else {
                    showError(mErrorMessage);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        };
        // Added on each start and removed in onStop, so only one connection listener is active at
        // a time.
        connectedRef.addValueEventListener(connectionListner);

    }

    @Override
    public void onStop() {
        // Unregisters the connection listener so it cannot touch the views once the fragment has
        // stopped.
        if (connectionListner != null) {
            connectedRef.removeEventListener(connectionListner);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        // Hide the toolbar when this fragment is displayed
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setToolbarTitle("");
            ((MainActivity) getActivity()).hideToolbar(true);
        }
        // Logs a select-content event with the lot id each time the view is built.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, lotId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, SCREEN_NAME);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        View rootView = inflater.inflate(R.layout.fragment_bid, container, false);
        txtCurrentBidAmount = (TextView) rootView.findViewById(R.id.txtBid_CurrentBid);
        txtCurrentBidderName = (TextView) rootView.findViewById(R.id.txtBid_BidderName);
        txtBidAmount = (EditText) rootView.findViewById(R.id.txtBid_Amount);
        txtLotTotal = (TextView) rootView.findViewById(R.id.txtBid_LotTotal);
        btnSave = (Button) rootView.findViewById(R.id.btnBid_Save);
        switchLotNotifyChange = (Switch) rootView.findViewById(R.id.switchLotNotificationChange);
        txtErrorMessage = (TextView) rootView.findViewById(R.id.txtBid_WarningMessage);
        layErrorMessage = (LinearLayout) rootView.findViewById(R.id.layBid_WarningBlock);

        TextView txtMaleTotal = rootView.findViewById(R.id.txtBid_MaleTotal);
        txtMaleTotal.setText(String.valueOf(maleTotal));
        TextView txtMaleExcluded = rootView.findViewById(R.id.txtBid_MaleExcluded);
        // Excluded counts are shown only when positive; with 0 the field is removed from the
        // layout.
        if (maleExcluded > 0)
            txtMaleExcluded.setText(String.valueOf(maleExcluded));
        else
            txtMaleExcluded.setVisibility(View.GONE);

        TextView txtFemaleTotal = rootView.findViewById(R.id.txtBid_FemaleTotal);
        txtFemaleTotal.setText(String.valueOf(femaleTotal));
        TextView txtFemaleExcluded = rootView.findViewById(R.id.txtBid_FemaleExcluded);
        if (femaleExcluded > 0)
            txtFemaleExcluded.setText(String.valueOf(femaleExcluded));
        else
            txtFemaleExcluded.setVisibility(View.GONE);

        TextView txtAnimalTotal = rootView.findViewById(R.id.txtBid_AnimalTotal);
        txtAnimalTotal.setText(String.valueOf(lotTotal));

        // Touching the background hides the keyboard; returning true consumes the touch.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(txtBidAmount.getWindowToken(), 0);
                return true;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the last message first; submitBid sets a new one for any failure.
                showError("");
                submitBid();
            }
        });

        txtBidAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field only a non-empty warning is shown, so an earlier validation
                // message is not replaced by a blank one.
                if (!hasFocus) {
                    if (!txtBidAmount.getText().toString().equals("")) {
                        Double bidAmount = Double.parseDouble(txtBidAmount.getText().toString());
                        String warningMsg = getBidAmountWarnable(bidAmount);
                        if (!warningMsg.equals(""))
                            showError(warningMsg);
                    }
                }
            }
        });

        txtBidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires when code calls setText, such as the CurrentBid listener and the
                // increment buttons, so those values get totals and validation too.
                if (txtBidAmount.getText().toString().isEmpty()) {
                    setTotals(0.0);
                } else {
                    Double bidAmount = Double.parseDouble(txtBidAmount.getText().toString());

                    setTotals(bidAmount);

                    mErrorMessage = "";
                    // Valid bids show the warning text, which may be empty and then hides the
                    // block; invalid bids show validateBid's reason.
                    if (validateBid(bidAmount)) {
                        String warningMsg = getBidAmountWarnable(bidAmount);
                        if (!s.equals("")) {
                            showError(warningMsg);
                        }
                    } else {
                        showError(mErrorMessage);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The four buttons are labelled later in setupBidIncrements, once the lot is known.
        RadioGroup mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupBid_Increments);
        mBtnInc1 = (RadioButton) rootView.findViewById(R.id.radioBid_Increment1);
        mBtnInc2 = (RadioButton) rootView.findViewById(R.id.radioBid_Increment2);
        mBtnInc3 = (RadioButton) rootView.findViewById(R.id.radioBid_Increment3);
        mBtnInc4 = (RadioButton) rootView.findViewById(R.id.radioBid_Increment4);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The 500 applies only if the checked id matches none of the four cases; with a
                // minimum increment of 100 the third button adds preset 500, so a current bid of
                // 10000 gives "10500.0".
                double increment = 500;
                switch (i) {
                    case R.id.radioBid_Increment1:
                        increment = bidIncrementPresets[0];
                        break;
                    case R.id.radioBid_Increment2:
                        increment = bidIncrementPresets[1];
                        break;
                    case R.id.radioBid_Increment3:
                        increment = bidIncrementPresets[2];
                        break;
                    case R.id.radioBid_Increment4:
                        increment = bidIncrementPresets[3];
                        break;
                }

                double newBid = currentBid + increment;
                // setText triggers the text watcher, which updates the lot total and reruns
                // validation for the new amount.
                txtBidAmount.setText(Double.toString(newBid));
            }
        });

        switchLotNotifyChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores true under the user's notification path for this lot; unchecked
                // stores null, and updateChildren with a null value deletes that node.
                Map<String, Object> childUpdates = new HashMap<>();
                if (isChecked)
                    childUpdates.put("/userAuctionPreferences/" + SecurityService.getInstance().mLoggedInUser.id + "/notification/" + auctionId + "/" + lotId, true);
                else
                    childUpdates.put("/userAuctionPreferences/" + SecurityService.getInstance().mLoggedInUser.id + "/notification/" + auctionId + "/" + lotId, null);

                // No completion listener is attached, so a failed write goes unreported.
                // setChecked in setNotifcation also fires this listener, writing back the value it
                // has just read.
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field is bound before the models and listeners
        // below use them.
        super.onViewCreated(view, savedInstanceState);

        //Get all the models and data for use
        auction = Data.getAuction(auctionId);
        // lot must be loaded before setupCurrentBid, whose listener reads its minimum increment on
        // every update.
        lot = Data.getLot(lotId);
        mDeviceUser = SecurityService.getInstance().mLoggedInUser;
        //check if this user can bid
        if (mDeviceUser != null) {
            if (SecurityService.getInstance().isUserAValidBidder(auctionId)) {
                Integer dBidderNumber = mDeviceUser.isOptedInToAuction(auctionId).getBidderNumber();
                // Shows the user's first name and bidder number from their opt-in for this
                // auction, for example "Anna - 12".
                String bidderdetails = mDeviceUser.FirstName + " - " + dBidderNumber.toString();
                txtCurrentBidderName.setText(bidderdetails);
            } else
                showError("Please register as a bidder.");
        } else {
            showError("Please login to bid.");

        }

        // Read from the host activity's layout, not this fragment's view.
        offlineIndicator = getActivity().findViewById(R.id.offlineCheckerContainer);
        // The live listener starts before the increments are set, but both only read state loaded
        // just above.
        setupCurrentBid();
        setupBidIncrements();
        setNotifcation();
    }

    private void setNotifcation() {
        // Nobody signed in has no notification entry to show or change; the screen already asks
        // them to log in.
        if (SecurityService.getInstance().mLoggedInUser == null) {
            // The switch is disabled so it cannot write under a missing user id.
            switchLotNotifyChange.setEnabled(false);
            return;
        }
        String notificationRef = "/userAuctionPreferences/" + SecurityService.getInstance().mLoggedInUser.id + "/notification/" + auctionId + "/" + lotId;

        // A single read sets the switch's starting state; any node at the path means notifications
        // are on.
        FirebaseDatabase.getInstance().getReference(notificationRef).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists())
                    switchLotNotifyChange.setChecked(true);
                else
                    switchLotNotifyChange.setChecked(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void showError(String msg) {
        // An empty message clears the text and removes the whole block; anything else shows it.
        if (msg.equals("")) {
            txtErrorMessage.setText("");
            layErrorMessage.setVisibility(View.GONE);
        } else {
            txtErrorMessage.setText(msg);
            layErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the CurrentBid listener so it stops writing into this fragment's views after
        // detach.
        if (lotsQuery != null) {
            lotsQuery.removeEventListener(mLotsValueEventListener);
        }
        listener = null;
    }

    private void setupBidIncrements() {
        if (lot != null) {
            // With a minimum increment of 250 the presets are 250, 500, 1250 and 2500, labelled "+
            // R 250" and so on, since %.0f drops the fractional part.
            bidIncrementPresets[0] = lot.getBidMinIncrement();
            bidIncrementPresets[1] = lot.getBidMinIncrement() * 2;
            bidIncrementPresets[2] = lot.getBidMinIncrement() * 5;
            bidIncrementPresets[3] = lot.getBidMinIncrement() * 10;

            mBtnInc1.setText(String.format("+ R %.0f", bidIncrementPresets[0]));
            mBtnInc2.setText(String.format("+ R %.0f", bidIncrementPresets[1]));
            mBtnInc3.setText(String.format("+ R %.0f", bidIncrementPresets[2]));
            mBtnInc4.setText(String.format("+ R %.0f", bidIncrementPresets[3]));
        }
    }

    private void setupCurrentBid() {
        // Read from the database; a recreated view replaces the earlier listener
        if (lotsQuery != null) lotsQuery.removeEventListener(mLotsValueEventListener);
        // Any listener left on the previous query is removed above, so a recreated view keeps a
        // single CurrentBid listener.
        mLotsReference = FirebaseDatabase.getInstance().getReference();
        lotsQuery = mLotsReference.child("bidding")
                .child(auctionId)
                .child("CurrentBid")
                .child(lotId);

        // Fires once with the stored value and again on every change, including the write
        // submitBid makes.
        mLotsValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // This method is called once with the initial value and again
                // whenever data at this location is updated.

                currentBid = ModelHelper.getDouble(dataSnapshot, "Amount");
                // Amount and bidder number are read through ModelHelper from the snapshot's
                // children.
                currentBidder = ModelHelper.getInt(dataSnapshot, "BidderNumber");

                txtCurrentBidAmount.setText(numberFormatter.format(currentBid));
                // Each update replaces whatever the user typed with current bid plus minimum
                // increment, for example 10000 plus 100 gives "10100.0", and the text watcher then
                // revalidates it.
                txtBidAmount.setText(Double.toString(currentBid + lot.getBidMinIncrement()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        // Stays registered until onDetach or the next setupCurrentBid call.
        lotsQuery.addValueEventListener(mLotsValueEventListener);

    }

    private void setTotals(Double bidAmount) {
        // Total for the lot is the per-piece bid times the piece count; 12 pieces at 1500 shows
        // "18 000".
        txtLotTotal.setText(numberFormatter.format(lotTotal * bidAmount));
    }

    private boolean isNewBidderValid() {
        // Without a signed-in user or an opt-in for this auction the bidder counts as invalid.
        if (mDeviceUser != null) {
            OptedInAuction oi = mDeviceUser.isOptedInToAuction(auctionId);
            if (oi != null) {
                // Valid unless the user's bidder number matches the current highest bidder's.
                return oi.getBidderNumber() != currentBidder;
            } else
                return false;
        } else
            return false;
    }

    private boolean isBidAmountValid(Double bidAmount) {
        // The rise over the current bid must be at least the minimum increment; with 10000 and a
        // minimum of 100, 10100 passes and 10050 fails.
        return (bidAmount - currentBid) >= lot.getBidMinIncrement();
    }

    private String getBidAmountWarnable(Double bidAmount) {
        // The rise is taken as a percentage of the current bid. With a current bid of 10000 and a
        // bid of 12000 the rise is 20%, which warns at a threshold of 15. A rise of exactly the
        // threshold does not warn. With no current bid there is nothing to compare, so no warning.
        if (currentBid == 0 || ((bidAmount - currentBid) / currentBid) * 100 <= lot.getBidWarningPercentage()) {
            return "";
        } else {
            // Only returned when a current bid exists and the rise is above the lot's threshold.
            return "Warning: The new bid amount is over " + lot.getBidWarningPercentage() + "% of the current bid.";
        }
    }

    private boolean validateBid(Double bidAmount) {
        // Checks run in a fixed order and only the first failure is reported: offline, no online
        // bidding, bidding closed, not a valid bidder, amount too low, then already the highest
        // bidder.
        if (offlineIndicator.getVisibility() == View.GONE) {
            if (auction.getHasOnlineBidding()) {
                if (auction.getBiddingActive()) {
                    if (SecurityService.getInstance().isUserAValidBidder(auctionId)) {
                        if (isBidAmountValid(bidAmount)) {
                            if (isNewBidderValid()) {
                                mErrorMessage = "";
                                return true;
                            } else {
                                mErrorMessage = "You are the current bidder.";
                            }
                        } else {
                            // The minimum increment is formatted as an int here, matching how the
                            // lot supplies it.
                            mErrorMessage = "Your bid amount needs to be higher than the minimum increment of " + Integer.toString(lot.getBidMinIncrement()) + ".";
                        }
                    } else {
                        mErrorMessage = "Please register to be a valid bidder.";
                    }
                } else {
                    mErrorMessage = "This auction is not currently open for bidding.";
                }
            } else {
                mErrorMessage = "This auction does not have online bidding.";
            }
        } else {
            mErrorMessage = "You cannot place a bid while offline. Please make sure you have an internet connection.";
        }

        return false;
    }

    private void submitBid() {
        // An empty field shows the prompt and skips everything else.
        if (!txtBidAmount.getText().toString().equals("")) {
            final Double bidAmount = Double.parseDouble(txtBidAmount.getText().toString());
            if (validateBid(bidAmount)) {
                // A positive amount is still required after validation.
                if (bidAmount > 0) {
                    // The dialog shows the per-piece bid and the lot total currently displayed;
                    // the write happens only when the positive button is pressed.
                    UIDialogHelper.showDialog(getContext(),
                            "Your Bid: R " + numberFormatter.format(bidAmount) + " (Per Piece) | Lot Total: R " + txtLotTotal.getText(),
                            "This is the bid amount you are submitting. Are you sure you want to submit?",
                            "Submit Bid", "Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The device's ANDROID_ID is stored on the bid record as its
                                    // Device field.
                                    String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                    OptedInAuction oiAuction = mDeviceUser.isOptedInToAuction(auctionId);

                                    //Setup Bidder map
                                    Map<String, Object> bidder = new HashMap<>();
                                    // The bidder map keys the user id to true next to their bidder
                                    // number.
                                    bidder.put(mDeviceUser.id, true);
                                    bidder.put("BidderNumber", oiAuction.getBidderNumber());

                                    //Setup Lot map
                                    Map<String, Object> lot = new HashMap<>();
                                    // This local map named lot shadows the lot field within this
                                    // callback.
                                    lot.put(lotId, true);

                                    //calc rank
                                    long rank = auction.getOpenBiddingTime() - (new Date()).getTime();

                                    //Setup new bid map
                                    Map<String, Object> newBid = new HashMap<>();
                                    newBid.put("Amount", bidAmount);
                                    newBid.put("Time", ServerValue.TIMESTAMP);
                                    newBid.put("Bidder", bidder);
                                    newBid.put("Lot", lot);
                                    newBid.put("Device", androidId);
                                    // Rank is the auction's opening bidding time minus the current
                                    // device time in milliseconds, so it falls as time passes and
                                    // a later bid gets a lower rank.
                                    newBid.put("Rank", rank);

                                    // Create a new reference to write in several locations
                                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                                    String path = "bidding/" + auctionId;
                                    // push().getKey() makes a unique child key on the client
                                    // without writing anything, so the same key can be used in the
                                    // bid record and in BidRef.
                                    String newBidUid = ref.child(path).push().getKey();

                                    //Setup current bid map for updating main bid node
                                    Map<String, Object> currentBidMap = new HashMap<>();
                                    // Same fields the CurrentBid listener reads, plus the bidder
                                    // id and the key of the full bid record.
                                    currentBidMap.put("Amount", bidAmount);
                                    currentBidMap.put("Time", ServerValue.TIMESTAMP);
                                    currentBidMap.put("BidderNumber", oiAuction.getBidderNumber());
                                    currentBidMap.put("BidderId", mDeviceUser.id);
                                    currentBidMap.put("BidRef", newBidUid);

                                    // Create the data we want to update
                                    Map<String, Object> childUpdates = new HashMap<>();
                                    // All three paths go in one updateChildren call, which the
                                    // database applies as a whole: either every path is written or
                                    // none is.
                                    childUpdates.put("/bidding/" + auctionId + "/Bids/" + newBidUid, newBid);
                                    // Writing this path also fires this fragment's CurrentBid
                                    // listener, which refreshes the current bid and refills the
                                    // field.
                                    childUpdates.put("/bidding/" + auctionId + "/CurrentBid/" + lotId, currentBidMap);
                                    childUpdates.put("/bidding/" + auctionId + "/Bidders/" + mDeviceUser.id + "/" + lotId, true);

                                    // Do a deep-path update in order to make sure transaction is made as expected
                                    ref.updateChildren(childUpdates)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // On success the bid is logged to analytics and the
                                                    // user is marked as an active bidder.
                                                    if (task.isSuccessful()) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(FirebaseAnalytics.Param.VALUE, bidAmount.toString());
                                                        bundle.putString("lot_id", lotId);
                                                        bundle.putString("bidder_id", mDeviceUser.id);
                                                        mFirebaseAnalytics.logEvent("PLACE_BID", bundle);
                                                        mFirebaseAnalytics.setUserProperty("USER_TYPE", "active_bidder");

                                                        // A host that implements the interface is told to
                                                        // close the bid screen; otherwise a message stays on
                                                        // screen.
                                                        if (listener != null) {
                                                            listener.onBidCloseSelected();
                                                        } else {
                                                            showError("Bid submitted");
                                                        }
                                                    } else {
                                                        // On failure the exception's message is shown if
                                                        // there is one.
                                                        Exception e = task.getException();
                                                        if (e != null) {
                                                            showError(e.getMessage());
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }, null);
                } else {
                    showError("Invalid bid amount.");
                }
            } else {
                showError(mErrorMessage);
            }
        } else {
            showError("Please capture a bid");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing the interface is kept; any other context leaves listener null.
        if (context instanceof BidFragment.OnBidInteractionsListener) {
            listener = (BidFragment.OnBidInteractionsListener) context;
        }
    }

    /**
     * Implemented by the host activity, which is called once a bid has been written.
     */
    public interface OnBidInteractionsListener {
        void onBidCloseSelected();
    }
}
