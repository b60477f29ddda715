/*
 * Holds the latest bid on one lot, read from a DataSnapshot keyed by lot id, and replaces each
 * missing child with zero or an empty string. It also marks whether the bid belongs to the user
 * whose id is passed in. The no-argument constructor gives the same empty defaults and is the
 * placeholder Lot attaches before real bid data is set.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class CurrentBid {
    private String LotId;
    private double Amount;
    private String BidRef;
    private String BidderNumber;
    private String BidderId;
    private Long Time;
    /**
     * Stays false unless the snapshot constructor finds a BidderId equal to the given user id.
     */
    private Boolean IsMyBid = false;
    private double StcAgreedAmount;

    /**
     * Numbers are read through toString and then parsed, so a stored integer 1500 yields Amount
     * 1500.0 just as a stored 1500.5 yields 1500.5. A non-empty userId equal to BidderId sets
     * IsMyBid, while a null or empty userId never does.
     */
    public CurrentBid(DataSnapshot bidSnapshot, String userId){
        this.LotId = bidSnapshot.getKey();
        if(bidSnapshot.hasChild("Amount")){
            this.Amount = Double.valueOf(bidSnapshot.child("Amount").getValue().toString());
        }else{
            this.Amount = 0;
        }
        if(bidSnapshot.hasChild("StcAgreedAmount")){
            this.StcAgreedAmount = Double.valueOf(bidSnapshot.child("StcAgreedAmount").getValue().toString());
        }else{
            this.StcAgreedAmount = 0;
        }
        if(bidSnapshot.hasChild("BidRef")){
            this.BidRef = bidSnapshot.child("BidRef").getValue().toString();
        }else{
            this.BidRef = "";
        }
        if(bidSnapshot.hasChild("BidderNumber")){
            this.BidderNumber = bidSnapshot.child("BidderNumber").getValue().toString();
        }else{
            this.BidderNumber = "";
        }
        if(bidSnapshot.hasChild("BidderId")){
            this.BidderId = bidSnapshot.child("BidderId").getValue().toString();
            if(userId != null && !userId.equals("") && userId.equals(this.BidderId)){
                this.IsMyBid = true;
            }
        }else{
            this.BidderId = "";
        }
        if(bidSnapshot.hasChild("Time")){
            this.Time = Long.valueOf(bidSnapshot.child("Time").getValue().toString());
        }else{
            this.Time = 0L;
        }
    }

    public CurrentBid(){
        this.LotId = "";
        this.Amount = 0;
        this.StcAgreedAmount = 0;
        this.BidRef = "";
        this.Time = 0L;
        this.BidderNumber = "";
        this.BidderId = "";
        this.IsMyBid = false;
    }

    public String getLotId() {
        return LotId;
    }

    public void setLotId(String lotId) {
        LotId = lotId;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getBidRef() {
        return BidRef;
    }

    public void setBidRef(String bidRef) {
        BidRef = bidRef;
    }

    /**
     * Parses the stored text as an int and falls back to 0 whenever parsing fails: "0042" gives
     * 42, while "" or "A12" give 0.
     */
    public int getBidderNumber() {
        try {
            return Integer.parseInt(BidderNumber);
        }catch(Exception e){
            return 0;
        }
    }

    public void setBidderNumber(String bidderNumber) {
        BidderNumber = bidderNumber;
    }

    public Long getTime() {
        return Time;
    }

    public void setTime(Long time) {
        Time = time;
    }

    public String getBidderId() {
        return BidderId;
    }

    public void setBidderId(String bidderId) {
        BidderId = bidderId;
    }

    public Boolean getMyBid() {
        return IsMyBid;
    }

    public void setMyBid(Boolean myBid) {
        IsMyBid = myBid;
    }

    public double getStcAgreedAmount() {
        return StcAgreedAmount;
    }

    public void setStcAgreedAmount(double stcAgreedAmount) {
        StcAgreedAmount = stcAgreedAmount;
    }
}
