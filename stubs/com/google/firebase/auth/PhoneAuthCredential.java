// Stand-in for Firebase Auth: a phone credential, the verification id and the code typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    PhoneAuthCredential(String verificationId, String code) {
        super("phone", verificationId, code);
    }

    @Override
    String account() throws FirebaseAuthException {
        String[] sent = PhoneAuthProvider.sent.get(id);
        if (sent == null || !sent[1].equals(secret)) throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid.");
        return sent[0];
    }
}
