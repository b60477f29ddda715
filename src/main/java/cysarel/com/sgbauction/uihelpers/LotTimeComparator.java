package cysarel.com.sgbauction.uihelpers;

import cysarel.com.sgbauction.model.Lot;

import java.util.Comparator;

public class LotTimeComparator implements Comparator<Lot> {
    @Override
    public int compare(Lot lot1, Lot lot2) {

        // Zero means no extended closing time, so such a lot is compared by its closing time. The
        // same rule applies to both lots. The sort is ascending, so the earliest close comes first.
        long time1 = lot1.getExtendedCloseBiddingTime() != 0 ? lot1.getExtendedCloseBiddingTime() : lot1.getCloseBiddingTime();
        long time2 = lot2.getExtendedCloseBiddingTime() != 0 ? lot2.getExtendedCloseBiddingTime() : lot2.getCloseBiddingTime();
        if (time1 > time2)
            return 1;
        else if (time1 == time2)
            return 0;
        else
            return -1;


    }
}
