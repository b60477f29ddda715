/*
 * Reads one measurement record of an animal from a snapshot, where every child is optional. Absent
 * scalar values stay null, so callers must check them before unboxing. The Horns and Stripes lists
 * are always created and are empty only when the snapshot has none. Each horn and stripe child
 * becomes its own Horn or Stripe object.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class Measurement {

    private Long   MeasurementDate;
    private Double TipToTip;
    private Double Weight;
    private Double ScrotumCircumference;
    private Double Sci;
    private List<Horn>   Horns;
    private List<Stripe> Stripes;
    private Double Spread;


    public Measurement() {
    }

    /**
     * Decimal fields are parsed from the string form of the stored value, so whole and decimal
     * numbers are both accepted: a stored 12 becomes "12" and then 12.0. A present child whose
     * text is not a number makes Double.valueOf throw NumberFormatException.
     */
    public Measurement(DataSnapshot dataSnapshot) {


        // The date must be stored as a whole number; the cast to Long fails for any other type.
        if (dataSnapshot.hasChild("MeasurementDate"))
            this.MeasurementDate = ((Long) dataSnapshot.child("MeasurementDate").getValue()).longValue();

        if (dataSnapshot.hasChild("TipToTip"))
            this.TipToTip = Double.valueOf(dataSnapshot.child("TipToTip").getValue().toString());

        if (dataSnapshot.hasChild("Weight"))
            this.Weight = Double.valueOf(dataSnapshot.child("Weight").getValue().toString());

        if (dataSnapshot.hasChild("ScrotumCircumference"))
            this.ScrotumCircumference = Double.valueOf(dataSnapshot.child("ScrotumCircumference").getValue().toString());

        if (dataSnapshot.hasChild("Sci"))
            this.Sci = Double.valueOf(dataSnapshot.child("Sci").getValue().toString());

        // The list is assigned before the loop because the loop adds through getHorns(), which
        // would otherwise return null.
        this.Horns = new ArrayList<>();
        if (dataSnapshot.hasChild("Horns"))
            for (DataSnapshot ds : dataSnapshot.child("Horns").getChildren())
                this.getHorns().add(new Horn(ds));     // the Horns will keep their original order

        this.Stripes = new ArrayList<>();
        if (dataSnapshot.hasChild("Stripes"))
            for (DataSnapshot ds : dataSnapshot.child("Stripes").getChildren())
                this.getStripes().add(new Stripe(ds));     // the Stripes will keep their original order

        if (dataSnapshot.hasChild("Spread"))
            this.Spread = Double.valueOf(dataSnapshot.child("Spread").getValue().toString());

    }

    public List<Stripe> getStripes() {
        return Stripes;
    }

    public void setStripes(List<Stripe> stripes) {
        Stripes = stripes;
    }

    public List<Horn> getHorns() {
        return Horns;
    }

    public void setHorns(List<Horn> horns) {
        Horns = horns;
    }

    public Long getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(Long measurementDate) {
        MeasurementDate = measurementDate;
    }

    public Double getTipToTip() {
        return TipToTip;
    }

    public void setTipToTip(Double tipToTip) {
        TipToTip = tipToTip;
    }

    public Double getWeight() {
        return Weight;
    }

    public void setWeight(Double weight) {
        Weight = weight;
    }

    public Double getScrotumCircumference() {
        return ScrotumCircumference;
    }

    public void setScrotumCircumference(Double scrotumCircumference) {
        ScrotumCircumference = scrotumCircumference;
    }

    public void setSci(Double sci) {
        Sci = sci;
    }

    public Double getSci() {
        return Sci;
    }
    public Double getSpread() {
        return Spread;
    }
    public void setSpread(Double spread) {
        Spread = spread;
    }
}
