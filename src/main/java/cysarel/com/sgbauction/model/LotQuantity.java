/*
 * Holds the counts of a lot, split by sex and by whether the animals are included or excluded,
 * read from a database snapshot. Only the included counts feed the totals. The excluded counts are
 * reachable only through their getters and setters.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class LotQuantity {

    // The Other* counts are optional in the database and stay 0 when absent.
    private long FemaleExcluded = 0;
    private long FemaleIncluded = 0;
    private long MaleExcluded = 0;
    private long MaleIncluded = 0;
    private long OtherExcluded = 0;
    private long OtherIncluded = 0;

    public LotQuantity() {
    }

    /**
     * The four male and female counts must all be present as whole numbers, since a missing child
     * yields null and unboxing null into the long field throws.
     */
    public LotQuantity(DataSnapshot qntDS) {

        FemaleExcluded = (Long) qntDS.child("FemaleExcluded").getValue();
        FemaleIncluded = (Long) qntDS.child("FemaleIncluded").getValue();
        MaleExcluded = (Long) qntDS.child("MaleExcluded").getValue();
        MaleIncluded = (Long) qntDS.child("MaleIncluded").getValue();
        if (qntDS.hasChild("OtherExcluded")) {
            OtherExcluded = (Long) qntDS.child("OtherExcluded").getValue();
        }
        if (qntDS.hasChild("OtherIncluded")) {
            OtherIncluded = (Long) qntDS.child("OtherIncluded").getValue();
        }
    }

    /**
     * Returns only the included males; excluded males are not added.
     */
    public long getMaleTotal() {
        return this.MaleIncluded;
    }

    public long getFemaleTotal() {
        return this.FemaleIncluded;
    }

    /**
     * Adds the three included counts, so 3 males, 5 females and 1 other included give 9, whatever
     * the excluded counts are.
     */
    public long getTotal() {
        return this.MaleIncluded + this.FemaleIncluded + this.OtherIncluded;
    }


    public long getFemaleExcluded() {
        return FemaleExcluded;
    }

    public void setFemaleExcluded(long femaleExcluded) {
        FemaleExcluded = femaleExcluded;
    }

    public long getFemaleIncluded() {
        return FemaleIncluded;
    }

    public void setFemaleIncluded(long femaleIncluded) {
        FemaleIncluded = femaleIncluded;
    }

    public long getMaleExcluded() {
        return MaleExcluded;
    }

    public void setMaleExcluded(long maleExcluded) {
        MaleExcluded = maleExcluded;
    }

    public long getMaleIncluded() {
        return MaleIncluded;
    }

    public void setMaleIncluded(long maleIncluded) {
        MaleIncluded = maleIncluded;
    }

    public long getOtherExcluded() {
        return OtherExcluded;
    }
    public void setOtherExcluded(long otherExcluded) {
        OtherExcluded = otherExcluded;
    }
    public long getOtherIncluded() {
        return OtherIncluded;
    }
    public void setOtherIncluded(long otherIncluded) {
        OtherIncluded = otherIncluded;
    }

}
