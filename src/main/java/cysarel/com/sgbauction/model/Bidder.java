/*
 * Holds a bidder's number, name and key as plain strings, all three set together by the
 * constructor and each replaceable through its setter; unlike the other model classes here it has
 * no snapshot-reading constructor.
 */
package cysarel.com.sgbauction.model;

public class Bidder {
    private String Number;
    private String Name;
    private String Key;

    public Bidder(String Number, String Name, String key){
        this.Number = Number;
        this.Name = Name;
        this.Key = key;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        this.Number = number;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
