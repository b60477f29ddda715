/*
 * Static readers that fetch one named child of a snapshot and convert it, falling back to a
 * default when the child is absent or its string form is empty. Every getter goes through the
 * child's toString(), so the stored type matters only through its text.
 */
package cysarel.com.sgbauction.model;

import com.google.firebase.database.DataSnapshot;

public class ModelHelper {
  public static String getString(DataSnapshot dataSnapshot, String key) {
    if (dataSnapshot.hasChild(key)) {
      return dataSnapshot.child(key).getValue().toString();
    }
    return "";
  }

  /**
   * Parse errors are not caught: a stored 4.5 gives "4.5", and Long.parseLong throws
   * NumberFormatException.
   */
  public static long getLong(DataSnapshot snapshot, String key) {
    if (snapshot.hasChild(key) && !snapshot.child(key).getValue().toString().isEmpty()) {
      return  Long.parseLong(snapshot.child(key).getValue().toString());
    }
    return  0;
  }

  /**
   * Boolean.parseBoolean never throws; any text other than "true", in any letter case, yields
   * false.
   */
  public static Boolean getBoolean(DataSnapshot snapshot, String key) {
    if (snapshot.hasChild(key) && !snapshot.child(key).getValue().toString().isEmpty()) {
      return Boolean.parseBoolean(snapshot.child(key).getValue().toString());
    }
    return false;
  }

  public static Integer getInt(DataSnapshot dataSnapshot, String key) {
    if (dataSnapshot.hasChild(key) && !dataSnapshot.child(key).getValue().toString().isEmpty()){
      return Integer.parseInt(dataSnapshot.child(key).getValue().toString());
    }
    return 0;
  }

  public static Integer getInt(DataSnapshot dataSnapshot, String key, Integer defaultToReturn) {
    if (dataSnapshot.hasChild(key) && !dataSnapshot.child(key).getValue().toString().isEmpty()){
      return Integer.parseInt(dataSnapshot.child(key).getValue().toString());
    }
    return defaultToReturn;
  }

  public static Double getDouble(DataSnapshot dataSnapshot, String key) {
    if (dataSnapshot.hasChild(key) && !dataSnapshot.child(key).getValue().toString().isEmpty()){
      return  Double.parseDouble(dataSnapshot.child(key).getValue().toString());
    }
    return 0.0;
  }
}
