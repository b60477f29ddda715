/*
 * Hosts the auction app's single-activity UI. The main layout sits inside a toolbar frame, and a
 * NavigationManager swaps fragments in response to the fragment listener callbacks this class
 * implements, giving each new screen its arguments in a Bundle. onCreate sets up Firebase
 * persistence, a sign-in listener, bidder verification from dynamic links and the remote-config
 * update check. onStart subscribes to sign-in changes and the database connection flag, and onStop
 * drops both. The logo, user and menu buttons are hidden or shown as screens change, and
 * currentAuctionDate carries the chosen auction's date into the animal screens.
 */
package cysarel.com.sgbauction.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IAuctionRegistration;
import cysarel.com.sgbauction.model.Auction;
import cysarel.com.sgbauction.model.Lot;
import cysarel.com.sgbauction.security.ISecurityServiceListener;
import cysarel.com.sgbauction.security.LoginEvent;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.uihelpers.NavigationManager;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import layout.AboutFragment;
import layout.AnimalFragment;
import layout.AuctionRegisterFragment;
import layout.AuctionReservedBidderFragment;
import layout.AuctionRulesFragment;
import layout.AuctionsFragment;
import layout.BidFragment;
import layout.BidderFragment;
import layout.BreederFragment;
import layout.DocumentFragment;
import layout.FilterFragment;
import layout.ImageGalleryFragment;
import layout.LotFragment;
import layout.LotsFragment;
import layout.MenuFragment;
import layout.VideoGalleryFragment;

public class MainActivity extends AppCompatActivity implements
        LotFragment.OnLotAnimalInteractionListener,
        AuctionsFragment.OnAuctionsInteractionListener,
        LotsFragment.OnLotsInteractionListener,
        MenuFragment.OnMenuInteractionsListener,
        AboutFragment.OnAboutInteractionsListener,
        AnimalFragment.OnAnimalInteractionListener,
        LotsFragment.OnFilterInteractionListener,
        FilterFragment.OnFilterInteractionListener,
        BidderFragment.OnBidderInteractionsListener,
        LotFragment.OnLotBidInteractionListener,
        GoogleApiClient.OnConnectionFailedListener,
        BidFragment.OnBidInteractionsListener,
        VideoGalleryFragment.OnVideoItemInteractionListener,
        IAuctionRegistration {

    /**
     * Remote Config key whose active value displayNewVersionMessage parses as an integer and
     * compares with 3503.
     */
    private static final String versionKey = "android_version_name";

    private NavigationManager navigationManager;
    private Toolbar toolbar;
    private ImageView logo;
    private ImageButton btnMenu;
    private WebView webView;
    /**
     * Reference and listener for the connection flag. Both are created in onStart and detached in
     * onStop, so a listener added in one start is removed before the next start adds another.
     */
    private DatabaseReference connectedRef;
    private ValueEventListener connectionListner;
    private LinearLayout offlineIndicator;
    private ImageButton btnUser;
    /**
     * Registered with SecurityService only between onStart and onStop. Only login changes and user
     * updates do any work, and both refresh the user button icon.
     */
    private ISecurityServiceListener mSecurityListener;
    /**
     * Date of the auction last chosen in onAuctionSelected. It is unboxed into the auctionDate
     * argument of the animal screens.
     */
    private Long currentAuctionDate;
    private TextView txtToolbarTitle;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase accepts the persistence setting only before the database instance is first
        // used, so the call throws when the activity is recreated in the same process. The catch
        // logs the error and lets onCreate carry on.
        try
        {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            Log.d("APP FIREBASE", "SET PERSISTENCE");

        }
        catch (Throwable t)
        {
            Log.d("APP FIREBASE", t.getMessage());
        }
        mSecurityListener = new ISecurityServiceListener() {
            @Override
            public void OnPhoneCodeSent() {

            }

            @Override
            public void OnUserSentVerification(String message) {

            }

            @Override
            public void OnUserNotFound() {

            }

            @Override
            public void OnLoginSuccess() {

            }

            @Override
            public void OnLoginFailed(String message) {

            }

            @Override
            public void OnUserCreated() {

            }

            @Override
            public void OnUserCreateFailed(String message) {

            }

            @Override
            public void OnLoginChanged(LoginEvent event) {
                UpdateLoggedInUserButton(event.getIsLoggedIn());
            }

            @Override
            public void OnPasswordResetSent(boolean success) {

            }

            @Override
            public void OnSignout() {

            }

            @Override
            public void OnUserUpdated() {
                UpdateLoggedInUserButton();
            }
        };

        // setContentView has to run before anything uses toolbar, logo or btnUser, because the
        // override below assigns those fields. The navigation manager is bound to the fragment
        // manager only after the layout exists.
        navigationManager = new NavigationManager();
        setContentView(R.layout.activity_main);
        navigationManager.init(getSupportFragmentManager());
        // Lets the anonymous link listener pass the activity to UIDialogHelper, since this inside
        // the listener refers to the listener.
        final MainActivity thisReference = this;
        // Handles a verification dynamic link that started the activity. A null result means no
        // link and nothing happens. Otherwise the link's final segment must follow a b segment and
        // match the signed-in user, which marks the user verified and opens the user screen. Each
        // failed check shows a dialog naming it.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            String bidderNumber = getBidderNumberFromLink(deepLink.toString());
                            if (!bidderNumber.equals("")) {
                                if (SecurityService.getInstance().mLoggedInUser != null) {
                                    // Compares with the last four characters of the user id.
                                    // Example: an id ending in 7342 gives the substring 7342,
                                    // which must equal the number taken from the link.
                                    int startIndex = SecurityService.getInstance().mLoggedInUser.id.length() - 4;
                                    int endIndex = SecurityService.getInstance().mLoggedInUser.id.length();
                                    if (SecurityService.getInstance().mLoggedInUser.id.substring(startIndex, endIndex).equals(bidderNumber)) {
                                        // verify bidder number
                                        SecurityService.getInstance().verifyUser();
                                        openUser();
                                    } else {
                                        UIDialogHelper.showDialog(thisReference,
                                                "User Verification",
                                                "User To verify does not match the current user.",
                                                "Ok",
                                                "Cancel");
                                    }
                                } else {
                                    UIDialogHelper.showDialog(thisReference,
                                            "User Verification",
                                            "Please log in to the app before trying to verify your user.",
                                            "Ok",
                                            "Cancel");
                                }
                            } else {
                                UIDialogHelper.showDialog(thisReference,
                                        "User Verification",
                                        "Invalid bidder number in registration",
                                        "OK",
                                        "Cancel");
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
        setupRemoteConfig();
        Data.loadFavourites(this);
        Data.buildBreeders();
        Data.getDialCodes();
    }

    /**
     * Reads the signed-in state from SecurityService. It is used by onStart and by user updates,
     * because neither has an event carrying the state.
     */
    private void UpdateLoggedInUserButton() {
        UpdateLoggedInUserButton((SecurityService.getInstance().mLoggedInUser != null));
    }

    /**
     * Swaps the toolbar user icon. It needs btnUser, so it can only run after setContentView.
     */
    private void UpdateLoggedInUserButton(Boolean isLoggedIn) {
        if (isLoggedIn) {
            btnUser.setImageResource(R.drawable.user_signed_in);
        } else {
            btnUser.setImageResource(R.drawable.user);
        }
    }

    /**
     * Network fetches are throttled to one per 43200 seconds (12 hours). Between fetches,
     * fetchAndActivate works from cached values.
     */
    private void setupRemoteConfig() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();

        // set config settings
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values
        Map<String, Object> defaultParams = new HashMap<>();
        // Default that getString returns while no fetched value is active.
        defaultParams.put(versionKey, "3.5.03");
        mFirebaseRemoteConfig.setDefaults(defaultParams);

        // displayNewVersionMessage runs whether or not the fetch succeeded, so it checks the last
        // activated value or the default.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (!task.isSuccessful()) {
                            Log.d("REMOTE CONFIG", "fetch failed");
                        }
                        displayNewVersionMessage();
                    }
                });
    }

    /**
     * Shows the update prompt only when the active value parses as an integer above 3503. A
     * non-integer such as the dotted default makes Integer.valueOf throw, which is logged, and no
     * dialog appears.
     */
    private void displayNewVersionMessage() {
        String remoteVersion = mFirebaseRemoteConfig.getString(versionKey);
        try {
            Integer remoteVersionCode = Integer.valueOf(remoteVersion);
            if (remoteVersionCode > 3503) {
                UIDialogHelper.showDialog(this, "New App Version",
                        "There is an important update available for this app. Would you like to update now?",
                        "Update Now", "Update Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName();
                                try {
                                    // Tries the store app first. If no activity handles the market
                                    // scheme, the web store page for the same package opens
                                    // instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        }, null);
            }
        } catch(Exception e) {
            Log.d("REMOTE CONFIG", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the last path segment only when the segment before it is b, and otherwise an empty
     * string, which the caller rejects. Example: a link ending in /b/1234 splits to [..., b, 1234]
     * and returns 1234, while one ending in /x/1234 returns empty. String.split drops trailing
     * empty strings, so /b/1234/ also yields 1234.
     */
    private String getBidderNumberFromLink(String deepLinkString) {
        String returnValue = "";
        String [] valueSplit = deepLinkString.split("/");
        if (valueSplit.length > 0) {
            returnValue = valueSplit[valueSplit.length - 1];
            if (valueSplit[valueSplit.length - 2].equals("b") == false) {
                returnValue = "";
            }
        }
        return returnValue;
    }

    /**
     * Every layout set on this activity is placed inside toolbar_layout. The frame becomes the
     * content view, the toolbar becomes the action bar, and the requested layout is inflated into
     * the content FrameLayout. The widget lookups come afterwards, so views from either layout are
     * found.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.toolbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logo = (ImageView) toolbar.findViewById(R.id.logo);
        txtToolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbar_Title);
        FrameLayout container = (FrameLayout) findViewById(R.id.content);
        setSupportActionBar(toolbar);
        getLayoutInflater().inflate(layoutResID, container);
        btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        // The inflated layout may have no menu button, so its listener is attached only when the
        // button exists.
        if(btnMenu != null) {
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        }
        webView = (WebView) findViewById(R.id.webview);
        offlineIndicator = (LinearLayout) findViewById(R.id.offlineCheckerContainer);
        btnUser = (ImageButton) findViewById(R.id.imgToolbar_user);
        // Signed-in users go through onBidderSelected, which also clears the fragment stack.
        // Everyone else goes to onLogin. Both paths start UserActivity.
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecurityService.getInstance().mLoggedInUser != null) {
                    onBidderSelected();
                }
                else
                {
                    onLogin();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        navigationManager.navigateBack(this);
        // onAuctionSelected hides the logo and user button. They return once back navigation
        // reaches the root screen.
        if(navigationManager.isRootFragmentVisible()){
            logo.setVisibility(View.VISIBLE);
            btnUser.setVisibility(View.VISIBLE);
        }
    }

    public void exitApp(){
        finish();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Added here and removed in onStop, so a stopped activity is not held by SecurityService.
        SecurityService.getInstance().addSecurityServiceListener(mSecurityListener);
        // Refreshes the icon in case sign-in changed while the activity was stopped and the
        // listener was detached.
        UpdateLoggedInUserButton();
        // .info/connected is Firebase's client connection flag. The offline banner shows for any
        // value other than true, including a missing or null value.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectionListner = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.getValue() != null) {
                        if (Boolean.parseBoolean(snapshot.getValue().toString())) {
                            MainActivity.this.offlineIndicator.setVisibility(View.GONE);
                        } else {
                            MainActivity.this.offlineIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MainActivity.this.offlineIndicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    MainActivity.this.offlineIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        };
        connectedRef.addValueEventListener(connectionListner);
        // On first launch control passes to RegisterActivity, and no fragment is opened here.
        if(Data.getIsFirstTime(this)){
            startActivity(new Intent(this, RegisterActivity.class));
        }
        else if(getSupportFragmentManager().findFragmentById(R.id.placeholder) == null){
            // open auctions fragment, unless a return to this activity finds a screen already shown
            AuctionsFragment auctionsFragment = AuctionsFragment.newInstance();
            // openAsRoot makes the auction list the base screen that onBackPressed checks with
            // isRootFragmentVisible.
            navigationManager.openAsRoot(auctionsFragment);
            logo.setVisibility(View.VISIBLE);
            btnUser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Detaches the connection listener added in onStart, so a stopped activity gets no more
        // connection updates.
        if (connectionListner != null) {
            connectedRef.removeEventListener(connectionListner);
        }
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);
        super.onStop();
    }

    /**
     * INVISIBLE keeps the menu button's space in the toolbar. onHomeSelected, onCloseSelected,
     * onAboutSelected and onBidderSelected make it visible again.
     */
    public void showMenu(){
        MenuFragment menuFragment = new MenuFragment();
        navigationManager.open(menuFragment);
        btnMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAuctionSelected(Auction auction) {
        // The shared lot filter is reset, so the new auction's lot list opens without the previous
        // auction's filters.
        Data.lotFilter.clearFilter();
        Data.lotFilter.clearAll();
        currentAuctionDate = auction.getAuctionDate();
        LotsFragment viewLotsFragment = new LotsFragment();
        Bundle args = new Bundle();
        args.putString("auctionId", auction.getId());
        viewLotsFragment.setArguments(args);
        navigationManager.open(viewLotsFragment);
        // INVISIBLE keeps the logo's layout space, while GONE removes the user button entirely.
        // onBackPressed and onHomeSelected restore both.
        logo.setVisibility(View.INVISIBLE);
        btnUser.setVisibility(View.GONE);
    }

    @Override
    public void onLotSelected(String auctionId, String auctionName, Lot lot, String action) {
        // QUICKBID goes straight to the bid screen with the lot's total, male and female counts
        // and exclusions. VIEW opens the lot detail, and any other action string does nothing.
        if(action.equals("QUICKBID")) {
            onLotBidSelected(auctionId, lot.getId(),
                    lot.getQuantities().getTotal(),
                    lot.getQuantities().getMaleTotal(),
                    lot.getQuantities().getMaleExcluded(),
                    lot.getQuantities().getFemaleTotal(),
                    lot.getQuantities().getFemaleExcluded());
        } else if(action.equals("VIEW")) {
            LotFragment lotFragment = new LotFragment();
            Bundle args = new Bundle();
            args.putString("auctionId", auctionId);
            args.putString("lotId", lot.getId());
            args.putString("auctionName", auctionName);
            lotFragment.setArguments(args);
            navigationManager.open(lotFragment);
        }
    }

    @Override
    public void onAuctionRegisterSelected(String auctionId) {
        AuctionRulesFragment fragment = new AuctionRulesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("auctionId", auctionId);
        // The rules fragment's toString value travels through the registration screens as
        // originFragment. onAuctionRegisterComplete later passes it to navigateBackTo.
        bundle.putString("originFragment", fragment.toString());
        fragment.setArguments(bundle);
        navigationManager.open(fragment);
    }

    @Override
    public void onFavouriteSelected(String auctionId, Lot lot) {

    }

    @Override
    public void onHomeSelected() {
        // Reopens the auction list as the root and restores the logo, user button and menu button.
        AuctionsFragment fragment = new AuctionsFragment();
        navigationManager.openAsRoot(fragment);
        logo.setVisibility(View.VISIBLE);
        btnUser.setVisibility(View.VISIBLE);
        btnMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCloseSelected() {
        navigationManager.navigateBack(this);
        btnMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAboutSelected() {
        // The stack is emptied first, so About opens on a cleared stack.
        navigationManager.popEveryFragment();
        AboutFragment aboutFragment = new AboutFragment();
        navigationManager.open(aboutFragment);
        btnMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBidderSelected() {
        // Clears the fragment stack before leaving for the user activity, so returning shows
        // whatever fragment remains or onStart's auction list.
        navigationManager.popEveryFragment();
        openUser();
        btnMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBidderRegistered() {
        // Registration ends by returning to the screen that opened BidderFragment.
        navigationManager.navigateBack(this);
    }

    /**
     * The user screen is a separate activity, so it is started rather than pushed through the
     * navigation manager. It is the same UserActivity that onLogin starts.
     */
    public void openUser(){
        Intent i = new Intent(this, UserActivity.class);
        startActivity(i);
    }

    @Override
    public void onLotAnimalSelected(String animalId, String breeder) {
        AnimalFragment viewAnimalFragment = new AnimalFragment();
        Bundle args = new Bundle();
        args.putString("animalId", animalId);
        args.putString("breeder", breeder);
        // Unboxes currentAuctionDate, so an auction must have been chosen in onAuctionSelected
        // before this screen opens.
        args.putLong("auctionDate", currentAuctionDate);
        viewAnimalFragment.setArguments(args);
        navigationManager.open(viewAnimalFragment);
    }

    @Override
    public void onLotNonSpecificAnimalSelected(String species, String breeder) {
        ImageGalleryFragment viewAnimalImageGalleryFragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        // Non-specific animals have no id, so the gallery gets an empty animalId together with the
        // species.
        args.putString("animalId", "");
        args.putString("species", species);
        args.putString("breeder", breeder);
        viewAnimalImageGalleryFragment.setArguments(args);
        navigationManager.open(viewAnimalImageGalleryFragment);
    }

    @Override
    public void onBreederSelected(String breeder) {
        BreederFragment breederFragment = new BreederFragment();
        Bundle args = new Bundle();
        args.putString("breeder", breeder);
        breederFragment.setArguments(args);
        navigationManager.open(breederFragment);
    }


    @Override
    public void onAnimalImageSelected(String animalId, String breeder) {
        ImageGalleryFragment viewAnimalImageGalleryFragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        args.putString("animalId", animalId);
        args.putString("breeder", breeder);
        viewAnimalImageGalleryFragment.setArguments(args);
        navigationManager.open(viewAnimalImageGalleryFragment);
    }

    @Override
    public void onRelatedAnimalSelected(String animalId, String breeder) {
        AnimalFragment viewAnimalFragment = new AnimalFragment();
        Bundle args = new Bundle();
        args.putString("animalId", animalId);
        args.putString("breeder", breeder);
        args.putLong("auctionDate", currentAuctionDate);
        viewAnimalFragment.setArguments(args);
        navigationManager.open(viewAnimalFragment);
    }

    @Override
    public void onDocumentSelected(String documentUrl, String breeder) {
        // Documents require sign-in. Signed-out users get a dialog whose Sign In button calls
        // onLogin.
        if (SecurityService.getInstance().mLoggedInUser == null) {
            UIDialogHelper.showDialog(this, "Sign In", "Please sign in to access animal documents.",
                    "Sign In", "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onLogin();
                        }
                    }, null);
        } else {
            DocumentFragment viewDocumentFragment = new DocumentFragment();
            Bundle args = new Bundle();
            args.putString("originalUrl", documentUrl);
            // The breeder argument is passed to DocumentFragment under the animalId key.
            args.putString("animalId", breeder);
            viewDocumentFragment.setArguments(args);
            navigationManager.open(viewDocumentFragment);
        }
    }

    @Override
    public void onAnimalVideoSelected(String animalId) {
        VideoGalleryFragment viewAnimalVideoGalleryFragment = new VideoGalleryFragment();
        Bundle args = new Bundle();
        args.putString("animalId", animalId);
        viewAnimalVideoGalleryFragment.setArguments(args);
        navigationManager.open(viewAnimalVideoGalleryFragment);
    }

    @Override
    public void onLotBidSelected(String auctionId, String lotId, long animalCount, long maleCount, long maleExclusions, long femaleCount, long femaleExclusions) {
        BidFragment bidFragment = new BidFragment();
        Bundle args = new Bundle();
        args.putString("lotId", lotId);
        args.putString("auctionId", auctionId);
        args.putLong("lotTotal", animalCount);
        args.putLong("maleTotal", maleCount);
        args.putLong("maleExcluded", maleExclusions);
        args.putLong("femaleTotal", femaleCount);
        args.putLong("femaleExcluded", femaleExclusions);
        bidFragment.setArguments(args);
        navigationManager.open(bidFragment);
    }


    @Override
    public void onBidderProfileNotSetup() {
        openUser();
    }

    /**
     * The isOnlineOnly flag reaches FilterFragment under the isOnlineAuction key.
     */
    @Override
    public void onFilterSelected(boolean isOnlineOnly) {
        FilterFragment filterFragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOnlineAuction", isOnlineOnly);
        filterFragment.setArguments(args);
        navigationManager.open(filterFragment);
    }

    @Override
    public void onLogin() {
        startActivity(new Intent(this, UserActivity.class));
    }

    @Override
    public void onApplyFilter() {
        // Applying a filter closes FilterFragment and returns to the lot list that opened it.
        navigationManager.navigateBack(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reports a Google Play services connection failure in the log and in a short toast
        // showing the error code.
        Log.w("APP LINK", "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services Error: " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBidCloseSelected() {
        // Closing the bid screen returns to the previous screen on the stack.
        navigationManager.navigateBack(this);
    }

    @Override
    public void onAuctionRegister(String auctionId, String auctionName, String originFragment) {
        // Standard registration path. The reserved-number variant below opens
        // AuctionReservedBidderFragment with the extra reservedBidderNumber.
        AuctionRegisterFragment auctionRegisterFragment = new AuctionRegisterFragment();
        Bundle args = new Bundle();
        args.putString("auctionId", auctionId);
        args.putString("auctionName", auctionName);
        args.putString("originFragment", originFragment);
        auctionRegisterFragment.setArguments(args);
        navigationManager.open(auctionRegisterFragment);
    }

    @Override
    public void onAuctionRegisterWithReservedNumber(String auctionId, String auctionName, Integer reservedNumber, String originFragment) {
        AuctionReservedBidderFragment auctionReservedBidderFragment = new AuctionReservedBidderFragment();
        Bundle args = new Bundle();
        args.putString("auctionId", auctionId);
        args.putString("auctionName", auctionName);
        args.putInt("reservedBidderNumber", reservedNumber);
        args.putString("originFragment", originFragment);
        auctionReservedBidderFragment.setArguments(args);
        navigationManager.open(auctionReservedBidderFragment);
    }

    @Override
    public void onAuctionRegisterComplete(String originFragment) {
        // The inclusive flag asks for the origin entry itself to be popped along with the screens
        // above it.
        navigationManager.navigateBackTo(originFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAuctionRegisterCancel() {
        // Cancelling registration steps back one screen only.
        navigationManager.navigateBack(this);
    }

    /**
     * An empty title hides only the title text. A non-empty title also makes the toolbar visible
     * again after hideToolbar(true).
     */
    public void setToolbarTitle(String title) {
        if (txtToolbarTitle != null) {
            if (title.isEmpty()) {
                txtToolbarTitle.setVisibility(View.GONE);
            } else {
                txtToolbarTitle.setVisibility(View.VISIBLE);
                hideToolbar(false);
            }
            txtToolbarTitle.setText(title);
        }
    }

    public void hideToolbar(boolean value) {
	    if (value) {
		    toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the layout has no webview. Otherwise it enables JavaScript and automatic
     * window opening on the shared WebView and loads the video URL into it.
     */
    @Override
    public void onVideoSelected(String videoId, String videoUrl) {
        if(webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.loadUrl(videoUrl);
        }
    }
}
