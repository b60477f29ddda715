/*
 * Holds one calving record, a calf date as a Long and the calf gender as text, filled from a
 * DataSnapshot or through setters.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class Calving {
    private Long CalfDate;
    private String CalfGender;

    public Calving(){

    }

    /**
     * Reads both children without presence checks, so the snapshot must hold CalfDate as a whole
     * number and must hold a CalfGender value.
     */
    public Calving(DataSnapshot calvingSnapshot){
        this.CalfDate = (long)calvingSnapshot.child("CalfDate").getValue();
        this.CalfGender = calvingSnapshot.child("CalfGender").getValue().toString();
    }

    public Long getCalfDate() {
        return CalfDate;
    }

    public void setCalfDate(Long calfDate) {
        CalfDate = calfDate;
    }

    public String getCalfGender() {
        return CalfGender;
    }

    public void setCalfGender(String calfGender) {
        CalfGender = calfGender;
    }

}
