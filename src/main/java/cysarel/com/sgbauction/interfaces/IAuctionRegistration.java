package cysarel.com.sgbauction.interfaces;

/**
 * Callbacks for the steps of registering a user for an auction.
 */
public interface IAuctionRegistration {

    void onAuctionRegister(String userId, String auctionId, String userEmail);
    void onAuctionRegisterWithReservedNumber(String userId,String auctionId, Integer reservedNumber, String email);
    void onAuctionRegisterCancel();
    void onAuctionRegisterComplete(String auctionId);

}
