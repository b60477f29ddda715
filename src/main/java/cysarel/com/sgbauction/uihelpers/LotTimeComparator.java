package cysarel.com.sgbauction.uihelpers;

import cysarel.com.sgbauction.model.Lot;

import java.util.Comparator;

public class LotTimeComparator implements Comparator<Lot> {
    @Override
    public int compare(Lot lot1, Lot lot2) {

        // Zero means no extended closing time. Which field is compared depends on lot1 alone. The
        // sort is ascending, so the earliest close comes first.
        if (lot1.getExtendedCloseBiddingTime() != 0){
            //lot with extended closing time > lot with only closing time
            if (lot1.getExtendedCloseBiddingTime() > lot2.getExtendedCloseBiddingTime())
                return 1;
            else if (lot1.getExtendedCloseBiddingTime() == lot2.getExtendedCloseBiddingTime())
                return 0;
            else
                return -1;
        }else{
            if (lot1.getCloseBiddingTime() > lot2.getCloseBiddingTime())
                return 1;
            else if (lot1.getCloseBiddingTime() == lot2.getCloseBiddingTime())
                return 0;
            else
                return -1;
        }


    }
}
