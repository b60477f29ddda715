// Stand-in for the Firebase Realtime Database (in-memory tree loaded from the JSON file named by sgbauction.database).
package com.google.firebase.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Exclude {
}
