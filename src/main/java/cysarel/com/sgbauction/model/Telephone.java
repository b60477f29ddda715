/*
 * Holds a phone number as a dialing code and a local number, mapped to the database keys
 * DialingCode and PhoneNumber for both the fields and the accessors.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class Telephone {

    @PropertyName("DialingCode")
    private String DialingCode;
    @PropertyName("PhoneNumber")
    private String PhoneNumber;

    public Telephone(DataSnapshot dataSnapshot){
        // Missing parts become "" rather than null.
        DialingCode  = ModelHelper.getString(dataSnapshot, "DialingCode");
        PhoneNumber  = ModelHelper.getString(dataSnapshot, "PhoneNumber");
    }

    public Telephone(String dialingCode, String phoneNumber){
        this.DialingCode = dialingCode;
        this.PhoneNumber = phoneNumber;
    }

    @PropertyName("DialingCode")
    public String getDialingCode(){
        return DialingCode;
    }

    @PropertyName("DialingCode")
    public void setDialingCode(String dialingCode) {
        DialingCode = dialingCode;
    }

    @PropertyName("PhoneNumber")
    public String getPhoneNumber() {
        return PhoneNumber;
    }

    @PropertyName("PhoneNumber")
    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    @Exclude
    public String getCompleteNumber(){
        return this.getDialingCode().concat(this.getPhoneNumber());
    }
    @Exclude
    public String getCompleteNumber2(){
        return "+" + this.getDialingCode().concat(this.getPhoneNumber());
    }
}
