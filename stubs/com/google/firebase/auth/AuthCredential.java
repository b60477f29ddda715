// Stand-in for Firebase Auth: a credential, the provider id with an account and its secret.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider, id, secret;

    AuthCredential(String provider, String id, String secret) {
        this.provider = provider;
        this.id = id;
        this.secret = secret;
    }

    String account() throws FirebaseAuthException {
        return id;
    }
}
