/*
 * Shared string constants: user verification states, the identity document type and its default
 * file name, date and time patterns, two remote endpoint bases, and the text shown before auction
 * registration.
 */
package cysarel.com.sgbauction;

public class AppConstants {

    public static String USER_STATE_REQUESTED = "requested";
    public static String USER_STATE_PENDING = "pending";
    public static String USER_STATE_VERIFIED = "verified";

    public static String USER_DOCUMENT_TYPE_IDENTITY = "Identity";
    public static String USER_DOCUMENT_DEFAULT_NAME_IDENTITY = "ID.jpg";

    /**
     * In the LONG patterns the month is a name (MMM), while the SHORT date uses a numeric month
     * and a two-digit year; HH is a 24-hour clock in both time patterns.
     */
    public static String LONG_DATE_FORMAT = "dd.MMM.yyyy";
    public static String LONG_TIME_FORMAT = "HH:mm:ss";
    public static String SHORT_DATE_FORMAT = "dd.MM.yy";
    public static String SHORT_TIME_FORMAT = "HH:mm";

    public static String TokenRequestPath = "https://functions.auctionapp.example/getCustomTokenObject";
    /**
     * Ends with an empty access_token query parameter, so a token value has to be concatenated
     * directly after it.
     */
    public static String UserProfilePath = "https://dev.auctionapp.example/site/#/profile?access_token=";
    public static String REGISTER_MESSAGE = "Before registering for an auction you need to: 1) verify your account, 2) capture your name, 3) email and 4) phone number. This can be done in the edit profile screen.";

    public AppConstants() {
    }
}
