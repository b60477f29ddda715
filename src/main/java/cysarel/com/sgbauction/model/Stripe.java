/*
 * Reads an optional Position text and an optional whole-number Value from a snapshot; either stays
 * null when its child is absent.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class Stripe {

    private String Position;
    private Long Value;

    public Stripe(){}

    public Stripe(DataSnapshot dataSnapshot){

        if (dataSnapshot.hasChild("Position"))
            this.Position = dataSnapshot.child("Position").getValue().toString();

        // Long.valueOf works on the string form, so a stored decimal such as 2.5 throws
        // NumberFormatException.
        if (dataSnapshot.hasChild("Value"))
            this.Value = Long.valueOf(dataSnapshot.child("Value").getValue().toString());
    }

    public Long getValue() {
        return Value;
    }

    public void setValue(Long value) {
        Value = value;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }
}
