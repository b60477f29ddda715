/*
 * Represents an account as read from or written to the database, with public fields mapped to
 * database keys by @PropertyName. The snapshot constructor fills every field with ModelHelper
 * defaults, nests Telephone and Verification objects only when those children exist, and always
 * creates the Documents and Auctions lists. Lookup methods search those lists. The two check
 * methods combine the filled fields to decide whether the phone is usable and whether the user may
 * register for an auction.
 */
package cysarel.com.sgbauction.model;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.Data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.ArrayList;
import java.util.List;

public class User {
    public String id;
    @PropertyName("FirstName")
    public String FirstName;
    @PropertyName("LastName")
    public String LastName;
    @PropertyName("Email")
    public String Email;
    @PropertyName("CompanyName")
    public String CompanyName;
    @PropertyName("KnownAs")
    public String KnownAs;
    @PropertyName("VatNumber")
    public String VatNumber;
    @PropertyName("IsAdmin")
    public Boolean IsAdmin;
    @PropertyName("IsBidCapturer")
    public Boolean IsBidCapturer;
    @PropertyName("IsMobileUser")
    public Boolean IsMobileUser;
    @PropertyName("IsDisabled")
    public Boolean IsDisabled;
    @PropertyName("AddressLine1")
    public String AddressLine1;
    @PropertyName("AddressLine2")
    public String AddressLine2;
    @PropertyName("City")
    public String City;
    @PropertyName("Region")
    public String Region;
    @PropertyName("Country")
    public String Country;
    @PropertyName("BusinessType")
    public String BusinessType;
    @PropertyName("State")
    public String State;
    @PropertyName("Verification")
    public Verification Verification;
    @PropertyName("Telephone")
    public Telephone Telephone;
    @PropertyName("Documents")
    public List<Document> Documents;
    @PropertyName("Auctions")
    public List<OptedInAuction> Auctions;

    /**
     * Defaults for a new user: a mobile user who is enabled and pending, with no roles and no
     * documents and no auctions.
     */
    public User(){
        this.IsAdmin = false;
        this.IsBidCapturer = false;
        this.IsMobileUser = true;
        this.IsDisabled = false;
        this.State = AppConstants.USER_STATE_PENDING;
        this.Documents = new ArrayList<>();
        this.Auctions = new ArrayList<>();
    }

    /**
     * Missing text fields become "" and missing flags become false, so IsMobileUser reads as false
     * here when absent, unlike the true set by the no-argument constructor. Telephone and
     * Verification stay null when their children are absent.
     */
    public User (DataSnapshot dataSnapshot){
        this.id = dataSnapshot.getKey();
        this.FirstName  = ModelHelper.getString(dataSnapshot, "FirstName");
        this.LastName   = ModelHelper.getString(dataSnapshot, "LastName");
        this.Email      = ModelHelper.getString(dataSnapshot, "Email");

        this.IsAdmin = ModelHelper.getBoolean(dataSnapshot,"IsAdmin");
        this.IsBidCapturer = ModelHelper.getBoolean(dataSnapshot,"IsBidCapturer");
        this.IsMobileUser = ModelHelper.getBoolean(dataSnapshot,"IsMobileUser");
        this.IsDisabled = ModelHelper.getBoolean(dataSnapshot,"IsDisabled");

        this.CompanyName    = ModelHelper.getString(dataSnapshot, "CompanyName");
        this.KnownAs        = ModelHelper.getString(dataSnapshot, "KnownAs");
        this.VatNumber      = ModelHelper.getString(dataSnapshot, "VatNumber");
        this.AddressLine1   = ModelHelper.getString(dataSnapshot, "AddressLine1");
        this.AddressLine2   = ModelHelper.getString(dataSnapshot, "AddressLine2");
        this.City           = ModelHelper.getString(dataSnapshot, "City");
        this.Region         = ModelHelper.getString(dataSnapshot, "Region");
        this.Country        = ModelHelper.getString(dataSnapshot, "Country");
        this.BusinessType   = ModelHelper.getString(dataSnapshot,"BusinessType");

        this.State = ModelHelper.getString(dataSnapshot, "State");

        if (dataSnapshot.hasChild("Telephone")){
            this.Telephone = new Telephone(dataSnapshot.child("Telephone"));
        }

        if (dataSnapshot.hasChild("Verification")){
            this.Verification = new Verification(dataSnapshot.child("Verification"));
        }

        Documents = new ArrayList<>();
        if (dataSnapshot.hasChild("Documents")){
            for (DataSnapshot document: dataSnapshot.child("Documents").getChildren()){
                Documents.add(new Document(document));
            }
        }

        Auctions = new ArrayList<>();
        if (dataSnapshot.hasChild("Auctions")){
            for (DataSnapshot auction: dataSnapshot.child("Auctions").getChildren()){
                Auctions.add(new OptedInAuction(auction));
            }
        }
    }

    @Exclude
    public String getFullName() {
        // Both names must be non-null; "Ann" and "Lee" give "Ann Lee". A user built from a
        // snapshot has "" for a missing name, which leaves a leading or trailing space.
        return this.FirstName.concat(" ").concat(this.LastName);
    }

    public String getDocumentUrlOfType(String documentType){
        Document doc = getDocumentOfType(documentType);
        // Returns "" rather than null when the user holds no document of that type.
        return doc  != null ? doc.getOriginalUrl() : "";
    }

    /**
     * Compares each document's id with the given type. The loop does not stop at a match, so with
     * duplicates the last one wins, and null comes back when none match.
     */
    public Document getDocumentOfType(String documentType){
        Document docToReturn = null;
        for (Document document : Documents){
            if (document.getId().equals(documentType)){
                docToReturn = document;
            }
        }
        return docToReturn;
    }

    public OptedInAuction isOptedInToAuction(String auctionId){
        // Returns the user's entry for the auction, holding the bidder number, or null if not opted in.
        OptedInAuction optedInAuction = null;
        // As in getDocumentOfType, the whole list is scanned and the last entry with the id wins.
        for (OptedInAuction auction : Auctions){
            if (auction.getAuctionId().equals(auctionId)){
                optedInAuction = auction;
            }
        }
        return optedInAuction;
    }

    public boolean hasValidTelephoneNumber(){
        boolean isValid;
        // Requires a Telephone whose number and dialing code are both non-null and non-empty.
        isValid = Telephone != null && Telephone.getPhoneNumber() != null && ! Telephone.getPhoneNumber().equals("") && (Telephone.getDialingCode() != null && ! Telephone.getDialingCode().equals(""));
        // The && short-circuits, so Data.isCellValid runs only after the checks above pass, which
        // keeps a null Telephone from reaching getCompleteNumber.
        isValid = isValid && Data.isCellValid(Telephone.getCompleteNumber());
        return isValid;
    }

    public boolean canRegisterForAuction(){
        boolean validName = FirstName != null && ! FirstName.equals("") ;
        validName = validName && LastName != null && ! LastName.equals("") ;
        validName = validName && Email != null && ! Email.equals("");
        boolean validTel = validName && Telephone != null && Telephone.getPhoneNumber() != null && ! Telephone.getPhoneNumber().equals("") ;
        // State is compared ignoring case, so "Verified" matches the verified constant whatever
        // the capitalisation of either. This is evaluated only when validTel holds, and State must
        // be non-null at that point. The dialing code is not checked here.
        boolean verified = validTel && State.toLowerCase().equals(AppConstants.USER_STATE_VERIFIED.toLowerCase());
        // Since verified already includes validTel and validName, the result equals verified.
        return validName && validTel && verified;
    }

}
