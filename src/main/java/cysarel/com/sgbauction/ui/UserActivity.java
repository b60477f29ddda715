/*
 * Hosts the account screens in one fragment placeholder. onCreate opens the profile screen as root
 * when SecurityService has a logged-in user, and the login screen otherwise. Callbacks from the
 * hosted fragments push the next screen through a NavigationManager. Auction registration runs the
 * rules screen, then the register or reserved-bidder screen; on completion it pops back past the
 * rules screen, using the origin name carried in each screen's arguments. Pressing back at the
 * root leaves for MainActivity.
 */
package cysarel.com.sgbauction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IAuctionRegistration;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.uihelpers.NavigationManager;

import layout.AuctionRegisterFragment;
import layout.AuctionReservedBidderFragment;
import layout.AuctionRulesFragment;
import layout.user.ImageViewFragment;
import layout.user.LoginFragment;
import layout.user.UserDetailsFragment;
import layout.user.UserProfileFragment;

public class UserActivity extends AppCompatActivity implements UserDetailsFragment.OnUserDetailsMenuListener, UserProfileFragment.OnUserProfileInteractionListener, IAuctionRegistration {

    private Toolbar mToolbar;
    private NavigationManager mNavigationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must get the fragment manager before openAsRoot, which reads the back stack.
        mNavigationManager = new NavigationManager();
        setContentView(R.layout.activity_user);
        mNavigationManager.init(getSupportFragmentManager());
        mToolbar = findViewById(R.id.toolbarUserActivity);
        // Starts blank; fragments set it later through setToolbarTitle.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        if (SecurityService.getInstance().mLoggedInUser != null) {
            UserProfileFragment nextFragment = new UserProfileFragment();
            mNavigationManager.openAsRoot(nextFragment);
        } else {
            LoginFragment nextFragment = new LoginFragment();
            mNavigationManager.openAsRoot(nextFragment);
        }
    }

    public void setToolbarTitle(String title) {
        if (mToolbar != null) {
            // An empty title hides the toolbar; a null title would throw here.
            if (title.isEmpty())
                mToolbar.setVisibility(View.GONE);
            else
                mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // At the root, all activities in the task are finished and MainActivity is started fresh
        // instead of popping the last fragment.
        if (mNavigationManager.isRootFragmentVisible()) {
            Intent i = new Intent(UserActivity.this, MainActivity.class);
            finishAffinity();
            startActivity(i);
        } else {
            mNavigationManager.navigateBack(this);
        }
    }

    @Override
    public void onEditProfile() {
        UserDetailsFragment nextFragment = new UserDetailsFragment();
        mNavigationManager.open(nextFragment);
    }

    @Override
    public void onResendVerificationEmail() {
        SecurityService.getInstance().sendVerificationEmail();
    }

    @Override
    public void onResendVerificationSms() {
        SecurityService.getInstance().sendVerificationSms();
    }

    @Override
    public void onLogOut() {
        SecurityService.getInstance().SignOut();
        // Closes this activity once sign-out has been requested.
        finish();
    }

    @Override
    public void onAuctionRegisterSelected(String auctionId) {
        AuctionRulesFragment nextFragment = new AuctionRulesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("auctionId", auctionId);
        // The rules fragment's own toString is the back-stack name that NavigationManager.open
        // gives it. Passing it on lets onAuctionRegisterComplete pop back to it.
        bundle.putString("originFragment", nextFragment.toString());
        nextFragment.setArguments(bundle);
        mNavigationManager.open(nextFragment);
    }

    @Override
    public void onAuctionRegisterCancel() {
        mNavigationManager.navigateBack(this);
    }

    @Override
    public void onAuctionRegister(String auctionId, String auctionName, String originFragment) {
        AuctionRegisterFragment nextFragment = new AuctionRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("auctionId", auctionId);
        bundle.putString("auctionName", auctionName);
        bundle.putString("originFragment", originFragment);
        nextFragment.setArguments(bundle);
        mNavigationManager.open(nextFragment);
    }

    @Override
    public void onAuctionRegisterWithReservedNumber(String auctionId, String auctionName, Integer reservedBidderNumber, String originFragment) {
        AuctionReservedBidderFragment nextFragment = new AuctionReservedBidderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("auctionId", auctionId);
        bundle.putString("auctionName", auctionName);
        // putInt unboxes the value, so reservedBidderNumber must not be null.
        bundle.putInt("reservedBidderNumber", reservedBidderNumber);
        bundle.putString("originFragment", originFragment);
        nextFragment.setArguments(bundle);
        mNavigationManager.open(nextFragment);
    }

    /**
     * Does nothing when the back stack holds one entry or fewer, or when originFragment is null.
     */
    @Override
    public void onAuctionRegisterComplete(String originFragment) {
        // Inclusive, so the named origin entry is popped too.
        mNavigationManager.navigateBackTo(originFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onViewDocumentImage(String imageUrl) {
        ImageViewFragment nextFragment = new ImageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        nextFragment.setArguments(bundle);
        mNavigationManager.open(nextFragment);
    }
}
