/*
 * Drives auction registration through the real activities and checks both the screens and the
 * database. Most tests build an open auction with a terms PDF in a temporary folder, reached
 * through the system property sgbauction.storage, plus a newly created signed-in user record; the
 * @After step removes the property. From the lots or the profile they tap through to the rules
 * screen, accept the terms and follow the register, reserved-number and no-phone paths, checking
 * the auction's Bidders node and the user's Auctions node. The last test checks the bidder lookup
 * by number and cell digits against the bidder node.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.UserActivity;
import layout.AuctionRegisterFragment;
import layout.AuctionReservedBidderFragment;
import layout.AuctionRulesFragment;
import layout.BidderFragment;
import layout.LotsFragment;
import layout.user.UserProfileFragment;

/** Jobs 27 (registering for an auction) and 31 (bidder-number lookup). */
public class AuctionRegistrationTest extends AppTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Uid of the user created by auctionAndUser; set again in each test.
     */
    private String uid;

    /**
     * Clears the storage property so a later test does not point at this test's deleted folder.
     */
    @After
    public void dropStorage() {
        System.clearProperty("sgbauction.storage");
    }

    /** An open auction a1 with its terms PDF in storage, and a signed-in user (phone given or not). */
    private void auctionAndUser(boolean withPhone) throws Exception {
        // Set first, before any activity is built.
        System.setProperty("sgbauction.storage", storage.getRoot().getPath());
        File pdf = new File(storage.getRoot(), "terms/a1.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        // Marks the app as already started once in the SharedData preferences, as the other tests
        // also do before building MainActivity.
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        long now = System.currentTimeMillis();
        // Bidding opened an hour ago and closes in an hour, with the last lot an hour after that,
        // so a1 stays open for the whole test.
        put("auctionsPublished/a1", map("Name", "Spring Sale", "Description", "Plains game rules", "Type", "auction",
                "AuctionImageUrl", "", "TermsAndConditionsUrl", "gs://sgbauction-local.appspot.com/terms/a1.pdf", "AuctionDate", now,
                "OpenBiddingTime", now - 3600000, "CloseBiddingTime", now + 3600000, "FirstLotClosingTime", now + 3600000,
                "LastLotClosingTime", now + 7200000, "BidMinIncrement", 1000, "BidWarningPercentage", 50,
                "HasOnlineBidding", true, "IsBiddingActive", true));
        String email = "ann" + System.nanoTime() + "@example.com";   // accounts outlive a test
        // The created account becomes the current user only once idle has run, which is why
        // getCurrentUser is read after it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // withPhone false stores an empty PhoneNumber, which the no-phone test relies on to get
        // the register message.
        put("users/" + uid, map("FirstName", "Ann", "LastName", "Lee", "Email", email, "State", "verified",
                "Telephone", map("DialingCode", "27", "PhoneNumber", withPhone ? "821234567" : ""),
                "Verification", map("State", "verified", "Method", "email")));
    }

    /**
     * Clicks, then idles so the click's transactions and writes have finished.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Idles before asking for the holder at position 0, so the adapter has its data; with no row
     * at 0 this throws NullPointerException.
     */
    private static void clickRow(Activity a, int recycler) {
        idle();
        ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /**
     * Empty when there is no dialog or the latest one was dismissed, so contains checks fail
     * instead of throwing.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** MainActivity's auction list -> lots screen of a1. */
    private MainActivity openLots() {
        // setup takes the activity through create, start and resume; row 0 of the auction list is
        // a1, the only auction.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        clickRow(main, R.id.rvAuctions);
        assertTrue(shown(main) instanceof LotsFragment);
        return main;
    }

    /** From the rules screen: the terms PDF loaded; accept the terms, Register. */
    private static void acceptTerms(FragmentActivity a) {
        assertTrue(shown(a) instanceof AuctionRulesFragment);
        // The hidden progress bar and the absence of any dialog mentioning Terms & Conditions show
        // that the PDF loaded from storage.
        assertEquals(View.GONE, a.findViewById(R.id.pbAuctionRules_Loading).getVisibility());
        assertFalse(dialogText().contains("Terms & Conditions"));
        ((SwitchCompat) a.findViewById(R.id.chkAuctionRules_Terms)).setChecked(true);
        // Register with the switch on moves to the next screen, which each caller asserts.
        click(a, R.id.btnAuctionRules_Register);
    }

    @Test
    public void registerFromLotsWaitsForTheNewBidderNumber() throws Exception {
        auctionAndUser(true);
        MainActivity main = openLots();
        click(main, R.id.btnLots_AuctionRegister);
        assertTrue(screen(main).contains("Plains game rules"));
        // Register before accepting the terms only shows a prompt and writes nothing, as the null
        // Bidders entry confirms.
        click(main, R.id.btnAuctionRules_Register);
        assertTrue(dialogText().contains("Please accept the terms and conditions"));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(value("auction/a1/Bidders/" + uid));

        // After accepting, a placeholder number 0 is written under both the auction's Bidders and
        // the user's Auctions, and the progress bar stays up while the number is 0.
        acceptTerms(main);
        assertTrue(shown(main) instanceof AuctionRegisterFragment);
        assertEquals(0L, value("auction/a1/Bidders/" + uid + "/BidderNumber"));
        assertEquals(0L, value("users/" + uid + "/Auctions/a1"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbAuctionRegister_Progress).getVisibility());

        put("auction/a1/Bidders/" + uid + "/BidderNumber", 42L);   // the back office assigns the number
        // The non-zero number hides the progress bar and is shown with a # prefix.
        assertEquals(View.GONE, main.findViewById(R.id.pbAuctionRegister_Progress).getVisibility());
        assertEquals("#42", ((TextView) main.findViewById(R.id.txtAuctionRegister_BidderNumber)).getText().toString());
        click(main, R.id.btnAuctionRegister_Continue);
        assertTrue(shown(main) instanceof LotsFragment);
        assertEquals(0, listeners("reservedBidderNumbers/" + uid));   // the rules screen is gone
    }

    @Test
    public void registerScreenWaitsWhileTheBidderNumberIsMissing() throws Exception {
        auctionAndUser(true);
        // The fragment is committed directly with only auctionId and no Bidders entry written, so
        // the number is absent and the progress bar stays visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Bundle args = new Bundle();
        args.putString("auctionId", "a1");
        AuctionRegisterFragment register = new AuctionRegisterFragment();
        register.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, register).commitNow();
        assertTrue(shown(main) instanceof AuctionRegisterFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbAuctionRegister_Progress).getVisibility());
    }

    /** The profile's auction list opened with no auctions loaded in this process (as after a restore). */
    @Test
    public void rulesWithoutTheLoadedAuctionRegisterNothing() throws Exception {
        auctionAndUser(true);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        clickRow(user, R.id.rvUserProfile_Auctions);
        assertTrue(shown(user) instanceof AuctionRulesFragment);
        ((SwitchCompat) user.findViewById(R.id.chkAuctionRules_Terms)).setChecked(true);
        // With no loaded auction, Register leaves the rules screen in place and writes no Bidders
        // entry.
        click(user, R.id.btnAuctionRules_Register);
        assertTrue(shown(user) instanceof AuctionRulesFragment);
        assertNull(value("auction/a1/Bidders/" + uid));
    }

    @Test
    public void registerFromProfileWithTheReservedNumber() throws Exception {
        auctionAndUser(true);
        // A reserved number for this user makes the flow offer it once the terms are accepted.
        put("reservedBidderNumbers/" + uid, 17L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        click(main, R.id.imgToolbar_user);
        // Robolectric records the started intent instead of launching it, so the test builds
        // UserActivity from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        assertTrue(shown(user) instanceof UserProfileFragment);
        clickRow(user, R.id.rvUserProfile_Auctions);

        acceptTerms(user);
        assertTrue(shown(user) instanceof AuctionReservedBidderFragment);
        assertTrue(screen(user).contains("#17"));
        // Using the reserved number writes 17 to both nodes at once, so the register screen shows
        // #17 without waiting for a back-office number.
        click(user, R.id.btnAuctionReservedBidder_UseReserved);
        assertEquals(17L, value("auction/a1/Bidders/" + uid + "/BidderNumber"));
        assertEquals(17L, value("users/" + uid + "/Auctions/a1"));
        assertEquals("#17", ((TextView) user.findViewById(R.id.txtAuctionRegister_BidderNumber)).getText().toString());
        // Continue returns to the screen the flow began on, here the profile.
        click(user, R.id.btnAuctionRegister_Continue);
        assertTrue(shown(user) instanceof UserProfileFragment);
    }

    @Test
    public void reservedNumberDeclinedRegistersForANewOne() throws Exception {
        auctionAndUser(true);
        put("reservedBidderNumbers/" + uid, 17L);
        MainActivity main = openLots();
        click(main, R.id.btnLots_AuctionRegister);
        acceptTerms(main);
        // Declining the reserved number falls back to the normal path: placeholder 0 in both nodes
        // and the waiting register screen.
        click(main, R.id.btnAuctionReservedBidder_UseNew);
        assertEquals(0L, value("auction/a1/Bidders/" + uid + "/BidderNumber"));
        assertEquals(0L, value("users/" + uid + "/Auctions/a1"));
        assertTrue(shown(main) instanceof AuctionRegisterFragment);
    }

    @Test
    public void userWithoutPhoneGetsTheRegisterMessage() throws Exception {
        auctionAndUser(false);
        MainActivity main = openLots();
        click(main, R.id.btnLots_AuctionRegister);
        // Without a phone number, the register button only shows the message and the lots stay on
        // screen.
        assertTrue(dialogText().contains(AppConstants.REGISTER_MESSAGE));
        assertTrue(shown(main) instanceof LotsFragment);
    }

    @Test
    public void bidderLookupByNumberAndCell() {
        // No auction or user is set up here; the lookup needs only the bidder node.
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        // BidderNumber is stored as a string, and the cell typed below, 4567, is part of the
        // stored 0821234567.
        put("bidder/k1", map("BidderNumber", "123", "Name", "Jan Smit", "BidderCell", "0821234567"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, BidderFragment.newInstance()).commitNow();
        EditText number = main.findViewById(R.id.txtBidder_BidderNumber), cell = main.findViewById(R.id.txtBidder_BidderCell);

        number.setText("123");
        cell.setText("4567");
        click(main, R.id.btnBidder_Register);
        assertTrue(dialogText().contains("Thank You - Jan Smit"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogText().contains("Profile Created"));
        assertTrue(screen(main).contains("Jan Smit"));

        // After a reset, the right number with a wrong cell gives No Match, and an unknown number
        // gives Bidder not found.
        click(main, R.id.btnBidder_Reset);
        number.setText("123");
        cell.setText("0000");
        click(main, R.id.btnBidder_Register);
        assertTrue(dialogText().contains("No Match"));

        number.setText("999");
        cell.setText("4567");
        click(main, R.id.btnBidder_Register);
        assertTrue(dialogText().contains("Bidder not found"));
        put("bidder/k1/Name", "Jan Smit Jr");   // a later change answers no lookup again
        assertTrue(dialogText().contains("Bidder not found"));
    }
}
