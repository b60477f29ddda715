// Stand-in for Firebase Auth: no such account.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
