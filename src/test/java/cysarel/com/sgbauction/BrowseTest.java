/*
 * Exercises browsing: the auction list, an auction's lots with live bids and totals, quick bid
 * ordering, the staggered closing notice, the breeder and species filter, favourites kept across
 * restarts, the menu and breeder pages. Helpers write published auctions and lots with fixed
 * fields and start MainActivity with the first-start flag already off. Recycler rows are read by
 * measuring and laying the list out at 1080 by 20000 pixels so that every row exists as a child.
 * Rows are found by their text, so tests pick an auction or lot by name or number rather than by
 * position.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import cysarel.com.sgbauction.model.FavouriteList;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import layout.AboutFragment;
import layout.AuctionsFragment;
import layout.BreederFragment;
import layout.LotsFragment;
import layout.MenuFragment;

public class BrowseTest extends AppTest {

    /**
     * Milliseconds; now is read once per test instance, so every time in a test shares one base.
     */
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    final long now = System.currentTimeMillis();

    /** An auction whose bidding closes at close; its first lot closes then, its last at lastLot. */
    void auction(String id, String name, String type, long date, long close, boolean online, long lastLot) {
        // Bidding opens an hour before date; the auction's minimum increment is 100 and its
        // warning 50%.
        put("auctionsPublished/" + id, map("Name", name, "Description", "", "Type", type, "AuctionImageUrl", "",
                "TermsAndConditionsUrl", "", "AuctionDate", date, "OpenBiddingTime", date - HOUR, "CloseBiddingTime", close,
                "FirstLotClosingTime", close, "LastLotClosingTime", lastLot, "BidMinIncrement", 100, "BidWarningPercentage", 50,
                "HasOnlineBidding", online, "IsBiddingActive", true));
    }

    void lot(String id, String auction, long number, String breeder, String species, String state, long males, long females) {
        // Every lot opened an hour ago and closes in an hour, with the extended close the same;
        // males and females are included counts, and the excluded counts are zero.
        put("lotsPublished/" + id, map("AuctionRef", auction, "Number", number, "GroupIndex", "", "Breeder", breeder,
                "Species", species, "Description", "", "LotImageUrl", "", "BiddingState", state, "OpenBiddingTime", now - HOUR,
                "CloseBiddingTime", now + HOUR, "ExtendedCloseBiddingTime", now + HOUR, "BidMinIncrement", 100, "BidWarningPercentage", 50,
                "Quantities", map("MaleIncluded", males, "MaleExcluded", 0L, "FemaleIncluded", females, "FemaleExcluded", 0L)));
    }

    /** Two lots of Bushveld kudu (one open, one closed) and one open Karoo sable in open auction a1; a lot of a2. */
    void openAuctionWithLots() {
        auction("a1", "Winter Sale", "auction", now, now + DAY, true, now + DAY);
        lot("l1", "a1", 1L, "Bushveld", "Kudu", "OPEN", 1L, 3L);
        lot("l2", "a1", 2L, "Bushveld", "Kudu", "CLOSED", 2L, 0L);
        lot("l3", "a1", 3L, "Karoo", "Sable", "OPEN", 1L, 1L);
        lot("l9", "a2", 9L, "Karoo", "Eland", "OPEN", 1L, 1L);
    }

    MainActivity start() {
        return launch().get();
    }

    /** MainActivity after the first start. */
    ActivityController<MainActivity> launch() {
        // Sets the same first-start flag as the other tests; the controller is returned so a test
        // can pause, stop, restart or destroy the activity.
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        return c;
    }

    /** The texts of each row of the recycler view, laid out afresh. */
    static List<String> rows(MainActivity a, int id) {
        idle();
        RecyclerView rv = a.findViewById(id);
        // An exact 20000-pixel height leaves room to lay out every row of these small lists, so
        // getChildCount covers the whole list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(texts(rv.getChildAt(i)));
        return rows;
    }

    static View row(MainActivity a, int id, String text) {
        RecyclerView rv = a.findViewById(id);
        List<String> rows = rows(a, id);
        // Returns the first row whose text contains text, so with both Lot 1 and Lot 10 listed,
        // "Lot 1" would match whichever comes first; the AssertionError lists the rows seen.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return rv.getChildAt(i);
        throw new AssertionError(text + " not in " + rows);
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void menu(MainActivity a, int item) {
        idle();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static String lotNumbers(MainActivity a) {
        StringBuilder s = new StringBuilder();
        // Keeps the first line of each row, the lot label, and joins them with semicolons: rows
        // for lots 1 and 3 give Lot 1;Lot 3;. A row with no line break throws
        // StringIndexOutOfBoundsException.
        for (String r : rows(a, R.id.rvLots)) s.append(r.substring(0, r.indexOf('\n'))).append(';');
        return s.toString();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void has(String shown, String part) {
        assertTrue(shown, shown.contains(part));
    }

    @Test
    public void auctionsNewestFirstWithStateAndATapOpensTheirLots() {
        auction("old", "Autumn Sale", "auction", now - 30 * DAY, now - 29 * DAY, true, now - 29 * DAY);
        auction("new", "Winter Sale", "auction", now, now + DAY, true, now + DAY);
        lot("l1", "old", 1L, "Bushveld", "Kudu", "CLOSED", 1L, 1L);
        MainActivity a = start();
        List<String> rows = rows(a, R.id.rvAuctions);
        assertEquals(rows.toString(), 2, rows.size());
        // Newest first: the current auction is listed above the one dated 30 days ago, and each
        // row ends with its OPEN or CLOSED state.
        assertTrue(rows.get(0), rows.get(0).startsWith("Winter Sale") && rows.get(0).endsWith("OPEN\n"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Autumn Sale") && rows.get(1).endsWith("CLOSED\n"));
        put("auctionsPublished/new", null);   // unpublished while the list shows
        assertEquals(1, rows(a, R.id.rvAuctions).size());

        click(row(a, R.id.rvAuctions, "Autumn Sale"));
        assertTrue(shown(a) instanceof LotsFragment);
        assertEquals("Autumn Sale", text(a, R.id.txtToolbar_Title));
        // Only the tapped auction's lots are listed.
        assertEquals("Lot 1;", lotNumbers(a));
    }

    @Test
    public void lotsShowTheirAuctionsLotsWithCurrentBidsAndTotalsFollowingTheDatabase() {
        openAuctionWithLots();
        // a2's bid must not appear in a1's lots or total.
        put("bidding/a1/CurrentBid/l1", map("Amount", 1500L, "BidderNumber", "7", "BidderId", "u7", "BidRef", "b1", "Time", now));
        put("bidding/a2/CurrentBid/l9", map("Amount", 9000L, "BidderNumber", "7", "BidderId", "u7", "BidRef", "b9", "Time", now));
        MainActivity a = start();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        assertEquals("Lot 1;Lot 2;Lot 3;", lotNumbers(a));
        // The bidder message shows only on the quick bid tab.
        assertEquals(View.GONE, a.findViewById(R.id.txtLots_BidderMessage).getVisibility());
        click(a.findViewById(R.id.radioLots_QuickBid));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtLots_BidderMessage).getVisibility());

        click(a.findViewById(R.id.radioLots_Bidding));
        // Lot 1 shows its per-piece bid and the lot total, 1500 x 4 animals (1 male, 3 females) =
        // 6000; Lot 3 with no bid shows dashes. Rows group with commas, the auction total with
        // spaces, and the total leaves out a2's 9000.
        has(texts(row(a, R.id.rvLots, "Lot 1")), "R 1,500\nR 6,000\n");
        has(texts(row(a, R.id.rvLots, "Lot 3")), "R -\nR -\n");
        assertEquals("R 6 000", text(a, R.id.txtLots_AuctionTotal));

        // A new bid on l3 and a raised amount on l1 reach the rows live: 2000 x 4 = 8000, 1000 x 2
        // = 2000, total 10 000.
        put("bidding/a1/CurrentBid/l3", map("Amount", 1000L, "BidderNumber", "8", "BidderId", "u8", "BidRef", "b2", "Time", now));
        put("bidding/a1/CurrentBid/l1/Amount", 2000L);
        has(texts(row(a, R.id.rvLots, "Lot 1")), "R 2,000\nR 8,000\n");
        has(texts(row(a, R.id.rvLots, "Lot 3")), "R 1,000\nR 2,000\n");
        assertEquals("R 10 000", text(a, R.id.txtLots_AuctionTotal));
    }

    @Test
    public void aReusedAuctionCardShowsAPrivateSaleWithoutTheOpenLabel() {
        auction("o", "Winter Sale", "auction", now, now + DAY, true, now + DAY);
        auction("p", "Private Treaty", "privateSale", now - DAY, now + DAY, false, now + DAY);
        MainActivity a = start();
        // The open auction is listed first, and the private sale is bound into the same holder, so
        // the OPEN label set by the first bind must be hidden again.
        assertEquals(View.GONE, rebind(a, R.id.rvAuctions, 0, 1).findViewById(R.id.txtAuctionOpen).getVisibility());
    }

    @Test
    public void quickBidTabListsTheOpenLotsTheSignedInUserBidOn() {
        openAuctionWithLots();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("quickbid@example.com", "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        put("users/" + uid, map("FirstName", "Ann", "LastName", "Bo", "Email", "quickbid@example.com", "State", "verified"));
        // The user has bid on all three lots, but l2 is CLOSED and is left off the tab.
        put("bidding/a1/Bidders/" + uid, map("l1", true, "l2", true, "l3", true));
        // the earliest close first, whether or not a lot's close was extended
        put("lotsPublished/l1/ExtendedCloseBiddingTime", 0L);
        put("lotsPublished/l1/CloseBiddingTime", now + 2 * HOUR);
        // l3 closes in half an hour and l1, with no extension, in two hours, so l3 comes first.
        put("lotsPublished/l3/CloseBiddingTime", now + HOUR / 2);
        try {
            MainActivity a = start();
            click(row(a, R.id.rvAuctions, "Winter Sale"));
            click(a.findViewById(R.id.radioLots_QuickBid));
            assertEquals("Lot 3;Lot 1;", lotNumbers(a));
        } finally {
            SecurityService.getInstance().SignOut();
        }
    }

    @Test
    public void staggeredClosingNoticeShowsPerAuctionUntilDontShowAgain() {
        // In both auctions the last lot closes an hour after the first, and both show the notice.
        auction("a1", "Winter Sale", "auction", now, now + DAY, true, now + DAY + HOUR);
        auction("a2", "Spring Sale", "auction", now - HOUR, now + DAY, true, now + DAY + HOUR);
        MainActivity a = start();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        has(texts(notice.getWindow().getDecorView()), "Staggered Lot Closing");
        // The positive button closes the notice only for now: reopening the auction shows a new
        // dialog.
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        a.onBackPressed();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(notice, again);
        // The negative button stops the notice for this auction only: reopening it leaves the
        // latest dialog unchanged, while a2 still gets its own.
        click(again.getButton(DialogInterface.BUTTON_NEGATIVE));
        a.onBackPressed();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        assertSame(again, ShadowDialog.getLatestDialog());
        a.onBackPressed();
        click(row(a, R.id.rvAuctions, "Spring Sale"));
        assertNotSame(again, ShadowDialog.getLatestDialog());
    }

    static void tick(MainActivity a, String name) {
        // Clicks the radio button in the filter row containing name; clicking an already ticked
        // row unticks it, as the second filter pass shows.
        click(row(a, R.id.rvFilterBreeder, name).findViewById(R.id.radioButtonFilter));
    }

    @Test
    public void filterOffersTheLotsBreedersAndSpeciesAppliesAndClears() {
        openAuctionWithLots();
        auction("a2", "Summer Sale", "auction", now - DAY, now + DAY, false, now + DAY);
        MainActivity a = start();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        menu(a, R.id.action_filter);
        // Only a1's breeders and species are offered, upper-cased under their headings; l9 belongs
        // to a2 and is left out, and the lot-state option shows because a1 has online bidding.
        assertEquals("[Breeders\n, BUSHVELD\n, KAROO\n, Species\n, KUDU\n, SABLE\n]", rows(a, R.id.rvFilterBreeder).toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rbFilterLotState).getVisibility());
        tick(a, "KAROO");
        click(a.findViewById(R.id.btnApplyFilter));
        // KAROO alone keeps lot 3.
        assertEquals("Lot 3;", lotNumbers(a));

        menu(a, R.id.action_filter);
        // Unticking KAROO and ticking KUDU keeps lots 1 and 2.
        tick(a, "KAROO");
        tick(a, "KUDU");
        click(a.findViewById(R.id.btnApplyFilter));
        assertEquals("Lot 1;Lot 2;", lotNumbers(a));

        menu(a, R.id.action_filter);
        // The lot-state option keeps only the open lots of the filtered set, so CLOSED lot 2 goes.
        click(a.findViewById(R.id.rbFilterLotState));
        click(a.findViewById(R.id.btnApplyFilter));
        assertEquals("Lot 1;", lotNumbers(a));

        menu(a, R.id.action_filter);
        // Clear, then apply, brings back all three lots.
        menu(a, R.id.action_clear);
        click(a.findViewById(R.id.btnApplyFilter));
        assertEquals("Lot 1;Lot 2;Lot 3;", lotNumbers(a));

        // another auction offers only its own lots' breeders and species, without open lots for offline bidding
        a.onBackPressed();
        click(row(a, R.id.rvAuctions, "Summer Sale"));
        menu(a, R.id.action_filter);
        assertEquals("[Breeders\n, KAROO\n, Species\n, ELAND\n]", rows(a, R.id.rvFilterBreeder).toString());
        assertEquals(View.GONE, a.findViewById(R.id.rbFilterLotState).getVisibility());
    }

    @Test
    public void favouritesAreKeptAcrossRestartsAndFilterTheLots() {
        openAuctionWithLots();
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        // Tapping Lot 2 twice sets and then unsets it, so only Lot 3 stays a favourite.
        click(row(a, R.id.rvLots, "Lot 3").findViewById(R.id.imgFavourite));
        click(row(a, R.id.rvLots, "Lot 2").findViewById(R.id.imgFavourite));
        click(row(a, R.id.rvLots, "Lot 2").findViewById(R.id.imgFavourite));
        // Destroying the activity and replacing the static list means the next launch must load
        // the favourites from storage.
        c.pause().stop().destroy();

        Data.favouriteList = new FavouriteList();
        MainActivity b = launch().get();
        click(row(b, R.id.rvAuctions, "Winter Sale"));
        assertEquals(R.drawable.favourite_filled_icon, shadowOf(((ImageView) row(b, R.id.rvLots, "Lot 3").findViewById(R.id.imgFavourite)).getDrawable()).getCreatedFromResId());
        // The favourites item toggles: the first tap shows only favourites, the second shows all
        // lots again.
        menu(b, R.id.action_favourtie);
        assertEquals("Lot 3;", lotNumbers(b));
        menu(b, R.id.action_favourtie);
        assertEquals("Lot 1;Lot 2;Lot 3;", lotNumbers(b));
    }

    @Test
    public void aReturnToTheAppKeepsItsScreenAndOneSecurityListener() throws Exception {
        openAuctionWithLots();
        // Reads SecurityService's private mListeners to count its registered listeners.
        Field field = SecurityService.class.getDeclaredField("mListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(SecurityService.getInstance());
        int before = listeners.size();
        ActivityController<MainActivity> c = launch();
        click(row(c.get(), R.id.rvAuctions, "Winter Sale"));
        // While stopped, the count is back to its value before launch; after restart and resume it
        // is exactly one more.
        c.pause().stop();
        assertEquals(before, listeners.size());
        c.restart().resume();
        assertEquals(before + 1, listeners.size());
        // The lots screen is still shown after the return.
        assertTrue(shown(c.get()) instanceof LotsFragment);
        c.pause().stop().destroy();
    }

    @Test
    public void menuGoesHomeClosesOpensAboutAndRegister() {
        put("breeder/b1", map("Name", "Bushveld", "Description", "Bushveld Game", "Biography", "Since 1950", "Website", ""));
        openAuctionWithLots();
        MainActivity a = start();
        click(row(a, R.id.rvAuctions, "Winter Sale"));
        click(a.findViewById(R.id.btnMenu));
        assertTrue(shown(a) instanceof MenuFragment);
        // Close returns to the screen under the menu.
        click(a.findViewById(R.id.btnClose));
        assertTrue(shown(a) instanceof LotsFragment);

        click(a.findViewById(R.id.btnMenu));
        // Home goes to the auction list with one back stack entry left; the list shows only a1,
        // the only auction record.
        click(a.findViewById(R.id.btnHome));
        assertTrue(shown(a) instanceof AuctionsFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, rows(a, R.id.rvAuctions).size());

        click(a.findViewById(R.id.btnMenu));
        click(a.findViewById(R.id.btnAbout));
        assertTrue(shown(a) instanceof AboutFragment);
        // About shows breeder b1's description upper-cased and the app version.
        has(screen(a), "BUSHVELD GAME\n");
        has(screen(a), "v1.0.1");

        click(a.findViewById(R.id.btnMenu));
        click(a.findViewById(R.id.btnMenu_Register));
        // Register starts UserActivity by intent instead of showing a fragment.
        assertEquals(UserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void breederPageFromAboutAndFromAPrivateSaleLot() {
        put("breeder/b1", map("Name", "Bushveld", "Description", "Bushveld Game", "Biography", "Since 1950", "Website", "",
                "Photos", map("p1", map("Title", "Logo", "OriginalUrl", "file:///none/logo.png")),
                "Contacts", map("c1", map("Name", "Jan Botha", "Email", "jan@example.com", "Cell", "0821234567"))));
        auction("p", "Private Treaty", "privateSale", now, now + DAY, false, now + DAY);
        lot("l1", "p", 1L, "Bushveld", "Kudu", "OPEN", 1L, 1L);
        MainActivity a = start();
        click(a.findViewById(R.id.btnMenu));
        click(a.findViewById(R.id.btnAbout));
        tapFirstBreeder(a);
        assertTrue(shown(a) instanceof BreederFragment);
        has(screen(a), "BUSHVELD GAME\nSince 1950\n");
        assertEquals("[Jan Botha\n0821234567\njan@example.com\n]", rows(a, R.id.rcvBreeder_Contacts).toString());
        // At this point the logo holds the progress drawable and the main image holds the app
        // icon.
        assertEquals(R.drawable.circular_progress_indicator, shadowOf(((ImageView) a.findViewById(R.id.imgBreederLogo)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.app_icon, shadowOf(((ImageView) a.findViewById(R.id.imgBreeder)).getDrawable()).getCreatedFromResId());

        click(a.findViewById(R.id.btnMenu));
        click(a.findViewById(R.id.btnHome));
        click(row(a, R.id.rvAuctions, "Private Treaty"));
        click(row(a, R.id.rvLots, "Lot 1"));
        // Contact us on a private sale lot opens the same breeder page for the lot's breeder.
        click(a.findViewById(R.id.btnLot_ContactUs));
        assertTrue(shown(a) instanceof BreederFragment);
        has(screen(a), "BUSHVELD GAME\nSince 1950\n");

        // In UserActivity, with no placeholder, tapping a breeder must leave the About fragment
        // added.
        UserActivity other = Robolectric.buildActivity(UserActivity.class).setup().get();
        AboutFragment about = new AboutFragment();
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        tapFirstBreeder(other);
        assertTrue(about.isAdded());
    }

    static void tapFirstBreeder(Activity a) {
        ListView breeders = a.findViewById(R.id.lvBreeders);
        // A ListView has no children until it is measured and laid out; performItemClick then
        // calls its item click listener for position 0.
        breeders.measure(0, 0);
        breeders.layout(0, 0, 1080, 2000);
        breeders.performItemClick(breeders.getChildAt(0), 0, 0);
    }
}
