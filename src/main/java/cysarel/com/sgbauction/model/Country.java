/*
 * Holds one country entry: its id, code, description, dialling code and flag URL. These are read
 * from a DataSnapshot whose key serves as the id, and the no-argument constructor leaves every
 * field null for later setters.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class Country {
    private String Id;
    private String Code;
    private String Description;
    private String DiallingCode;
    private String FlagUrl;

    public Country(){

    }

    /**
     * Unlike Contact, this constructor checks no child before reading, so Code, Description,
     * DiallingCode and FlagUrl must all be present; each value is stored as its toString text, so
     * a numeric dialling code 27 becomes "27".
     */
    public Country(DataSnapshot countrySnapshot){
        this.Id = countrySnapshot.getKey();
        this.Code = countrySnapshot.child("Code").getValue().toString();
        this.Description = countrySnapshot.child("Description").getValue().toString();
        this.DiallingCode = countrySnapshot.child("DiallingCode").getValue().toString();
        this.FlagUrl = countrySnapshot.child("FlagUrl").getValue().toString();
    }


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDiallingCode() {
        return DiallingCode;
    }

    public void setDiallingCode(String diallingCode) {
        DiallingCode = diallingCode;
    }

    public String getFlagUrl() {
        return FlagUrl;
    }

    public void setFlagUrl(String flagUrl) {
        FlagUrl = flagUrl;
    }
}
