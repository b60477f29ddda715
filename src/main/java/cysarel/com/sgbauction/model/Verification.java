/*
 * Reads how and when a user was verified from a snapshot: Method and State as text ("" when
 * absent) and DateVerified as a number (0.0 when absent or empty). The snapshot constructor does
 * not read RequestDate, so it stays null.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.PropertyName;

import java.util.Map;

public class Verification {

    @PropertyName("RequestDate")
    public Map<String, String> RequestDate;
    @PropertyName("Method")
    public String Method;
    @PropertyName("State")
    public String State;
    @PropertyName("DateVerified")
    public Double DateVerified;


    public Verification (DataSnapshot dataSnapshot){
        Method          = ModelHelper.getString(dataSnapshot, "Method");
        State           = ModelHelper.getString(dataSnapshot, "State");
        DateVerified    = ModelHelper.getDouble(dataSnapshot, "DateVerified");
    }
    public Verification() {}
}
