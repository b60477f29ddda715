/*
 * Shows one auction lot from a Firebase Realtime Database, with a details tab (description, animal
 * counts, photos, animal list) and a bidding tab (current bid, lot total, closing time, live
 * countdown, bid history). onCreate reads auctionId and lotId from the arguments and starts
 * collecting this lot's bids. onViewCreated attaches value listeners for the auction, the lot and
 * the lot's current bid; they fill the shared fields mAuction, mLot and mCurrentBid and redraw
 * from them. The lot is drawn only after both the lot snapshot and mAuction exist, because bindLot
 * and the state setters read the auction. Host activity listeners picked up in onAttach receive
 * bid and contact clicks, database listeners are removed in onDestroy and onStop, and the
 * countdown stops in onPause.
 */
package layout;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.Bid;
import cysarel.com.sgbauction.model.CurrentBid;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.BidItemRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.LotAnimalRecyclerViewAdapter;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.uihelpers.BaseFragment;
import cysarel.com.sgbauction.uihelpers.RowSpacingItemDecoration;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * Use the {@link LotFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LotFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Screen name reported to Firebase Analytics when the fragment is created.
     */
    private static final String SCREEN_NAME = "LOT_VIEW";
    /**
     * Auction key, read from the arguments, used in the auctionsPublished path and every
     * bidding/<auctionId> path built here.
     */
    private String auctionId;
    private BottomNavigationView bottomNavigationView;
    /**
     * Tab to show: 0 for details, 1 for bidding. It lives on the fragment instance, so a recreated
     * view in onCreateView reopens the same tab.
     */
    private int selectedBottomNavigationIndex;
    private ScrollView layoutDetails;
    private RelativeLayout layoutBidding;
    /**
     * Lot key, used for lotsPublished/<lotId>, the lot's CurrentBid node and each bid's
     * Lot/<lotId> child.
     */
    private String lotId;
    private LotAnimalRecyclerViewAdapter mAnimalAdapter;
    private OnLotAnimalInteractionListener mListener;
    private OnLotBidInteractionListener mBidListener;
    private AboutFragment.OnAboutInteractionsListener mAboutListener;
    private RecyclerView mAnimalRecycler;
    private RecyclerView mBidRecycler;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BidItemRecyclerViewAdapter mBidAdapter;
    private User mDeviceUser;
    private Button btnPlaceBid;
    private Button btnPrivateSaleContact;
    private TextView txtCurrentBidAmount;
    private TextView txtTotalLotAmount;
    private TextView txtLotTimeLeft;
    private TextView txtAuctionClosingTime;
    private TextView txtPrivateSalePiecePrice;
    private TextView txtPrivateSaleTotalPrice;
    private LinearLayout viewPreviousBids;
    private TextView lblCurrentBidLabel;
    private TextView lblClosingTimeLabel;
    private LinearLayout layoutLotClosingDate;
    /**
     * Shown while the .info/connected listener reports false, hidden while it reports true.
     */
    private FrameLayout layoutOfflineMessage;
    private LinearLayout layoutPrivateSale;
    private FrameLayout layoutPrivateSaleSold;
    /**
     * Reference and listener for the connection state; added in onStart and removed in onStop.
     */
    private DatabaseReference connectedRef;
    private ValueEventListener connectionListner;
    private Auction mAuction;
    private DatabaseReference mFirebaseRef;
    /**
     * Bids that include this lot, re-sorted after each addition. The bid adapter gets this same
     * list instance, so additions appear after notifyDataSetChanged. Entries are only added in
     * this class, never removed.
     */
    private List<Bid> mCurrentBids = new ArrayList<>();
    private Lot mLot;
    /**
     * Latest snapshot of the lot's current bid; setClosingTimeUI reads its bid reference to choose
     * between SOLD and NOT SOLD.
     */
    private CurrentBid mCurrentBid;
    /**
     * Each query is stored beside its listener so the listener can later be removed from the same
     * query, both on re-registration and in onDestroy.
     */
    private Query mLotQuery;
    private Query mCurrentBidQuery;
    private Query mBiddingQuery;
    private Query mAuctionQuery;
    private ValueEventListener mAuctionValueEventListener;
    private ValueEventListener mLotValueEventListener;
    private ValueEventListener mCurrentBidValueEventListener;
    private ChildEventListener mBiddingChildEventListener;
    /**
     * Inflated once and reused by later onCreateView calls, so the views, adapters and decorations
     * on it survive view recreation.
     */
    private View rootView;
    /**
     * Offline indicator from the activity's layout; the bid button treats it being GONE as online.
     */
    private LinearLayout offlineIndicator;

    private CountDownTimer mTimer;
    /**
     * UK number format with a space as the grouping separator, so 18000 prints as "18 000".
     */
    private DecimalFormat numberFormatter;

    public LotFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are set here; auctionId and lotId come from the Bundle read in onCreate, so the
     * caller must attach them through setArguments.
     */
    public static LotFragment newInstance() {
        return new LotFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment instance starts on the details tab.
        selectedBottomNavigationIndex = 0;

        numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.UK);
        // getDecimalFormatSymbols returns a copy, so the changed symbols only take effect once set
        // back on the formatter below.
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        numberFormatter.setDecimalFormatSymbols(symbols);

        // Without arguments, auctionId and lotId stay null.
        Bundle args = getArguments();
        if (args != null) {
            auctionId = args.getString("auctionId");
            lotId = args.getString("lotId");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        mFirebaseRef = FirebaseDatabase.getInstance().getReference();
        // Bid collection starts here, before any view exists, and runs once per fragment instance;
        // getBidForLot tolerates the missing adapter until bindLot creates it.
        getBids();
    }

    @Override
    public void onStart() {
        super.onStart();
        //region Manage offline state
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectionListner = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    // layoutOfflineMessage is looked up in onCreateView, which runs before
                    // onStart.
                    layoutOfflineMessage.setVisibility(View.GONE);
                } else {
                    layoutOfflineMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        };
        connectedRef.addValueEventListener(connectionListner);
        //endregion
    }

    @Override
    public void onStop() {
        // Removing the listener here limits connection tracking to the time the fragment is
        // started.
        if (connectionListner != null) connectedRef.removeEventListener(connectionListner);
        super.onStop();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Lot looked up through Data rather than the database listener. It sets the toolbar title,
        // and the bid click handler captures it for the lot id and quantities it sends.
        final Lot tempLot = Data.getLot(this.lotId);

        if (this.getActivity() instanceof MainActivity) {
            if (tempLot != null) {
                ((MainActivity) this.getActivity()).setToolbarTitle("Lot "
                        + tempLot.getLotNumber() + " " + tempLot.getGroupIndex());
            }
        }

        // The null parent keeps the inflated view unattached; the fragment machinery adds the
        // returned view to its container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lot, null);
        }

        // get the device security user
        mDeviceUser = SecurityService.getInstance().mLoggedInUser;

        mAnimalRecycler = (RecyclerView) rootView.findViewById(R.id.rvLotAnimals);
        mAnimalRecycler.setHasFixedSize(true);

        // add even spacing, once: the reused root view keeps its decoration
        if (mAnimalRecycler.getItemDecorationCount() == 0) mAnimalRecycler.addItemDecoration(new RowSpacingItemDecoration((8)));

        mBidRecycler = (RecyclerView) rootView.findViewById(R.id.rvLot_Bids);
        mBidRecycler.setHasFixedSize(true);

        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two RecyclerViews.
        LinearLayoutManager llm;
        llm = new LinearLayoutManager(container.getContext());
        mAnimalRecycler.setLayoutManager(llm);

        llm = new LinearLayoutManager(container.getContext());
        mBidRecycler.setLayoutManager(llm);

        txtLotTimeLeft = rootView.findViewById(R.id.txtLot_TimeLeft);
        txtAuctionClosingTime = rootView.findViewById(R.id.txtLot_AuctionClosingTime);
        viewPreviousBids = rootView.findViewById(R.id.viewLot_BidHistory);
        lblCurrentBidLabel = rootView.findViewById(R.id.lblLot_CurrentBidAmount);
        lblClosingTimeLabel = rootView.findViewById(R.id.lblLot_ClosingTime);
        layoutLotClosingDate = rootView.findViewById(R.id.layout_LotClosingDate);
        layoutOfflineMessage = rootView.findViewById(R.id.layoutLot_OfflineMessage);

        layoutPrivateSale = rootView.findViewById(R.id.layoutLot_PrivateSales);
        txtPrivateSalePiecePrice = rootView.findViewById(R.id.txtLot_PrivatePiecePrice);
        txtPrivateSaleTotalPrice = rootView.findViewById(R.id.txtLot_PrivateTotalPrice);
        layoutPrivateSaleSold = rootView.findViewById(R.id.layoutLot_PrivateSold);
        btnPrivateSaleContact = rootView.findViewById(R.id.btnLot_ContactUs);
        btnPrivateSaleContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setPrivateSaleState makes this button visible only after mLot has been
                    // loaded.
                    if (mAboutListener != null) {
                        String breeder = mLot.getBreeder();
                        mAboutListener.onBreederSelected(breeder);
                    }
                }
            });

        btnPlaceBid = rootView.findViewById(R.id.btnLot_PlaceBid);
        btnPlaceBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online here means the activity's offline indicator is GONE; otherwise an Offline
                // dialog is shown instead.
                if (offlineIndicator.getVisibility() == View.GONE) {
                    // Nothing happens until the auction snapshot has loaded and Data knows the
                    // lot.
                    if (mAuction != null && tempLot != null) {
                        // A valid bidder goes straight to the host's bid screen. Otherwise there
                        // are three cases: no user gets a sign-in prompt, a verified user
                        // (case-insensitive state match) gets a registration prompt, and any other
                        // state is told to verify their email.
                        if (SecurityService.getInstance().isUserAValidBidder(auctionId)) {
                            mBidListener.onLotBidSelected(mAuction.getId(), tempLot.getId(),
                                    tempLot.getQuantities().getTotal(),
                                    tempLot.getQuantities().getMaleIncluded(),
                                    tempLot.getQuantities().getMaleExcluded(),
                                    tempLot.getQuantities().getFemaleIncluded(),
                                    tempLot.getQuantities().getFemaleExcluded());

                        } else {
                            if (mDeviceUser == null) {
                                UIDialogHelper.showDialog(getContext(), "Sign In",
                                        "You haven't signed in yet. Choose 'Sign In' to sign in to your profile or register a profile.",
                                        "Sign In", "Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Sign-in and registration are only started if the
                                                // host activity implements the matching listener
                                                // interface.
                                                if (getActivity() instanceof MenuFragment.OnMenuInteractionsListener) {
                                                    ((MenuFragment.OnMenuInteractionsListener) getActivity()).onLogin();
                                                }
                                            }
                                        }, null);
                            } else if (mDeviceUser.State.toLowerCase().equals(AppConstants.USER_STATE_VERIFIED.toLowerCase())) {
                                UIDialogHelper.showDialog(getContext(), "Not Registered for Auction",
                                        "You haven't registered for this auction yet. Choose 'register' below if you'd like to register now.",
                                        "Register", "Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (getActivity() instanceof LotsFragment.OnLotsInteractionListener) {
                                                    ((LotsFragment.OnLotsInteractionListener) getActivity()).onAuctionRegisterSelected(auctionId);
                                                }
                                            }
                                        }, null);
                            } else {
                                UIDialogHelper.showDialog(getContext(), "Bidder not Verified",
                                        "Please check your email for our activation email. If you've already verified your email please log in again.",
                                        "Ok", "");
                            }
                        }
                    }
                } else {
                    UIDialogHelper.showDialog(getContext(), "Offline",
                            "You are offline, please go online to place a bid.",
                            "Ok", "Cancel");
                }
            }
        });

        Button btn2MinRule = rootView.findViewById(R.id.btnLot_2minRule);
        btn2MinRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show2MinRuleDialog();
            }
        });

        layoutDetails = rootView.findViewById(R.id.layout_LotDetailsView);
        layoutBidding = rootView.findViewById(R.id.layLot_BiddingView);
        bottomNavigationView = rootView.findViewById(R.id.bottomNavLot);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Calling the handler directly shows the layout of the stored tab; it does not change
        // which item the bar highlights.
        onNavigationItemSelected(bottomNavigationView.getMenu().getItem(selectedBottomNavigationIndex));

        // The current bid listener attached in onViewCreated writes into these two views.
        txtCurrentBidAmount = rootView.findViewById(R.id.txtLot_CurrentBidAmount);
        txtTotalLotAmount = rootView.findViewById(R.id.txtLot_TotalLotAmount);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindLot and the state setters read mAuction, so the lot is bound only once the auction
        // is in. The auction listener calls getLot again once the auction has loaded, so the lot
        // is bound again with the auction's state. Each get* call replaces its earlier listener.
        getAuction();
        getLot();
        getCurrentBid();
        // Looked up in the activity's layout, which exists once the fragment's view has been
        // created.
        offlineIndicator = (LinearLayout) this.getActivity().findViewById(R.id.offlineCheckerContainer);
    }

    private void show2MinRuleDialog() {
        UIDialogHelper.showDialog(getContext(), "2 Minute Rule",
                "A lot will not close if a bid is received on the lot within a period of 2 minutes before the closing time as published.\n\nIn this event the closing time on the lot will automatically be extended for a further period of 2 minutes.\n\nThe lot will only close if a final bid on the lot stands alone for a period of 2 minutes.",
                "Ok", "");
    }

    private void bindLot(Lot lot) {
        // Analytics user id when nobody is signed in.
        String deviceUser = "BROWSING";
        if (SecurityService.getInstance().mLoggedInUser != null) {
            deviceUser = SecurityService.getInstance().mLoggedInUser.id;
        }
        // log the view item event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, lot.getId());
        // Item name example: lot number 12 reads as "Lot 12 - <breeder> : <species>".
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Lot " + lot.getLotNumber() + " - " + lot.getBreeder() + " : " + lot.getSpecies());
        params.putString("user_id", deviceUser);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        TextView txtLotDescription = rootView.findViewById(R.id.txtLotDescription);
        TextView txtLotSpecies = rootView.findViewById(R.id.txtLotSpecies);
        TextView txtLotQuantityTotal = rootView.findViewById(R.id.txtLotQuantityTotal);
        TextView txtMaleTotal = rootView.findViewById(R.id.txtMaleTotal);
        TextView txtFemaleTotal = rootView.findViewById(R.id.txtFemaleTotal);
        TextView txtMaleExcludedTotal = rootView.findViewById(R.id.txtMaleExcludedTotal);
        TextView txtFemaleExcludedTotal = rootView.findViewById(R.id.txtFemaleExcludedTotal);
        ImageView imgAnimal = rootView.findViewById(R.id.imgAnimal);
        ImageView imgBreederLogo = rootView.findViewById(R.id.imgBreederLogo);
        TextView txtBiddingLotSpecies = rootView.findViewById(R.id.txtBiddingLotSpecies);
        ImageView imgBiddingBreederLogo = rootView.findViewById(R.id.imgBiddingBreederLogo);

        txtBiddingLotSpecies.setText(lot.getSpecies().toUpperCase());

        // setup breeder logo
        String logoUrl = Data.getBreeder(lot.getBreeder()).getLogoImagePath();
        // An empty logo path falls back to the app icon in both image views.
        if (logoUrl.length() > 0) {
            // A progress placeholder shows while loading, and corners are rounded with a radius of
            // 10 pixels.
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.circular_progress_indicator)
                    .transform(new RoundedCorners(10));

            Glide.with(rootView.getContext())
                    .load(logoUrl)
                    .apply(myOptions)
                    .transition(withCrossFade())
                    .into(imgBreederLogo);

            Glide.with(rootView.getContext())
                    .load(logoUrl)
                    .apply(myOptions)
                    .transition(withCrossFade())
                    .into(imgBiddingBreederLogo);

        } else {
            imgBreederLogo.setImageResource(R.drawable.app_icon);
            imgBiddingBreederLogo.setImageResource(R.drawable.app_icon);
        }

        txtLotDescription.setText(lot.getDescription());
        txtLotSpecies.setText(lot.getSpecies().toUpperCase());
        txtLotQuantityTotal.setText(String.valueOf(lot.getQuantities().getTotal()));
        txtMaleTotal.setText(String.valueOf(lot.getQuantities().getMaleTotal()));
        txtFemaleTotal.setText(String.valueOf(lot.getQuantities().getFemaleTotal()));
        // Excluded counts are hidden when zero and otherwise shown with a plus sign, so 2 excluded
        // males shows "+2".
        if (lot.getQuantities().getMaleExcluded() == 0) {
            txtMaleExcludedTotal.setVisibility(View.GONE);
        } else {
            txtMaleExcludedTotal.setVisibility(View.VISIBLE);
            txtMaleExcludedTotal.setText("+" + String.valueOf(lot.getQuantities().getMaleExcluded()));
        }

        if (lot.getQuantities().getFemaleExcluded() == 0) {
            txtFemaleExcludedTotal.setVisibility(View.GONE);
        } else {
            txtFemaleExcludedTotal.setVisibility(View.VISIBLE);
            txtFemaleExcludedTotal.setText("+" + String.valueOf(lot.getQuantities().getFemaleExcluded()));
        }

        // setup animal photo
        String url = Data.getImageFQUrl(lot.getLotImageUrl());
        // An empty URL clears the photo so a previous image does not stay in the reused view.
        if (!url.equals("")) {
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.circular_progress_indicator);

            Glide.with(rootView.getContext())
                    .load(url)
                    .apply(myOptions)
                    .transition(withCrossFade())
                    .into(imgAnimal);
        } else {
            imgAnimal.setImageDrawable(null);
        }

        // When the auction's bidding is not active, the bid button, closing date and bid history
        // are hidden and the amount is relabelled as the winning bid in larger text. This branch
        // only hides; setClosingTimeUI shows the button again when bidding is active.
        if (!mAuction.getBiddingActive()) {
            btnPlaceBid.setVisibility(View.GONE);
            layoutLotClosingDate.setVisibility(View.GONE);
            viewPreviousBids.setVisibility(View.GONE);
            lblCurrentBidLabel.setText("WINNING BID");
            lblCurrentBidLabel.setTextSize(18);
            txtCurrentBidAmount.setTextSize(31);
        }

        // Both adapters are rebuilt on every lot update, so the animal list always reflects the
        // latest lot snapshot.
        mAnimalAdapter = new LotAnimalRecyclerViewAdapter(lot.getLotAnimals(), mListener,
                lot.getBreeder(), lot.getSpecies(), getActivity());
        mAnimalRecycler.setAdapter(mAnimalAdapter);

        // get the bids for this lot
        mBidAdapter = new BidItemRecyclerViewAdapter(auctionId, mCurrentBids, mDeviceUser);
        mBidRecycler.setAdapter(mBidAdapter);
    }

    //region Firebase Methods
    private void getAuction() {
        // Drops the previous listener before the query is replaced, so repeated calls do not stack
        // auction listeners.
        if (mAuctionValueEventListener != null) mAuctionQuery.removeEventListener(mAuctionValueEventListener);
        mAuctionQuery = mFirebaseRef
                .child("auctionsPublished")
                .child(auctionId);

        mAuctionValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot curSnapshot) {
                // A missing auction node is ignored and any earlier mAuction is kept.
                if (curSnapshot.getValue() != null) {
                    TextView txtAuctionName = rootView.findViewById(R.id.txtAuctionName);
                    TextView txtBiddingAuctionName = rootView.findViewById(R.id.txtBiddingAuctionName);

                    // mAuction is set before getLot so the lot listener's non-null auction check
                    // passes. A newly added value listener is called with the current data, so the
                    // lot is drawn right away.
                    mAuction = new Auction(curSnapshot);
                    txtAuctionName.setText(mAuction.getName().toUpperCase());
                    txtBiddingAuctionName.setText(mAuction.getName().toUpperCase());
                    getLot();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Database errors are only shown as a long toast; the views keep their last state.
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        mAuctionQuery.addValueEventListener(mAuctionValueEventListener);
    }

    /**
     * The lot listener re-runs bindLot and the four state setters on every lot change, then reads
     * the current bid again, whose totals need the lot. Their order matters: setLotTimer runs
     * last, so its OPEN/EXTENDED check sets the final enabled state of the bid button. The button
     * state set by setBiddingButton and setClosingTimeUI is overridden here.
     */
    private void getLot() {
        // Same replace-the-listener pattern as getAuction; getAuction calls this again once the
        // auction loads.
        if (mLotValueEventListener != null) mLotQuery.removeEventListener(mLotValueEventListener);
        mLotQuery = mFirebaseRef
                .child("lotsPublished")
                .child(lotId);

        mLotValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot curSnapShot) {
                // A lot update that arrives before the auction is skipped; the later getLot call
                // from the auction listener picks it up.
                if (curSnapShot.getValue() != null && mAuction != null) {
                    mLot = new Lot(curSnapShot);
                    bindLot(mLot);
                    setPrivateSaleState();
                    setBiddingButton();
                    setClosingTimeUI();
                    setLotTimer();
                    // Re-attaching the current bid listener redraws the amounts with the new mLot,
                    // such as a changed quantity or bidding state.
                    getCurrentBid();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        mLotQuery.addValueEventListener(mLotValueEventListener);
    }

    /**
     * Applies only while the auction's bidding is active. Bidding states are compared in upper
     * case: CLOSED shows "(SOLD)" if the current bid has a non-empty bid reference and "(NOT
     * SOLD)" otherwise; STC NOT ATTAINED shows "(NOT SOLD)"; WAITING FOR STC shows "(STC)"; any
     * other state shows the closing time and date. The three named states also disable the bid
     * button.
     */
    private void setClosingTimeUI() {
        if (mAuction.getBiddingActive()) {
            btnPlaceBid.setVisibility(View.VISIBLE);
            if (mLot.getBiddingState().toUpperCase().equals("CLOSED")) {
                btnPlaceBid.setEnabled(false);
                if (mCurrentBid != null && mCurrentBid.getBidRef() != null && !mCurrentBid.getBidRef().equals("")) {
                    txtAuctionClosingTime.setText("(SOLD)");
                } else {
                    txtAuctionClosingTime.setText("(NOT SOLD)");
                }
            } else if (mLot.getBiddingState().toUpperCase().equals("STC NOT ATTAINED")) {
                btnPlaceBid.setEnabled(false);
                txtAuctionClosingTime.setText("(NOT SOLD)");
            } else if (mLot.getBiddingState().toUpperCase().equals("WAITING FOR STC")) {
                btnPlaceBid.setEnabled(false);
                txtAuctionClosingTime.setText("(STC)");
            } else {
                Date closingDateTime = mLot.getAuctionClosingTimeAsDate();
                // Patterns come from AppConstants and use the device locale; time and date are
                // joined by two spaces.
                SimpleDateFormat timeFormatter = new SimpleDateFormat(AppConstants.SHORT_TIME_FORMAT, Locale.getDefault());
                SimpleDateFormat dateFormatter = new SimpleDateFormat(AppConstants.SHORT_DATE_FORMAT, Locale.getDefault());
                txtAuctionClosingTime.setText(timeFormatter.format(closingDateTime) + "  " + dateFormatter.format(closingDateTime));
            }
        }
    }

    private void setLotTimer() {
        // Only OPEN and EXTENDED lots can be bid on and show a countdown; every other state
        // disables the button and resets the timer text.
        if (mLot.getBiddingState().toUpperCase().equals("OPEN")
                || mLot.getBiddingState().toUpperCase().equals("EXTENDED")) {
            btnPlaceBid.setEnabled(true);
            // createAndStartTimer does nothing if a countdown is already running, so repeated lot
            // updates do not stack runnables.
            createAndStartTimer();
        } else {
            btnPlaceBid.setEnabled(false);
            stopTimer();
        }
    }

    private void setBiddingButton() {
        // Auctions without online bidding show "n/a". That text remains only when bidding is not
        // active, because setClosingTimeUI runs next and rewrites the closing text in all its
        // active branches.
        if (mAuction.getHasOnlineBidding()) {
            btnPlaceBid.setEnabled(true);
        } else {
            txtAuctionClosingTime.setText("n/a");
            btnPlaceBid.setEnabled(false);
        }
    }

    private void setPrivateSaleState() {
        // The type match is exact and case-sensitive. A private sale shows its own price panel and
        // contact button and hides the tab bar; a CLOSED private sale also shows the sold banner.
        if (mAuction.getType().equals("privateSale")) {
            layoutPrivateSale.setVisibility(View.VISIBLE);
            btnPrivateSaleContact.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.GONE);
            if (mLot.getBiddingState().toUpperCase().equals("CLOSED")) {
                layoutPrivateSaleSold.setVisibility(View.VISIBLE);
            } else {
                layoutPrivateSaleSold.setVisibility(View.GONE);
            }
        } else {
            layoutPrivateSale.setVisibility(View.GONE);
            btnPrivateSaleContact.setVisibility(View.GONE);
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One single read per bid key, at bidding/<auctionId>/Bids/<bidKey>/Lot/<lotId>. A bid counts
     * for this lot only if that child exists, and it is then built from the whole bid snapshot
     * together with the signed-in user's id, or "" when nobody is signed in.
     */
    private void getBidForLot(final DataSnapshot bidSnapshot) {
        mFirebaseRef.child("bidding")
            .child(auctionId)
            .child("Bids")
            .child(bidSnapshot.getKey())
            .child("Lot")
            .child(lotId)
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot lotSnapshot) {
                    if (lotSnapshot.getValue() != null) {
                        Bid bid;
                        if (SecurityService.getInstance().mLoggedInUser != null) {
                            bid = new Bid(bidSnapshot, SecurityService.getInstance().mLoggedInUser.id);
                        } else {
                            bid = new Bid(bidSnapshot, "");
                        }
                        mCurrentBids.add(bid);
                        // These reads finish in any order, so sorting after each insert keeps the
                        // list in Bid's natural order whatever the arrival order.
                        Collections.sort(mCurrentBids);
                        // The bid adapter holds this same list instance, so notifying it is enough
                        // to show the added bid. Before the lot is bound there is no adapter yet,
                        // and bindLot's adapter shows the list.
                        if (mBidAdapter != null) mBidAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Listens to bidding/<auctionId>/CurrentBid/<lotId> and shows the price per piece and the
     * total for the lot. For example, a bid of 1500 on a lot with a total quantity of 12 shows "R
     * 1 500" and "R 18 000". With no positive amount, both fields show "-". Until the lot is
     * bound nothing is shown; the lot listener then reads the current bid again.
     */
    private void getCurrentBid() {
        if (mCurrentBidValueEventListener != null) mCurrentBidQuery.removeEventListener(mCurrentBidValueEventListener);
        mCurrentBidQuery = mFirebaseRef.child("bidding")
                .child(auctionId)
                .child("CurrentBid")
                .child(lotId);

        mCurrentBidValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot curSnapshot) {
                // mCurrentBid is stored even before the lot loads, so the next setClosingTimeUI
                // call can already see its bid reference.
                if (SecurityService.getInstance().mLoggedInUser != null) {
                    mCurrentBid = new CurrentBid(curSnapshot, SecurityService.getInstance().mLoggedInUser.id);
                } else  {
                    mCurrentBid = new CurrentBid(curSnapshot, "");
                }
                // Without a lot there is no quantity for the total; the lot listener calls
                // getCurrentBid again once mLot is set.
                if (mLot == null) return;

                String currentBidAmount = "-";
                String lotCost = "-";
                // A CLOSED lot with a positive STC agreed amount shows that amount rather than the
                // last bid. For example, an agreed 1200 on a lot of 10 shows "R 1 200" and "R 12
                // 000"; otherwise a positive bid amount is used in the same way.
                if (mLot.getBiddingState().toUpperCase().equals("CLOSED")
                        && mCurrentBid.getStcAgreedAmount() > 0) {
                    // store the current winning bid
                    currentBidAmount = "R " + numberFormatter.format(mCurrentBid.getStcAgreedAmount());

                    // work out the amount for the lot
                    lotCost = "R " + numberFormatter.format(mCurrentBid.getStcAgreedAmount() * mLot.getQuantities().getTotal());
                } else if (mCurrentBid.getAmount() > 0) {
                    // store the current winning bid
                    currentBidAmount = "R " + numberFormatter.format(mCurrentBid.getAmount());

                    // work out the amount for the lot
                    lotCost = "R " + numberFormatter.format(mCurrentBid.getAmount() * mLot.getQuantities().getTotal());
                }

                // In a private sale, "-" becomes "POA" in both private sale fields.
                if (mAuction != null && mAuction.getType().equals("privateSale")) {
                    // Only the per-piece text is checked, because both texts are "-" or both are
                    // set.
                    if (currentBidAmount.equals("-")) {
                        txtPrivateSalePiecePrice.setText("POA");
                        txtPrivateSaleTotalPrice.setText("POA");
                    } else {
                        txtPrivateSalePiecePrice.setText(currentBidAmount);
                        txtPrivateSaleTotalPrice.setText(lotCost);
                    }
                } else {
                    txtCurrentBidAmount.setText(currentBidAmount);
                    txtTotalLotAmount.setText(lotCost);
                }

                // Re-runs the closing text so SOLD or NOT SOLD follows the new bid reference. mLot
                // is only set while mAuction is non-null, so both are available here.
                setClosingTimeUI();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        mCurrentBidQuery.addValueEventListener(mCurrentBidValueEventListener);
    }

    /**
     * Listens to all bids of the auction ordered by their Rank child. onChildAdded fires once for
     * each existing bid and then for each new one, and each call does its own per-lot read.
     */
    private void getBids() {
        mBiddingQuery = mFirebaseRef.child("bidding")
                .child(auctionId)
                .child("Bids")
                .orderByChild("Rank");

        mBiddingChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot bidSnapshot, String prevKey) {
                // get the lot from the bid
                getBidForLot(bidSnapshot);
            }

            // The changed, removed and moved callbacks are empty, so such events leave
            // mCurrentBids as it was.
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        mBiddingQuery.addChildEventListener(mBiddingChildEventListener);
    }
    //endregion

    //region Overrides
    @Override
    public void onAttach(@NonNull Context context) {
        // Each host interface is optional; any the activity does not implement leaves its field
        // null.
        super.onAttach(context);
        if (context instanceof OnLotAnimalInteractionListener) {
            mListener = (OnLotAnimalInteractionListener) context;
        }
        if (context instanceof OnLotBidInteractionListener) {
            mBidListener = (OnLotBidInteractionListener) context;
        }
        if (context instanceof AboutFragment.OnAboutInteractionsListener) {
            mAboutListener = (AboutFragment.OnAboutInteractionsListener) context;
        }
    }

    @Override
    public void onDestroy() {
        // Removes all four database listeners when the fragment is destroyed; the connection
        // listener is removed earlier, in onStop.
        if (mLotValueEventListener != null) {
            mLotQuery.removeEventListener(mLotValueEventListener);
        }
        if (mCurrentBidValueEventListener != null) {
            mCurrentBidQuery.removeEventListener(mCurrentBidValueEventListener);
        }
        if (mBiddingChildEventListener != null) {
            mBiddingQuery.removeEventListener(mBiddingChildEventListener);
        }
        if (mAuctionValueEventListener != null) {
            mAuctionQuery.removeEventListener(mAuctionValueEventListener);
        }
        super.onDestroy();
    }

    /**
     * Countdown handler and runnable: both are non-null while a countdown runs and both null
     * otherwise.
     */
    Handler mLotTimerHandler;
    Runnable mLotTimerRunnable;

    @Override
    public void onPause() {
        super.onPause();
        // The countdown starts again only when setLotTimer runs on the next lot update.
        stopTimer();
    }

    private void stopTimer() {
        if (mLotTimerHandler != null && mLotTimerRunnable != null) {
            mLotTimerHandler.removeCallbacks(mLotTimerRunnable);
            mLotTimerHandler = null;
            mLotTimerRunnable = null;
        }
        // Resets the countdown display even when no timer was running.
        txtLotTimeLeft.setText("--:--");
        txtLotTimeLeft.setTextColor(Color.WHITE);
    }

    private void createAndStartTimer() {
        if (mLotTimerHandler == null && mLotTimerRunnable == null) {
            // A Handler built without arguments uses the current thread's Looper, here the main
            // thread, so the runnable may update views.
            mLotTimerHandler = new Handler();
            mLotTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    // mLot is read on each tick, so a newer lot snapshot, such as an extended
                    // closing time, shows on the next tick. Ticks every 500 ms keep a seconds
                    // display from skipping.
                    txtLotTimeLeft.setText(mLot.getTimeToCloseAsString());
                    if (mLot.getIsInExtendedTime()) {
                        txtLotTimeLeft.setTextColor(Color.RED);
                    } else {
                        txtLotTimeLeft.setTextColor(Color.WHITE);
                    }
                    mLotTimerHandler.postDelayed(this, 500);
                }
            };
            // A zero delay draws the first value at once instead of after half a second.
            mLotTimerHandler.postDelayed(mLotTimerRunnable, 0);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Menu ids outside these two cases leave both layouts as they are. Returning true lets the
        // bar mark the tapped item as selected.
        switch (item.getItemId()) {
            case R.id.menuItemLotDetail :
                layoutDetails.setVisibility(View.VISIBLE);
                layoutBidding.setVisibility(View.GONE);
                selectedBottomNavigationIndex = 0;
                break;
            case R.id.menuItemLotBidding :
                layoutDetails.setVisibility(View.GONE);
                layoutBidding.setVisibility(View.VISIBLE);
                selectedBottomNavigationIndex = 1;
                break;
        }
        return true;
    }
    //endregion

    // region Modal Classes + Interfaces
    public interface OnLotAnimalInteractionListener {
        void onLotAnimalSelected(String breeder, String animalId);
        void onLotNonSpecificAnimalSelected(String animalType, String species);
    }

    public interface OnLotBidInteractionListener {
        /**
         * Quantities are passed as long values straight from the lot's quantity counts.
         */
        void onLotBidSelected(String auctionID, String lotID,
                              long qtyTotal, long maleIncl, long maleExcl, long femIncl, long femExcl);
        void onBidderProfileNotSetup();
        }

    public interface OnUserReloadedListener {
        void onUserReloaded();
    }

    //endregion
}
