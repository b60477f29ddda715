/*
 * Represents one entry of a user's auction list, where the snapshot key is the auction id and the
 * value is the bidder number.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class OptedInAuction {

    private String auctionId;
    private int bidderNumber;

    public OptedInAuction(DataSnapshot dataSnapshot){
        this.auctionId = dataSnapshot.getKey();
        // The stored value must read as an integer, so 17 or "17" gives 17, while other text
        // throws.
        this.bidderNumber = Integer.parseInt(dataSnapshot.getValue().toString());
    }

    public int getBidderNumber() {
        return bidderNumber;
    }

    // Values are read only from the snapshot; setting has no effect.
    public void setBidderNumber(int bidderNumber) {
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
    }
}
