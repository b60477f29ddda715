/*
 * Holds the measurements of one horn: its position, base, length, ring count, tips, boss,
 * circumference and first-ten value. They are filled from a DataSnapshot or through setters, and
 * every field is a boxed type, so an unmeasured value stays null.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class Horn {
    private String Position;
    private Double Base;
    private Double Length;
    private Long Rings;
    private Double Tips;
    private Double Boss;
    private Double Circumferance;
    private Double FirstTen;

    public Horn(){

    }

    /**
     * Every child is optional, and an absent one leaves its field null. Numbers are parsed from
     * their toString text, so a stored integer 12 becomes 12.0 and a decimal stays as it is, while
     * Rings is parsed as a Long.
     */
    public Horn(DataSnapshot hornSnapshot){
        if(hornSnapshot.hasChild("Position")) {
            this.Position = hornSnapshot.child("Position").getValue().toString();
        }
        if(hornSnapshot.hasChild("Base")) {
            this.Base = Double.valueOf(hornSnapshot.child("Base").getValue().toString());
        }
        if(hornSnapshot.hasChild("Length")) {
            this.Length = Double.valueOf(hornSnapshot.child("Length").getValue().toString());
        }
        if(hornSnapshot.hasChild("Rings")) {
            this.Rings = Long.valueOf(hornSnapshot.child("Rings").getValue().toString());
        }
        if(hornSnapshot.hasChild("Tips")) {
            this.Tips = Double.valueOf(hornSnapshot.child("Tips").getValue().toString());
        }
        if(hornSnapshot.hasChild("Boss")) {
            this.Boss = Double.valueOf(hornSnapshot.child("Boss").getValue().toString());
        }
        // Reads the child key "Circumference" into the field Circumferance; the key, not the field
        // name, has to match the stored data.
        if(hornSnapshot.hasChild("Circumference")) {
            this.Circumferance = Double.valueOf(hornSnapshot.child("Circumference").getValue().toString());
        }
        if(hornSnapshot.hasChild("FirstTen")) {
            this.FirstTen = Double.valueOf(hornSnapshot.child("FirstTen").getValue().toString());
        }
    }

    public Double getBase() {
        return Base;
    }

    public void setBase(Double base) {
        Base = base;
    }

    public Double getBoss() {
        return Boss;
    }

    public void setBoss(Double boss) {
        Boss = boss;
    }

    public Double getLength() {
        return Length;
    }

    public void setLength(Double length) {
        Length = length;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public Long getRings() {
        return Rings;
    }

    public void setRings(Long rings) {
        Rings = rings;
    }

    public Double getTips() {
        return Tips;
    }

    public void setTips(Double tips) {
        Tips = tips;
    }

    public Double getCircumferance() {
        return Circumferance;
    }

    public void setCircumferance(Double circumferance) {
        Circumferance = circumferance;
    }

    public Double getFirstTen() {
        return FirstTen;
    }

    public void setFirstTen(Double firstTen) {
        FirstTen = firstTen;
    }
}
