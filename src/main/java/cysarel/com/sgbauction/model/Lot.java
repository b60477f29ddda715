/*
 * Represents one auction lot built from a DataSnapshot. Its scalar fields come through
 * ModelHelper, the optional Quantities child becomes a LotQuantity, and each LotAnimals child
 * becomes a LotAnimal. The lot starts with an empty CurrentBid, which the caller replaces through
 * setBid once bid data is known. The open, close and extended-close times are millisecond counts
 * that feed the Date getters and the countdown text. Lots sort by number and then by group index.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Lot implements Comparable {
    /**
     * Stored states are upper-cased before they are compared with these constants, in
     * getIsInExtendedTime and in Filter, so "Open" and "OPEN" are treated alike.
     */
    final static public String LOT_STATE_OPEN = "OPEN";
    final static public String LOT_STATE_CLOSED = "CLOSED";
    final static public String LOT_STATE_EXTENDED = "EXTENDED";

    private String id;
    private String AuctionRef;
    private String Breeder;
    private String Description;
    private String GroupIndex;
    private String LotImageUrl;
    private String LotRef;
    /**
     * Filled from the snapshot child named "Number", not "LotNumber".
     */
    private long LotNumber;
    private String Species;
    private String BiddingState;
    private Boolean IsTransformation;
    private int BidMinIncrement;
    private int BidWarningPercentage;
    private long CloseBiddingTime;
    private long OpenBiddingTime;
    private long ExtendedCloseBiddingTime;
    private List<LotAnimal> LotAnimals = new ArrayList<>();
    private LotQuantity Quantities = new LotQuantity();
    /**
     * Never null after the snapshot constructor, which attaches an empty CurrentBid; the
     * no-argument constructor leaves it null until setBid.
     */
    private CurrentBid Bid;

    public Lot() {

    }

    public Lot(DataSnapshot lotSnapshot) {
        this.id = lotSnapshot.getKey();
        this.AuctionRef = ModelHelper.getString(lotSnapshot, "AuctionRef");
        this.Breeder = ModelHelper.getString(lotSnapshot, "Breeder");
        this.Description = ModelHelper.getString(lotSnapshot, "Description");
        this.GroupIndex = ModelHelper.getString(lotSnapshot, "GroupIndex");
        this.LotImageUrl = ModelHelper.getString(lotSnapshot, "LotImageUrl");
        this.LotRef = ModelHelper.getString(lotSnapshot, "LotRef");
        this.LotNumber = ModelHelper.getLong(lotSnapshot, "Number");
        this.Species = ModelHelper.getString(lotSnapshot, "Species");
        this.BiddingState = ModelHelper.getString(lotSnapshot, "BiddingState");
        this.IsTransformation = ModelHelper.getBoolean(lotSnapshot, "IsTransformation");
        this.BidMinIncrement = ModelHelper.getInt(lotSnapshot, "BidMinIncrement");
        this.BidWarningPercentage = ModelHelper.getInt(lotSnapshot, "BidWarningPercentage");
        this.CloseBiddingTime = ModelHelper.getLong(lotSnapshot, "CloseBiddingTime");
        this.OpenBiddingTime = ModelHelper.getLong(lotSnapshot, "OpenBiddingTime");
        this.ExtendedCloseBiddingTime = ModelHelper.getLong(lotSnapshot, "ExtendedCloseBiddingTime");

        // Quantities always gets an object, an empty one when the child is missing, so
        // getQuantities does not return null for snapshot-built lots.
        if (lotSnapshot.hasChild("Quantities")) {
            this.Quantities = new LotQuantity(lotSnapshot.child("Quantities"));
        } else {
            this.Quantities = new LotQuantity();
        }

        this.LotAnimals = new ArrayList<>();
        if (lotSnapshot.hasChild("LotAnimals")) {
            for (DataSnapshot lotAnimalSnapshot : lotSnapshot.child("LotAnimals").getChildren()) {
                this.LotAnimals.add(new LotAnimal(lotAnimalSnapshot));
            }
        }

        // A placeholder with zero amount and empty bidder fields, so getBid can be read before
        // real bid data is set.
        this.Bid = new CurrentBid();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBreeder() {
        return Breeder;
    }

    public void setBreeder(String breeder) {
        Breeder = breeder;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getGroupIndex() {
        return GroupIndex;
    }

    public void setGroupIndex(String groupIndex) {
        GroupIndex = groupIndex;
    }

    public long getLotNumber() {
        return LotNumber;
    }

    public void setLotNumber(long lotNumber) {
        LotNumber = lotNumber;
    }

    public String getSpecies() {
        return Species;
    }

    public void setSpecies(String species) {
        Species = species;
    }

    public String getAuctionRef() {
        return AuctionRef;
    }

    public void setAuctionRef(String auctionRef) {
        AuctionRef = auctionRef;
    }

    public String getLotImageUrl() {
        return LotImageUrl;
    }

    public void setLotImageUrl(String lotImageUrl) {
        LotImageUrl = lotImageUrl;
    }

    public String getLotRef() {
        return LotRef;
    }

    public void setLotRef(String lotRef) {
        LotRef = lotRef;
    }

    public List<LotAnimal> getLotAnimals() {
        return LotAnimals;
    }

    public void setLotAnimals(List<LotAnimal> lotAnimals) {
        LotAnimals = lotAnimals;
    }

    public LotQuantity getQuantities() {
        return Quantities;
    }

    public void setQuantities(LotQuantity quantity) {
        Quantities = quantity;
    }

    public String getBiddingState() {
        return BiddingState;
    }

    public void setBiddingState(String biddingState) {
        BiddingState = biddingState;
    }

    public Boolean getTransformation() {
        return IsTransformation;
    }

    public void setTransformation(Boolean transformation) {
        IsTransformation = transformation;
    }

    public long getOpenBiddingTime() {
        return OpenBiddingTime;
    }

    public void setOpenBiddingTime(long openBiddingTime) {
        OpenBiddingTime = openBiddingTime;
    }

    public int getBidMinIncrement() {
        return BidMinIncrement;
    }

    public void setBidMinIncrement(int bidMinIncrement) {
        BidMinIncrement = bidMinIncrement;
    }

    public int getBidWarningPercentage() {
        return BidWarningPercentage;
    }

    public void setBidWarningPercentage(int bidWarningPercentage) {
        BidWarningPercentage = bidWarningPercentage;
    }

    public long getCloseBiddingTime() {
        return CloseBiddingTime;
    }

    public void setCloseBiddingTime(long closeBiddingTime) {
        CloseBiddingTime = closeBiddingTime;
    }

    public CurrentBid getBid() {
        return Bid;
    }

    public void setBid(CurrentBid bid) {
        this.Bid = bid;
    }

    /**
     * Uses the original CloseBiddingTime, not the extended one that getTimeToCloseAsString counts
     * down to.
     */
    public Date getAuctionClosingTimeAsDate() {
        return new Date(getCloseBiddingTime());
    }

    public Date getAuctionOpeningTimeAsDate() {
        return new Date(getOpenBiddingTime());
    }

    public long getExtendedCloseBiddingTime() {
        return ExtendedCloseBiddingTime;
    }

    public void setExtendedCloseBiddingTime(long extendedCloseBiddingTime) {
        ExtendedCloseBiddingTime = extendedCloseBiddingTime;
    }

    /**
     * Builds the text by reflection from every field of the lot.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Sorts by LotNumber ascending and breaks ties by comparing GroupIndex as text. Lot 3 against
     * lot 5 gives -1, and two lot 4s with indexes "A" and "B" give a negative value; because the
     * indexes compare as text, "10" sorts before "9". An argument that is not a Lot fails the
     * cast.
     */
    @Override
    public int compareTo(Object o) {
        Lot otherLot = (Lot) o;
        if (otherLot.getLotNumber() > this.LotNumber) {
            return -1;
        } else if (otherLot.getLotNumber() == this.LotNumber) {
            return this.GroupIndex.compareTo(otherLot.getGroupIndex());
        } else {
            return 1;
        }
    }

    /**
     * True when the state is EXTENDED in any letter case, and also whenever
     * ExtendedCloseBiddingTime is after CloseBiddingTime.
     */
    public Boolean getIsInExtendedTime() {
        if (getBiddingState().toUpperCase().equals(Lot.LOT_STATE_EXTENDED) == true) {
            return true;
        }
        if (getExtendedCloseBiddingTime() > getCloseBiddingTime()) {
            return true;
        }
        return false;
    }

    /**
     * Counts down to ExtendedCloseBiddingTime only and shows "--:--" while it is 0. Milliseconds
     * are truncated to whole seconds, so 125,400 ms gives "02:05". Minutes are not capped at 60,
     * so 3,700 s left gives "61:40". Division truncates toward zero, so 65 s past the close gives
     * "-1:-5".
     */
    public String getTimeToCloseAsString() {
        String s = "--:--";
        long timeToClose = getExtendedCloseBiddingTime();
        if (timeToClose != 0L) {
            long now = System.currentTimeMillis();
            int totalTimeInSecs = (int) ((timeToClose - now) / 1000L);
            int mins = totalTimeInSecs / 60;
            int secs = totalTimeInSecs - (mins * 60);
            s = String.format("%02d:%02d", mins, secs);
        }
        return s;
    }
}
