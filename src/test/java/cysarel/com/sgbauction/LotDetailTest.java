/*
 * Robolectric tests drive the lot detail, animal detail, photo gallery, video and document screens
 * of MainActivity on a phone-sized screen, working against data seeded through put. writeLot
 * stores one open auction, a lot with one named animal row and one group row, three bids and an
 * animal with a sire and dam before every test. The tests then open screens by tapping list rows
 * (openLot, openAnimal), read the visible text through screen and check it. Some tests then change
 * data that is already stored and check the open screen again, so the screens are expected to
 * follow the data live. Each test starts signed out, and signIn creates a fresh account when a
 * test needs one.
 */
package cysarel.com.sgbauction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import layout.AuctionRulesFragment;
import layout.BidFragment;
import layout.DocumentFragment;
import layout.LotFragment;

/** Jobs 7 and 10 to 13: lot detail, animal detail, galleries, videos and documents, on a phone-sized screen. */
@Config(qualifiers = "w360dp-h800dp")
public class LotDetailTest extends AppTest {

    /**
     * Gives the document test its own folder for stored files, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken once per test, so every seeded time and every expected time string is an offset from
     * this same instant.
     */
    long now = System.currentTimeMillis();

    @Before
    public void writeLot() {
        // Each test starts signed out, so only the tests that call signIn see a user.
        SecurityService.getInstance().SignOut();
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        // Bidding opened an hour ago and closes in an hour, so the auction is live when the tests
        // run.
        put("auctionsPublished/a1", map("Name", "Spring Sale", "Description", "Plains game", "Type", "auction",
                "AuctionImageUrl", "", "TermsAndConditionsUrl", "", "AuctionDate", now, "OpenBiddingTime", now - 3600000,
                "CloseBiddingTime", now + 3600000, "FirstLotClosingTime", now + 3600000, "LastLotClosingTime", now + 3600000,
                "BidMinIncrement", 1000, "BidWarningPercentage", 50, "HasOnlineBidding", true, "IsBiddingActive", true));
        put("breeder/b1", map("Name", "Kudu Ridge", "Description", "", "Biography", "", "Website", ""));
        // Included animals are one male and five females, giving six, which the screen shows as
        // "6\n1\n+2\n5\n". Close and extended close are equal, so the time-left text starts white.
        put("lotsPublished/l1", map("AuctionRef", "a1", "Number", 7, "GroupIndex", "A", "Breeder", "Kudu Ridge",
                "Species", "Sable", "Description", "Young breeding herd", "LotImageUrl", "", "BiddingState", "OPEN",
                "OpenBiddingTime", now - 3600000, "CloseBiddingTime", now + 3600000, "ExtendedCloseBiddingTime", now + 3600000,
                "BidMinIncrement", 1000, "BidWarningPercentage", 50,
                "Quantities", map("MaleIncluded", 1, "MaleExcluded", 2, "FemaleIncluded", 5, "FemaleExcluded", 0),
                "LotAnimals", map(
                        "k1", lotAnimal("animal", "an1", "Duchess", "Cow", 1),
                        "k2", withImages(lotAnimal("group", "", "", "Cows", 5)))));
        // Bid p3 belongs to lot l2 and must not appear on lot l1. p2 is newer than p1, so it is
        // listed first.
        put("bidding/a1/Bids", map(
                "p1", bid(1000, now - 20000, "u0", 12, "l1"),
                "p2", bid(1500, now - 10000, "other", 34, "l1"),
                "p3", bid(7000, now - 5000, "other", 34, "l2")));
        // About three years and seventy days before now, which the detail screen shows as "3 y 2
        // m".
        long birth = now - (3 * 365 + 70) * 86400000L;
        // The photo keys are stored out of order (f1 before f0), so the gallery test proves that
        // OrderIndex decides the order. Sire an2 and dam an3 are stored alongside an1 so that
        // their cards can be opened.
        put("animal", map("an1", animal("an1", "Duchess", "Female", birth, map("Pregnant", "p1", "MitocDna", "m2", "PregnancyTerm", "Late",
                        "PhotosPublished", map("f1", map("ImageUrl", "https://img.example/d2.jpg", "Title", "Grazing", "OrderIndex", 2),
                                "f0", map("ImageUrl", "https://img.example/d1.jpg", "Title", "Head study", "OrderIndex", 1)),
                        "Videos", map("v1", map("YouTubeId", "abc123", "OriginalUrl", "watch?v=abc123", "Title", "Duchess walking")),
                        "Documents", map("d1", map("Title", "DNA certificate", "OriginalUrl", "gs://sgbauction-local.appspot.com/docs/an1.pdf", "UploadedDate", now)),
                        "Measurements", map("m1", map("MeasurementDate", now - 30 * 86400000L, "Sci", 31.5,
                                "Horns", map("h1", map("Position", "Left", "Length", 40.25)))),
                        "Sire", map("NameTag", "Samson", "id", "an2"), "Dam", map("NameTag", "Bella", "id", "an3"))),
                "an2", animal("an2", "Samson", "Male", birth - 5 * 365 * 86400000L, map()),
                "an3", animal("an3", "Bella", "Female", birth - 4 * 365 * 86400000L, map())));
        // The pregnancy and mitochondrial lookups are matched to p1 and m2 on the animal, and
        // their descriptions are what the detail screen must show.
        put("common/pregnancy/state/p1/Description", "Confirmed pregnant");
        put("common/dna/mitoc/m2/Description", "Southern line");
        // The current bid of 1500 by bidder "34" matches bid p2. The lot screen shows it as "R 1
        // 500" and six times that, "R 9 000", for the six included animals.
        put("bidding/a1/CurrentBid/l1", map("Amount", 1500, "BidderNumber", "34", "BidderId", "other", "BidRef", "p2", "Time", now - 10000));
    }

    @After
    public void dropStorage() {
        // Clears the storage folder that the document test sets, so later tests do not read from a
        // deleted temporary folder.
        System.clearProperty("sgbauction.storage");
    }

    static Map<String, Object> lotAnimal(String type, String ref, String name, String classification, int qty) {
        // Every row gets age "3 y" and a description built as name, classification and "row". For
        // example, Duchess and Cow give "Duchess Cow row", which the lot test looks for.
        return map("Type", type, "AnimalRef", ref, "Name", name, "Age", "3 y", "Classification", classification,
                "Description", name + " " + classification + " row", "Gender", "Female", "ImageUrl", "", "Pregnant", "", "Quantity", qty);
    }

    static Map<String, Object> animal(String id, String name, String gender, long birth, Map<String, Object> more) {
        // The shared fields are set first, and putAll lets the entries in more add to them or
        // replace them.
        Map<String, Object> a = map("id", id, "NameTag", name, "BirthDate", birth, "Breeder", "Kudu Ridge", "Classification", "Cow",
                "Description", name + " of the ridge", "Gender", gender, "IdDna", true, "Microchip", "985000123", "Species", "Sable");
        a.putAll(more);
        return a;
    }

    static Map<String, Object> withImages(Map<String, Object> animal) {
        // As with the animal photos, i1 comes before i0 in the map, but OrderIndex 1 must still be
        // shown as "1 of 2".
        animal.put("Images", map("i1", map("ImageUrl", "https://img.example/2.jpg", "Title", "At the dam", "OrderIndex", 2),
                "i0", map("ImageUrl", "https://img.example/1.jpg", "Title", "In the camp", "OrderIndex", 1)));
        return animal;
    }

    static Map<String, Object> bid(int amount, long time, String uid, int number, String lot) {
        // Rank is set equal to Time. The Bidder map holds the user id as a key with true next to
        // the bidder number, and Lot names the lot in the same way.
        return map("Amount", amount, "Time", time, "Rank", time, "Device", "android",
                "Bidder", map(uid, true, "BidderNumber", number), "Lot", map(lot, true));
    }

    /** Creates and signs in a user; registered users hold bidder number 12 for auction a1. */
    String signIn(String state, boolean registered) {
        SecurityService.getInstance();
        // System.nanoTime makes each email unique, so a second signIn in the same test does not
        // collide with an existing account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann" + System.nanoTime() + "@example.com", "secret12");
        // Account creation finishes only after the main looper runs, so getCurrentUser is read
        // after idle.
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = map("FirstName", "Ann", "LastName", "Lee", "Email", "ann@example.com", "State", state,
                "Telephone", map("DialingCode", "+27", "PhoneNumber", "821234567"), "Verification", map("Method", "email", "State", state));
        // Only registered users get the a1 entry with bidder number 12. Unregistered users are
        // sent to the auction rules when they try to bid.
        if (registered) user.put("Auctions", map("a1", 12));
        put("users/" + uid, user);
        return uid;
    }

    MainActivity openLot() {
        // Reaches the lot the way a user would: the first auction row, then the first lot row,
        // with idle after each tap so the next list is filled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        row(activity, R.id.rvAuctions, 0).performClick();
        idle();
        row(activity, R.id.rvLots, 0).performClick();
        idle();
        return activity;
    }

    static View row(Activity activity, int recycler, int position) {
        RecyclerView rv = activity.findViewById(recycler);
        idle();
        // This returns null when the row is not laid out, and the test then fails with a
        // NullPointerException rather than an assertion.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    MainActivity openAnimal() {
        MainActivity activity = openLot();
        row(activity, R.id.rvLotAnimals, 0).performClick();
        idle();
        return activity;
    }

    static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The click goes to the grandparent of the first view that contains the text, which is
        // taken to be the clickable row. If no view has the text, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).performClick();
        idle();
    }

    static void bidTab(Activity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavLot)).setSelectedItemId(R.id.menuItemLotBidding);
        idle();
    }

    static AlertDialog dialog() {
        // Returns the most recently shown dialog, which may still be one opened earlier.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void lotDetailShowsLotBidsAndLiveCurrentBid() {
        String uid = signIn("verified", true);
        // Moves bid p1 onto the signed-in user, so it is shown as "12 MY BID".
        put("bidding/a1/Bids/p1/Bidder", map(uid, true, "BidderNumber", 12));
        MainActivity activity = openLot();
        String shown = screen(activity);
        for (String s : new String[]{"Lot 7 A", "SABLE", "Young breeding herd", "6\n1\n+2\n5\n", "DUCHESS", "COW", "Duchess Cow row", "NON-SPECIFIC", "Qty: 5"})
            assertTrue(s + " in\n" + shown, shown.contains(s));

        bidTab(activity);
        shown = screen(activity);
        // A bid of 1500 gives R 9 000, six times the bid for the six included animals.
        assertTrue(shown, shown.contains("R 1 500\nR 9 000\n"));
        assertTrue(shown, shown.contains(new SimpleDateFormat(AppConstants.SHORT_TIME_FORMAT).format(now + 3600000)));
        // Bids are listed newest first: p2 (bidder 34, shown padded as "0034") must come before
        // p1, and the R 7 000 bid on lot l2 must be absent.
        int newer = shown.indexOf("R 1 500\n0034\n"), older = shown.indexOf("R 1 000\n12 MY BID\n");
        assertTrue(shown, newer > 0 && older > newer && !shown.contains("R 7 000"));

        // Changing the stored current bid must update the open screen without reopening it: 2000
        // times six gives R 12 000.
        put("bidding/a1/CurrentBid/l1", map("Amount", 2000, "BidderNumber", "12", "BidderId", uid, "BidRef", "p9", "Time", now));
        shown = screen(activity);
        assertTrue(shown, shown.contains("R 2 000\nR 12 000\n"));

        TextView timeLeft = activity.findViewById(R.id.txtLot_TimeLeft);
        assertEquals(Color.WHITE, timeLeft.getCurrentTextColor());
        put("lotsPublished/l1/ExtendedCloseBiddingTime", now + 7200000);
        // After the extended close moves an hour past CloseBiddingTime, half a second of looper
        // time lets the screen refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.RED, timeLeft.getCurrentTextColor());   // closing extended past CloseBiddingTime

        activity.findViewById(R.id.btnLot_PlaceBid).performClick();
        idle();
        assertTrue(shown(activity) instanceof BidFragment);
    }

    @Test
    public void bidButtonSendsSignedOutUserToSignInAndUnregisteredToRules() {
        MainActivity activity = openLot();
        bidTab(activity);
        // While signed out, the button shows a dialog and does not open the bid form. Its positive
        // button starts UserActivity.
        activity.findViewById(R.id.btnLot_PlaceBid).performClick();
        idle();
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("haven't signed in"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("verified", false);
        activity = openLot();
        bidTab(activity);
        activity.findViewById(R.id.btnLot_PlaceBid).performClick();
        idle();
        // A verified but unregistered user is taken from the dialog to the auction rules, not to
        // BidFragment.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof AuctionRulesFragment);
    }

    /** The lot and then its auction arrive after the screen opened; it keeps one listener of each. */
    @Test
    public void lotScreenShowsLotAndAuctionArrivingLate() throws Exception {
        // The stored values are kept so they can be written back after the fragment is open, which
        // makes both arrive late.
        Object auction = value("auctionsPublished/a1"), lot = value("lotsPublished/l1");
        put("auctionsPublished/a1", null);
        put("lotsPublished/l1", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Bundle args = new Bundle();
        args.putString("auctionId", "a1");
        args.putString("lotId", "l1");
        LotFragment fragment = LotFragment.newInstance();
        fragment.setArguments(args);
        // The fragment is added directly with its two argument keys, because the lot is not there
        // yet to be tapped in the list.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commitNow();
        idle();
        put("lotsPublished/l1", lot);
        put("auctionsPublished/a1", auction);
        // Row 1 is the group row that has images, so tapping it opens the gallery. Going back then
        // rebuilds the lot view, which must not add a second set of listeners.
        row(activity, R.id.rvLotAnimals, 1).performClick();   // to the gallery and back: a new view
        idle();
        activity.onBackPressed();
        bidTab(activity);
        String shown = screen(activity);
        assertTrue(shown, shown.contains("SPRING SALE") && shown.contains("R 1 500\nR 9 000\n") && shown.contains("R 1 500\n0034\n"));
        // Exactly one listener on each path shows that rebuilding the view and late arrival did
        // not register listeners twice.
        for (String path : new String[]{"auctionsPublished/a1", "lotsPublished/l1", "bidding/a1/CurrentBid/l1"})
            assertEquals(path, 1, listeners(path));
    }

    @Test
    public void animalDetailShowsLookupsSectionsAndOpensParent() throws Exception {
        MainActivity activity = openAnimal();
        String shown = screen(activity);
        for (String s : new String[]{"DUCHESS", "SABLE - COW", "Duchess of the ridge", "Female", "3 y 2 m", "Confirmed pregnant",
                "ANIMAL DETAILS", "MICROCHIP\n985000123", "ID DNA\nYes", "MITOCHONDRIAL DNA\nSouthern line",
                "MEASUREMENTS", "LEFT LENGTH\n40.25\"", "HORN LENGTH\n: \n40.250\"", "SCI\n31.5",
                "PREGNANCY", "PREGNANT\nConfirmed pregnant", "TERM\nLate", "DOCUMENTS", "DNA certificate",
                "SIRE\n", "Samson", "DAM\n", "Bella"})
            assertTrue(s + " in\n" + shown, shown.contains(s));
        // The sire card opens Samson's own detail, and going back shows Duchess again.
        activity.findViewById(R.id.animal_familyTreeSire).performClick();
        idle();
        assertTrue(screen(activity).contains("SAMSON\n"));
        assertTrue(screen(activity).contains("Samson of the ridge"));

        activity.onBackPressed();
        assertTrue(screen(activity).contains("Duchess of the ridge"));
        // The return to Duchess must not leave a duplicate listener, and her screen must still
        // follow live edits such as the microchip change.
        assertEquals(1, listeners("animal/an1"));
        put("animal/an1/Microchip", "985000777");
        shown = screen(activity);
        assertTrue(shown, shown.contains("MICROCHIP\n985000777"));
    }

    static int position(Activity activity, int recycler, String text) {
        RecyclerView rv = activity.findViewById(recycler);
        // Only rows that are attached right now are searched. If none contains the text, an
        // AssertionError naming the text is thrown.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAdapterPosition(rv.getChildAt(i));
        throw new AssertionError(text);
    }

    @Test
    public void reusedRowsShowAndOpenTheirNewEntry() {
        MainActivity activity = openLot();
        // After a reused holder is bound to the named animal at position 0, the view-animal button
        // must be visible again.
        assertEquals(View.VISIBLE, rebind(activity, R.id.rvLotAnimals, 1, 0).findViewById(R.id.btnViewAnimal).getVisibility());

        activity = openAnimal();
        AlertDialog before = dialog();
        // The document row's holder is rebound to the microchip entry. Clicking it must then not
        // open the document sign-in dialog, so the latest dialog stays the same.
        rebind(activity, R.id.rvAnimalDetails, position(activity, R.id.rvAnimalDetails, "DNA certificate"),
                position(activity, R.id.rvAnimalDetails, "MICROCHIP")).performClick();
        idle();
        assertSame(before, dialog());
    }

    @Test
    public void familyTreeCardFollowsItsAnimalLive() {
        MainActivity activity = openAnimal();
        View sire = activity.findViewById(R.id.animal_familyTreeSire);
        // The sire card is already on screen, so a dam and a photo added to Samson must show at
        // once as a visible dam line and an image with a height other than zero.
        put("animal/an2/Dam", map("NameTag", "Bella", "id", "an3"));
        put("animal/an2/PhotosPublished", map("f0", map("ImageUrl", "https://img.example/s.jpg", "Title", "Samson", "OrderIndex", 1)));
        assertEquals(View.VISIBLE, sire.findViewById(R.id.familyTree_dam).getVisibility());
        assertNotEquals(0, sire.findViewById(R.id.familyTree_image).getLayoutParams().height);

        // Pointing Duchess's sire at Bella means the same card must now open Bella, not Samson.
        put("animal/an1/Sire", map("NameTag", "Bella", "id", "an3"));
        put("animal/an2/Description", "Samson, moved");
        sire.performClick();
        idle();
        assertTrue(screen(activity).contains("Bella of the ridge"));
    }

    @Test
    public void galleriesShowEachPhotoWithCaptionAndCount() {
        MainActivity activity = openAnimal();
        activity.findViewById(R.id.btnGallery).performClick();
        String shown = screen(activity);
        // f0 (OrderIndex 1) is shown as "1 of 2" before f1. Each caption shows the animal name
        // above the photo title.
        assertTrue(shown, shown.contains("SABLE\nCOW\n") && shown.contains("Duchess\nHead study\n1 of 2\n") && shown.contains("Duchess\nGrazing\n2 of 2\n"));

        activity = openLot();
        row(activity, R.id.rvLotAnimals, 1).performClick();
        shown = screen(activity);
        // Photos from the group row use "NON-SPECIFIC" where a named animal would show its name.
        assertTrue(shown, shown.contains("SABLE\nCOWS\n") && shown.contains("NON-SPECIFIC\nIn the camp\n1 of 2\n") && shown.contains("NON-SPECIFIC\nAt the dam\n2 of 2\n"));
    }

    @Test
    public void videoTapLoadsPageIntoWebView() {
        MainActivity activity = openAnimal();
        activity.findViewById(R.id.btnVideos).performClick();
        idle();
        assertTrue(screen(activity).contains("Duchess walking"));
        row(activity, R.id.rcvVideos, 0).performClick();
        idle();
        WebView web = activity.findViewById(R.id.webview);
        // Tapping the video row must load the full YouTube watch page for id abc123 in the web
        // view and show that view.
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
    }

    @Test
    public void documentAsksSignInThenDownloadsShowsAndShares() throws Exception {
        File storage = tmp.newFolder();
        // The storage property points at the temporary folder, and docs/an1.pdf there matches the
        // object path in the document's gs URL.
        System.setProperty("sgbauction.storage", storage.getPath());
        new File(storage, "docs").mkdirs();
        // A minimal PDF with two page objects, enough for the document screen to finish loading.
        Files.write(new File(storage, "docs/an1.pdf").toPath(),
                "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF".getBytes());
        MainActivity activity = openAnimal();
        tapText(activity, "DNA certificate");
        // Signed-out users get a sign-in dialog instead of the document.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("sign in to access animal documents"));

        signIn("verified", false);
        activity = openAnimal();
        tapText(activity, "DNA certificate");
        assertTrue(shown(activity) instanceof DocumentFragment);
        // After the file loads, the progress bar must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.Document_progressBar).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.Document_menuShare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Share starts an ACTION_VIEW intent that carries the document's original gs URL.
        assertEquals("gs://sgbauction-local.appspot.com/docs/an1.pdf", share.getDataString());

        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        // A DocumentFragment with no arguments is added to a created activity, which is then
        // destroyed, so the test also needs that teardown to finish without throwing.
        closed.get().getSupportFragmentManager().beginTransaction().add(R.id.placeholder, new DocumentFragment()).commitNow();
        closed.destroy();
    }
}
