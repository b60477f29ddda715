/*
 * Checks lot notifications, the bid screen and quick bid against the database. data builds one
 * open auction with a single lot, a current bid of 10 000 by another bidder, and a newly created
 * verified user who holds bidder number 7 in that auction and has bid on the lot; it then starts
 * MainActivity and opens the auction's lots. Tests reach the bid screen through the lot detail or
 * the quick bid tab and read its fields as strings, so the expected values also pin the app's
 * number formatting. Passing a zero minimum increment to data lets a bid equal to the current one
 * pass.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import layout.BidFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 6, 8 and 9: lot notifications, the bid screen and its checks, quick bid. */
public class BiddingTest extends AppTest {

    /**
     * Both fields are set by data, which every test calls first.
     */
    private MainActivity activity;
    private String uid;

    /** Open auction a1 with lot l1 (2+1 males, 3 females, warning at 20%), current bid 10 000 by bidder 3;
     *  signed-in verified Ann with bidder number 7, who has bid on l1. */
    private void data(long minIncrement) {
        long now = System.currentTimeMillis();
        // The auction's BidMinIncrement is fixed at 1000 while the lot's comes from minIncrement;
        // the increment message later shows the lot's value.
        put("auctionsPublished/a1", map("Name", "Spring Sale", "Description", "", "Type", "auction", "AuctionImageUrl", "",
                "TermsAndConditionsUrl", "", "AuctionDate", now, "OpenBiddingTime", now - 3600000, "CloseBiddingTime", now + 3600000,
                "FirstLotClosingTime", now + 3600000, "LastLotClosingTime", now + 3600000, "BidMinIncrement", 1000L,
                "BidWarningPercentage", 20L, "HasOnlineBidding", true, "IsBiddingActive", true));
        put("breeder/br1", map("Name", "Acme", "Description", "", "Biography", "", "Website", ""));
        put("lotsPublished/l1", map("AuctionRef", "a1", "Number", 4L, "GroupIndex", "", "Breeder", "Acme", "Species", "Sable",
                "Description", "Young bulls", "LotImageUrl", "", "BiddingState", "OPEN", "OpenBiddingTime", now - 3600000,
                "CloseBiddingTime", now + 3600000, "ExtendedCloseBiddingTime", 0L, "BidMinIncrement", minIncrement,
                "BidWarningPercentage", 20L, "Quantities", map("MaleIncluded", 2L, "MaleExcluded", 1L, "FemaleIncluded", 3L, "FemaleExcluded", 0L)));
        // Bidder number 3 and uid u3 are not the test user, so the user does not lead the lot yet.
        put("bidding/a1/CurrentBid/l1", map("Amount", 10000L, "BidderNumber", 3L, "BidderId", "u3", "BidRef", "b0", "Time", now));
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann" + System.nanoTime() + "@example.com", "secret1");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        put("users/" + uid, map("FirstName", "Ann", "LastName", "Smith", "Email", "ann@example.com", "State", "verified",
                "Telephone", map("DialingCode", "27", "PhoneNumber", "821234567"), "Verification", map("State", "verified"),
                "Auctions", map("a1", 7L)));
        // Marks the user as having bid on l1, which puts l1 on the quick bid tab.
        put("bidding/a1/Bidders/" + uid + "/l1", true);
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        // Opens a1 from the auction list, so every test starts on its lots.
        firstRow(R.id.rvAuctions).performClick();
        idle();
    }

    private View firstRow(int list) {
        RecyclerView rv = activity.findViewById(list);
        // The recycler view has no child rows until it is measured and laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // Null if the list still has no rows after layout.
        return rv.getChildAt(0);
    }

    /** From the lots: the lot's detail, then its bid button. */
    private void openBidScreenFromLot() {
        firstRow(R.id.rvLots).performClick();
        idle();
        click(R.id.btnLot_PlaceBid);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        View v = activity.findViewById(id);
        // A field that is hidden or gone reads as (hidden), so one string compare checks
        // visibility and text together.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "(hidden)";
    }

    /**
     * The screen's checks run when the amount changes; the returned text is the warning they
     * leave.
     */
    private String type(String amount) {
        ((TextView) activity.findViewById(R.id.txtBid_Amount)).setText(amount);
        idle();
        return message();
    }

    private String message() {
        // Empty when the warning block is not visible.
        return activity.findViewById(R.id.layBid_WarningBlock).getVisibility() == View.VISIBLE ? text(R.id.txtBid_WarningMessage) : "";
    }

    @Test
    public void confirmedBidIsWrittenAndShownOnTheLot() {
        data(1000L);
        openBidScreenFromLot();
        // The user's row: bidder number 7 and the current bid 10 000, grouped with a space.
        assertTrue(screen(activity), screen(activity).contains("Ann - 7\n10 000\n"));
        // The four increment choices; R 10000 is the fourth.
        assertTrue(screen(activity).contains("+ R 1000\n+ R 2000\n+ R 5000\n+ R 10000\n"));
        // Increment4 adds 10 000 to the current 10 000, giving 20000.0; the lot total multiplies
        // by the 5 included animals, 2 males plus 3 females, so 20 000 x 5 = 100 000, and 20 000
        // is above the 20% limit of 12 000.
        click(R.id.radioBid_Increment4);
        assertEquals("20000.0", text(R.id.txtBid_Amount));
        assertEquals("100 000", text(R.id.txtBid_LotTotal));
        assertEquals("Warning: The new bid amount is over 20% of the current bid.", message());
        click(R.id.radioBid_Increment1);
        // Increment1 gives 11 000, which is 10% over the current bid, so there is no warning; 11
        // 000 x 5 = 55 000.
        assertEquals("11000.0 55 000 ", text(R.id.txtBid_Amount) + " " + text(R.id.txtBid_LotTotal) + " " + message());

        // Save asks for confirmation first; nothing is written until the positive button is
        // pressed.
        click(R.id.btnBid_Save);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Your Bid: R 11 000 (Per Piece) | Lot Total: R 55 000"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The current bid now holds the amount as a double, the user's number and uid, and a
        // BidRef naming the full bid under Bids.
        Map<?, ?> current = (Map<?, ?>) value("bidding/a1/CurrentBid/l1");
        assertEquals(11000.0, ((Number) current.get("Amount")).doubleValue(), 0);
        assertEquals(7L, ((Number) current.get("BidderNumber")).longValue());
        assertEquals(uid, current.get("BidderId"));
        Map<?, ?> bid = (Map<?, ?>) value("bidding/a1/Bids/" + current.get("BidRef"));
        assertEquals(11000.0, ((Number) bid.get("Amount")).doubleValue(), 0);
        // The bid's Bidder map keys the uid to true beside the bidder number.
        assertEquals(true, ((Map<?, ?>) bid.get("Bidder")).get(uid));
        assertEquals(7L, ((Number) ((Map<?, ?>) bid.get("Bidder")).get("BidderNumber")).longValue());
        assertEquals(map("l1", true), bid.get("Lot"));
        assertEquals(true, value("bidding/a1/Bidders/" + uid + "/l1"));
        // The bid screen has closed after saving, and the lot detail left on screen shows the new
        // bid.
        assertNull(activity.findViewById(R.id.btnBid_Save));
        assertEquals("R 11 000", ((TextView) activity.findViewById(R.id.txtLot_CurrentBidAmount)).getText().toString());
    }

    @Test
    public void quickBidOpensBidScreenWithLotQuantities() {
        data(1000L);
        // On the quick bid tab, a tap on the lot goes straight to the bid screen with the first
        // increment applied: 10 000 + 1000 = 11000.0.
        click(R.id.radioLots_QuickBid);
        firstRow(R.id.rvLots).performClick();
        idle();
        // The animal total 5 counts included males and females, 2 + 3; MaleExcluded 1 is shown,
        // while FemaleExcluded 0 is hidden.
        assertEquals("5 2 1 3 (hidden)", text(R.id.txtBid_AnimalTotal) + " " + text(R.id.txtBid_MaleTotal) + " "
                + text(R.id.txtBid_MaleExcluded) + " " + text(R.id.txtBid_FemaleTotal) + " " + text(R.id.txtBid_FemaleExcluded));
        assertEquals("Ann - 7 11000.0", text(R.id.txtBid_BidderName) + " " + text(R.id.txtBid_Amount));
    }

    @Test
    public void bellAndSwitchSetAndClearLotNotification() {
        data(1000L);
        // The lot's notification flag holds true when set and is removed when cleared.
        String pref = "userAuctionPreferences/" + uid + "/notification/a1/l1";
        click(R.id.radioLots_QuickBid);
        View bell = firstRow(R.id.rvLots).findViewById(R.id.imgNotify);
        // The tag holds the id of the drawable the bell shows.
        assertEquals(R.drawable.bell_icon, bell.getTag());
        bell.performClick();
        idle();
        assertEquals(true, value(pref));
        assertEquals(R.drawable.bell_filled_icon, bell.getTag());

        // The lot detail's switch reads the same flag, so it starts checked, and switching it off
        // deletes the node.
        firstRow(R.id.rvLots).performClick();
        idle();
        Switch notify = activity.findViewById(R.id.switchLotNotificationChange);
        assertTrue(notify.isChecked());
        notify.performClick();
        idle();
        assertNull(value(pref));

        // Back on the lots, the bell is rebuilt from the database and shows the empty icon again.
        activity.onBackPressed();
        idle();
        click(R.id.radioLots_QuickBid);
        assertEquals(R.drawable.bell_icon, firstRow(R.id.rvLots).findViewById(R.id.imgNotify).getTag());
        firstRow(R.id.rvLots).performClick();
        idle();
        notify = activity.findViewById(R.id.switchLotNotificationChange);
        assertFalse(notify.isChecked());
        notify.performClick();
        idle();
        assertEquals(true, value(pref));
    }

    @Test
    public void bidScreenFromNewInstanceWithNobodySignedIn() {
        data(1000L);
        // Signs out once the screen is up, then opens the bid screen straight from newInstance;
        // the current bid still shows, but with no user the notification switch is disabled.
        SecurityService.getInstance().SignOut();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, BidFragment.newInstance("a1", "l1")).commitNow();
        idle();
        assertEquals("10 000", text(R.id.txtBid_CurrentBid));
        assertFalse(activity.findViewById(R.id.switchLotNotificationChange).isEnabled());
    }

    /** A lot without a minimum increment, so that a zero bid passes the increment check. */
    @Test
    public void eachBidCheckAnswersWithItsOwnMessage() {
        data(0L);
        openBidScreenFromLot();
        // With a zero increment the bounds are the current 10 000 and a 20% limit of 12 000: 9999
        // is below, 10000 and 12000 pass, and 12001 warns.
        assertEquals("Your bid amount needs to be higher than the minimum increment of 0.", type("9999"));
        assertEquals("", type("10000"));
        assertEquals("", type("12000"));
        assertEquals("Warning: The new bid amount is over 20% of the current bid.", type("12001"));
        // An empty amount is caught only on save.
        type("");
        click(R.id.btnBid_Save);
        assertEquals("Please capture a bid", message());

        type("11000");
        // .info/connected false means offline; the message clears once it is true again, so the
        // screen keeps listening to it.
        put(".info/connected", false);
        assertEquals("You cannot place a bid while offline. Please make sure you have an internet connection.", message());
        put(".info/connected", true);
        assertEquals("", message());
        // Each of these writes changes a condition the screen checks again when the amount is
        // retyped.
        put("auctionsPublished/a1/IsBiddingActive", false);
        assertEquals("This auction is not currently open for bidding.", type("11000"));
        put("auctionsPublished/a1/HasOnlineBidding", false);
        assertEquals("This auction does not have online bidding.", type("11000"));
        put("auctionsPublished/a1/HasOnlineBidding", true);
        put("auctionsPublished/a1/IsBiddingActive", true);
        // A user State other than verified blocks both typing and saving with the register
        // message.
        put("users/" + uid + "/State", "pending");
        assertEquals("Please register to be a valid bidder.", type("11000"));
        click(R.id.btnBid_Save);
        assertEquals("Please register to be a valid bidder.", message());
        put("users/" + uid + "/State", "verified");

        // A current bid under the user's own number and uid raises the amount to 15 000 and
        // reports that the user already leads.
        put("bidding/a1/CurrentBid/l1", map("Amount", 15000L, "BidderNumber", 7L, "BidderId", uid, "BidRef", "b1", "Time", 1L));
        assertEquals("15 000 15000.0", text(R.id.txtBid_CurrentBid) + " " + text(R.id.txtBid_Amount));
        assertEquals("You are the current bidder.", message());
        // Deleting the current bid resets the amount to 0.0, which save rejects, and no bid is
        // ever written under Bids.
        put("bidding/a1/CurrentBid/l1", null);
        assertEquals("0.0", text(R.id.txtBid_Amount));
        click(R.id.btnBid_Save);
        assertEquals("Invalid bid amount.", message());
        assertNull(value("bidding/a1/Bids"));
    }
}
