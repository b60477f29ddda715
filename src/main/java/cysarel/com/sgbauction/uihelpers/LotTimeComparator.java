package cysarel.com.sgbauction.uihelpers;

import cysarel.com.sgbauction.model.Lot;

import java.util.Comparator;

public class LotTimeComparator implements Comparator<Lot> {
    @Override
    public int compare(Lot lot1, Lot lot2) {

        // Zero means no extended closing time, so such a lot is compared by its closing time, on
        // either side. The sort is ascending, so the earliest close comes first.
        long lot2Time = lot2.getExtendedCloseBiddingTime() != 0 ? lot2.getExtendedCloseBiddingTime() : lot2.getCloseBiddingTime();
        if (lot1.getExtendedCloseBiddingTime() != 0){
            if (lot1.getExtendedCloseBiddingTime() > lot2Time)
                return 1;
            else if (lot1.getExtendedCloseBiddingTime() == lot2Time)
                return 0;
            else
                return -1;
        }else{
            if (lot1.getCloseBiddingTime() > lot2Time)
                return 1;
            else if (lot1.getCloseBiddingTime() == lot2Time)
                return 0;
            else
                return -1;
        }


    }
}
