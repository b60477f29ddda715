/*
 * Models one bid read from a snapshot and marks whether it belongs to the current user. A missing
 * amount, device, bidder number or time defaults to 0.0, "", 0 or 0. Ownership is detected when
 * the current user's id appears as a child key under "Bidder". compareTo orders bids by time,
 * newest first.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class Bid implements Comparable {

    public Double Amount;
    public String Device;
    public Long Time;
    public int BidderNumber;
    public String BidderId;
    public Boolean IsMyBid = false;

    public Bid(DataSnapshot ds, String currentUserId) {

        if (ds.hasChild("Amount")) {
            // Parsing through toString accepts the amount whether it is stored as a number or as
            // numeric text. Non-numeric text throws NumberFormatException.
            this.Amount = Double.valueOf(ds.child("Amount").getValue().toString());
        } else {
            this.Amount = 0.0;
        }

        if (ds.hasChild("Device")) {
            this.Device = ds.child("Device").getValue().toString();
        } else {
            this.Device = "";
        }

        if (ds.hasChild("Bidder")) {
            if (ds.child("Bidder").hasChild("BidderNumber")) {
                this.BidderNumber = ModelHelper.getInt(ds.child("Bidder"), "BidderNumber");
            } else {
                this.BidderNumber = 0;
            }
            // Only here do IsMyBid and BidderId change. For bids by other users BidderId stays
            // null and IsMyBid stays false.
            if (ds.child("Bidder").hasChild(currentUserId)) {
                this.IsMyBid = true;
                this.BidderId = currentUserId;
            }
        } else {
            this.BidderNumber = 0;
        }

        if (ds.hasChild("Time")) {
            // Parsing the text form accepts a numeric or a string time, like Amount above.
            this.Time = Long.valueOf(ds.child("Time").getValue().toString());
        } else {
            this.Time = Long.valueOf(0);
        }
    }

    @Override
    public int compareTo(Object o) {
        Bid bid = (Bid) o;
        // Descending by Time: a later other bid returns 1, so this bid sorts after it. For
        // example, this.Time = 5 against other.Time = 9 gives 1. The raw Comparable cast throws
        // ClassCastException for a non-Bid argument.
        if (bid.getTime() > this.Time)
            return 1;
        else if (bid.getTime().equals(this.Time))
            return 0;
        else
            return -1;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public Long getTime() {
        return Time;
    }

    public void setTime(Long time) {
        Time = time;
    }

    public int getBidderNumber() {
        return BidderNumber;
    }

    public void setBidderNumber(int bidderNumber) {
        BidderNumber = bidderNumber;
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
}
