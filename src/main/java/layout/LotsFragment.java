/*
 * Shows the lots of one auction in a RecyclerView. The auction comes from the "auctionId"
 * argument, and the list switches between a two-column catalogue grid, a row list and a quick-bid
 * list. onCreate clears the shared lists in Data and attaches three Firebase Realtime Database
 * child listeners: published lots for the auction, current bids keyed by lot, and the lot keys the
 * logged-in user has bid on. Each event rewrites those shared lists, joins bids onto lots and
 * refreshes the adapter built in onCreateView, and bid events also recompute the auction total in
 * the header. A connection listener, live between onStart and onStop, toggles an offline banner.
 * The options menu either toggles favourite filtering or hands off to the host's filter screen.
 */
package layout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.CurrentBid;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.LotsRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.BaseFragment;
import cysarel.com.sgbauction.uihelpers.CellSpacingItemDecoration;
import cysarel.com.sgbauction.uihelpers.RowSpacingItemDecoration;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A fragment representing the list of lots of an auction.
 */
public class LotsFragment extends BaseFragment {

    /**
     * Host callbacks, set in onAttach only when the context implements the interface. The register
     * button calls it, and the adapter receives it. It is cleared in onDetach.
     */
    private OnLotsInteractionListener listener;
    /**
     * Set in onAttach when the host implements the interface. It is called from the filter menu
     * item and is null-checked there.
     */
    private OnFilterInteractionListener filterListener;
    /**
     * This is the database root, not a lots node; the lots, bids and bidders queries are all built
     * as children of it.
     */
    private DatabaseReference mLotsReference;
    /**
     * Each query is kept next to its listener so onDestroy can detach the listener from the same
     * query. mLotsBidOnQuery and its listener stay null when nobody was logged in during onCreate.
     */
    private Query lotsQuery;
    private Query mLotsBidOnQuery;
    private Query currentBidQuery;
    private ChildEventListener mLotsChildEventListener;
    private ChildEventListener mCurrentBidChildEventListener;
    private ChildEventListener mLotsBidOnChildEventListener;
    /**
     * The decoration currently on mRecycler. setListLayout removes it before adding a new one, so
     * spacing does not stack on every layout switch.
     */
    private RecyclerView.ItemDecoration currentItemDecoration;
    private RecyclerView mRecycler;
    private List<Lot>mFilteredLots;
    private LotsRecyclerViewAdapter mAdapter;
    private Auction auction;
    /**
     * Used both as the equalTo value for the lots query and as a path key under "bidding".
     */
    private String auctionId;

    /**
     * Inflated once and then reused, so a later onCreateView returns the same view hierarchy
     * rather than inflating a new one.
     */
    private View rootView;
    private ProgressBar progressBar;
    private TextView mAuctionTotal;
    private TextView mMyBidsMessage;
    private LinearLayout mOfflineMessage;
    private DatabaseReference connectedRef;
    /**
     * Last value reported by ".info/connected". showConnectionMessage combines it with
     * currentLayout.
     */
    private boolean isConnected;
    private ValueEventListener connectionListner;

    /**
     * Selects the layout manager, the adapter's layout type, the filter used by filterLots and
     * whether the offline banner may show. Catalogue is the default.
     */
    private int currentLayout = LAYOUT_COLUMN;
    public static final int LAYOUT_COLUMN = 0;
    public static final int LAYOUT_ROW = 1;
    public static final int LAYOUT_QUICK_BID = 2;

    private WebView mPDFTest;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String SCREEN_NAME = "LOTS_VIEW";

    /**
     * UK-locale formatter whose grouping separator is replaced with a space in onCreate. It is
     * used only for the auction total.
     */
    private DecimalFormat numberFormatter;
    /**
     * Layout manager state saved in onPause and restored in onViewCreated, so coming back to this
     * fragment keeps the scroll position.
     */
    private Parcelable mAdapterState;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LotsFragment.
     */
    public static LotsFragment newInstance() {
        return new LotsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Track the connection state to show the offline message.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        // ".info/connected" is a special Firebase location holding the client's connection state
        // as a boolean. The listener receives the current value on attach and again on every
        // change.
        connectionListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);

                // Both branches store the flag and refresh the banner. The banner itself only
                // appears when offline and in the row or quick-bid layout.
                if (connected) {
                    isConnected=true;
                    showConnectionMessage();
                    System.out.println("connected");
                } else {
                    isConnected=false;
                    showConnectionMessage();
                    System.out.println("not connected");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        };

        // Attached here and removed in onStop, so the banner only follows the connection while the
        // fragment is started.
        connectedRef.addValueEventListener(connectionListner);


    }

    @Override
    public void onStop() {
        // connectionListner is assigned in every onStart, so this removes it from the same
        // connectedRef it was added to.
        if(connectionListner!=null){
            connectedRef.removeEventListener(connectionListner);
        }

        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments auctionId stays null and is passed unchanged to Data.getAuction and to
        // the queries below.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            auctionId =bundle.getString("auctionId");
        }

        mLotsReference = FirebaseDatabase.getInstance().getReference();
        // Every later use of auction (header, tabs, menu, analytics) depends on this lookup from
        // the shared Data store.
        auction = Data.getAuction(auctionId);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null /* class override */);

        // The shared lists are emptied before the listeners attach, so entries from a previously
        // opened auction are not mixed in. The child-added events then refill them.
        Data.lots.clear();
        Data.currentBids.clear();
        Data.lotsBidOn.clear();
        // Order does not matter for joining. updateLot looks up existing bids and updateCurrentBid
        // looks up existing lots, so a bid and its lot are linked whichever event arrives first.
        getLots();
        getCurrentBids();
        getLotsBidOn();

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        this.setHasOptionsMenu(true);

        // The cast relies on NumberFormat.getInstance returning a DecimalFormat.
        // getDecimalFormatSymbols returns a copy, so the edited symbols must be set back for the
        // space separator to apply. Example: 1234567.5 is formatted as "1 234 567.5".
        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.UK);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        numberFormatter.setDecimalFormatSymbols(symbols);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lots, null);
        }

        mRecycler = rootView.findViewById(R.id.rvLots);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout of itself.
        mRecycler.setHasFixedSize(true);

        progressBar = rootView.findViewById(R.id.progressBar);
        mAuctionTotal = rootView.findViewById(R.id.txtLots_AuctionTotal);
        mMyBidsMessage = rootView.findViewById(R.id.txtLots_BidderMessage);
        mOfflineMessage = rootView.findViewById(R.id.viewLots_InternetConnection);



        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setToolbarTitle(auction.getName());

            }
        }

        // Opening and closing times are shown only for auctions with online bidding. Otherwise the
        // whole times row is hidden.
        if (auction.getHasOnlineBidding()) {

            TextView txtStartDate = rootView.findViewById(R.id.txtLots_AuctionStartDate);
            TextView txtEndDate = rootView.findViewById(R.id.txtLots_AuctionEndDate);
            TextView txtStartTime = rootView.findViewById(R.id.txtLots_AuctionStartTime);
            TextView txtEndTime = rootView.findViewById(R.id.txtLots_AuctionEndTime);

            // Each Date is formatted twice, once with the date pattern and once with the time
            // pattern, into separate text views.
            SimpleDateFormat timeFormat = new SimpleDateFormat(AppConstants.SHORT_TIME_FORMAT);
            SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.LONG_DATE_FORMAT);

            Date openingTime = auction.getAuctionOpeningTimeAsDate();
            txtStartDate.setText(dateFormat.format(openingTime));
            txtStartTime.setText(timeFormat.format(openingTime));

            Date closingTime = auction.getAuctionClosingTimeAsDate();
            txtEndDate.setText(dateFormat.format(closingTime));
            txtEndTime.setText(timeFormat.format(closingTime));
        } else {
            LinearLayout layoutTimes = rootView.findViewById(R.id.viewLots_AuctionTimes);
            layoutTimes.setVisibility(View.GONE);

        }

        // The private-sale flag is true only when the type equals "privateSale". The initial lots
        // come from filterLots, which uses currentLayout (the catalogue layout at this point).
        mAdapter = new LotsRecyclerViewAdapter(auction.getId(),auction.getName().toUpperCase(),(auction.getType().equals("privateSale")), filterLots(), listener,getActivity());
        mRecycler.setAdapter(mAdapter);

        // The progress bar is hidden as soon as the adapter is attached, without waiting for the
        // first listener events.
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }

        RadioGroup group = (RadioGroup)rootView.findViewById(R.id.radioGroup_lotsTabs);
        // Each tab maps to one layout constant, and choosing a tab runs the full switchListLayout
        // path.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                switch(checkedId) {
                    case R.id.radioLots_Catalogue:

                        switchListLayout(LAYOUT_COLUMN);
                        break;
                    case R.id.radioLots_Bidding:
                        switchListLayout(LAYOUT_ROW);
                        break;
                    case R.id.radioLots_QuickBid:
                        switchListLayout(LAYOUT_QUICK_BID);
                        break;
                }
            }
        });

        RadioButton btnQuickBid = rootView.findViewById(R.id.radioLots_QuickBid);


        // Hide quick bid for private sales and auctions not open for online bidding
        if(auction.getType().equals("privateSale")||!auction.getHasOnlineBidding()||!auction.isOpen()){
            if(btnQuickBid!=null){
                btnQuickBid.setVisibility(View.GONE);

            }

            mMyBidsMessage.setVisibility(View.GONE);
        }

        // Private sales reuse the bidding tab under a different label; the layout it selects is
        // still LAYOUT_ROW.
        if(auction.getType().equals("privateSale")){
            RadioButton radioBiddingTab = rootView.findViewById(R.id.radioLots_Bidding);
            radioBiddingTab.setText("PRICE LIST");
        }

        // Checking the tab may already run switchListLayout through the group listener. Setting
        // currentLayout and calling setListLayout directly makes sure the grid is configured even
        // when the tab was already checked.
        RadioButton radioCatalogueTab = rootView.findViewById(R.id.radioLots_Catalogue);
        radioCatalogueTab.setChecked(true);
        currentLayout = LAYOUT_COLUMN;
        setListLayout();

        // Sign in/register for auction message
        final TextView txtSignInMessage = rootView.findViewById(R.id.txtLots_SignInMessage);
        Button btnRegisterForAuction = rootView.findViewById(R.id.btnLots_AuctionRegister);

        // The banner has four states: auction closed; logged in but not registered (register
        // button shown); registered; and not logged in.
        if(auction.isClosed()){
            btnRegisterForAuction.setVisibility(View.GONE);
            txtSignInMessage.setText("Auction closed.");
            txtSignInMessage.setBackgroundResource(R.drawable.back_verydarkgrey);
            txtSignInMessage.setVisibility(View.VISIBLE);
        }else {
            final User user = SecurityService.getInstance().mLoggedInUser;

            if (user != null) {
                // A null result means the user has not opted in; any non-null result is treated as
                // registered.
                if(user.isOptedInToAuction(auctionId)==null) {
                    txtSignInMessage.setVisibility(View.GONE);
                    btnRegisterForAuction.setVisibility(View.VISIBLE);
                    btnRegisterForAuction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the user cannot register, a dialog with
                            // AppConstants.REGISTER_MESSAGE is shown and the host is not told.
                            if (user.canRegisterForAuction()) {
                                if (listener != null) {
                                    listener.onAuctionRegisterSelected(auctionId);
                                }
                            }
                            else{
                                UIDialogHelper.showDialog(getContext(),"Account Invalid", AppConstants.REGISTER_MESSAGE,"Ok","");
                            }
                        }
                    });
                }else{
                    btnRegisterForAuction.setVisibility(View.GONE);
                    txtSignInMessage.setText("REGISTERED");
                    txtSignInMessage.setBackgroundResource(R.drawable.back_almostblack);
                    txtSignInMessage.setVisibility(View.VISIBLE);
                }
            } else {
                btnRegisterForAuction.setVisibility(View.GONE);
                txtSignInMessage.setText("Sign In to Register");
                txtSignInMessage.setBackgroundResource(R.drawable.back_verydarkgrey);
                txtSignInMessage.setVisibility(View.VISIBLE);
            }
        }
        // The banner acts only when nobody is logged in. It asks the host to start login and then
        // leaves this screen with onBackPressed. A host that does not implement
        // MenuFragment.OnMenuInteractionsListener makes the tap do nothing.
        txtSignInMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecurityService.getInstance().mLoggedInUser == null)
                {
                    if(getActivity() instanceof MenuFragment.OnMenuInteractionsListener) {
                        ((MenuFragment.OnMenuInteractionsListener) getActivity()).onLogin();
                        getActivity().onBackPressed();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Restores into the layout manager that onCreateView just installed through setListLayout.
        // The state was saved in onPause.
        if (mAdapterState != null) {
            RecyclerView.LayoutManager layoutManager = mRecycler.getLayoutManager();
            layoutManager.onRestoreInstanceState(mAdapterState);
        }
        // The staggered-closing dialog needs online bidding and staggered lots, and the
        // per-auction preference must still allow it.
        if (auction.getHasOnlineBidding() && auction.getHasStaggeredLots() && Data.getShowStaggeredLotsMessagePreference(getActivity(),auctionId)) {
            showStaggeredLotsMessage();
        }

        // Logs a VIEW_ITEM_LIST event with the auction id as ITEM_CATEGORY each time the view is
        // created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, auction.getId());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

        // Mark the user as browsing if not logged in.
        if (SecurityService.getInstance().mLoggedInUser == null) {
            mFirebaseAnalytics.setUserProperty("USER_TYPE", "browsing");
        }
    }

    /**
     * The catalogue layout never shows the offline banner, even while disconnected.
     */
    private void showConnectionMessage(){
        if(!isConnected&&(currentLayout ==LAYOUT_ROW||currentLayout ==LAYOUT_QUICK_BID)){
            mOfflineMessage.setVisibility(View.VISIBLE);
        }else{
            mOfflineMessage.setVisibility(View.GONE);
        }
    }
    private void showStaggeredLotsMessage(){
        // A final copy for the anonymous listener. It holds the auction id at the moment the
        // dialog is built.
        final String finalAuctionId = auctionId;
        // Formats each closing time as the time pattern, " - ", then the long date pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.SHORT_TIME_FORMAT + " - " + AppConstants.LONG_DATE_FORMAT);
        UIDialogHelper.showDialog(getContext(),"Staggered Lot Closing", "Please note that auction lots close at different times (staggered intervals). The first group of lots close at "
                +
                dateFormat.format(auction.getFirstLotClosingTimeAsDate()) +
                " and the last group of lots close at " +
                dateFormat.format(auction.geLastLotClosingTimeAsDate()) +
                ".\nPlease check the individual lot details for the relevant closing times.","Ok","Don't Show Again",null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores false in the per-auction preference that onViewCreated checks, so the
                // dialog is skipped for this auction from then on.
                Data.setShowStaggeredLotsMessagePreference(getActivity(), false, finalAuctionId);
            }
        });
    }

    /**
     * Applies currentLayout to the adapter and the RecyclerView. The column layout gets a
     * two-column GridLayoutManager with cell spacing. Row and quick bid share a vertical
     * LinearLayoutManager with row spacing. Both decorations are built with 16.
     */
    private void setListLayout(){
        mAdapter.setLayoutType(currentLayout);

        GridLayoutManager layoutManager2Col = null;
        LinearLayoutManager layoutManager = null;

        // The old decoration must come off before the switch; otherwise each change would add
        // another one on top.
        if(currentItemDecoration!=null){mRecycler.removeItemDecoration(currentItemDecoration);}

        switch (currentLayout){
            case LAYOUT_COLUMN:
                currentItemDecoration = new CellSpacingItemDecoration(16);
                layoutManager2Col = new GridLayoutManager(getContext(), 2);
                mRecycler.setLayoutManager(layoutManager2Col);
                break;
            case LAYOUT_ROW:case LAYOUT_QUICK_BID:
                currentItemDecoration = new RowSpacingItemDecoration(16);
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mRecycler.setLayoutManager(layoutManager);
        }

        mRecycler.addItemDecoration(currentItemDecoration);
    }

    /**
     * Sets the layout, rebuilds the list for it and refreshes the banner. Example: switching to
     * quick bid when Data.getFilteredLots(true) returns no lots gives size 0, so the bids message
     * becomes visible.
     */
    public void switchListLayout(int layout){
        currentLayout = layout;

        setListLayout();

        // Setting the adapter again, after the layout manager changed, makes the RecyclerView
        // rebind its items for the new layout type.
        mRecycler.setAdapter(mAdapter);
        List<Lot> lots = filterLots();
        if(lots.size()>0){
            mMyBidsMessage.setVisibility(View.GONE);
        }else{
            mMyBidsMessage.setVisibility(View.VISIBLE);
        }
        mAdapter.setLots(lots);
        mAdapter.notifyDataSetChanged();

        // The banner depends on the layout as well as the connection, so it is re-evaluated after
        // every switch.
        showConnectionMessage();
    }

    /**
     * The quick-bid layout asks Data for lots with true; the catalogue and row layouts ask with
     * false.
     */
    private List<Lot> filterLots(){
        if(currentLayout ==LAYOUT_QUICK_BID){
            return Data.getFilteredLots(true);
        }else{
            return Data.getFilteredLots(false);

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Icons are set from the current Data.lotFilter state, so a filter kept from earlier shows
        // as active when the menu is built.
        inflater.inflate(R.menu.lots_action_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_filter);
        if (item != null) {
            setFilterIcon(item);
        }
        final MenuItem item2 = menu.findItem(R.id.action_favourtie);
        if (item2 != null) {
            setFavouriteIcon(item2);
        }
    }

    private void getLots() {
        // Orders lotsPublished by AuctionRef and keeps only children equal to auctionId, so only
        // this auction's published lots arrive.
        lotsQuery = mLotsReference.child("lotsPublished").orderByChild("AuctionRef").equalTo(auctionId);

        mLotsChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Added and changed events both parse a fresh Lot and go through updateLot, which
                // replaces the lot by id or appends it.
                Lot lot = new Lot(dataSnapshot);
                updateLot(lot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Lot lot = new Lot(dataSnapshot);
                updateLot(lot);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        lotsQuery.addChildEventListener(mLotsChildEventListener);
    }

    private void getCurrentBids() {
        // Children under CurrentBid are keyed by lot id; the snapshot key is used as lotId below.
        currentBidQuery = mLotsReference.child("bidding").child(auctionId).child("CurrentBid");
        mCurrentBidChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                CurrentBid bid = null;
                // The logged-in user is read at event time, and their id is passed into the bid;
                // an empty string is passed when nobody is logged in.
                if(SecurityService.getInstance().mLoggedInUser!=null) {
                    bid = new CurrentBid(dataSnapshot,SecurityService.getInstance().mLoggedInUser.id);
                }else{
                    bid = new CurrentBid(dataSnapshot,"");
                }
                String lotId = dataSnapshot.getKey();
                updateCurrentBid(lotId, bid);
                // The total is recomputed over all current bids after each change.
                setAuctionTotal();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                CurrentBid bid = null;
                if(SecurityService.getInstance().mLoggedInUser!=null) {
                    bid = new CurrentBid(dataSnapshot,SecurityService.getInstance().mLoggedInUser.id);
                }else{
                    bid = new CurrentBid(dataSnapshot,"");
                }

                String lotId = dataSnapshot.getKey();
                updateCurrentBid(lotId, bid);
                setAuctionTotal();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // On removal, a CurrentBid built with no snapshot is passed for that lot id
                // through the same update path, then the total is recomputed.
                CurrentBid bid = new CurrentBid();
                String lotId = dataSnapshot.getKey();
                updateCurrentBid(lotId, bid);
                setAuctionTotal();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        currentBidQuery.addChildEventListener(mCurrentBidChildEventListener);
    }

    private void getLotsBidOn() {
        // Only attached when a user was logged in during onCreate; otherwise Data.lotsBidOn stays
        // empty.
        if (SecurityService.getInstance().mLoggedInUser != null) {
            String userId = SecurityService.getInstance().mLoggedInUser.id;

            // Reads bidding/auctionId/Bidders/userId. Each child key is taken as a lot id the user
            // has bid on.
            mLotsBidOnQuery = mLotsReference.child("bidding").child(auctionId).child("Bidders").child(userId);

            mLotsBidOnChildEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    // The contains check keeps keys unique, because change events can repeat keys
                    // already added.
                    if (!Data.lotsBidOn.contains(dataSnapshot.getKey().toString())) {
                        Data.lotsBidOn.add(dataSnapshot.getKey().toString());
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    if (!Data.lotsBidOn.contains(dataSnapshot.getKey().toString())) {
                        Data.lotsBidOn.add(dataSnapshot.getKey().toString());
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) { }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

                @Override
                public void onCancelled(DatabaseError databaseError) { }
            };

            mLotsBidOnQuery.addChildEventListener(mLotsBidOnChildEventListener);
        }
    }

    /**
     * Sets the bid on every lot with a matching id and refreshes the adapter after each match.
     */
    private void setCurrentBidOnLot(String lotId, CurrentBid bid) {

        for (Lot lot : Data.lots) {
            if (lot.getId().equals(lotId)) {
                lot.setBid(bid);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the stored bid with the same lot id, or appends it if none exists, then copies it
     * onto the matching lot. The loop breaks right after set, so only the first match is replaced.
     * Example: a second event for lot "7" overwrites the entry added by the first.
     */
    private void updateCurrentBid(String lotId, CurrentBid bid) {
        boolean bidUpdated = false;
        for (CurrentBid currentBid : Data.currentBids) {
            if (currentBid.getLotId().equals(lotId)) {
                int index = Data.currentBids.indexOf(currentBid);
                Data.currentBids.set(index, bid);
                bidUpdated = true;
                break;
            }
        }
        if (!bidUpdated) {
            Data.currentBids.add(bid);
        }
        setCurrentBidOnLot(lotId, bid);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sums each bid amount multiplied by its lot's quantity total. Example: 1000 on a lot with
     * total 3, plus 250 on a lot not yet loaded (factor 0), gives 3000, shown as "R 3 000".
     */
    private void setAuctionTotal() {
        double total = 0;
        for (CurrentBid bid : Data.currentBids) {
           total +=bid.getAmount()*getLotInclusiveTotal(bid.getLotId());
        }
        mAuctionTotal.setText("R " + numberFormatter.format(total));
    }

    /**
     * Returns the quantities total of the first lot with this id. It returns 0 while the lot has
     * not arrived, so that bid adds nothing to the auction total.
     */
    private double getLotInclusiveTotal(String lotId) {
        for (Lot lot : Data.lots) {
            if (lot.getId().equals(lotId)) {
                return lot.getQuantities().getTotal();
            }
        }
        return 0.00;
    }

    /**
     * Replaces the lot with the same id, or appends it if new. In both cases any bid already
     * received is copied onto the fresh Lot object first. The adapter then gets a re-filtered
     * list.
     */
    private void updateLot(Lot lot) {
        // Find the lot
        boolean lotUpdated = false;
        for (Lot l : Data.lots) {
            if (l.getId().equals(lot.getId())) {
                CurrentBid bid = getCurrentBidForLot(lot.getId());
                if (bid != null) {
                    lot.setBid(bid);
                }
                int index = Data.lots.indexOf(l);
                Data.lots.set(index, lot);
                lotUpdated = true;
                break;
            }
        }

        // If a new lot was created, add it to the list
        if (!lotUpdated) {
            CurrentBid bid = getCurrentBidForLot(lot.getId());
            if (bid != null) {
                lot.setBid(bid);
            }
            Data.lots.add(lot);
        }
        mAdapter.setLots(filterLots());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first stored bid for the lot, or null when no bid event has arrived for it.
     */
    private CurrentBid getCurrentBidForLot(String lotId){
        for (CurrentBid bid : Data.currentBids) {
            if (bid.getLotId().equals(lotId)) {
                return bid;
            }
        }
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Favourite flips the shared flag and re-filters at once. Filter hands off to the host
        // with the auction's online-bidding flag, and its icon is refreshed from Data.lotFilter at
        // that moment.
        switch (item.getItemId()) {
            case R.id.action_favourtie:

                Data.lotFilter.setIsFavourite(!Data.lotFilter.getIsFavourite());
                setFavouriteIcon(item);
                mAdapter.setLots(filterLots());
                mAdapter.notifyDataSetChanged();
                return true;
            case R.id.action_filter:
                if (filterListener != null) {
                    filterListener.onFilterSelected(auction.getHasOnlineBidding());
                }
                setFilterIcon(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the list icon while in the column layout and the grid icon in any other layout.
     */
    private void setDisplayIcon(MenuItem item){
        if (currentLayout == LAYOUT_COLUMN) {
            item.setIcon(R.drawable.list_icon);
        } else {
            item.setIcon(R.drawable.grid_icon);
        }
    }

    private void setFilterIcon(MenuItem item){
        if (Data.lotFilter.hasFilter()) {
            item.setIcon(R.drawable.filter_active);
        } else {
            item.setIcon(R.drawable.filter_icon);
        }
    }
    private void setFavouriteIcon(MenuItem item){
        if (Data.lotFilter.getIsFavourite()) {
            item.setIcon(R.drawable.favourite_menu_active);
        } else {
            item.setIcon(R.drawable.favourite_menu);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is set only when the host implements its interface; otherwise it stays
        // null and its callers check for that.
        if (context instanceof OnLotsInteractionListener) {
            listener = (OnLotsInteractionListener) context;
        }
        if (context instanceof OnFilterInteractionListener) {
            filterListener = (OnFilterInteractionListener) context;
        }

    }

    @Override
    public void onPause() {
        super.onPause();


        // Saves the scroll state only when a layout manager exists, so onViewCreated restores it
        // only after a real save.
        if (mRecycler != null && (mRecycler.getLayoutManager()!=null)) {
            mAdapterState = mRecycler.getLayoutManager().onSaveInstanceState();
        }

    }

    @Override
    public void onDestroy() {
        // Each removal is guarded the same way its listener was created. The connection listener
        // is handled in onStop instead.
        if (mLotsChildEventListener != null) {
            lotsQuery.removeEventListener(mLotsChildEventListener);
        }
        if (mCurrentBidChildEventListener != null) {
            currentBidQuery.removeEventListener(mCurrentBidChildEventListener);
        }
        if (mLotsBidOnChildEventListener != null) {
            mLotsBidOnQuery.removeEventListener(mLotsBidOnChildEventListener);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



    /**
     * Implemented by the host activity. This fragment calls onAuctionRegisterSelected itself and
     * also hands the listener to the adapter.
     */
    public interface OnLotsInteractionListener {

        void onLotSelected(String lotId, String bidRef,Lot lot, String lotTitle);

        void onFavouriteSelected(String lotId, Lot lot);

        void onAuctionRegisterSelected(String auctionId);

    }

    public interface OnFilterInteractionListener {
        /**
         * hasBidding is the auction's online-bidding flag at the time the filter item was chosen.
         */
        void onFilterSelected(boolean hasBidding);
    }




}
