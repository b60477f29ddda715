/*
 * Callbacks for an auction registration flow, covering registering with or without a reserved
 * number, cancelling and completing, mostly tagged with an originFragment string.
 */
package cysarel.com.sgbauction.interfaces;

public interface IAuctionRegistration {

    void onAuctionRegister(String auctionId, String auctionName, String originFragment);
    void onAuctionRegisterWithReservedNumber(String auctionId,String auctionName, Integer reservedNumber, String originFragment);
    void onAuctionRegisterCancel();
    void onAuctionRegisterComplete(String originFragment);

}
