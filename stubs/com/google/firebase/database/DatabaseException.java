// Stand-in for the Firebase Realtime Database (in-memory tree loaded from the JSON file named by sgbauction.database).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
