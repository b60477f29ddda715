package cysarel.com.sgbauction;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cysarel.com.sgbauction.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void laterStartListsAuctions() {
        context.getSharedPreferences("SharedData", 0).edit().putBoolean("isFirstTime", false).commit();
        long now = System.currentTimeMillis();
        put("auctionsPublished/a1", map("Name", "Spring Sale", "Description", "Plains game", "Type", "auction",
                "AuctionImageUrl", "", "TermsAndConditionsUrl", "", "AuctionDate", now, "OpenBiddingTime", now - 3600000,
                "CloseBiddingTime", now + 3600000, "FirstLotClosingTime", now + 3600000, "LastLotClosingTime", now + 7200000,
                "BidMinIncrement", 1000, "BidWarningPercentage", 50, "HasOnlineBidding", true, "IsBiddingActive", true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        String shown = screen(activity);
        System.out.println(shown);
        assertTrue(shown, shown.contains("Spring Sale"));
    }
}
