/*
 * Models an auction read from a database snapshot. The snapshot key becomes the id, and every
 * other field is read through ModelHelper by its child name. Times are epoch milliseconds with
 * Date views over them. isOpen and isClosed compare the current clock with the opening time and
 * with the closing time plus one hour of grace. copy refreshes an existing instance in place from
 * another, and compareTo orders auctions by date, newest first.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Database properties with no matching field are ignored when the data is mapped into this class,
 * instead of producing warnings.
 */
@IgnoreExtraProperties
public class Auction implements Comparable<Auction> {

    private String Description;
    private String Name;
    private String AuctionRef;
    private long AuctionDate;
    private String AuctionImageUrl;
    private int BidMinIncrement;
    private int BidWarningPercentage;
    private long CloseBiddingTime;
    private long OpenBiddingTime;
    private Boolean HasOnlineBidding;
    private Boolean IsBiddingActive;
    private String id;
    private String Type;
    private long FirstLotClosingTime;
    private long LastLotClosingTime;
    private String TermsAndConditionsUrl;

    /**
     * The no-arg constructor is private, so code outside the class builds auctions only from
     * snapshots.
     */
    private Auction() {
    }

    public Auction(DataSnapshot dataSnapshot) {
        // The id comes from the node's key, not from a child value.
        this.id = dataSnapshot.getKey();
        // What a missing child yields for each field is decided inside ModelHelper.
        this.Description = ModelHelper.getString(dataSnapshot, "Description");
        this.Name = ModelHelper.getString(dataSnapshot, "Name");
        this.AuctionDate = ModelHelper.getLong(dataSnapshot, "AuctionDate");
        this.AuctionRef = ModelHelper.getString(dataSnapshot, "AuctionRef");
        this.AuctionImageUrl = ModelHelper.getString(dataSnapshot, "AuctionImageUrl");
        this.BidMinIncrement = ModelHelper.getInt(dataSnapshot, "BidMinIncrement");
        this.BidWarningPercentage = ModelHelper.getInt(dataSnapshot, "BidWarningPercentage");
        this.CloseBiddingTime = ModelHelper.getLong(dataSnapshot, "CloseBiddingTime");
        this.OpenBiddingTime = ModelHelper.getLong(dataSnapshot, "OpenBiddingTime");
        this.HasOnlineBidding = ModelHelper.getBoolean(dataSnapshot, "HasOnlineBidding");
        this.IsBiddingActive = ModelHelper.getBoolean(dataSnapshot, "IsBiddingActive");
        this.Type = ModelHelper.getString(dataSnapshot, "Type");
        this.FirstLotClosingTime = ModelHelper.getLong(dataSnapshot, "FirstLotClosingTime");
        this.LastLotClosingTime = ModelHelper.getLong(dataSnapshot, "LastLotClosingTime");
        this.TermsAndConditionsUrl = ModelHelper.getString(dataSnapshot, "TermsAndConditionsUrl");

    }

    /**
     * Copy the fields of another auction, except id, reference and type.
     */
    public void copy(Auction auction)
    {
        setBiddingActive(auction.getBiddingActive());
        setBidMinIncrement(auction.getBidMinIncrement());
        setBidWarningPercentage(auction.getBidWarningPercentage());
        setCloseBiddingTime(auction.getCloseBiddingTime());
        setHasOnlineBidding(auction.getHasOnlineBidding());
        setOpenBiddingTime(auction.getOpenBiddingTime());
        setDescription(auction.getDescription());
        setAuctionDate(auction.getAuctionDate());
        setAuctionImageUrl(auction.getAuctionImageUrl());
        setName(auction.getName());
        setFirstLotClosingTime(auction.getFirstLotClosingTime());
        setLastLotClosingTime(auction.getLastLotClosingTime());
        setTermsAndConditionsUrl(auction.getTermsAndConditionsUrl());

    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return Description;
    }

    public String getName() {
        return Name;
    }

    public String getAuctionRef() {
        return AuctionRef;
    }

    public long getAuctionDate() {
        return AuctionDate;
    }

    public String getAuctionImageUrl() {
        return AuctionImageUrl;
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

    public long getOpenBiddingTime() {
        return OpenBiddingTime;
    }

    public void setOpenBiddingTime(long openBiddingTime) {
        OpenBiddingTime = openBiddingTime;
    }

    public Boolean getHasOnlineBidding() {
        return HasOnlineBidding;
    }

    public void setHasOnlineBidding(Boolean hasOnlineBidding) {
        HasOnlineBidding = hasOnlineBidding;
    }

    public Boolean getBiddingActive() {
        return IsBiddingActive;
    }

    public void setBiddingActive(Boolean biddingActive) {
        IsBiddingActive = biddingActive;
    }

    public Date getAuctionDateAsDate() {
        return new Date(getAuctionDate());
    }

    public Date getAuctionClosingTimeAsDate() {
        return new Date(getCloseBiddingTime());
    }

    public Date getAuctionOpeningTimeAsDate() {
        return new Date(getOpenBiddingTime());
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setAuctionRef(String auctionRef) {
        AuctionRef = auctionRef;
    }

    public void setAuctionDate(long auctionDate) {
        AuctionDate = auctionDate;
    }

    public void setAuctionImageUrl(String auctionImageUrl) {
        AuctionImageUrl = auctionImageUrl;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public long getFirstLotClosingTime() {
        return FirstLotClosingTime;
    }

    public void setFirstLotClosingTime(long firstLotClosingTime) {
        FirstLotClosingTime = firstLotClosingTime;
    }

    public Date getFirstLotClosingTimeAsDate() {
        return new Date(getFirstLotClosingTime());
    }

    public long getLastLotClosingTime() {
        return LastLotClosingTime;
    }

    public void setLastLotClosingTime(long lastLotClosingTime) {
        LastLotClosingTime = lastLotClosingTime;
    }

    /**
     * Same conversion as the other Date views, applied to the last lot's closing time.
     */
    public Date geLastLotClosingTimeAsDate() {
        return new Date(getLastLotClosingTime());
    }

    /**
     * Lots are staggered when the first and last lot closing times differ. Two equal values,
     * including two zeros, give false.
     */
    public Boolean getHasStaggeredLots() {
        return FirstLotClosingTime != LastLotClosingTime;
    }

    public String getTermsAndConditionsUrl() {
        return TermsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        TermsAndConditionsUrl = termsAndConditionsUrl;
    }

    public boolean isClosed() {
        // An Auction is closed if current time is more than one hour after the close bidding time
        Long oneHour = (long) (60 * 60 * 1000);
        // The grace end is 3,600,000 ms after the close bidding time. For example, with bidding
        // closing at T, the auction is not closed at T + 30 min and is closed at T + 61 min.
        Date graceEnd = new Date(getAuctionClosingTimeAsDate().getTime() + oneHour);
        Date now = new Date();
        // The comparison is strict, so exactly at the grace end the auction is not yet closed.
        return now.after(graceEnd);
    }

    /**
     * The auction is open strictly after the opening time and strictly before close + 1 hour.
     * Before opening and exactly at the grace end, both isOpen and isClosed return false.
     */
    public boolean isOpen() {
        Date now = new Date();
        Long oneHour = (long) (60 * 60 * 1000);
        Date graceEnd = new Date(getAuctionClosingTimeAsDate().getTime() + oneHour);
        return now.after(getAuctionOpeningTimeAsDate()) && now.before(graceEnd);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int compareTo(Auction auction) {
        // The difference is the other date minus this one, so a later other date returns 1 and
        // places this auction after it, giving newest first. For example, this = 100 and other =
        // 200 gives diff 100, so the result is 1. Returning only the sign avoids overflow from
        // casting a long difference to int.
        long diff = auction.getAuctionDate() - this.getAuctionDate();
        if (diff < 0)
            return -1;
        else if (diff > 0)
            return 1;
        else
            return 0;
    }
}
